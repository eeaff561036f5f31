/*
 * Holds one category tag: its id, name, icon URL and series id.
 */
package com.neusoft.neuchild.data;

import com.google.gson.annotations.SerializedName;

public class CategoryTag extends Model {
    private String tagId;
    private String tagName;
    /**
     * Gson fills the icon URL from either "tag_url" or "img_url", so both response shapes map to
     * this field.
     */
    @SerializedName(
            value = "tag_url",
            alternate = {"img_url"}
    )
    private String tagUrl;
    private String seriesId;

    public CategoryTag() {
    }

    public String getTag() {
        return this.tagName;
    }

    public void setTag(String tag) {
        this.tagName = tag;
    }

    public String getTagId() {
        return this.tagId;
    }

    public String getTagIconUrl() {
        return this.tagUrl;
    }

    public String getSeriesId() {
        return this.seriesId;
    }
}
