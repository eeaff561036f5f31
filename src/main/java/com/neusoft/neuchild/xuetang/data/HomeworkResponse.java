/*
 * Holds one homework answer as a text plus a list of image strings; both are stored and returned
 * unchanged, and either is null if never set.
 */
package com.neusoft.neuchild.xuetang.data;

import java.util.ArrayList;
import java.util.List;

public class HomeworkResponse {
    private String text;
    private ArrayList<String> images;

    public void setText(String text) {
        this.text = text;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getText() {
        return text;
    }
}
