/*
 * Describes a downloadable goods item: id, name and description, an original image path, a file
 * reference with its size and extension, a float price, and local paths for the image and a
 * thumbnail. Every field has a plain getter and setter with no checks, and the class is
 * Serializable.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class GoodsInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String desc;
    private String img_original;
    private String file;
    /**
     * A long, so sizes beyond the int range of about 2.1 billion do not overflow; this class does
     * not fix the unit.
     */
    private long size;
    /**
     * Unlike the String prices in Goods and Series, this is a float, so a value such as 0.1 is
     * stored only approximately; rounding must be handled when it is shown.
     */
    private float price;
    private String ext;
    private String imgLocalPath;
    private String thumbLocal;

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

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg_original() {
        return this.img_original;
    }

    public void setImg_original(String img_original) {
        this.img_original = img_original;
    }

    public String getFile() {
        return this.file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public float getPrice() {
        return this.price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getExt() {
        return this.ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getImgLocalPath() {
        return this.imgLocalPath;
    }

    public void setImgLocalPath(String imgLocalPath) {
        this.imgLocalPath = imgLocalPath;
    }

    public String getThumbLocal() {
        return this.thumbLocal;
    }

    public void setThumbLocal(String thumbLocal) {
        this.thumbLocal = thumbLocal;
    }
}
