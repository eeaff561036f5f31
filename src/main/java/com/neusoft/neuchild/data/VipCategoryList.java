/*
 * Holds the list of VIP plans, each with days, delays, a price, a discount price, an id, and flags
 * for default and delivery address.
 */
package com.neusoft.neuchild.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VipCategoryList extends Model {
    /**
     * The serialized name is the same as the field name, which fixes the key as "vipTypeList".
     */
    @SerializedName(
            value = "vipTypeList"
    )
    private List<VipCategory> vipTypeList;

    public VipCategoryList() {
    }

    public List<VipCategory> getVipTypeList() {
        return this.vipTypeList;
    }

    public void setVipTypeList(List<VipCategory> vipTypeList) {
        this.vipTypeList = vipTypeList;
    }

    public static class VipCategory {
        private int days;
        private int delays;
        /**
         * Prices are floats, so a value such as 9.9 may not be exact in arithmetic.
         */
        private float price;
        private float discountPrice;
        private int id;
        /**
         * Both flags are stored as integers: the getters report true only for 1, and the setters
         * write 1 or 0.
         */
        private int isDefault;
        private int deliveryAddress;

        public VipCategory() {
        }

        public int getDays() {
            return this.days;
        }

        public float getPrice() {
            return this.price;
        }

        public float getDiscountPrice() {
            return this.discountPrice;
        }

        public int getCategoryId() {
            return this.id;
        }

        public int getDelay() {
            return this.delays;
        }

        public boolean isDefault() {
            return this.isDefault == 1;
        }

        public void setDefault(boolean isSelected) {
            this.isDefault = isSelected ? 1 : 0;
        }

        /**
         * Reads deliveryAddress: 1 means the address is shown, and any other value hides it.
         */
        public boolean isAddressShown() {
            return this.deliveryAddress == 1;
        }

        public void setDeliveryAddress(boolean shown) {
            this.deliveryAddress = shown ? 1 : 0;
        }
    }
}
