package com.BriraRio.data;

/**
 * 绑定手机结果.
 */
public class BindModel extends BaseModel {
    private String count;
    private String sums;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSums() {
        return sums;
    }

    public void setSums(String sums) {
        this.sums = sums;
    }
}
