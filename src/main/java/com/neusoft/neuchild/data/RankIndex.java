/*
 * A ranking list entry with a title, a string unique id and an int type; all three fields have
 * getters only.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * 排行榜榜单
 */
public class RankIndex implements Serializable {
    private String title;
    private String uniqueid;
    private int type;

    public String getTitle() {
        return title;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public int getType() {
        return type;
    }
}
