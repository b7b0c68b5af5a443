package com.BriraRio.data;

import java.util.List;

/**
 * 购买结果.
 */
public class Purchase extends Model {
    private List<Book> goodsFiles;
    private String sharedUrl;
    private int credits;

    public List<Book> getGoodsFiles() {
        return goodsFiles;
    }

    public void setGoodsFiles(List<Book> goodsFiles) {
        this.goodsFiles = goodsFiles;
    }

    public String getSharedUrl() {
        return sharedUrl;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl = sharedUrl;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }
}
