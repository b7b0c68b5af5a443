package com.BriraRio.xuetang.data;

import java.io.Serializable;

/**
 * 拓展阅读推荐书.
 */
public class ExpandInfo implements Serializable {
    private int id;
    private String name;
    private String price;
    private String pubdate;
    private String orientation;
    private String updatetime;
    private String desc;
    private String image;
    private String thumb;
    private String age_from;
    private String age_to;
    private String category_id;
    private String epub_list;
    private String free_tag;
    private int is_vip_goods;
    private String publisher_id;
    private String publisher_name;
    private String publisher_short_name;
    private String raters;
    private String score_average;
    private String series_id;
    private String series_name;
    private String size;
    private String size_sd;
    private String size_tr;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAge_from() {
        return age_from;
    }

    public void setAge_from(String age_from) {
        this.age_from = age_from;
    }

    public String getAge_to() {
        return age_to;
    }

    public void setAge_to(String age_to) {
        this.age_to = age_to;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getEpub_list() {
        return epub_list;
    }

    public void setEpub_list(String epub_list) {
        this.epub_list = epub_list;
    }

    public String getFree_tag() {
        return free_tag;
    }

    public void setFree_tag(String free_tag) {
        this.free_tag = free_tag;
    }

    public int getIs_vip_goods() {
        return is_vip_goods;
    }

    public void setIs_vip_goods(int is_vip_goods) {
        this.is_vip_goods = is_vip_goods;
    }

    public String getPublisher_id() {
        return publisher_id;
    }

    public void setPublisher_id(String publisher_id) {
        this.publisher_id = publisher_id;
    }

    public String getPublisher_name() {
        return publisher_name;
    }

    public void setPublisher_name(String publisher_name) {
        this.publisher_name = publisher_name;
    }

    public String getPublisher_short_name() {
        return publisher_short_name;
    }

    public void setPublisher_short_name(String publisher_short_name) {
        this.publisher_short_name = publisher_short_name;
    }

    public String getRaters() {
        return raters;
    }

    public void setRaters(String raters) {
        this.raters = raters;
    }

    public String getScore_average() {
        return score_average;
    }

    public void setScore_average(String score_average) {
        this.score_average = score_average;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize_sd() {
        return size_sd;
    }

    public void setSize_sd(String size_sd) {
        this.size_sd = size_sd;
    }

    public String getSize_tr() {
        return size_tr;
    }

    public void setSize_tr(String size_tr) {
        this.size_tr = size_tr;
    }
}
