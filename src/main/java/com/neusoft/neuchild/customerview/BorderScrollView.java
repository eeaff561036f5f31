/*
 * A ScrollView that tells an optional listener when its vertical offset reaches the top or the
 * bottom of its content.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动到顶部或底部时通知BorderListener的ScrollView
 */
public class BorderScrollView extends ScrollView {
    private BorderListener borderListener;

    /**
     * 滚动边界的回调
     */
    public interface BorderListener {
        void onTop();

        void onBottom();
    }

    public BorderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderListener(BorderListener listener) {
        this.borderListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (borderListener == null || getChildCount() == 0) {
            return;
        }
        // Both callbacks fire on every scroll change made while at a border, so listeners may be
        // called repeatedly. The bottom test compares the visible bottom with the child's height:
        // a child of 2000, a view of 800 and an offset of 1200 call onBottom.
        if (t == 0) {
            borderListener.onTop();
        } else if (t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
            borderListener.onBottom();
        }
    }
}
