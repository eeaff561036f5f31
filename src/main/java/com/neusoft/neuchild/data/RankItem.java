package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * 排行榜条目（1 系列，2 读物）
 */
public class RankItem implements Serializable {
    private int type;
    private String uniqueid;
    private String name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public String getName() {
        return name;
    }
}
