package com.neusoft.neuchild.data;

import java.io.Serializable;

public class Series implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String price;
    private String originalPrice;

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

    public String getOriginalPrice() {
        return this.originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }
}
