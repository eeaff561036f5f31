/*
 * Hosts a four-page pager where page 0 is keyword search and pages 1 to 3 are the age, tag and
 * publisher filters, in the order the fragments are added in setupPager. Filter fragments report
 * choices through setAgeRange, setTagFilter and setPublisherFilter, which keep per-category
 * display names and ids and rebuild one combined list shown in the horizontal list. The confirm
 * button either runs the search fragment's search or opens FilterResultActivity with the collected
 * ages, tag ids and publisher id. Delete-all resets that state and flags the three filter pages so
 * the adapter swaps in new fragment instances when it next instantiates them.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.HorizontalListView;
import com.neusoft.neuchild.customerview.MyViewPager;
import com.neusoft.neuchild.customerview.SelectedItemsAdapter;
import com.neusoft.neuchild.data.BookTag;
import com.neusoft.neuchild.fragment.search.AgeFilterFragment;
import com.neusoft.neuchild.fragment.search.PublisherFilterFragment;
import com.neusoft.neuchild.fragment.search.SearchFragment;
import com.neusoft.neuchild.fragment.search.TagFilterFragment;
import com.neusoft.neuchild.utils.ActivityUtils;
import com.neusoft.neuchild.utils.EventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索和筛选页面
 *
 */
public class SearchAndFilterActivity extends BaseStoreActivity {

    /**
     * Page positions follow the fragments list: 0 search, 1 age, 2 tag, 3 publisher; the tab
     * handlers and listeners below rely on these fixed indexes.
     */
    public MyViewPager viewPager;

    /**
     * The order of this list defines page positions, and the adapter's getCount and getItem read
     * it directly.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private SearchFragment searchFragment = new SearchFragment();
    private AgeFilterFragment ageFragment = new AgeFilterFragment();
    private TagFilterFragment tagFragment = new TagFilterFragment();
    private PublisherFilterFragment publisherFragment = new PublisherFilterFragment();

    private FragmentPagerAdapterImpl pagerAdapter;

    /**
     * Always rebuilt as ageTexts, then tagNames, then publisherNames; it is the list handed to
     * selectedAdapter, so updates must clear and refill it in place rather than reassign it.
     */
    private ArrayList<String> selectedItems = new ArrayList<String>();

    /**
     * Last filter page shown (1 to 3); onPageSelected updates it only for filter pages, so
     * returning to search keeps it, and delete-all returns to it.
     */
    private int currentPage = 0;

    /**
     * Display names per category, kept separately so any one category can be replaced without
     * touching the others.
     */
    private ArrayList<String> ageTexts = new ArrayList<String>();
    private ArrayList<String> tagNames = new ArrayList<String>();
    private ArrayList<String> publisherNames = new ArrayList<String>();

    /**搜索按钮*/
    private TextView searchButton;
    /**筛选按钮*/
    private TextView filterButton;
    /**确认按钮*/
    private TextView sureButton;

    /** 水平滚动listview */
    private HorizontalListView selectedListView;
    private SelectedItemsAdapter selectedAdapter;

    /**筛选头部容器*/
    private RelativeLayout viewPagerHeader;

    /**被选中标签id*/
    private ArrayList<Integer> tagIds = new ArrayList<Integer>();

    /**年龄段FROM*/
    private int agesFrom = 0;
    /**年龄端TO*/
    private int agesTo = 99;
    /**版权方ID*/
    private int publisherId = -1;

    /**三个筛选按钮容器宽度*/
    private int radioWidth;

    /**筛选按钮控制标志*/
    private TextView selectFlagView;
    /**全部删除按钮*/
    private Button deleteAllButton;

    /**
     * Index is page position minus 1: [0] age, [1] tag, [2] publisher; set by delete-all and
     * cleared by instantiateItem once that page's fragment has been replaced.
     */
    boolean[] fragmentReloadFlags = {false, false, false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_search_and_filter);

        ActivityUtils.initActivity(this);

        // Views must be bound before listeners are attached, because setupClickListeners registers
        // on the fields bindViews fills in.
        bindViews();

        setupClickListeners();

        setupPager();

        setStoreOption(false);
    }

    /**
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * 初始化ViewPager相关
     */
    private void setupPager() {
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        // Adding in this order is what makes positions 0 to 3 map to search, age, tag and
        // publisher.
        fragments.add(searchFragment);
        fragments.add(ageFragment);
        fragments.add(tagFragment);
        fragments.add(publisherFragment);
        pagerAdapter = new FragmentPagerAdapterImpl(getFragmentManager());
        // Needs viewPager assigned first, since setPagingEnabled forwards straight to it.
        setPagingEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Age is the first filter page, so its tab starts out marked as selected.
        findViewById(R.id.btn_age).setSelected(true);
    }


    /**
     * Forwards the clicked view's id to onTabClicked after the shared click handling.
     */
    public void topButtonOnclick(View view) {
        ActivityUtils.handleClick(this);
        onTabClicked(view.getId());
    }

    /**
     * Maps a tab id to its page; if that page is already showing, the adapter is re-notified,
     * which makes getItemPosition report every page as POSITION_NONE so the pages are rebuilt, and
     * otherwise setCurrentItem fires onPageSelected, which also clears the other tabs' selected
     * state.
     */
    private void onTabClicked(int resId) {
        switch (resId) {
            case R.id.btn_tag:
                if (viewPager.getCurrentItem() == 2) {
                    //如果标签栏已被选中，则刷新标签内容
                    viewPager.getAdapter().notifyDataSetChanged();
                } else {
                    viewPager.setCurrentItem(2);
                }
                findViewById(R.id.btn_tag).setSelected(true);
                break;
            case R.id.btn_publisher:
                if (viewPager.getCurrentItem() == 3) {
                    //如果版权方栏已被选中，则刷新版权方栏内容
                    viewPager.getAdapter().notifyDataSetChanged();
                } else {
                    viewPager.setCurrentItem(3);
                }
                findViewById(R.id.btn_publisher).setSelected(true);
                break;
            case R.id.btn_age:
                if (viewPager.getCurrentItem() == 1) {
                    //如果年龄阶段已被选中，则刷新年龄阶段内容
                    viewPager.getAdapter().notifyDataSetChanged();
                } else {
                    viewPager.setCurrentItem(1);
                }
                findViewById(R.id.btn_age).setSelected(true);
                break;
        }
    }

    /**
     * 初始化元素监听器
     */
    private void setupClickListeners() {
        // Tapping the background area closes the activity.
        findViewById(R.id.rv_above_bg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.handleClick(SearchAndFilterActivity.this);
                SearchAndFilterActivity.this.finish();
            }
        });
        // Switches to page 0 and hides the filter header; onPageSelected repeats the same styling
        // when the page actually changes.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.handleClick(SearchAndFilterActivity.this);
                searchButton.setBackgroundResource(R.drawable.above_circular_border_2);
                filterButton.setBackgroundResource(R.drawable.above_circular_border);
                viewPager.setCurrentItem(0);
                //隐藏筛选头部容器
                viewPagerHeader.setVisibility(View.GONE);
            }
        });
        // Always opens page 1 (age), whatever filter page was last shown.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.handleClick(SearchAndFilterActivity.this);
                //点击筛选按钮时，隐藏输入法键盘
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focusView = SearchAndFilterActivity.this.getWindow().getCurrentFocus();
                // With no focused view there is no window token to pass, so the keyboard hide is
                // skipped.
                if (focusView != null) {
                    inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
                searchButton.setBackgroundResource(R.drawable.above_circular_border);
                filterButton.setBackgroundResource(R.drawable.above_circular_border_2);
                viewPager.setCurrentItem(1);
                //显示筛选头部容器
                viewPagerHeader.setVisibility(View.VISIBLE);
                EventTracker.trackEvent(SearchAndFilterActivity.this, "搜索页", "【筛选】按钮点击");
            }
        });
        // Page 0 delegates to the search fragment; any filter page sends the collected state, so
        // with nothing chosen the extras are ages_from 0, ages_to 99, an empty tags list and
        // publisher -1.
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ActivityUtils.handleClick(SearchAndFilterActivity.this);
                //如果搜索栏被选中，那么搜索关键字
                if (viewPager.getCurrentItem() == 0) {
                    //获取已输入的关键字，并执行搜索操作
                    searchFragment.doSearch();
                    //否则跳转到筛选结果页面
                } else {
                    Intent intent = new Intent(SearchAndFilterActivity.this, FilterResultActivity.class);
                    intent.putExtra("ages_from", agesFrom);
                    intent.putExtra("ages_to", agesTo);
                    intent.putIntegerArrayListExtra("tags", tagIds);
                    intent.putExtra("publisher", publisherId);
                    startActivity(intent);

                    // The name lists are formatted through their toString, e.g. tagNames [A, B]
                    // appears as "[A, B]" in the tracked label.
                    EventTracker.trackEvent(SearchAndFilterActivity.this, "搜索偏好", String.format("年龄段：[%s-%s] 标签名：%s 版权方：%s", agesFrom, agesTo, tagNames, publisherNames));
                }
            }
        });
        deleteAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.handleClick(SearchAndFilterActivity.this);
                //通知三个选项界面进行刷新
                fragmentReloadFlags[0] = true;
                fragmentReloadFlags[1] = true;
                fragmentReloadFlags[2] = true;
                pagerAdapter.notifyDataSetChanged();
                // Re-selects the last filter page so the view stays where the user was after the
                // rebuild.
                viewPager.setCurrentItem(currentPage);

                //全部删除时，清空数据
                ageTexts.clear();
                tagNames.clear();
                tagIds.clear();
                publisherNames.clear();
                selectedItems.clear();
                agesFrom = 0;
                agesTo = 99;
                selectedAdapter.notifyDataSetChanged();
                publisherId = -1;
            }
        });
    }

    private void bindViews() {
        searchButton = (TextView) findViewById(R.id.btn_search);
        filterButton = (TextView) findViewById(R.id.btn_filter);
        sureButton = (TextView) findViewById(R.id.btn_sure);
        selectedListView = (HorizontalListView) findViewById(R.id.horizon_listview);
        // Replaces the initializer's list before the adapter is built, so the adapter and the
        // field share this instance.
        selectedItems = new ArrayList<String>();
        selectedAdapter = new SelectedItemsAdapter(getApplicationContext(), selectedItems);
        selectedListView.setAdapter(selectedAdapter);
        //listview值变化时，修改“全部删除”按钮状态
        selectedListView.setOnContentChangedListener(new HorizontalListView.OnContentChangedListener() {

            @Override
            public void onContentChanged(int selectedCount) {
                // Delete-all is enabled only while at least one chip is shown.
                deleteAllButton.setEnabled(selectedCount > 0);
            }
        });
        viewPagerHeader = (RelativeLayout) findViewById(R.id.rv_viewpager_header);
        // Page 0 is shown first, so the search button starts highlighted.
        searchButton.setBackgroundResource(R.drawable.above_circular_border_2);
        //筛选按钮控制标志
        selectFlagView = (TextView) findViewById(R.id.select_flag_img);
        //三个按钮容器宽度
        radioWidth = getResources().getDimensionPixelSize(R.dimen.shelf_radio_width);
        //全部删除按钮
        deleteAllButton = (Button) findViewById(R.id.btn_delete_all);
    }

    /**
     *
     * 年龄筛选选项
     *
     * @param ageTexts
     *            年龄阶段
     * @param agesFrom
     *            年龄段FROM
     * @param agesTo
     *            年龄段TO
     */
    public void setAgeRange(ArrayList<String> ageTexts, int agesFrom, int agesTo) {
        // Elements are copied into the activity's own list, so later changes to the caller's list
        // do not show up here.
        this.ageTexts.clear();
        this.ageTexts.addAll(ageTexts);
        this.agesFrom = agesFrom;
        this.agesTo = agesTo;
        // Rebuilt in fixed category order so chips always read age, then tags, then publisher.
        selectedItems.clear();
        selectedItems.addAll(this.ageTexts);
        selectedItems.addAll(tagNames);
        selectedItems.addAll(publisherNames);
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * 标签筛选选项
     *
     * @param selectedList
     *            被选中的标签列表
     * @param selectedIds
     *            被选中的标签的Id列表
     */
    public void setTagFilter(List<BookTag> selectedList, ArrayList<Integer> selectedIds) {
        // 没有选中的标签时清空；已有标签名多于选中id时，移除已取消选中的标签名
        if (selectedIds.size() == 0) {
            // No ids selected clears every tag name at once.
            tagNames.clear();
        } else if (tagNames.size() > selectedIds.size()) {
            // More stored names than selected ids means tags were deselected: e.g. tagNames [A, B]
            // with ids [idA] removes B, since B's id is no longer in selectedIds.
            for (int i = 0; i < selectedList.size(); i++) {
                for (int j = 0; j < tagNames.size(); j++) {
                    if (selectedList.get(i).getText().equals(tagNames.get(j))
                            && !selectedIds.contains(selectedList.get(i).getId())) {
                        tagNames.remove(selectedList.get(i).getText());
                    }
                }
            }
        } else {
            // 否则，将新选中的标签名加入tagNames
            for (int i = 0; i < selectedList.size(); i++) {
                for (int j = 0; j < selectedIds.size(); j++) {
                    if (selectedList.get(i).getId() == selectedIds.get(j) && !tagNames.contains(selectedList.get(i).getText())) {
                        tagNames.add(selectedList.get(i).getText());
                    }
                }
            }
        }
        // The id list is taken whole from the caller, independent of how the names were updated
        // above.
        tagIds.clear();
        tagIds.addAll(selectedIds);
        selectedItems.clear();
        selectedItems.addAll(ageTexts);
        selectedItems.addAll(tagNames);
        selectedItems.addAll(publisherNames);
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * 版权方筛选选项
     *
     * @param publisher
     *            版权方名称
     * @param publisherid
     *            版权方id
     */
    public void setPublisherFilter(String publisher, int publisherid) {
        // Only one publisher is held; a new choice replaces the previous name and id.
        publisherNames.clear();
        publisherNames.add(publisher);
        publisherId = publisherid;
        selectedItems.clear();
        selectedItems.addAll(ageTexts);
        selectedItems.addAll(tagNames);
        selectedItems.addAll(publisherNames);
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * 设置viewpager是否可以滚动
     *
     * @param enabled
     *            true-允许滚动
     */
    public void setPagingEnabled(boolean enabled) {
        // Delegates to the custom pager, which must already be assigned.
        viewPager.setScrollEnable(enabled);
    }

    /**
     *
     * ViewPager 页卡改变事件监听
     *
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Interpolates the marker during a drag: from page 2 back toward 1 with offset 0.7
            // gives 1*w - w*0.3 = 0.7w, between the two resting spots 0 and w.
            if (position < currentPage) {
                selectFlagView.setX((currentPage - 1) * radioWidth - (radioWidth * (1 - (float) positionOffset)));
            } else if (position == currentPage) {
                selectFlagView.setX((currentPage - 1) * radioWidth + (radioWidth * (float) positionOffset));
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {// 搜索页
                viewPagerHeader.setVisibility(View.GONE);
                searchButton.setBackgroundResource(R.drawable.above_circular_border_2);
                filterButton.setBackgroundResource(R.drawable.above_circular_border);
            } else {// 筛选页
                viewPagerHeader.setVisibility(View.VISIBLE);
                searchButton.setBackgroundResource(R.drawable.above_circular_border);
                filterButton.setBackgroundResource(R.drawable.above_circular_border_2);
                // Snaps the marker to its resting spot, e.g. page 3 gives 2 * radioWidth.
                selectFlagView.setX((position - 1) * radioWidth);
                currentPage = position;
                switch (position) {
                    case 1:
                        findViewById(R.id.btn_age).setSelected(true);
                        findViewById(R.id.btn_tag).setSelected(false);
                        findViewById(R.id.btn_publisher).setSelected(false);
                        break;
                    case 2:
                        findViewById(R.id.btn_tag).setSelected(true);
                        findViewById(R.id.btn_age).setSelected(false);
                        findViewById(R.id.btn_publisher).setSelected(false);
                        break;
                    case 3:
                        findViewById(R.id.btn_publisher).setSelected(true);
                        findViewById(R.id.btn_tag).setSelected(false);
                        findViewById(R.id.btn_age).setSelected(false);
                        break;
                }
            }
        }
    }

    /**
     *
     * 页面适配器
     *
     */
    class FragmentPagerAdapterImpl extends FragmentPagerAdapter {
        /**
         * Number of upcoming getItemPosition calls that should answer POSITION_NONE; set by
         * notifyDataSetChanged and counted down per call.
         */
        private int notifyCount = 0;

        FragmentManager fragmentManager;

        FragmentPagerAdapterImpl(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Positions come straight from the fragments list; the same instance is returned for a
            // position until instantiateItem replaces it.
            return (fragments == null || fragments.size() == 0) ? null : fragments.get(position);
        }

        /**
         * Left empty without calling super, so pages leaving the view are neither detached nor
         * removed from the fragment manager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void notifyDataSetChanged() {
            // Set before super runs, because super queries getItemPosition for each existing page:
            // with 4 pages, the first 4 calls return POSITION_NONE and later calls fall back to
            // the default.
            notifyCount = getCount();
            super.notifyDataSetChanged();
        }

        // 刷新后对每个页面返回POSITION_NONE，使页面重新创建
        @Override
        public int getItemPosition(Object object) {
            return notifyCount-- > 0 ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Super looks up an existing fragment by its tag or creates one via getItem; its tag
            // is kept so a replacement can take the same tag.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            String tag = fragment.getTag();

            // 需要刷新的筛选页，用新建的Fragment替换旧的
            if (position > 0 && fragmentReloadFlags[position - 1] == true) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragment);

                if (position == 1)
                    fragment = new AgeFilterFragment();
                if (position == 2)
                    fragment = new TagFilterFragment();
                if (position == 3)
                    fragment = new PublisherFilterFragment();

                // Adding with the old tag lets later lookups by super.instantiateItem find the new
                // fragment instead of the removed one.
                ft.add(container.getId(), fragment, tag);
                ft.attach(fragment);
                ft.commit();
                // Cleared at once so the page is replaced a single time per delete-all.
                fragmentReloadFlags[position - 1] = false;
            }

            return fragment;
        }
    }

    @Override
    protected String getPageName() {
        // Page name reported by this activity through getPageName.
        return "搜索页面";
    }
}
