/*
 * Lets the user build a book filter on three pages of a non-swipeable pager: age range, tags and
 * publisher. Each public setter stores its choice in its own name list and id fields, then
 * rebuilds selectedItems, the joined list shown in the horizontal list view with its count text.
 * The confirm button passes the age range, tag ids and publisher id as extras to
 * FilterResultActivity. Delete-all resets every field and installs a fresh pager adapter; its
 * needsReload flags make instantiateItem swap in new fragment instances, so the pages also come
 * back blank.
 */
package com.neusoft.neuchild.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.HorizontalListView;
import com.neusoft.neuchild.customerview.MyViewPager;
import com.neusoft.neuchild.customerview.SelectedItemsAdapter;
import com.neusoft.neuchild.data.BookTag;
import com.neusoft.neuchild.fragment.search.Search_Age_Fragment;
import com.neusoft.neuchild.fragment.search.Search_Publisher_Fragment;
import com.neusoft.neuchild.fragment.search.Search_Tag_Fragment;
import com.neusoft.neuchild.utils.ActivityUtils;
import com.neusoft.neuchild.utils.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class BookFilterActivity extends BaseStoreActivity {

	/**
	 * Index of the selected page (0 age, 1 tag, 2 publisher); it positions the flag view and is
	 * restored after delete-all.
	 */
	private int currentPage = 0;
	public MyViewPager viewPager;
	private boolean isPageScrolling;
	/**
	 * Pixel width of one tab, read from R.dimen.shelf_radio_width; the flag's x is a multiple of
	 * it.
	 */
	private int radioWidth;
	private HorizontalListView filterListView;
	private SelectedItemsAdapter selectedItemsAdapter;
	/**
	 * Display list rebuilt from ageLabels, tagNames and publisherNames, in that order, on every
	 * change, so the separators added to it never reach the source lists.
	 */
	private ArrayList<String> selectedItems;
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private Search_Age_Fragment ageFragment = new Search_Age_Fragment();
	private Search_Tag_Fragment tagFragment = new Search_Tag_Fragment();
	private Search_Publisher_Fragment publisherFragment = new Search_Publisher_Fragment();
	// 已选的年龄段
	private ArrayList<String> ageLabels = new ArrayList<String>();
	// 已选的标签名
	private ArrayList<String> tagNames = new ArrayList<String>();
	// 已选的版权方
	private ArrayList<String> publisherNames = new ArrayList<String>();
	/**
	 * Selected tag ids, sent as the "tags" extra.
	 */
	private ArrayList<Integer> tagIds = new ArrayList<Integer>();
	/**
	 * 0 to 99 is the full range and -1 means no publisher; delete-all restores these values.
	 */
	private int agesFrom = 0;
	private int agesTo = 99;
	private int publisherId = -1;
	private FilterPagerAdapter pagerAdapter;

	/**
	 * One flag per page index. Delete-all sets them, and instantiateItem clears each one after it
	 * swaps that page's fragment.
	 */
	boolean[] needsReload = {false,false,false};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setupWindow(this);
		setContentView(R.layout.activity_book_filter);
		initViews();
		initViewPager();
		initStoreViews(false);

	}

	private void initViewPager() {
		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		// 不让viewpager滚动
		viewPager.setScrollEnable(false);

		// The order here fixes the page indices used by selectTab, onPageSelected and
		// instantiateItem.
		fragments.add(ageFragment);
		fragments.add(tagFragment);
		fragments.add(publisherFragment);
		
		pagerAdapter = new FilterPagerAdapter(getFragmentManager());
		viewPager.setAdapter(pagerAdapter);
				
		PageChangeListener onPageChangeListener = new PageChangeListener();
		viewPager.addOnPageChangeListener(onPageChangeListener);
		viewPager.setCurrentItem(0);
		findViewById(R.id.btn_age).setSelected(true);
	}
	
	/**
	 * Pager adapter over the shared fragments list that can be told to rebuild all of its pages.
	 */
	class FilterPagerAdapter extends FragmentPagerAdapter{
		
		/**
		 * How many of the next getItemPosition calls still answer POSITION_NONE.
		 */
		private int pendingRefreshCount = 0;
		FragmentManager fragmentManager;
		
		FilterPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}
		
		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			if(fragments == null || fragments.size() == 0)
				return null;
			return fragments.get(position);
		}

		/**
		 * Left empty, so pages leaving the pager are never removed from or detached in the
		 * fragment manager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public void notifyDataSetChanged() {
			
			// Set to the page count before the base call. With 3 pages, the next 3 getItemPosition
			// calls return POSITION_NONE, which makes ViewPager drop and re-instantiate those
			// items; later calls use the base answer.
			pendingRefreshCount = getCount();
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getItemPosition(Object object) {
			int rtnPos;
			if (pendingRefreshCount > 0) {  
				pendingRefreshCount--;
				rtnPos = POSITION_NONE;  
            } else {  
            	rtnPos = super.getItemPosition(object);
            }
			return rtnPos;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment already in the manager under the pager's tag, or
			// adds a new one taken from getItem.
			Fragment fragment = (Fragment)super.instantiateItem(container, position);
	        String tag = fragment.getTag();
	        // For a flagged page, one committed transaction removes the old fragment and adds a
	        // new instance of that page's class under the same tag, so the page starts with fresh
	        // state. The ageFragment, tagFragment and publisherFragment fields still hold the old
	        // instances.
	        if (needsReload[position]) {
	            FragmentTransaction ft = fragmentManager.beginTransaction();
	            ft.remove(fragment);
	            
                if(position == 0){
                	fragment = new Search_Age_Fragment();
                }
                if(position == 1){
                	fragment = new Search_Tag_Fragment();
                }
                if(position == 2){
                	fragment = new Search_Publisher_Fragment();
                }
	            ft.add(container.getId(), fragment, tag);
	            ft.attach(fragment);
	            ft.commit();
	            // Cleared so that later instantiations of this page keep the replacement.
	            needsReload[position] = false;
	        }
	        return fragment;
	    }
	}

	/**
	 * There is no super call, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				isPageScrolling = false;
			}
		}

		/**
		 * Moves the flag in step with the page offset. With radioWidth 100 and currentPage 1,
		 * position 1 at offset 0.3 gives x 130, and position 0 at offset 0.7 gives 100 − 100 × 0.3
		 * = 70. While isPageScrolling is true the flag stays at 100.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (isPageScrolling) {
				selectFlagView.setX(radioWidth * currentPage);
			} else {
				if (position < currentPage) {
					selectFlagView.setX(radioWidth * currentPage - radioWidth
							* (1 - positionOffset));
				} else if (position == currentPage) {
					selectFlagView.setX(radioWidth * currentPage + radioWidth
							* positionOffset);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only selects the new tab button; unselecting the other buttons happens in selectTab.
			currentPage = position;
			switch (position) {
			case 0:
				findViewById(R.id.btn_age).setSelected(true);
				break;
			case 1:
				findViewById(R.id.btn_tag).setSelected(true);
				break;
			case 2:
				findViewById(R.id.btn_publisher).setSelected(true);
				break;

			default:
				break;
			}
		}
	}

	private ImageView exitButton;
	private ImageView sureButton;
	private TextView selectFlagView;
	private TextView countText;
	private ImageView deleteAllButton;

	private void initViews() {

		deleteAllButton = (ImageView) findViewById(R.id.btn_delete_all);
		// Starts disabled; the content listener below enables it once the list reports a count
		// above zero.
		deleteAllButton.setEnabled(false);
		filterListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		selectedItems = new ArrayList<String>();
		countText = (TextView) findViewById(R.id.tv_countfontw);
		selectedItemsAdapter = new SelectedItemsAdapter(
				getApplicationContext(), selectedItems);
		filterListView.setAdapter(selectedItemsAdapter);
		filterListView
				.setOnContentChangedListener(new HorizontalListView.OnContentChangedListener() {

					@Override
					public void onContentChanged(final int count) {
						deleteAllButton.setEnabled(count > 0);
					}
				});
		selectFlagView = (TextView) findViewById(R.id.select_flag_img);
		radioWidth = getResources().getDimensionPixelSize(
				R.dimen.shelf_radio_width);
		exitButton = (ImageView) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.playClickEffect(BookFilterActivity.this);
				finish();
				EventTracker.trackEvent(
						BookFilterActivity.this, "搜索页",
						"筛选页返回键点击");
			}

		});
		sureButton = (ImageView) findViewById(R.id.btn_sure);
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.playClickEffect(BookFilterActivity.this);
				Intent i = new Intent(BookFilterActivity.this,
						FilterResultActivity.class);
				// Only ids and the range travel as extras; the names go only to the tracking
				// event.
				i.putExtra("ages_from", agesFrom);
				i.putExtra("ages_to", agesTo);
				i.putIntegerArrayListExtra("tags", tagIds);
				i.putExtra("publisher", publisherId);
				startActivity(i);
				EventTracker.trackEvent(
						BookFilterActivity.this, "搜索偏好",
						String.format("年龄段：[%s-%s] 标签名：%s 版权方：%s",
								agesFrom, agesTo, tagNames, publisherNames));
			}
		});
		deleteAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.playClickEffect(BookFilterActivity.this);
				// Flags every page so that the new adapter's instantiateItem replaces each
				// fragment instead of reusing it.
				needsReload[0] = true;
				needsReload[1] = true;
				needsReload[2] = true;
				pagerAdapter = null;
				pagerAdapter = new FilterPagerAdapter(getFragmentManager());
				viewPager.setAdapter(pagerAdapter);
				// Keeps the user on the same tab after the adapter swap.
				viewPager.setCurrentItem(currentPage);
				
				
				// Clears every stored choice and restores the default range and publisher, so the
				// next confirm sends an unfiltered query.
				ageLabels.clear();
				tagNames.clear();
				tagIds.clear();
				publisherNames.clear();
				selectedItems.clear();
				agesFrom = 0;
				agesTo = 99;
				selectedItemsAdapter.notifyDataSetChanged();
				publisherId = -1;
			}

		});
	}

	/**
	 * Takes the tapped tab view; its id chooses the page.
	 */
	public void topButtonOnclick(View v) {
		ActivityUtils.playClickEffect(this);
		selectTab(v.getId());
	}

	private void selectTab(int id) {
		switch (id) {
		case R.id.btn_age:
			// Tapping the tab already shown calls notifyDataSetChanged, which through
			// pendingRefreshCount makes the pager re-create its pages; tapping another tab only
			// switches page. The same pattern repeats for each tab.
			if(viewPager.getCurrentItem() == 0 ){
				viewPager.getAdapter().notifyDataSetChanged();
			}else{
				viewPager.setCurrentItem(0);
			}
			findViewById(R.id.btn_age).setSelected(true);
			findViewById(R.id.btn_tag).setSelected(false);
			findViewById(R.id.btn_publisher).setSelected(false);
			break;
		case R.id.btn_tag:
			if(viewPager.getCurrentItem() == 1 ){
				viewPager.getAdapter().notifyDataSetChanged();
			}else{
				viewPager.setCurrentItem(1);
			}
			findViewById(R.id.btn_tag).setSelected(true);
			findViewById(R.id.btn_age).setSelected(false);
			findViewById(R.id.btn_publisher).setSelected(false);
			break;

		case R.id.btn_publisher:
			if(viewPager.getCurrentItem() == 2 ){
				viewPager.getAdapter().notifyDataSetChanged();
			}else{
				viewPager.setCurrentItem(2);
			}
			findViewById(R.id.btn_publisher).setSelected(true);
			findViewById(R.id.btn_tag).setSelected(false);
			findViewById(R.id.btn_age).setSelected(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the age labels and range with the new choice, then rebuilds the display list with
	 * separators.
	 */
	public void setAgeFilter(ArrayList<String> selectedAgeItems, int from, int to) {
		ageLabels.clear();
		ageLabels.addAll(selectedAgeItems);
		agesFrom = from;
		agesTo = to;
		selectedItems.clear();
		selectedItems.addAll(ageLabels);
		selectedItems.addAll(tagNames);
		selectedItems.addAll(publisherNames);
		appendSeparators();
		filterListView.updateCountText(0, countText);
		filterListView.scrollContentTo(200);
		selectedItemsAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps tagNames in step with ids, the full set of chosen tag ids, and looks up each name
	 * through its tag in tags.
	 */
	public void setTagFilter(List<BookTag> tags, ArrayList<Integer> ids) {
		// An empty ids list clears all names.
		if (ids.size() == 0) {
			tagNames.clear();
		} else if (tagNames.size() > ids.size()) {
			for (int i = 0; i < tags.size(); i++) {
				for (int j = 0; j < tagNames.size(); j++) {
					if (tags.get(i).getText().equals(tagNames.get(j))
							&& !ids.contains(tags.get(i).getId())) {
						tagNames.remove(tags.get(i).getText());
					}
				}
			}
		} else {
			// Otherwise every tag whose id is in ids has its name added, skipping names that are
			// already present.
			for (int i = 0; i < tags.size(); i++) {
				for (int j = 0; j < ids.size(); j++) {
					if (tags.get(i).getId() == ids.get(j).intValue()
							&& !tagNames.contains(tags.get(i).getText())) {
						tagNames.add(tags.get(i).getText());
					}
				}
			}
		}

		// The stored id list is replaced as a whole by ids.
		tagIds.clear();
		tagIds.addAll(ids);
		selectedItems.clear();
		selectedItems.addAll(ageLabels);
		selectedItems.addAll(tagNames);
		selectedItems.addAll(publisherNames);
		appendSeparators();
		filterListView.updateCountText(selectedItems.size(),
				countText);
		selectedItemsAdapter.notifyDataSetChanged();
	}

	/**
	 * Only one publisher is kept; each call replaces the previous name and id.
	 */
	public void setPublisherFilter(String name, int id) {
		publisherNames.clear();
		publisherNames.add(name);
		publisherId = id;
		selectedItems.clear();
		selectedItems.addAll(ageLabels);
		selectedItems.addAll(tagNames);
		selectedItems.addAll(publisherNames);
		appendSeparators();
		filterListView.updateCountText(selectedItems.size(),
				countText);
		selectedItemsAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends "、" to every item except the last, so [a, b, c] becomes [a、, b、, c]. Nothing changes
	 * for zero or one item, or when ActivityUtils.skipsListSeparators returns true. Callers
	 * rebuild selectedItems first, so the marks do not pile up.
	 */
	public void appendSeparators() {
		if (ActivityUtils.skipsListSeparators(this)) {
			return;
		}
		if (selectedItems.size() > 1) {
			for (int i = 0; i < selectedItems.size() - 1; i++) {
				selectedItems.set(i, selectedItems.get(i) + "、");
			}
		}
	}
	
	@Override
	protected String getPageName() {
		return "过滤页面";
	}

}
