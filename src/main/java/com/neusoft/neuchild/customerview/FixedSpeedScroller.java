/*
 * A Scroller whose every scroll lasts DURATION milliseconds, whatever duration the caller asks
 * for.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定时长的翻页滚动（广告栏）
 */
public class FixedSpeedScroller extends Scroller {
    private static final int DURATION = 600;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is discarded, so every scroll takes 600 ms.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
