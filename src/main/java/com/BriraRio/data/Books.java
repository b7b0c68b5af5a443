/*
 * Response wrapper exposing a list of books that Gson reads from either a goods key or a
 * boughtbook key.
 */
package com.BriraRio.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Books extends Model {
    @SerializedName(value = "goods", alternate = "boughtbook")
    private List<Book> goods;

    public List<Book> getBooks() {
        return goods;
    }
}
