/*
 * Holds one notification tied to a teacher and a homework: title, text, a numeric type, creation
 * time, and flags for read and completed. Every field has a setter, and teacherId is the only one
 * without a getter.
 */
package com.neusoft.neuchild.xuetang.data;

public class Message {
    private int uid;
    private int teacherId;
    private int homeworkId;
    private String title;
    private String message;
    /**
     * type is a bare int with no named values here, so any branching on getType depends on what
     * the filling code puts in.
     */
    private int type;
    private String createTime;
    /**
     * Both flags start false, so a message built without calling their setters reads as unread and
     * not completed.
     */
    private boolean readed;
    private boolean completed;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public void setHomeworkId(int homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getUid() {
        return uid;
    }

    public int getHomeworkId() {
        return homeworkId;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMessage() {
        return message;
    }

    public boolean isReaded() {
        return readed;
    }
    public int getType() {
        return type;
    }

    public boolean isCompleted() {
        return completed;
    }
}
