/*
 * One row of the user-center tool list: a label and a flag for whether a right arrow is drawn.
 */
package com.BriraRio.data;

/**
 * 个人中心工具.
 */
public class UserCenterLeftModel {

    private String item;
    private boolean isShowRightArrow; //是否带有右箭头.

    /**
     * Takes the flag before the label, the reverse of the field order, so callers must pass the
     * boolean first.
     */
    public UserCenterLeftModel(boolean isShowRightArrow, String item) {
        this.item = item;
        this.isShowRightArrow = isShowRightArrow;
    }
    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public boolean isShowRightArrow() {
        return isShowRightArrow;
    }

    public void setShowRightArrow(boolean isShowRightArrow) {
        this.isShowRightArrow = isShowRightArrow;
    }
}
