/*
 * Holds two settable strings, aosDownload and aosFeatures, each returned unchanged by its getter.
 */
package com.neusoft.neuchild.data;

public class WhatIsNew extends Model {
    private String aosDownload;
    private String aosFeatures;

    public WhatIsNew() {
    }

    public String getAosDownload() {
        return this.aosDownload;
    }

    public void setAosDownload(String aosDownload) {
        this.aosDownload = aosDownload;
    }

    public String getAosFeatures() {
        return this.aosFeatures;
    }

    public void setAosFeatures(String aosFeatures) {
        this.aosFeatures = aosFeatures;
    }
}
