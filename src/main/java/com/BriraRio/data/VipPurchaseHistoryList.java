package com.BriraRio.data;

import java.util.List;

/**
 * VIP 购买记录
 */
public class VipPurchaseHistoryList extends Model {
    private List<VipPurchaseHistory> purchaseHistorys;

    public List<VipPurchaseHistory> getPurchaseHistorys() {
        return purchaseHistorys;
    }

    public static class VipPurchaseHistory {
        private String days;
        private String date;
        private String price;

        public String getDays() {
            return days;
        }

        public String getDate() {
            return date;
        }

        public String getPrice() {
            return price;
        }
    }
}
