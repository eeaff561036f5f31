/*
 * Serves each tab's ready-made fragment and its title to a ViewPager from a fixed list, by
 * position.
 */
package com.neusoft.neuchild.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页ViewPager的适配器：每页一个Fragment和标题
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private final List<TabInfo> tabs;

	public TabPagerAdapter(FragmentManager fm, List<TabInfo> tabs) {
		super(fm);
		this.tabs = tabs;
	}

	@Override
	public Fragment getItem(int position) {
		return tabs.get(position).fragment;
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).title;
	}

	public static class TabInfo {
		public final Fragment fragment;
		public final String title;

		public TabInfo(Fragment fragment, String title) {
			this.fragment = fragment;
			this.title = title;
		}
	}
}
