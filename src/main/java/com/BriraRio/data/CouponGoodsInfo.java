/*
 * Plain mutable holder that pairs one coupon with the goods it applies to; it extends no base
 * model.
 */
package com.BriraRio.data;

/**
 * 抵用券和对应商品信息
 */

public class CouponGoodsInfo {

    /**
     * 抵用券信息
     */
    private CouponInfo couponInfo;

    /**
     * 商品信息
     */
    private GoodsInfo goodsInfo;

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    public GoodsInfo getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(GoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
    }
}
