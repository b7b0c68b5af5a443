/*
 * Release-notes text and a download string for the welcome screen, held as plain strings with
 * getters and setters and no derived values.
 */
package com.BriraRio.data;

/**
 * 欢迎界面.
 */
public class WhatIsNew extends Model {

    private String aosFeatures;
    private String aosDownload;

    public String getAosDownload() {
        return aosDownload;
    }

    public void setAosDownload(String aosDownload) {
        this.aosDownload = aosDownload;
    }

    public String getAosFeatures() {
        return aosFeatures;
    }

    public void setAosFeatures(String aosFeatures) {
        this.aosFeatures = aosFeatures;
    }
}
