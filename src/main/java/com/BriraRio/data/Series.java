package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

/**
 * 图书系列(本地表Series).
 */
public class Series implements java.io.Serializable {
    private int id = -1;
    private String name;
    @SerializedName(value = "logo_path", alternate = {"logoURL", "logo"})
    private String logo_path;
    private String logo_path_loc;
    private String price;
    private String originalPrice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getLogo_path_loc() {
        return logo_path_loc;
    }

    public void setLogo_path_loc(String logo_path_loc) {
        this.logo_path_loc = logo_path_loc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }
}
