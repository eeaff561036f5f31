/*
 * Serializable record of one class: ids, grade and class number, school, teacher name, student
 * count, class code and creation date. The snake-case names follow the keys the values arrive
 * with. Being Serializable, it can travel in a Bundle or Intent extra. Each getter simply returns
 * its field; only the class name is derived.
 */
package com.neusoft.neuchild.xuetang.data;

import java.io.Serializable;

public class ClassInfo implements Serializable {
    private int class_num;
    private int class_id;
    private int grade;
    private String school_name;
    private int repeat;
    private int student_num;
    private String t_name;
    private int school_id;
    private String class_code;
    private String create_date;

    public void setClass_num(int class_num) {
        this.class_num = class_num;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setStudent_num(int student_num) {
        this.student_num = student_num;
    }

    public void setT_name(String t_name) {
        this.t_name = t_name;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public void setClass_code(String class_code) {
        this.class_code = class_code;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getT_name() {
        return t_name;
    }

    public int getStudent_num() {
        return student_num;
    }

    public int getGrade() {
        return grade;
    }

    public int getClass_num() {
        return class_num;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getClass_id() {
        return class_id;
    }

    public String getClass_code() {
        return class_code;
    }

    /** 班级名称：几年级几班 */
    public String getClassNameInChinese() {
        // Built from grade and class number, e.g. grade 3 and class_num 2 give "3年级2班"; zero
        // values print as they are.
        return grade + "年级" + class_num + "班";
    }
}
