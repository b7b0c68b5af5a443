package com.BriraRio.xuetang.data;

import java.io.Serializable;

/**
 * 班级圈新消息数.
 */
public class MomentNewsNum implements Serializable {
    private int num;
    private String timesTamp;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getTimesTamp() {
        return timesTamp;
    }

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }
}
