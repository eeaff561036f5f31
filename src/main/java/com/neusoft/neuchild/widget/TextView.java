/*
 * Passes both constructors straight to the platform TextView; code in this package that names
 * TextView gets this class.
 */
package com.neusoft.neuchild.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 应用统一字体的文字视图
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
