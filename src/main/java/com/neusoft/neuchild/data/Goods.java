package com.neusoft.neuchild.data;

import java.io.Serializable;

public class Goods implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int publisherId;
    private int seriesId;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPublisherId() {
        return this.publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public int getSeriesId() {
        return this.seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }
}
