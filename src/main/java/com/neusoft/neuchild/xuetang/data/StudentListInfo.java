/*
 * Bundles one class roster: the teacher, the class id, grade and class number, and the list of
 * StudentInfo. Serializing it also serializes the teacher and every student, which both implement
 * Serializable. The list implementation must be serializable too.
 */
package com.neusoft.neuchild.xuetang.data;

import java.util.ArrayList;
import java.util.List;

import java.io.Serializable;

public class StudentListInfo implements Serializable {
    private TeacherInfo mTeacherInfo;
    /**
     * c_class and c_grade can be set but have no getter here; only the class id, the teacher and
     * the list can be read back.
     */
    private int c_class;
    private int class_id;
    private int c_grade;
    private List<StudentInfo> mList;

    public void setmTeacherInfo(TeacherInfo mTeacherInfo) {
        this.mTeacherInfo = mTeacherInfo;
    }

    public void setC_class(int c_class) {
        this.c_class = c_class;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setC_grade(int c_grade) {
        this.c_grade = c_grade;
    }

    public void setmList(List<StudentInfo> mList) {
        this.mList = mList;
    }

    public List<StudentInfo> getmList() {
        return mList;
    }

    public TeacherInfo getmTeacherInfo() {
        return mTeacherInfo;
    }

    public int getClass_id() {
        return class_id;
    }

}
