/*
 * Strip of equal-width text tabs, one per pager page and titled by getPageTitle. A tap switches
 * the pager, and the current page's tab is marked selected so the background selector shows it.
 */
package com.neusoft.neuchild.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;

/**
 * 圆角矩形的标签条：每页一个标题，点击切页，选中项跟随ViewPager
 */
public class RoundedRectangleScrollTab extends LinearLayout {

	private ViewPager viewPager;

	public RoundedRectangleScrollTab(Context context) {
		super(context);
	}

	public RoundedRectangleScrollTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A null adapter leaves the strip empty.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setBackgroundResource(R.drawable.bg_shelf_tab_selector);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the strip itself is not clickable, taps on its tabs are ignored.
					if (RoundedRectangleScrollTab.this.isClickable()) {
						viewPager.setCurrentItem(index);
					}
				}
			});
			// Zero width with weight 1 shares the strip's width equally among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Marks the starting page, since the listener fires only on later changes.
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}
}
