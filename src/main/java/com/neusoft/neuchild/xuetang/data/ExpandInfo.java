/*
 * Plain record for an item with an int id and VIP flag and everything else held as strings exactly
 * as set: price, name, dates, orientation, description, image and thumbnail, age range, publisher
 * and series, category, three sizes, rating and raters, free tag and epub list. Values are only
 * written through setters here, one per field, with no parsing, checks or derived values.
 */
package com.neusoft.neuchild.xuetang.data;

public class ExpandInfo {
    private int id;
    /**
     * Price is a string, so no rounding happens here and any arithmetic needs parsing first.
     */
    private String price;
    private String name;
    private String pubdate;
    private String orientation;
    private String updatetime;
    private String desc;
    private String image;
    private String thumb;
    /**
     * Both age bounds are strings; comparing a range needs each parsed.
     */
    private String age_from;
    private String age_to;
    private String publisher_id;
    private String publisher_name;
    private String publisher_short_name;
    private String series_id;
    private String series_name;
    private String category_id;
    /**
     * Three size values, plain plus the _sd and _tr variants, stored without units or conversion.
     */
    private String size;
    private String size_sd;
    private String size_tr;
    /**
     * Average score and rater count are kept as strings, not numbers.
     */
    private String score_average;
    private String raters;
    private String free_tag;
    private String epub_list;
    /**
     * Stored as an int, the only numeric field besides id.
     */
    private int is_vip_goods;

    public void setId(int id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setAge_from(String age_from) {
        this.age_from = age_from;
    }

    public void setAge_to(String age_to) {
        this.age_to = age_to;
    }

    public void setPublisher_id(String publisher_id) {
        this.publisher_id = publisher_id;
    }

    public void setPublisher_name(String publisher_name) {
        this.publisher_name = publisher_name;
    }

    public void setPublisher_short_name(String publisher_short_name) {
        this.publisher_short_name = publisher_short_name;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSize_sd(String size_sd) {
        this.size_sd = size_sd;
    }

    public void setSize_tr(String size_tr) {
        this.size_tr = size_tr;
    }

    public void setScore_average(String score_average) {
        this.score_average = score_average;
    }

    public void setRaters(String raters) {
        this.raters = raters;
    }

    public void setFree_tag(String free_tag) {
        this.free_tag = free_tag;
    }

    public void setEpub_list(String epub_list) {
        this.epub_list = epub_list;
    }

    public void setIs_vip_goods(int is_vip_goods) {
        this.is_vip_goods = is_vip_goods;
    }
}
