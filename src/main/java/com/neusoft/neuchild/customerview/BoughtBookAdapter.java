/*
 * Shows purchased books in a grid as name plus cover, reusing the bookshelf row layout. The list
 * is held by reference and exposed by getBooks. The adapter has no click handling of its own.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.utils.ImageLoader;

import java.util.List;

/**
 * 已购读物网格的适配器
 */
public class BoughtBookAdapter extends BaseAdapter {
	private List<Book> books;
	private final Context context;

	public BoughtBookAdapter(List<Book> books, Context context) {
		this.books = books;
		this.context = context;
	}

	public List<Book> getBooks() {
		return books;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shelf_book, parent, false);
		}
		Book book = books.get(position);
		((TextView) convertView.findViewById(R.id.tv_book_name)).setText(book.getName());
		// Covers load through the app's ImageLoader singleton with the BOOK_COVER type, the same
		// call that bookshelf rows use.
		ImageLoader.getInstance().displayImage(book.getImagePath(),
				(ImageView) convertView.findViewById(R.id.iv_book_photo), ImageLoader.ImageType.BOOK_COVER);
		return convertView;
	}
}
