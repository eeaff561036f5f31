/*
 * Fills a shelf grid with one cell per series, using the list and context given to the
 * constructor. The list is read on every call, so changes to it show once the grid redraws.
 * getView reuses the recycled cell when there is one. It writes the series name with its book
 * count in parentheses and passes the logo path to the shared image loader as a book cover.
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
import com.neusoft.neuchild.data.SeriesDetail;
import com.neusoft.neuchild.utils.ImageLoader;

import java.util.List;

/**
 * 书架系列网格的适配器：系列名和读物数
 */
public class SeriesGridAdapter extends BaseAdapter {
	private final List<SeriesDetail> seriesList;
	private final Context context;

	public SeriesGridAdapter(List<SeriesDetail> seriesList, Context context) {
		this.seriesList = seriesList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return seriesList.size();
	}

	@Override
	public SeriesDetail getItem(int position) {
		return seriesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The series id is the row id, so two series with equal ids report the same row id.
		return seriesList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shelf_book, parent, false);
		}
		SeriesDetail series = seriesList.get(position);
		// A null book list counts as zero, so the cell reads "Name(0)"; a series with three books
		// reads "Name(3)".
		int count = series.getmSeriesBooks() == null ? 0 : series.getmSeriesBooks().size();
		((TextView) convertView.findViewById(R.id.tv_book_name)).setText(series.getName() + "(" + count + ")");
		ImageLoader.getInstance().displayImage(series.getLogo_path(),
				(ImageView) convertView.findViewById(R.id.iv_book_photo), ImageLoader.ImageType.BOOK_COVER);
		return convertView;
	}
}
