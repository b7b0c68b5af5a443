/*
 * A category tag that also carries an avatar image URL, both readable and settable.
 */
package com.BriraRio.data;

public class CategoryRoleAvatar extends CategoryTag {
    private String seriesIco;

    public String getAvatarUrl() {
        return seriesIco;
    }

    public void setAvatarUrl(String url) {
        this.seriesIco = url;
    }
}
