/*
 * Extends Book with lesson data: a lesson id, a path string for SD storage, a position index, a
 * thumbnail path and an extSd value. Only index has a getter in this class, so the other values
 * are write-only from here.
 */
package com.neusoft.neuchild.xuetang.data;

import com.neusoft.neuchild.data.Book;

public class Lesson extends Book {
    private int lessonId;
    private String fileUrlForSD;
    private int index;
    private String thumbPath;
    private String extSd;

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public void setFileUrlForSD(String fileUrlForSD) {
        this.fileUrlForSD = fileUrlForSD;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setExtSd(String extSd) {
        this.extSd = extSd;
    }

    public int getIndex() {
        return index;
    }
}
