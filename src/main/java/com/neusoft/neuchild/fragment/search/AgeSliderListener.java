/*
 * Forwards the start and end of a slider drag to the filter activity's view pager.
 */
package com.neusoft.neuchild.fragment.search;

import com.neusoft.neuchild.activity.BookFilterActivity;
import com.neusoft.neuchild.customerview.TwoSliderSeekBar;

/**
 * 拖动滑块时不让页面左右滑动
 */
class AgeSliderListener implements TwoSliderSeekBar.OnSlideListener {
    private final Search_Age_Fragment fragment;

    AgeSliderListener(Search_Age_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSlide(boolean sliding) {
        // Any other activity ignores the event. true asks the pager's parents not to intercept
        // touches, and false releases that.
        if (fragment.activity instanceof BookFilterActivity) {
            ((BookFilterActivity) fragment.activity).viewPager.requestDisallowInterceptTouchEvent(sliding);
        }
    }
}
