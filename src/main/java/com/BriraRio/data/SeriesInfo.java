/*
 * Series metadata read from JSON with Gson, extending Series with category, publisher, age range,
 * goods count and purchase flags. Several fields accept either a camelCase or a snake_case key
 * through SerializedName alternates, so responses that differ in naming fill the same field.
 * Integer flags are exposed as booleans by the query methods: series purchased, bundle sale open,
 * VIP pricing, and whether a bundle id is set. The remaining fields are plain getters and setters,
 * and none of them depend on each other.
 */
package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

public class SeriesInfo extends Series {
    private int category_id;
    private String category_name;
    /**
     * Filled from either the "desc" or the "description" key.
     */
    @SerializedName(value = "desc", alternate = "description")
    private String desc;
    private int publisher_id;
    @SerializedName(value = "publisherName", alternate = "publisher_name")
    private String publisher_name;
    private int ages_id;
    @SerializedName(value = "agesText", alternate = "ages_text")
    private String ages_text;
    @SerializedName(value = "age_from", alternate = "ageFrom")
    private int age_from;
    @SerializedName(value = "age_to", alternate = "ageTo")
    private int age_to;
    private int goodsCount;
    private int bundle;
    private int bundleStatus;
    /**
     * Read only through isPurchased, where 1 means bought and any other value, including the
     * default 0, means not bought.
     */
    private int isSeriesPurchase;
    /** vip折扣，1代表vip售价，0代表原价. */
    @SerializedName(value = "bookVipState", alternate = "is_vip_goods")
    private int bookVipState;

    /**
     * True only for the exact value 1.
     */
    public boolean isPurchased(){
        return isSeriesPurchase == 1;
    }
    /**
     * Reads bundleStatus, not bundle. Only 1 allows purchase, and an omitted field leaves 0, which
     * blocks it.
     */
    public boolean canPurchase(){
        return bundleStatus == 1;
    }

    public int getBookVipState(){
        return bookVipState;
    }
    /**
     * Only 1 counts as VIP pricing. getBookVipState returns the raw value for callers that need
     * the code itself.
     */
    public boolean isVipSeries(){
        return bookVipState == 1;
    }
    public void setBookVipState(int vipState) {
        this.bookVipState = vipState;
    }
    public int getBundleId() {
        return bundle;
    }

    /**
     * Any id of 0 or above enables bundle payment, and -1 or below disables it. An omitted bundle
     * key leaves the int at 0, which counts as enabled.
     */
    public boolean isBundlePayEnabled() {
        return bundle > -1;
    }

    public void setBundle(int bundle) {
        this.bundle = bundle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getPublisher_id() {
        return publisher_id;
    }

    public String getPublisher_name() {
        return publisher_name;
    }

    public int getAges_id() {
        return ages_id;
    }

    public String getAges_text() {
        return ages_text;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setPublisher_id(int publisher_id) {
        this.publisher_id = publisher_id;
    }

    public void setPublisher_name(String publisher_name) {
        this.publisher_name = publisher_name;
    }

    public void setAges_id(int ages_id) {
        this.ages_id = ages_id;
    }

    public void setAges_text(String ages_text) {
        this.ages_text = ages_text;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getAge_from() {
        return age_from;
    }

    public void setAge_from(int age_from) {
        this.age_from = age_from;
    }

    public int getAge_to() {
        return age_to;
    }

    public void setAge_to(int age_to) {
        this.age_to = age_to;
    }
}
