/*
 * Row of dot images, one per page of a ViewPager, with the current page's dot shown in the
 * selected drawable. setViewPager rebuilds the dots and follows later page changes through a
 * page-change listener. Dots are painted only in select, so drawables set after setViewPager show
 * only from the next page change.
 */
package com.neusoft.neuchild.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 广告栏的圆点页码指示
 */
public class CircleIndicatorView extends LinearLayout {
    private int selectedRes;
    private int normalRes;

    public CircleIndicatorView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorDrawables(int selectedRes, int normalRes) {
        this.selectedRes = selectedRes;
        this.normalRes = normalRes;
    }

    /** 按页数生成圆点，翻页时切换选中的圆点 */
    public void setViewPager(ViewPager pager) {
        removeAllViews();
        // A pager with no adapter gets no dots.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // Eight density-independent pixels: at density 2.0 each dot is 16 px, with 8 px margins on
        // both sides.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        select(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        // Every dot is repainted, so only the dot at position uses selectedRes; an out-of-range
        // position leaves all dots normal.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position ? selectedRes : normalRes);
        }
    }
}
