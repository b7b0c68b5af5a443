/*
 * Serializable state for a list footer: whether the loading progress bar shows and which load-more
 * text to display.
 */
package com.BriraRio.data;

public class FooterModel implements java.io.Serializable{
    //是否显示加载更多进度条
    private boolean isShowProgressBar;
    //加载更多的文字
    private String  loadMoreText;

    public boolean isShowProgressBar() {
        return isShowProgressBar;
    }

    /**
     * The setter drops the is prefix, following the JavaBean naming for a boolean isX property.
     */
    public void setShowProgressBar(boolean isShowProgressBar) {
        this.isShowProgressBar = isShowProgressBar;
    }

    public String getLoadMoreText() {
        return loadMoreText;
    }

    public void setLoadMoreText(String loadMoreText) {
        this.loadMoreText = loadMoreText;
    }

}
