package com.BriraRio.data;

/**
 * 出版社LOGO(本地表PublisherLogo).
 */
public class PublisherLogo {
    private int id = -1;
    private String name;
    private String short_name;
    private String img_url;
    private String thumb_url;
    private String original_url;
    private String coverPath_local;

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

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getOriginal_url() {
        return original_url;
    }

    public void setOriginal_url(String original_url) {
        this.original_url = original_url;
    }

    public String getCoverPath_local() {
        return coverPath_local;
    }

    public void setCoverPath_local(String coverPath_local) {
        this.coverPath_local = coverPath_local;
    }
}
