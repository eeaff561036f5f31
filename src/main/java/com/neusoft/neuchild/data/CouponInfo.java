/*
 * Describes one coupon: a numeric id, a separate string coId, a display name and a claimed flag.
 * It is a plain Serializable bean with no validation.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;

public class CouponInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * A String kept apart from the int id; the two are stored independently.
     */
    private String coId;
    private String name;
    /** 已领取对应读物 */
    private boolean claimed;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoId() {
        return this.coId;
    }

    public void setCoId(String coId) {
        this.coId = coId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * False by default until setClaimed(true) is called or the field is filled when the object is
     * built.
     */
    public boolean isClaimed() {
        return this.claimed;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }
}
