/*
 * Holds a publisher's id and name, and its logo both as a remote cover path and as a local copy
 * path, all with plain getters and setters.
 */
package com.neusoft.neuchild.data;

/**
 * 品牌（出版社）图标
 */
public class PublisherLogo {
    private int id;
    private String name;
    private String coverPath;
    /**
     * Null until a local copy path is set; it is kept separately from coverPath.
     */
    private String coverPath_local;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverPath_local() {
        return this.coverPath_local;
    }

    public void setCoverPath_local(String coverPath_local) {
        this.coverPath_local = coverPath_local;
    }
}
