/*
 * Builds a row of Buttons, one per page of a ViewPager, and keeps one of them marked selected. The
 * page count comes from viewPager.b().b(), and each button's click calls viewPager.a with its
 * position and the smoothScroll flag. selectedIndex records which child carries the selected
 * state, and updateSelection moves that state and clamps out-of-range indexes to 0.
 * setupWithViewPager must run before populateTabs, because tab building reads the pager.
 */
package com.neusoft.neuchild.xuetang.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.AppUtils;

import java.util.List;

public class SimpleTabView extends LinearLayout {
    /**
     * Index of the child currently marked selected; kept below the child count by resetting to 0.
     */
    private int selectedIndex;
    /**
     * Layout inflated for each tab; its root must be a Button, because the inflated view is cast
     * to Button.
     */
    private int tabLayoutRes;
    private boolean smoothScroll;
    private ViewPager viewPager;
    /**
     * Created with the view and registered on the pager in setupWithViewPager.
     */
    private ViewPager.e pageListener = new SimpleTabPageChangeListener(this);

    public SimpleTabView(Context context) {
        super(context);
        initDefaults();
    }

    public SimpleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public SimpleTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    /**
     * Every constructor resets to tab 0, the default tab layout and no smooth scrolling.
     */
    private void initDefaults() {
        selectedIndex = 0;
        tabLayoutRes = R.layout.xt_cell_teacher_class_tabbar;
        smoothScroll = false;
    }

    public void setSmoothScroll(boolean isSmooth) {
        smoothScroll = isSmooth;
    }

    /**
     * Affects only tabs built after the call; existing buttons are not re-inflated.
     */
    public void setTabLayoutRes(int viewId) {
        tabLayoutRes = viewId;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * With no labels, no tabs are built here; populateTabs must be called afterwards.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager, null);
    }

    public void setupWithViewPager(ViewPager viewPager, List<String> labels) {
        this.viewPager = viewPager;
        // A pager whose b() returns null is rejected with this exception before any listener is
        // attached.
        if (this.viewPager.b() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager.b(pageListener);
        if (labels != null) {
            buildTabs(labels);
        }
    }

    public void populateTabs(List<String> labels) {
        if (getRootView() != null) {
            // Clears the old buttons first, so repeated calls rebuild the row instead of appending
            // to it.
            removeAllViews();
        }
        // Needs viewPager already set by setupWithViewPager; labels, when given, must have at
        // least as many entries as there are pages.
        for (int i = 0; i < viewPager.b().b(); i++) {
            Button tabButton = (Button) LayoutInflater.from(getContext()).inflate(tabLayoutRes, this, false);
            tabButton.setOnClickListener(new TabClickListener(i));
            if (labels != null) {
                tabButton.setText(labels.get(i));
            }
            addView(tabButton);
        }
        // Keeps the previous selection if it still fits; for example, index 4 with only 3 tabs
        // becomes 0.
        selectedIndex = (selectedIndex < getChildCount()) ? selectedIndex : 0;
        View selectedTab = getChildAt(selectedIndex);
        if (selectedTab != null) {
            selectedTab.setSelected(true);
        }
    }

    /**
     * Moves the pager and also updates the highlight directly, without waiting for the page
     * listener.
     */
    public void selectTab(int index) {
        if (viewPager != null) {
            viewPager.a(index);
        }
        updateSelection(index);
    }

    /**
     * Clears the old highlight, then sets the new one; index 7 with 5 children becomes 0, and a
     * negative index matches no child, so no tab is marked.
     */
    final void updateSelection(int index) {
        View selectedTab = getChildAt(selectedIndex);
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        selectedIndex = (index < getChildCount()) ? index : 0;
        selectedTab = getChildAt(selectedIndex);
        if (selectedTab != null) {
            selectedTab.setSelected(true);
        }
    }

    /**
     * Unlike populateTabs, this appends without clearing and takes the initial selection from
     * viewPager.c(); if that matches no child, selectedIndex keeps its old value.
     */
    private void buildTabs(List<String> labels) {
        for (int i = 0; i < viewPager.b().b(); i++) {
            Button tabButton = (Button) LayoutInflater.from(getContext()).inflate(tabLayoutRes, this, false);
            tabButton.setOnClickListener(new TabClickListener(i));
            if (labels != null) {
                tabButton.setText(labels.get(i));
            }
            addView(tabButton);
        }
        View selectedTab = getChildAt(viewPager.c());
        if (selectedTab != null) {
            selectedIndex = viewPager.c();
            selectedTab.setSelected(true);
        }
    }

    private class TabClickListener implements OnClickListener {
        private int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            AppUtils.clickFeedback(v.getContext());
            // Only asks the pager to change page; this listener does not change the highlight
            // itself.
            viewPager.a(position, smoothScroll);
        }
    }
}
