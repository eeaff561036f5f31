/*
 * Describes a book series: id, name, current and original price, and a logo kept as a remote path
 * and a local path. Every field has a plain getter and setter. Being Serializable, a series can be
 * written by Java serialization.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class Series implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String price;
    /**
     * Both prices are Strings as received, so they must be parsed before they can be compared or
     * subtracted to show a discount.
     */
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

    private String logo_path;
    /**
     * Local counterpart of logo_path; null until set.
     */
    private String logo_path_loc;

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getLogo_path_loc() {
        return logo_path_loc;
    }

    public void setLogo_path_loc(String logo_path_loc) {
        this.logo_path_loc = logo_path_loc;
    }
}
