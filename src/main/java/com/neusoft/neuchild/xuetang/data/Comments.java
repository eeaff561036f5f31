/*
 * Flat record of a comment: commenter icon, name, gender code, id and identity, the text, and an
 * observer user id, each with a plain getter and setter. Unlike CommonMoment.Comments, the
 * commenter's details sit directly in this object instead of in a nested user, and gender and
 * identity stay raw ints.
 */
package com.neusoft.neuchild.xuetang.data;

public class Comments {
    private String ico;
    private String name;
    private int gender;
    private int id;
    private int identity;
    private String content;
    private int observer_user_id;

    public void setIco(String ico) {
        this.ico = ico;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setObserver_user_id(int observer_user_id) {
        this.observer_user_id = observer_user_id;
    }

    public String getIco() {
        return ico;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public int getIdentity() {
        return identity;
    }

    public String getContent() {
        return content;
    }

    public int getObserver_user_id() {
        return observer_user_id;
    }
}
