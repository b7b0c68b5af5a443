/*
 * A serializable series record that also carries the books in the series; the list is stored and
 * returned as the same reference, with no copy.
 */
package com.BriraRio.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SeriesDetail extends Series implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Book> mSeriesBooks;

    public ArrayList<Book> getmSeriesBooks() {
        return mSeriesBooks;
    }

    public void setmSeriesBooks(ArrayList<Book> mSeriesBooks) {
        this.mSeriesBooks = mSeriesBooks;
    }
}
