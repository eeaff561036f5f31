/*
 * Describes one row of a list: its text, and whether a right arrow is shown.
 */
package com.neusoft.neuchild.data;

public class UserCenterLeftModel {
    private String item;
    private boolean isShowRightArrow;

    /**
     * The arguments come in the order flag then text, which is the reverse of the field order.
     */
    public UserCenterLeftModel(boolean showRightArrow, String item) {
        this.item = item;
        this.isShowRightArrow = showRightArrow;
    }

    public String getItem() {
        return this.item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public boolean isShowRightArrow() {
        return this.isShowRightArrow;
    }

    public void setShowRightArrow(boolean showRightArrow) {
        this.isShowRightArrow = showRightArrow;
    }
}
