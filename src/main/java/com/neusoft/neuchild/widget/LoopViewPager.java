/*
 * ViewPager that can advance pages on a timer, wrapping from the last page to the first.
 * startAutoScroll arms a self-reposting task on the handler, and stopAutoScroll and detaching from
 * the window cancel it. bindAdapter can also scale the layout height.
 */
package com.neusoft.neuchild.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 循环自动翻页的广告栏
 */
public class LoopViewPager extends ViewPager {
    private final Handler handler = new Handler();
    private long interval = 5000L;
    private boolean autoScroll = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // The task stops reposting itself once auto-scroll is off, the adapter is gone or
            // there are fewer than two pages.
            if (autoScroll && adapter != null && adapter.getCount() > 1) {
                // 最后一页之后回到第一页
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
                handler.postDelayed(this, interval);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置适配器与广告栏高度 */
    public void bindAdapter(PagerAdapter adapter, int height) {
        if (getLayoutParams() != null && height > 0) {
            // Scales the value by 423/752, so 752 gives 423; this needs layout params to be
            // present already.
            getLayoutParams().height = height * 423 / 752;
        }
        setAdapter(adapter);
    }

    public void setAdapter(PagerAdapter adapter, int height) {
        bindAdapter(adapter, height);
    }

    public void setAutoScrollInterval(long interval) {
        this.interval = interval;
    }

    public void setInterval(long interval) {
        setAutoScrollInterval(interval);
    }

    public void startAutoScroll() {
        // Cancelling first keeps a single pending task, so repeated starts do not make scrolling
        // faster.
        stopAutoScroll();
        autoScroll = true;
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
