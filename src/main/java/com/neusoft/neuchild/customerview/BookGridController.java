/*
 * Drives a book-store grid that shows each Book's cover and name and reports taps. The constructor
 * installs the controller as both the adapter and the item-click listener of the given GridView,
 * so no other wiring is needed. getView binds each row through bindBook. onItemClick maps the
 * tapped position back to its Book and passes it to the listener when one is set.
 */
package com.neusoft.neuchild.customerview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.utils.AppUtils;

import java.util.List;

/**
 * 书城读物网格：显示读物封面和书名，点击时通知OnBookClickListener
 */
public class BookGridController extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final List<Book> books;
    /**
     * This listener is optional; taps are ignored while it is null.
     */
    private OnBookClickListener listener;

    public BookGridController(Activity activity, GridView gridView, List<Book> books) {
        this.activity = activity;
        this.books = books;
        gridView.setAdapter(this);
        gridView.setOnItemClickListener(this);
    }

    public void setListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty grid, so no rows are requested.
        return books == null ? 0 : books.size();
    }

    @Override
    public Book getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return books.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new rows are inflated here. Recycled rows are rebound below, so bindBook must
            // set every field a row shows.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_store_book, parent, false);
        }
        bindBook(activity, convertView, getItem(position));
        return convertView;
    }

    /**
     * 显示读物的封面和书名
     */
    static void bindBook(Activity activity, View view, Book book) {
        ((TextView) view.findViewById(R.id.tv_book_name)).setText(book.getName());
        // bindBook is static and package-visible, so other code in this package can bind the same
        // row layout; the view must contain tv_book_name and img_book_cover. The local cover path
        // is loaded through the application context, with book_bg passed as the drawable argument.
        AppUtils.loadImage(activity.getApplication(), (ImageView) view.findViewById(R.id.img_book_cover),
                book.getImagePathLocal(), R.drawable.book_bg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onBookClick(getItem(position));
        }
    }
}
