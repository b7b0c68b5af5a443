/*
 * VIP plans offered to the user, parsed from the "vipTypeList" key into VipCategory entries. Each
 * entry holds the duration, the original and discounted prices, delay days, and integer flags for
 * default selection and whether a delivery address is shown.
 */
package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用户VIP分类
 */
public class VipCategoryList extends Model {

    @SerializedName("vipTypeList")
    private List<VipCategory> vipTypeList;

    public List<VipCategory> getVipTypeList() {
        return vipTypeList;
    }

    public void setVipTypeList(List<VipCategory> vipTypeList) {
        this.vipTypeList = vipTypeList;
    }

    /**
     * The int flags are exposed as booleans, and the boolean setters write back 1 or 0, so each
     * setter and its query method round-trip.
     */
    public static class VipCategory {
        private int id;
        private int days;  //原价vip天数
        /**
         * Prices are floats, so values like 9.9 may not be exact and should be formatted before
         * display.
         */
        private float price; //原价
        private float discountPrice; //开通后的价格
        private int delays;  // 享受延期vip权益
        private int isDefault;  //是否选中，1：选中、0：不选中
        private int deliveryAddress; //是否展示收货地址，1：展示、0：不展示

        public int getDays() {
            return days;
        }

        public float getPrice() {
            return price;
        }

        public float getDiscountPrice() {
            return discountPrice;
        }

        /**
         * Exposes the plain id field under the name getCategoryId.
         */
        public int getCategoryId() {
            return id;
        }

        public int getDelay() {
            return delays;
        }

        public boolean isDefault() {
            // Only 1 reads as selected, so a parsed value such as 2 reads as false. setDefault
            // writes only 1 or 0.
            return isDefault == 1;
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault ? 1 : 0;
        }

        public boolean isAddressShown() {
            // Only 1 shows the delivery address. setDeliveryAddress stores true as 1 and false as
            // 0.
            return deliveryAddress == 1;
        }

        public void setDeliveryAddress(boolean deliveryAddress) {
            this.deliveryAddress = deliveryAddress ? 1 : 0;
        }
    }
}
