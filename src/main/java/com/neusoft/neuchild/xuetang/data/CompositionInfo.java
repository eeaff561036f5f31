package com.neusoft.neuchild.xuetang.data;

import java.util.ArrayList;
import java.util.List;

public class CompositionInfo {
    private ArrayList<String> picture_url;
    private String text;
    private int id;
    private String type;
    private String title;
    private String score;
    private String createTime;
    private int praise_num;
    private int praise_statue;

    public void setPicture_url(ArrayList<String> picture_url) {
        this.picture_url = picture_url;
    }

    public ArrayList<String> getPicture_url() {
        return picture_url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    public void setPraise_statue(int praise_statue) {
        this.praise_statue = praise_statue;
    }
}
