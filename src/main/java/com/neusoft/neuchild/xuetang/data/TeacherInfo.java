/*
 * Profile of a teacher: course, avatar, identity, teacher id as a string, user id, school id and
 * name, a news count and a display name. XtUserDataControl stores it as Gson JSON keyed by these
 * field names.
 */
package com.neusoft.neuchild.xuetang.data;

import java.io.Serializable;

public class TeacherInfo implements Serializable {
    private String course;
    private String ico;
    private String identity;
    /**
     * Kept as a string. AddClassFragment converts it with XtUtils.parseInt before sending it, and
     * getLoginTeacher treats a null value as no teacher at all.
     */
    private String teacher_id;
    private int userId;
    private int sch_id;
    /**
     * numNews, course and identity can be set but have no getter here.
     */
    private int numNews;
    private String schName;
    private String name;

    public void setCourse(String course) {
        this.course = course;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getIco() {
        return ico;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSch_id(int sch_id) {
        this.sch_id = sch_id;
    }

    public void setNumNews(int numNews) {
        this.numNews = numNews;
    }

    public void setSchName(String schName) {
        this.schName = schName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSch_id() {
        return sch_id;
    }

    public int getUserId() {
        return userId;
    }

    public String getSchName() {
        return schName;
    }
}
