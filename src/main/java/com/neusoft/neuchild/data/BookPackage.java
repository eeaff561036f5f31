/*
 * Describes a book bundle for display: id, name, price, how many books it holds, and a cover image
 * kept both as a remote path and as a local path. Every field has a plain getter and setter with
 * no validation.
 */
package com.neusoft.neuchild.data;

/**
 * 套书
 */
public class BookPackage {
    private int id;
    private String name;
    /**
     * Price is text exactly as received, so any formatting is kept and no arithmetic is done here.
     */
    private String price;
    private int bookCount;
    private String imagePath;
    /**
     * Local counterpart of imagePath; null until set.
     */
    private String imagePathLocal;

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

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getBookCount() {
        return this.bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePathLocal() {
        return this.imagePathLocal;
    }

    public void setImagePathLocal(String imagePathLocal) {
        this.imagePathLocal = imagePathLocal;
    }
}
