package com.neusoft.neuchild.xuetang.data;

public class Record {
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
}
