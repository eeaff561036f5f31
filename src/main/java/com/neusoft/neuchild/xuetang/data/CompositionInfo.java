/*
 * Parcelable description of a composition: picture urls, text, id, type, title, score, creation
 * time, praise count and praise status. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them: list, text, id, type, title, score, createTime, praise_num,
 * praise_statue. A new field must go in at the same point in both methods, or every later value is
 * read from the wrong slot. CREATOR is the static field Android uses to rebuild instances from a
 * parcel.
 */
package com.neusoft.neuchild.xuetang.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CompositionInfo implements Parcelable {
    private ArrayList<String> picture_url;
    private String text;
    private int id;
    private String type;
    private String title;
    private String score;
    private String createTime;
    private int praise_num;
    private int praise_statue;

    public void setPicture_url(ArrayList<String> picture_url) {
        this.picture_url = picture_url;
    }

    public ArrayList<String> getPicture_url() {
        return picture_url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    public void setPraise_statue(int praise_statue) {
        this.praise_statue = praise_statue;
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getPraise_num() {
        return praise_num;
    }

    public int getPraise_statue() {
        return praise_statue;
    }

    public CompositionInfo() {
    }

    protected CompositionInfo(Parcel in) {
        // createStringArrayList pairs with writeStringList and gives null back when a null list
        // was written, so picture_url may be null after unparcelling.
        picture_url = in.createStringArrayList();
        text = in.readString();
        id = in.readInt();
        type = in.readString();
        title = in.readString();
        score = in.readString();
        createTime = in.readString();
        praise_num = in.readInt();
        praise_statue = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(picture_url);
        dest.writeString(text);
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(score);
        dest.writeString(createTime);
        dest.writeInt(praise_num);
        dest.writeInt(praise_statue);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel goes through the protected constructor; newArray only allocates an empty
     * array of the given size.
     */
    public static final Creator<CompositionInfo> CREATOR = new Creator<CompositionInfo>() {
        @Override
        public CompositionInfo createFromParcel(Parcel in) {
            return new CompositionInfo(in);
        }

        @Override
        public CompositionInfo[] newArray(int size) {
            return new CompositionInfo[size];
        }
    };
}
