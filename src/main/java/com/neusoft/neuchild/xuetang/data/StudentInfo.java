/*
 * Profile of one student: ids, names, avatar, birthday, class placement, flags and several string
 * fields, each with a setter and most with a getter. The class is Serializable, so a student can
 * be passed in a Bundle or Intent. XtUserDataControl also stores it as Gson JSON, where the field
 * names are the stored keys. Renaming a field therefore drops that value from data saved earlier.
 */
package com.neusoft.neuchild.xuetang.data;

import com.neusoft.neuchild.xuetang.common.XtUtils;

import java.io.Serializable;

public class StudentInfo implements Serializable {
    private int gender;
    /**
     * student_id and userId are separate ids; AssignHomeworkFragment sends student_id when a class
     * monitor assigns homework.
     */
    private int student_id;
    private int class_id;
    private String nickname;
    private String ico;
    private String birthday;
    private String add_time;
    private String studentNumber;
    private String s2_stuid;
    private String s2_name;
    private String mark;
    /**
     * classnum and grade are strings here, while HomeworkStatusInfo and StudentListInfo keep grade
     * and class number as ints.
     */
    private String classnum;
    private String grade;
    private String nz_beans;
    private String news;
    private int userId;
    private String module;
    private int is_monitor;
    private int age;
    private String name;

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public int getStudent_id() {
        return student_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getIco() {
        return ico;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public void setS2_stuid(String s2_stuid) {
        this.s2_stuid = s2_stuid;
    }

    public void setS2_name(String s2_name) {
        this.s2_name = s2_name;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setClassnum(String classnum) {
        this.classnum = classnum;
    }

    public String getClassnum() {
        return classnum;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGrade() {
        return grade;
    }

    public void setNz_beans(String nz_beans) {
        this.nz_beans = nz_beans;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setIs_monitor(int is_monitor) {
        this.is_monitor = is_monitor;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public int getClass_id() {
        return class_id;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public String getS2_stuid() {
        return s2_stuid;
    }

    public String getS2_name() {
        return s2_name;
    }

    public String getNews() {
        return news;
    }

    public int getIs_monitor() {
        return is_monitor;
    }

    /** 班级名称，如“三年级2班” */
    public String getClassNameInChinese() {
        // Passes the raw grade and classnum strings to XtUtils.formatClassName. Either may be null
        // if never set, and how that case is shown is decided by that helper.
        return XtUtils.formatClassName(grade, classnum);
    }
}
