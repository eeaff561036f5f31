/*
 * Holds one user comment: id, author name, text, a numeric rating and a time string, all with
 * plain accessors. Being Serializable, a whole comment can be written by Java serialization.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class CommentModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String userName;
    private String content;
    /**
     * Float with no range check, so a fractional score such as 4.5 is kept exactly as given.
     */
    private float rating;
    /**
     * Time is kept as received text; no parsing or time-zone handling is done.
     */
    private String time;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getRating() {
        return this.rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
