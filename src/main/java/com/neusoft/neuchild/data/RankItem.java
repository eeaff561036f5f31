/*
 * Describes one ranking entry and works out which corner badge it shows. Apart from setType, every
 * field is getter-only. getTag combines the item's vip flag and its freeTag text with the viewing
 * user's VIP state to choose a badge code.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

/**
 * 排行榜条目（1 系列，2 读物）
 */
public class RankItem implements Serializable {
    private int type;
    private String uniqueid;
    private String name;
    private String image;
    private int bundle;
    private String description;
    private String publisher;
    private int ageFrom;
    private int ageTo;
    private int vip;
    private String brief;
    private String freeTag;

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

    public String getImage() {
        return image;
    }

    public int getBundle() {
        return bundle;
    }

    public String getDescription() {
        return description;
    }

    public String getPublisher() {
        return publisher;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public int getVip() {
        return vip;
    }

    public String getBrief() {
        return brief;
    }

    /**
     * 角标：0 无，1 限免，2 新书，3 特价，5 VIP（非VIP用户看VIP读物）
     */
    public int getTag(User user) {
        // The VIP check runs first. A VIP item seen with a null user, or by a user whose isVip()
        // is false, gets 5 even when freeTag is "limited". When isVip() is true, the freeTag
        // checks decide instead, so the same item gets 1.
        if (vip == 1 && (user == null || !user.isVip())) {
            return 5;
        }
        // Calling equals on the literal means a null freeTag skips all three checks and yields 0
        // without throwing. Any other text also gives 0, and no path returns 4.
        if ("limited".equals(freeTag)) {
            return 1;
        }
        if ("new_book".equals(freeTag)) {
            return 2;
        }
        if ("discount".equals(freeTag)) {
            return 3;
        }
        return 0;
    }
}
