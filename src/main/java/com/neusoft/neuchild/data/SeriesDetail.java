/*
 * Extends Series with the list of books in the series, held as an ArrayList that can be set after
 * construction.
 */
package com.neusoft.neuchild.data;

import java.io.Serializable;
import java.util.ArrayList;

public class SeriesDetail extends Series implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<Book> mSeriesBooks;

    public SeriesDetail() {
    }

    public ArrayList<Book> getmSeriesBooks() {
        return this.mSeriesBooks;
    }

    public void setmSeriesBooks(ArrayList<Book> mSeriesBooks) {
        this.mSeriesBooks = mSeriesBooks;
    }
}
