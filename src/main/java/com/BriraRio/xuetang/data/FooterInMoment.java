package com.BriraRio.xuetang.data;

/**
 * 班级圈列表底部(加载更多).
 */
public class FooterInMoment extends Moment {
    private String loadMoreText;
    private boolean showProgressBar;

    public String getLoadMoreText() {
        return loadMoreText;
    }

    public void setLoadMoreText(String loadMoreText) {
        this.loadMoreText = loadMoreText;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }
}
