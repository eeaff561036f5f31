/*
 * Holds one homework: a numeric uid, a name, the content, the creation time as a string and a list
 * of image strings, each with a setter and a getter. No field is checked or given a default, so
 * unset references stay null and uid stays 0.
 */
package com.neusoft.neuchild.xuetang.data;

import java.util.ArrayList;
import java.util.List;

public class Homework {
    private int uid;
    private String name;
    private String content;
    private String createTime;
    private ArrayList<String> images;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through
     * getImages.
     */
    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
