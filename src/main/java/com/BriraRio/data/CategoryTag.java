/*
 * One category tag with a name, an id, an icon URL and the id of its owning series; only the name
 * can be set.
 */
package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

public class CategoryTag extends Model {
    private String tagName;
    private String tagId;
    /**
     * Gson fills this field from either a tag_url key or an img_url key.
     */
    @SerializedName(value = "tag_url", alternate = "img_url")
    private String tagUrl;
    private String seriesId;//所属系列ID

    public String getTag() {
        return tagName;
    }

    public void setTag(String tag) {
        this.tagName = tag;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTagIconUrl() {
        return tagUrl;
    }

    public String getSeriesId() {
        return seriesId;
    }
}
