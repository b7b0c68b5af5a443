package com.BriraRio.data;

import java.util.ArrayList;

/**
 * 书城商品(本地表Goods).
 */
public class Goods {
    private int id = -1;
    private String name;
    private String price;
    private int orientation;
    private String publishing_time;
    private String creation_time;
    private String modification_time;
    private int is_bundle;
    private int bundle_id;
    private int bundle_goods_num;
    private String image_url;
    private String thumb_url;
    private String file_url;
    private String file_ext;
    private String file_size;
    private int pay_status;
    private int bookstoreBook = -1;
    private String regionalRestriction = "0";
    private int seriesId;
    private int publisherId;
    private int bookVipState;
    private String free_tag;
    private String original_price;
    private String age_text;
    private String seriesName;
    private String publisherName;
    private String type;
    private String description;
    private String goodsNum;
    private int limitBook;
    private int limitBookEnd;
    private int discountBook;
    private int discountBookEnd;
    private int bookLibrary;
    private int autoPage;
    private int supportRecord;
    private ArrayList<BookLabel> bookLabels = new ArrayList<BookLabel>();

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

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getPublishing_time() {
        return publishing_time;
    }

    public void setPublishing_time(String publishing_time) {
        this.publishing_time = publishing_time;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public String getModification_time() {
        return modification_time;
    }

    public void setModification_time(String modification_time) {
        this.modification_time = modification_time;
    }

    public int getIs_bundle() {
        return is_bundle;
    }

    public void setIs_bundle(int is_bundle) {
        this.is_bundle = is_bundle;
    }

    public int getBundle_id() {
        return bundle_id;
    }

    public void setBundle_id(int bundle_id) {
        this.bundle_id = bundle_id;
    }

    public int getBundle_goods_num() {
        return bundle_goods_num;
    }

    public void setBundle_goods_num(int bundle_goods_num) {
        this.bundle_goods_num = bundle_goods_num;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public void setFile_ext(String file_ext) {
        this.file_ext = file_ext;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public int getBookstoreBook() {
        return bookstoreBook;
    }

    public void setBookstoreBook(int bookstoreBook) {
        this.bookstoreBook = bookstoreBook;
    }

    public String getRegionalRestriction() {
        return regionalRestriction;
    }

    public void setRegionalRestriction(String regionalRestriction) {
        this.regionalRestriction = regionalRestriction;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public int getBookVipState() {
        return bookVipState;
    }

    public void setBookVipState(int bookVipState) {
        this.bookVipState = bookVipState;
    }

    public String getFree_tag() {
        return free_tag;
    }

    public void setFree_tag(String free_tag) {
        this.free_tag = free_tag;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public String getAge_text() {
        return age_text;
    }

    public void setAge_text(String age_text) {
        this.age_text = age_text;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public int getLimitBook() {
        return limitBook;
    }

    public void setLimitBook(int limitBook) {
        this.limitBook = limitBook;
    }

    public int getLimitBookEnd() {
        return limitBookEnd;
    }

    public void setLimitBookEnd(int limitBookEnd) {
        this.limitBookEnd = limitBookEnd;
    }

    public int getDiscountBook() {
        return discountBook;
    }

    public void setDiscountBook(int discountBook) {
        this.discountBook = discountBook;
    }

    public int getDiscountBookEnd() {
        return discountBookEnd;
    }

    public void setDiscountBookEnd(int discountBookEnd) {
        this.discountBookEnd = discountBookEnd;
    }

    public int getBookLibrary() {
        return bookLibrary;
    }

    public void setBookLibrary(int bookLibrary) {
        this.bookLibrary = bookLibrary;
    }

    public int getAutoPage() {
        return autoPage;
    }

    public void setAutoPage(int autoPage) {
        this.autoPage = autoPage;
    }

    public int getSupportRecord() {
        return supportRecord;
    }

    public void setSupportRecord(int supportRecord) {
        this.supportRecord = supportRecord;
    }

    public ArrayList<BookLabel> getBookLabels() {
        return bookLabels;
    }

    public void setBookLabels(ArrayList<BookLabel> bookLabels) {
        this.bookLabels = bookLabels;
    }

    public boolean isRegionalRestriction() {
        return "1".equals(regionalRestriction);
    }

    /** 角标类型：5 VIP，6 机构图书，1 限免，3 折扣，0 无 */
    public int getTag(User user) {
        boolean free = price == null || price.equals("0.00") || price.equals("0");
        if (bookVipState == 1 && !free && (user == null || !user.isPartnerUser() || user.isVip() || bookLibrary != 1)) {
            return 5;
        } else if (bookLibrary == 1) {
            return 6;
        } else if (limitBook == 1) {
            return 1;
        } else if (discountBook == 1) {
            return 3;
        }
        return 0;
    }

    public int getSeriesIdInt() {
        return seriesId;
    }
}
