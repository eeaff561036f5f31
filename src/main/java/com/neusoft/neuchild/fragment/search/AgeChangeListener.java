/*
 * Turns a range change on the two-slider bar into a single age label. When the fragment's activity
 * is a BookFilterActivity, it passes the label list and both bounds to it.
 */
package com.neusoft.neuchild.fragment.search;

import com.neusoft.neuchild.activity.BookFilterActivity;
import com.neusoft.neuchild.customerview.TwoSliderSeekBar;

/**
 * 年龄段变化时把范围交给筛选页面
 */
class AgeChangeListener implements TwoSliderSeekBar.OnRangeChangeListener {
    private final Search_Age_Fragment fragment;

    AgeChangeListener(Search_Age_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRangeChanged(TwoSliderSeekBar seekBar, int from, int to) {
        fragment.ageLabels.clear();
        // The list keeps just one label; for example, 3 and 6 give 3-6岁.
        fragment.ageLabels.add(from + "-" + to + "岁");
        if (fragment.activity instanceof BookFilterActivity) {
            ((BookFilterActivity) fragment.activity).setAgeFilter(fragment.ageLabels, from, to);
        }
    }
}
