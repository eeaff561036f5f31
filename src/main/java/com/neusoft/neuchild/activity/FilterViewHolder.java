/*
 * Holds the root, title, icon and check views of one filter row, plus its
 * BookSearchFilterActivity.
 */
package com.neusoft.neuchild.activity;

import android.view.View;
import android.widget.TextView;

class FilterViewHolder {
    public View rootView;
    public TextView titleView;
    public View iconView;
    public View checkView;
	final BookSearchFilterActivity activity;
	
	FilterViewHolder(BookSearchFilterActivity bookFilterActivity) {
		activity = bookFilterActivity;
	}

}
