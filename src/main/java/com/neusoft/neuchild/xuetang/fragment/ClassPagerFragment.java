/*
 * Shows the logged-in teacher's classes as swipeable pages under a tab strip, with one
 * TeacherClassFragment2 per class. initViews starts a remote fetch that fills the classes list in
 * place. When the result code is zero, the callback calls setupPager, which builds the titles,
 * page fragments and adapter, then binds the strip to the pager. Pending requests are cancelled in
 * both onStop and onDestroy.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.view.ToggleViewPager;
import com.neusoft.neuchild.xuetang.view.StripTabView;

import java.util.ArrayList;
import java.util.List;

public class ClassPagerFragment extends BaseTabFragment {
	private ToggleViewPager classPager;
	private XtUserDataControl userDataControl;
	private TeacherInfo teacher;
	/**
	 * Filled in place by fetchTeacherClasses and read by setupPager only after a zero result code.
	 * Its order sets both the tab order and the page index.
	 */
	private ArrayList<ClassInfo> classes;
	private ClassPagerAdapter pagerAdapter;
	private StripTabView classStripTab;
	private RemoteApi dataLoader;
	/**
	 * Created on the first setupPager call and returned by getFragments, which gives null until
	 * then.
	 */
	private Fragment[] classFragments;

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.xt_fragment_homework_detail_tabpager, container, false);
		if (DeviceUtils.isPad(getActivity())) {
			view.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		return view;
	}

	@Override
	public void findViews(View view) {
		classPager = (ToggleViewPager) view.findViewById(R.id.xthomeworkdetailtabpagerViewPager);
		classStripTab = (StripTabView) view.findViewById(R.id.xthomeworkdetailtabpagerSimpleTabView);
	}

	@Override
	public void initViews(View view) {
		if (DeviceUtils.isPad(getActivity()) && getTitleBar() != null) {
			getTitleBar().setTitle(getResources().getString(R.string.xt_class_thing));
		}
		userDataControl = new XtUserDataControl(getActivity());
		teacher = userDataControl.getLoginTeacher();
		dataLoader = new RemoteApi(getActivity(), this);
		classes = new ArrayList<ClassInfo>();
		DialogUtils.showLoading(getActivity());
		try {
			// parseInt throws NumberFormatException for a non-numeric teacher id, and the catch
			// below swallows it, so no fetch is made.
			dataLoader.fetchTeacherClasses(Integer.parseInt(teacher.getTeacher_id()), classes, new ApiCallbacks.ResultCallback() {

				@Override
				public void onResult(int resultCode, String info) {
					// Only result code 0 builds the pager, while the loading dialog is dismissed
					// whatever the code.
					if (resultCode == 0) {
						setupPager();
					}
					DialogUtils.dismissLoading();
				}
			});
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void onStop() {
		dataLoader.cancelAll();
		super.onStop();
	}
	
	@Override
	protected Fragment[] getFragments() {
		return classFragments;
	}

	private void setupPager() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < classes.size(); i++) {
			titles.add(classes.get(i).getClassNameInChinese());
		}
		// Pages are created only once. A later call keeps the existing array and rebuilds only the
		// titles and the adapter, so the page count stays that of the first load.
		if (classFragments == null) {
			classFragments = new android.app.Fragment[titles.size()];
			for (int i = 0; i < classFragments.length; i++) {
				Bundle args = new Bundle();
				// Each page gets its index and its ClassInfo. For classes [A, B], page 1 receives
				// item number 1 and class B.
				args.putInt("xt_intent_item_num", i);
				args.putSerializable("xt_intent_class_info", classes.get(i));
				classFragments[i] = Fragment.instantiate(getActivity(), TeacherClassFragment2.class.getName(), args);
			}
		}
		pagerAdapter = new ClassPagerAdapter(getPagerFragmentManager(), classFragments, titles);
		classPager.setAdapter(pagerAdapter);
		classStripTab.setViewPager(classPager);
		// With exactly one class the strip is hidden; with zero, or with two or more, it stays
		// visible.
		if (classFragments.length == 1) {
			classStripTab.setVisibility(View.GONE);
		}
	}

	private static class ClassPagerAdapter extends FragmentPagerAdapter {
		private Fragment[] fragments;
		private List<String> titles;

		public ClassPagerAdapter(FragmentManager fm, Fragment[] fragments, List<String> titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int i) {
			return fragments[i];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int currentItem) {
			// titles is built in class order alongside the fragments, so index i is the label for
			// page i.
			return titles != null ? titles.get(currentItem) : "";
		}
	}

	@Override
	public void onDestroy() {
		dataLoader.cancelAll();
		super.onDestroy();
	}
}
