/*
 * Serializable page position for an EPUB reader, stored as a total and a current value.
 */
package com.BriraRio.data;

import java.io.Serializable;

/**
 * Epub书 翻页状态
 */

public class EpubPageState implements Serializable {

    //总页数
    private double totalSize;
    //当前页数
    private double pageSize;

    /**
     * Both values are doubles, so fractional positions are possible; no check keeps the current
     * value within the total.
     */
    public double getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(double totalSize) {
        this.totalSize = totalSize;
    }

    public double getPageSize() {
        return pageSize;
    }

    public void setPageSize(double pageSize) {
        this.pageSize = pageSize;
    }
}
