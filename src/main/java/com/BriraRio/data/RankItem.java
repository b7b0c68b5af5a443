package com.BriraRio.data;

import java.io.Serializable;

/**
 * 排行榜条目(书籍或系列).
 */
public class RankItem implements Serializable {
    private String uniqueid;
    private int type;
    private String name;
    private String image;
    private String description;
    private String publisher;
    private int ageFrom;
    private int ageTo;
    private int bundle;
    private int vip;
    private String brief;
    private Book book;

    public String getUniqueid() {
        return uniqueid;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public int getAgeFrom() {
        return ageFrom;
    }

    public void setAgeFrom(int ageFrom) {
        this.ageFrom = ageFrom;
    }

    public int getAgeTo() {
        return ageTo;
    }

    public void setAgeTo(int ageTo) {
        this.ageTo = ageTo;
    }

    public int getBundle() {
        return bundle;
    }

    public void setBundle(int bundle) {
        this.bundle = bundle;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public static RankItem valueOf(Book book) {
        RankItem item = new RankItem();
        item.uniqueid = String.valueOf(book.getId());
        item.name = book.getName();
        item.image = book.getImagePath();
        item.description = book.getDesc();
        item.vip = book.getBookVipState();
        item.book = book;
        return item;
    }

    public static RankItem valueOf(SeriesInfo series) {
        RankItem item = new RankItem();
        item.uniqueid = String.valueOf(series.getId());
        item.name = series.getName();
        item.image = series.getLogo_path();
        item.description = series.getDesc();
        item.publisher = series.getPublisher_name();
        item.ageFrom = series.getAge_from();
        item.ageTo = series.getAge_to();
        item.bundle = series.getBundleId();
        item.vip = series.getBookVipState();
        return item;
    }

    public int getTag(User user) {
        return book == null ? 0 : book.getTag(user);
    }
}
