package com.BriraRio.data;

import java.io.Serializable;

/**
 * 限时免费/永久免费书籍.
 */
public class GoodsLimitFree implements Serializable {
    private int id;
    private String name;
    private String price;
    private String description;
    private String pubdate;
    private String updatetime;
    private String is_bundle;
    private String score_average;
    private String raters;
    private String free_tag;
    private String original_price;
    private String orientation;
    private String pay_code;
    private String image;
    private String thumb;
    private String publisher_name;
    private String category_name;
    private String pay_status;
    private String publisher_id;
    private String category_id;
    private String series_id;
    private String series_name;
    private String ages_id;
    private String age_text;
    private String fileupdatetime;
    private String size;
    private String file;
    private String ext;
    private String is_copy;
    private String fileupdatetime_sd;
    private String size_sd;
    private String file_sd;
    private String ext_sd;
    private String is_copy_sd;
    private String fileupdatetime_tr;
    private String size_tr;
    private String file_tr;
    private String ext_tr;
    private String type;
    private String regionalRestriction;
    private int bookVipState;
    private int limitBook;
    private int limitBookEnd;
    private int discountBook;
    private int discountBookEnd;
    private int bookLibrary;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getIs_bundle() {
        return is_bundle;
    }

    public void setIs_bundle(String is_bundle) {
        this.is_bundle = is_bundle;
    }

    public String getScore_average() {
        return score_average;
    }

    public void setScore_average(String score_average) {
        this.score_average = score_average;
    }

    public String getRaters() {
        return raters;
    }

    public void setRaters(String raters) {
        this.raters = raters;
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

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getPay_code() {
        return pay_code;
    }

    public void setPay_code(String pay_code) {
        this.pay_code = pay_code;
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

    public String getPublisher_name() {
        return publisher_name;
    }

    public void setPublisher_name(String publisher_name) {
        this.publisher_name = publisher_name;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getPublisher_id() {
        return publisher_id;
    }

    public void setPublisher_id(String publisher_id) {
        this.publisher_id = publisher_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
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

    public String getAges_id() {
        return ages_id;
    }

    public void setAges_id(String ages_id) {
        this.ages_id = ages_id;
    }

    public String getAge_text() {
        return age_text;
    }

    public void setAge_text(String age_text) {
        this.age_text = age_text;
    }

    public String getFileupdatetime() {
        return fileupdatetime;
    }

    public void setFileupdatetime(String fileupdatetime) {
        this.fileupdatetime = fileupdatetime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getIs_copy() {
        return is_copy;
    }

    public void setIs_copy(String is_copy) {
        this.is_copy = is_copy;
    }

    public String getFileupdatetime_sd() {
        return fileupdatetime_sd;
    }

    public void setFileupdatetime_sd(String fileupdatetime_sd) {
        this.fileupdatetime_sd = fileupdatetime_sd;
    }

    public String getSize_sd() {
        return size_sd;
    }

    public void setSize_sd(String size_sd) {
        this.size_sd = size_sd;
    }

    public String getFile_sd() {
        return file_sd;
    }

    public void setFile_sd(String file_sd) {
        this.file_sd = file_sd;
    }

    public String getExt_sd() {
        return ext_sd;
    }

    public void setExt_sd(String ext_sd) {
        this.ext_sd = ext_sd;
    }

    public String getIs_copy_sd() {
        return is_copy_sd;
    }

    public void setIs_copy_sd(String is_copy_sd) {
        this.is_copy_sd = is_copy_sd;
    }

    public String getFileupdatetime_tr() {
        return fileupdatetime_tr;
    }

    public void setFileupdatetime_tr(String fileupdatetime_tr) {
        this.fileupdatetime_tr = fileupdatetime_tr;
    }

    public String getSize_tr() {
        return size_tr;
    }

    public void setSize_tr(String size_tr) {
        this.size_tr = size_tr;
    }

    public String getFile_tr() {
        return file_tr;
    }

    public void setFile_tr(String file_tr) {
        this.file_tr = file_tr;
    }

    public String getExt_tr() {
        return ext_tr;
    }

    public void setExt_tr(String ext_tr) {
        this.ext_tr = ext_tr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRegionalRestriction() {
        return regionalRestriction;
    }

    public void setRegionalRestriction(String regionalRestriction) {
        this.regionalRestriction = regionalRestriction;
    }

    public int getBookVipState() {
        return bookVipState;
    }

    public void setBookVipState(int bookVipState) {
        this.bookVipState = bookVipState;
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
}
