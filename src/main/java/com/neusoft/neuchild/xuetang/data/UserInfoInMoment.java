/*
 * Header item of the class moment list describing one user: a teacher flag, id, name, gender code,
 * class, grade and icon. As a Moment it can share a list with moment entries and the load-more
 * footer, and it is Serializable through Moment. userClass and userGrade can be set but have no
 * getter here.
 */
package com.neusoft.neuchild.xuetang.data;

public class UserInfoInMoment extends Moment {
    private boolean teacher;
    private int id;
    private String userName;
    private int userGender;
    private String userClass;
    private String userGrade;
    private String userIcon;

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }

    public void setUserClass(String userClass) {
        this.userClass = userClass;
    }

    public void setUserGrade(String userGrade) {
        this.userGrade = userGrade;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserGender() {
        return userGender;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
