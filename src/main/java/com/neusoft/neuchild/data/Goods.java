/*
 * Represents a store item for listing. It holds ids for the item, publisher and series, display
 * fields such as name, price, ages, image and orientation, and int flags for VIP state, bundling
 * and store membership. Most fields have both a getter and a setter. bundle_id, publisherName and
 * age_text have getters only. Being Serializable, a whole item can be written by Java
 * serialization.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class Goods implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int publisherId;
    private int seriesId;
    /** 书城列表中的读物标记，-1 已移出 */
    private String name;
    private String type;
    /**
     * bookVipState, is_bundle and bookstoreBook are raw int flags; this class gives their values
     * no meaning.
     */
    private int bookVipState;
    private int is_bundle;
    /**
     * Price stays a String as received, so no rounding or conversion happens here.
     */
    private String price;
    private String imagePath;
    private String ages;
    private int bookstoreBook;
    /** 阅读方向 */
    private String orientation;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getBookVipState() {
        return bookVipState;
    }

    public void setBookVipState(int bookVipState) {
        this.bookVipState = bookVipState;
    }

    public int getIs_bundle() {
        return is_bundle;
    }

    public void setIs_bundle(int is_bundle) {
        this.is_bundle = is_bundle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getAges() {
        return ages;
    }

    public void setAges(String ages) {
        this.ages = ages;
    }

    public int getBookstoreBook() {
        return bookstoreBook;
    }

    public void setBookstoreBook(int bookstoreBook) {
        this.bookstoreBook = bookstoreBook;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * The placement of these fields after the first accessors has no effect on behaviour; they are
     * handled like the fields above.
     */
    private String image_url;
    private String description;
    /**
     * bundle_id, publisherName and age_text have no setters, so from outside the class they can be
     * filled only by reflection-based parsing or deserialization. Until then they stay 0 or null.
     */
    private int bundle_id;
    private String publisherName;
    private String age_text;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getBundle_id() {
        return bundle_id;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getAge_text() {
        return age_text;
    }
}
