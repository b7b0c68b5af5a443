/*
 * Gson model for one gallery picture with medium, original and thumbnail URLs; the JSON key
 * "default" maps to cover because default is a Java keyword.
 */
package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

public class BookPicture extends Model {

    private int id;

    @SerializedName("default")
    private boolean cover = false;

    /**
     * Stays -1 until setBookId links the picture to a book.
     */
    private int bookId = -1;

    private String url;
    private String originalUrl;
    private String thumbnailUrl;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public boolean isCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

}
