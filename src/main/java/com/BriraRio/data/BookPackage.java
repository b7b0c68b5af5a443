package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * 打包商品(bundle).
 */
public class BookPackage extends Model {
    private int id = -1;
    private int goods_id;
    private String name;
    private String description;
    @SerializedName("image")
    private String image_url;
    @SerializedName("thumb")
    private String thum_url;
    private String price;
    private String original_price;
    private int purchased;
    private int pay_status;
    @SerializedName("goods")
    private List<Book> books;
    private BookPackage bundle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getThum_url() {
        return thum_url;
    }

    public void setThum_url(String thum_url) {
        this.thum_url = thum_url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public int getPurchased() {
        return purchased;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public BookPackage getBundle() {
        return bundle;
    }

    public void setBundle(BookPackage bundle) {
        this.bundle = bundle;
    }

    public int getBundleId() {
        return id;
    }

    public boolean purchased() {
        return purchased == 1;
    }
}
