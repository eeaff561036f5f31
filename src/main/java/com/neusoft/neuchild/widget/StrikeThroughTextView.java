/*
 * TextView whose paint draws a strike-through line, for crossed-out text such as an original
 * price.
 */
package com.neusoft.neuchild.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 带删除线的文字（原价）
 */
public class StrikeThroughTextView extends android.widget.TextView {

	public StrikeThroughTextView(Context context) {
		this(context, null);
	}

	public StrikeThroughTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// OR keeps the existing paint flags and adds only strike-through.
		setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
