/*
 * Rebuilds a parsed book's series object from the flat series fields on the book after a book
 * detail response arrives. A missing response or missing book is reported as failure code 1 with
 * an empty message.
 */
package com.neusoft.neuchild.net;

import android.content.Context;
import android.text.TextUtils;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookData;
import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.storage.BookDao;

public class BookDataHandler extends JsonCallback<BookData> {

    private BookDao database;

    public BookDataHandler(Context context) {
        super(context);
        database = new BookDao(context);
    }

    @Override
    public void onSuccess(BookData data) {
        super.onSuccess(data);

        // A null response, or one without a book, is turned into failure code 1 and returns before
        // any series work is done.
        if (data == null || data.getBook() == null) {
            onFailure(1, "");
            return;
        }

        Book book = data.getBook();
        Series series = book.getSeries();
        if (series == null) {
            series = new Series();
        }
        // Id and name are always overwritten from the book. Prices are copied only when non-empty,
        // so a price already on an existing series survives an empty flat field.
        series.setId(book.getSeriesIdInt());
        series.setName(book.getSeriesName());
        if (!TextUtils.isEmpty(book.getSeriesPrice())) {
            series.setPrice(book.getSeriesPrice());
        }
        if (!TextUtils.isEmpty(book.getSeriesOriginalPrice())) {
            series.setOriginalPrice(book.getSeriesOriginalPrice());
        }
        book.setSeries(series);
    }



}
