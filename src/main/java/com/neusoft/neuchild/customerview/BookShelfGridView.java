/*
 * A GridView subclass for the bookshelf that adds nothing beyond the two standard constructors.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 书架读物网格
 */
public class BookShelfGridView extends GridView {

	public BookShelfGridView(Context context) {
		super(context);
	}

	public BookShelfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
