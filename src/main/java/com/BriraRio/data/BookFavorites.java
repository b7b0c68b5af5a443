/*
 * Model wrapping a list of books; the list has no default value.
 */
package com.BriraRio.data;

import java.util.List;

public class BookFavorites extends Model {

    private List<Book> books;

    public List<Book> getBooks() {
        return books;
    }
}
