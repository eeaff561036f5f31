/*
 * Holds one finished homework of a student: its creation time, the finished-homework id, the id of
 * the homework it answers, its text and its title. create_time and text can be set but have no
 * getter here, so only the title and the two ids can be read back.
 */
package com.neusoft.neuchild.xuetang.data;

public class StudentHomeWork {
    private String create_time;
    private int finished_homework_id;
    private int homework_id;
    private String text;
    private String title;

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setFinished_homework_id(int finished_homework_id) {
        this.finished_homework_id = finished_homework_id;
    }

    public void setHomework_id(int homework_id) {
        this.homework_id = homework_id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getHomework_id() {
        return homework_id;
    }

    public int getFinished_homework_id() {
        return finished_homework_id;
    }
}
