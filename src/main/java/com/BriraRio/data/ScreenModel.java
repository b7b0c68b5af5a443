/*
 * Holds one marketing activity: its name, share texts, link, pass flag, phone and tablet images,
 * and start and end times as text. getImageUrl picks the image variant from the app's tablet
 * setting on each call, and getImageName takes the trailing file part of that URL. The deprecated
 * raw image getters bypass that choice.
 */
package com.BriraRio.data;

import android.text.TextUtils;

import com.daldaro.app.AppSettings;
import com.google.gson.annotations.SerializedName;

/**
 * 营销模版Model
 */

public class ScreenModel {
    private String active_name;//活动名称
    private String share_active_title;//"分享标题"
    private String share_active_intro;//"分享文案"
    private String activity_des_url;//活动链接
    /**
     * A plain int with no boolean view; callers interpret its values.
     */
    private int is_pass;
    /**
     * Read from the img_mobile and img_pad keys rather than from the field names.
     */
    @SerializedName("img_mobile")
    private String img_mobile_url;//图片高清url
    @SerializedName("img_pad")
    private String img_pad_url;//图片平板url
    /**
     * Start and end times are raw strings; nothing here parses or compares them.
     */
    private String time_from;//开始时间
    private String time_to;//结束时间
    private int id;

    public String getActive_name() {
        return active_name;
    }

    public void setActive_name(String active_name) {
        this.active_name = active_name;
    }

    public String getShare_active_title() {
        return share_active_title;
    }

    public void setShare_active_title(String share_active_title) {
        this.share_active_title = share_active_title;
    }

    public String getShare_active_intro() {
        return share_active_intro;
    }

    public void setShare_active_intro(String share_active_intro) {
        this.share_active_intro = share_active_intro;
    }

    public String getActivity_des_url() {
        return activity_des_url;
    }

    public void setActivity_des_url(String activity_des_url) {
        this.activity_des_url = activity_des_url;
    }

    public int getIs_pass() {
        return is_pass;
    }

    public void setIs_pass(int is_pass) {
        this.is_pass = is_pass;
    }

    public String getImageUrl() {
        return AppSettings.getInstance().isTablet() ? this.img_pad_url : this.img_mobile_url;
    }

    public String getImageName() {
        // Example: for a/b/c.png the last slash is at index 3, so the result is /c.png with the
        // slash kept. A null or empty URL, or one with no slash, yields the empty string.
        // getImageUrl runs up to three times, and each run rereads the tablet setting.
        if (!TextUtils.isEmpty(getImageUrl()) && getImageUrl().lastIndexOf("/") >= 0) {
            return getImageUrl().substring(getImageUrl().lastIndexOf("/"));
        }
        return "";
    }

    @Deprecated
    public String getImg_mobile_url() {
        return img_mobile_url;
    }

    public void setImg_mobile_url(String img_mobile_url) {
        this.img_mobile_url = img_mobile_url;
    }

    @Deprecated
    public String getImg_pad_url() {
        return img_pad_url;
    }

    public void setImg_pad_url(String img_pad_url) {
        this.img_pad_url = img_pad_url;
    }

    public String getTime_from() {
        return time_from;
    }

    public void setTime_from(String time_from) {
        this.time_from = time_from;
    }

    public String getTime_to() {
        return time_to;
    }

    public void setTime_to(String time_to) {
        this.time_to = time_to;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
