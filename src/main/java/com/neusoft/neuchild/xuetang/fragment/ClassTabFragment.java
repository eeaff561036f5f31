/*
 * Shows a teacher's classes as swipeable tabs, one StudentListFragment page per class, each titled
 * with the class's Chinese name. On resume, and whenever it becomes visible again, it asks
 * RemoteApi for the logged-in teacher's classes. The success callback rebuilds the pages through
 * setupTabs, which reuses the existing page fragments and adds or removes pages to match the class
 * count. The launch mode read from the arguments sets the tablet action-bar title. In delete and
 * change-on-duty modes the pager cannot be scrolled and the tab strip is hidden. On tablets the
 * selected tab index is saved in onPause and requested again on resume.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks.ResultCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.view.ToggleViewPager;
import com.neusoft.neuchild.xuetang.view.StripTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按班级分页显示学生列表的Fragment
 */
public class ClassTabFragment extends BaseTabFragment {

	private StripTabView tabView;

	private ToggleViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private Bundle arguments;
	private ArrayList<Fragment> fragments;
	private com.neusoft.neuchild.xuetang.response.RemoteApi dataManager;
	/**
	 * Launch mode read from the arguments and compared with the MODE_ constants below; it is 0
	 * when the key is absent.
	 */
	private int fromWhich;
	private static final int MODE_DELETE = 1;
	private static final int MODE_CHANGE_ONDUTY = 2;
	private static final int MODE_STUDENT_LIST = 3;
	private XtUserDataControl userDataControl;
	private TeacherInfo teacher;
	private ArrayList<ClassInfo> classes;
	private List<String> tabTitles;
	/**
	 * Pager position saved in onPause, on tablets only; 0 means there is nothing to restore.
	 */
	private int currentTab;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(
				R.layout.xt_fragment_homework_detail_tabpager, container, false);
		if (DeviceUtils.isTablet(getActivity())) {
			view.setBackgroundColor(getResources()
					.getColor(R.color.transparent));
		}
		return view;
	}

	@Override
	public void bindViews(View view) {
		viewPager = (ToggleViewPager) view
				.findViewById(R.id.xthomeworkdetailtabpagerViewPager);
		tabView = (StripTabView) view
				.findViewById(R.id.xthomeworkdetailtabpagerSimpleTabView);
	}

	@Override
	public void setupView(View view) {
		dataManager = new com.neusoft.neuchild.xuetang.response.RemoteApi(
				getActivity(), this);
		userDataControl = new XtUserDataControl(getActivity());
		teacher = userDataControl.getLoginTeacher();
		arguments = getArguments();
		// The arguments bundle must be present here, since getInt is called on it directly.
		fromWhich = arguments
				.getInt("xt_intent_student_list_from_which");
		if (DeviceUtils.isTablet(getActivity())) {
			if (getXtActionBar() != null) {
				// Only the three known modes set a title; any other value leaves the action-bar
				// title as it was.
				switch (fromWhich) {
				case MODE_DELETE:
					getXtActionBar().setTitle(
							getResources().getString(
									R.string.xt_delete_student));
					break;

				case MODE_CHANGE_ONDUTY:
					getXtActionBar().setTitle(
							getResources().getString(
									R.string.xt_change_onduty));
					break;

				case MODE_STUDENT_LIST:
					getXtActionBar().setTitle(
							getResources().getString(
									R.string.xt_student_list));
					break;
				}
			}
		}
	}

	/**
	 * Empties the title list, shows a progress dialog and hands RemoteApi a fresh classes list to
	 * fill for the logged-in teacher. On status 0 the callback builds the tabs, and the dialog is
	 * dismissed whatever the status.
	 */
	private void loadClasses() {
		if (classes == null) {
			classes = new ArrayList<ClassInfo>();
		} else {
			if (!classes.isEmpty()) {
				classes.clear();
			}
		}
		if (tabTitles == null) {
			tabTitles = new ArrayList<String>();
		} else {
			tabTitles.clear();
		}
		DialogUtils.showProgressDialog(getActivity());
		classes = new ArrayList<ClassInfo>();
		try {
			// The teacher id is held as a string and parsed to an int for the request.
			dataManager.fetchTeacherClasses(Integer.parseInt(teacher
					.getTeacher_id()), classes, new ResultCallback() {
				@Override
				public void onResult(int statusCode, String content) {
					if (statusCode == 0) {
						setupTabs(classes, tabTitles);
					}
					DialogUtils.dismissProgressDialog();
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the page fragments as an array, or null before the first successful load has created
	 * the list.
	 */
	@Override
	protected Fragment[] getFragments() {
		Fragment[] array = null;
		if (fragments != null) {
			array = new Fragment[fragments.size()];
			array = fragments.toArray(array);
		}
		return array;
	}

	@Override
	public void onResume() {
		// The fetch is asynchronous, so the tabs are rebuilt later in its callback; only the saved
		// position is requested here.
		loadClasses();
		if (DeviceUtils.isTablet(getActivity())) {
			if (currentTab != 0) {
				viewPager.setCurrentItem(currentTab);
			}
		}
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			loadClasses();
			if (DeviceUtils.isTablet(getActivity())) {
				if (currentTab != 0) {
					viewPager.setCurrentItem(currentTab);
				}
			}
		}
	}

	@Override
	public void onPause() {
		dataManager.cancelAll();
		if (DeviceUtils.isTablet(getActivity())) {
			// Saved here and requested again in onResume or onHiddenChanged.
			currentTab = viewPager.getCurrentItem();
		}
		super.onPause();
	}

	/**
	 * 初始化
	 */
	public void setupTabs(ArrayList<ClassInfo> classes,
			List<String> tabTitles) {
		// Titles are built from the field classes rather than the parameter; loadClasses passes
		// that same field, so the two agree.
		if (!tabTitles.isEmpty()) {
			tabTitles.clear();
		}
		for (int i = 0; i < this.classes.size(); i++) {
			tabTitles.add(this.classes.get(i).getClassNameInChinese());
		}
		// The adapter is created once and keeps references to these same fragments and titles
		// lists, so later changes to them are what it serves.
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
			pagerAdapter = new TabPagerAdapter(getTabFragmentManager(), fragments,
					tabTitles);
		}
		// The page count is grown or shrunk to match the class count. Surplus fragments are
		// removed from the fragment manager as well as from the list. For example, 3 pages and 2
		// classes means the last page is removed in one pass.
		while (fragments.size() < this.classes.size()) {
			fragments.add(Fragment.instantiate(getActivity(),
					StudentListFragment.class.getName(), null));
		}
		while (fragments.size() > this.classes.size()) {
			getTabFragmentManager().beginTransaction()
					.remove(fragments.remove(fragments.size() - 1)).commit();
		}
		// Each page is rebound to the class at its index; the page then loads that class's
		// students on its own resume.
		for (int i = 0; i < fragments.size(); i++) {
			((StudentListFragment) fragments.get(i)).setClassInfo(this.classes
					.get(i));
		}
		// In delete or change-on-duty mode the pager requests the item number from the arguments,
		// stops scrolling and hides the strip.
		if (fromWhich != 0 && fromWhich != MODE_STUDENT_LIST) {
			viewPager.setCurrentItem(arguments.getInt(

			"xt_intent_item_num"));
			viewPager.setScrollable(false);
			tabView.setVisibility(View.GONE);
		}
		// The adapter is reattached on every load and the strip rebound to the pager. The pager
		// then moves to the strip's last item.
		viewPager.setAdapter(pagerAdapter);
		tabView.setViewPager(viewPager);
		viewPager.setCurrentItem(tabView.getLastItem());
		// A single class needs no strip, so it is hidden.
		if (fragments.size() == 1) {
			tabView.setVisibility(View.GONE);
		}
	}

	/**
	 * Pager adapter over the fragment and title lists it shares with the enclosing fragment.
	 */
	private static class TabPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments;
		private List<String> titles;

		public TabPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments, List<String> titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as POSITION_NONE makes the pager re-query all items whenever
			// the data set changes.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			// Titles are read by index, so the list needs at least as many entries as there are
			// fragments.
			return titles != null ? titles.get(pos) : "";
		}
	}

	@Override
	public void onDestroy() {
		dataManager.cancelAll();
		super.onDestroy();
	}

	public interface CheckListener {
		void onCheckedChanged(List<Boolean> checkedStates);
	}

	@Override
	public String getTitle() {
		return null;
	}
}
