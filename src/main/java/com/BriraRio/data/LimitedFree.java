/*
 * Holds two lists of free goods, one time-limited and one permanently free.
 */
package com.BriraRio.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 限时免费数据模型
 */
public class LimitedFree extends BaseModel {

    /**
     * Both lists start empty rather than null, but the setters accept any value, including null,
     * so callers cannot assume non-null after a set.
     */
    private List<GoodsLimitFree> goodsLimits = new ArrayList<>();//限时免费书籍列表
    private List<GoodsLimitFree> goodsFrees  = new ArrayList<>();//永久免费书籍列表

    public List<GoodsLimitFree> getGoodsLimits() {
        return goodsLimits;
    }

    public void setGoodsLimits(List<GoodsLimitFree> goodsLimits) {
        this.goodsLimits = goodsLimits;
    }

    public List<GoodsLimitFree> getGoodsFrees() {
        return goodsFrees;
    }

    public void setGoodsFrees(List<GoodsLimitFree> goodsFrees) {
        this.goodsFrees = goodsFrees;
    }
}
