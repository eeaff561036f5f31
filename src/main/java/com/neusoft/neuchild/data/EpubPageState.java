/*
 * Stores a total size and a page size as doubles; it is Serializable, so the pair can be saved or
 * passed as one object.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class EpubPageState implements Serializable {
    private double totalSize;
    private double pageSize;

    public EpubPageState() {
    }

    public double getTotalSize() {
        return this.totalSize;
    }

    public void setTotalSize(double totalSize) {
        this.totalSize = totalSize;
    }

    public double getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(double pageSize) {
        this.pageSize = pageSize;
    }
}
