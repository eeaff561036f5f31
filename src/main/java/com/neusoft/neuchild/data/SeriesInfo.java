/*
 * Series detail data: id, name, logo path, an int bundle value, description, publisher name and an
 * age text. Most fields have both a getter and a setter; bundle and ages_text have getters only.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * 系列信息
 */
public class SeriesInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String logo_path;
    /**
     * There is no setter, so from outside the class bundle is filled only by deserialization or
     * reflection; it defaults to 0.
     */
    private int bundle;
    private String desc;
    private String publisher_name;
    /**
     * Read-only here like bundle; it stays null when absent from the parsed data.
     */
    private String ages_text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public int getBundle() {
        return bundle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPublisher_name() {
        return publisher_name;
    }

    public void setPublisher_name(String publisher_name) {
        this.publisher_name = publisher_name;
    }

    public String getAges_text() {
        return ages_text;
    }
}
