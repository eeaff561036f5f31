package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * 书城中的系列
 */
public class SeriesInfo implements Serializable {
    private int id;
    private String name;
    private String logoPath;
    private int bundleId;
    private String desc;
    private String publisherName;
    private String agesText;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo_path() {
        return logoPath;
    }

    public int getBundleId() {
        return bundleId;
    }

    public String getDesc() {
        return desc;
    }

    public String getPublisher_name() {
        return publisherName;
    }

    public String getAges_text() {
        return agesText;
    }
}
