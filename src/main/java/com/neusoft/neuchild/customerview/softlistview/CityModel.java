/*
 * A plain holder for a display name and its sort letters. setLetter and setSortLetters write the
 * same field.
 */
package com.neusoft.neuchild.customerview.softlistview;

/**
 * 排序列表项：名称和首字母
 */
public class CityModel {
    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setLetter(String letter) {
        this.sortLetters = letter;
    }
}
