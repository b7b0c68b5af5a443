package com.BriraRio.data;

import java.util.List;

/**
 * 组合商品.
 */
public class Combination {
    private List<Goods> goods;

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }
}
