/*
 * Groups the submission state of one homework in one class: the class identifiers, the Homework
 * itself and two StudentInfo lists, one for students who committed and one for those who did not.
 * Grade, class number and repeat can be set but have no getter here. Callers can therefore read
 * back only the class id, the homework and the two lists.
 */
package com.neusoft.neuchild.xuetang.data;

import java.util.ArrayList;
import java.util.List;

public class HomeworkStatusInfo {
    private int classId;
    private int grade;
    private int classnum;
    private int repeat;
    private Homework homework;
    /**
     * The two lists are stored separately as given, and nothing here stops one student from
     * appearing in both.
     */
    private List<StudentInfo> committedList;
    private List<StudentInfo> uncommittedList;

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setClassnum(int classnum) {
        this.classnum = classnum;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setHomework(Homework homework) {
        this.homework = homework;
    }

    public void setCommittedList(List<StudentInfo> committedList) {
        this.committedList = committedList;
    }

    public void setUncommittedList(List<StudentInfo> uncommittedList) {
        this.uncommittedList = uncommittedList;
    }

    public Homework getHomework() {
        return homework;
    }

    public int getClassId() {
        return classId;
    }

    public List<StudentInfo> getCommittedList() {
        return committedList;
    }

    public List<StudentInfo> getUncommittedList() {
        return uncommittedList;
    }
}
