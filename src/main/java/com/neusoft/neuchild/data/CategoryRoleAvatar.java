/*
 * A category tag that also carries an avatar image URL, read from the seriesIco field.
 */
package com.neusoft.neuchild.data;

public class CategoryRoleAvatar extends CategoryTag {
    private String seriesIco;

    public CategoryRoleAvatar() {
    }

    public String getAvatarUrl() {
        return this.seriesIco;
    }

    public void setAvatarUrl(String url) {
        this.seriesIco = url;
    }
}
