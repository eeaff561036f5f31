/*
 * Describes one homework and how far each class has got with it. The outer object holds the
 * homework's ids, title and content plus a list of Progress entries. Each Progress entry holds a
 * class id, grade, class number, total count, finished count and a repeat value. Ids are strings
 * at the outer level but the class id inside Progress is an int. classesId and content can be set
 * but have no getter here, so only homeworksId, title and the progress list can be read back.
 */
package com.neusoft.neuchild.xuetang.data;

import java.util.List;

public class HomeworkProgress {
    private String homeworksId;
    private String classesId;
    private String title;
    private String content;
    private List<Progress> progresses;

    public void setHomeworksId(String homeworksId) {
        this.homeworksId = homeworksId;
    }

    public void setClassesId(String classesId) {
        this.classesId = classesId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Keeps the given list reference unchanged, and getProgresses returns it; null is accepted and
     * returned as null.
     */
    public void setProgresses(List<Progress> progresses) {
        this.progresses = progresses;
    }

    public List<Progress> getProgresses() {
        return progresses;
    }

    /** 一个班级的完成进度 */
    public static class Progress {
        private int classId;
        private int grade;
        private int classnum;
        /**
         * totalnum and finishednum are raw counts, and nothing here keeps finishednum at or below
         * totalnum. A ratio such as 12 of 30 read from them has to deal with a totalnum of 0.
         */
        private int totalnum;
        private int finishednum;
        private int repeat;

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getClassId() {
            return classId;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public int getGrade() {
            return grade;
        }

        public void setClassnum(int classnum) {
            this.classnum = classnum;
        }

        public int getClassnum() {
            return classnum;
        }

        public void setTotalnum(int totalnum) {
            this.totalnum = totalnum;
        }

        public int getTotalnum() {
            return totalnum;
        }

        public void setFinishednum(int finishednum) {
            this.finishednum = finishednum;
        }

        public int getFinishednum() {
            return finishednum;
        }

        public void setRepeat(int repeat) {
            this.repeat = repeat;
        }

        public int getRepeat() {
            return repeat;
        }
    }

    public String getHomeworksId() {
        return homeworksId;
    }

    public String getTitle() {
        return title;
    }
}
