/*
 * A Serializable wrapper around a single int id, with a getter and setter.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class DownloadState implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
