/*
 * Splash-screen images plus a mode string. The JSON key "switch" is a Java keyword, so
 * SerializedName maps it onto the field type.
 */
package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 启动页面图片.
 */
public class SplashImages extends Model {

    @SerializedName("switch")
    private String type; //--浏览器打开活动页面 standard，体验馆 tryout
    private List<ScreenModel> imgsInfo;

    public List<ScreenModel> getImgsInfo() {
        return imgsInfo;
    }

    public String getType() {
        return type;
    }
}
