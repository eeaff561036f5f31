/*
 * Describes one recording tied to a unit and lesson, with an id, a URL and a creation time. It is
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: recordId, url, createTime, lesson, unit.
 * Changing the order in one without the other puts wrong values into every later field.
 */
package com.neusoft.neuchild.xuetang.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Record implements Parcelable {
    private int recordId;
    private String url;
    private String createTime;
    private int lesson;
    private int unit;

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setLesson(int lesson) {
        this.lesson = lesson;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getUrl() {
        return url;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getLesson() {
        return lesson;
    }

    /** 录音名称：第几单元第几课 */
    public String getName() {
        // Example: unit 3 and lesson 5 give 第3单元 第5课; unset values show as 0.
        return "第" + unit + "单元 第" + lesson + "课";
    }

    /**
     * No-argument constructor for building a record through its setters; rebuilding from a Parcel
     * goes through the protected constructor below.
     */
    public Record() {
    }

    protected Record(Parcel in) {
        recordId = in.readInt();
        url = in.readString();
        createTime = in.readString();
        lesson = in.readInt();
        unit = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordId);
        dest.writeString(url);
        dest.writeString(createTime);
        dest.writeInt(lesson);
        dest.writeInt(unit);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * CREATOR is the static field the Parcelable mechanism looks up to rebuild records from a
     * Parcel; newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<Record> CREATOR = new Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
