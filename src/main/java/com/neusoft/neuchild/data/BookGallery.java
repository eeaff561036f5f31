/*
 * Describes one gallery image of a book, pairing a remote image path with a local file path, all
 * through plain accessors. Being Serializable, an instance can be written whole by Java
 * serialization.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class BookGallery implements Serializable {
    /**
     * Stays fixed so stored instances remain readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * Id of the book the image belongs to; it is stored as given, with no check.
     */
    private int bookId;
    private String original_urlPath;
    /**
     * Null until set, and kept independently of original_urlPath.
     */
    private String urlLocalPath;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBookId() {
        return this.bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getOriginal_urlPath() {
        return this.original_urlPath;
    }

    public void setOriginal_urlPath(String original_urlPath) {
        this.original_urlPath = original_urlPath;
    }

    public String getUrlLocalPath() {
        return this.urlLocalPath;
    }

    public void setUrlLocalPath(String urlLocalPath) {
        this.urlLocalPath = urlLocalPath;
    }
}
