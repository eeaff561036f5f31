/*
 * Abstract base of the pager adapters whose pages are android.app.Fragment.
 */
package com.neusoft.neuchild.xuetang.view;

import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

/**
 * 页面为 android.app.Fragment 的 PagerAdapter
 */
public abstract class FragmentPagerBase extends FragmentPagerAdapter {

    public FragmentPagerBase(FragmentManager fm) {
        super(fm);
    }
}
