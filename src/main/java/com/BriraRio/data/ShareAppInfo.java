package com.BriraRio.data;

/**
 * 应用分享的文案和链接
 */
public class ShareAppInfo extends Model {
    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
