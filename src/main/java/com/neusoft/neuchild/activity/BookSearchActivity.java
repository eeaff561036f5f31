/*
 * Implements the book search screen: a text box with history suggestions, server-provided tag
 * chips, a paged result grid and pull-to-refresh. A search starts from the keyboard search action,
 * either magnifier image or a tapped tag. startSearch stores the trimmed keyword, records it in
 * history and runs searchBooks on a worker thread. searchBooks calls the search service, then
 * posts a Runnable to the main thread that replaces or extends the shared results list, clears
 * isLoading, sets noMoreData and the footer, and usually calls handleResult. Scrolling calls
 * loadMore for the next page, and the header refresh repeats the first page; initViews must run
 * before init, which uses the views it binds.
 */
package com.neusoft.neuchild.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.customerview.GridViewWithHeaderAndFooter;
import com.neusoft.neuchild.customerview.GoodsGridAdapter;
import com.neusoft.neuchild.customerview.ItemActionView;
import com.neusoft.neuchild.xuetang.view.recycler.OnLoadMoreListener;
import com.neusoft.neuchild.customerview.ScrollLoadListener;
import com.neusoft.neuchild.customerview.SearchHistoryAdapter;
import com.neusoft.neuchild.customerview.TagGridAdapter;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.history.SearchHistoryStore;
import com.neusoft.neuchild.data.BookLabel;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.SeriesInfo;
import com.neusoft.neuchild.onlineupdate.ServerApi;
import com.neusoft.neuchild.utils.ActivityUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.EventTracker;
import com.neusoft.neuchild.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 搜索
 */
@SuppressLint("ClickableViewAccessibility")
public class BookSearchActivity extends BaseStoreActivity implements
        PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Lets anonymous listeners pass the activity wherever a Context is needed without writing
     * BookSearchActivity.this.
     */
    private final Context context = this;
    public ItemActionView itemActionView;
    // EditText搜索框
    private AutoCompleteTextView searchText;
    // 搜索的关键字
    private String keyword;
    // 搜索服务
    private ServerApi bookSearchService;
    // 筛选按钮
    private TextView btnSenior;
    // 关闭按钮
    private ImageView btnExit;
    // 用户id
    private int userId;
    // 搜索的返回码：0 表示成功
    private int searchResult;
    /**
     * Passed as the first argument to every searchGoods call; init gives it id 9999 and the name
     * 全部品牌.
     */
    private BookLabel allBrandLabel;
    /**
     * Only onResult and onSeriesClick do anything; onAction ignores the id it receives.
     */
    private final ItemActionView.ItemActionCallback itemActionHandler = new ItemActionView.ItemActionCallback() {

        @Override
        public void onAction(int itemActionId) {
        }

        @Override
        public void onResult(Intent data) {
            // -1 is the fallback when the intent has no popup_type extra, so it never matches 4
            // and nothing is redrawn.
            int popupType = data.getIntExtra("popup_type", -1);
            if (popupType == 4) {
                // 弹出类型为4时刷新目录
                BaseAdapter hadAdapter = (BaseAdapter) resultGridView
                        .getAdapter();
                // notifyDataSetChanged redraws the visible cells from results; the null check
                // skips this when the grid has no adapter.
                if (hadAdapter != null) {
                    hadAdapter.notifyDataSetChanged();
                }
            }

        }

        /**
         * 跳转至系列详情
         *
         * @param seriesInfo
         */
        @Override
        public void onSeriesClick(SeriesInfo seriesInfo) {
            // The series name is logged under the cover-tap event before the detail screen opens.
            EventTracker.onEvent(BookSearchActivity.this,
                    "StoreAllViewCellCover", seriesInfo.getName());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("seriesid", seriesInfo.getId());
            bundle.putString("series_logo_url", seriesInfo.getLogo_path());
            bundle.putInt("bundle_id", seriesInfo.getBundle());
            bundle.putString("seriesname", seriesInfo.getName());
            bundle.putString("content", seriesInfo.getDesc());
            bundle.putString("publisher_name", seriesInfo.getPublisher_name());
            bundle.putString("ages_text", seriesInfo.getAges_text());
            intent.putExtras(bundle);
            // The target is named by a string rather than a class literal, so renaming that
            // activity is not caught at compile time.
            intent.setClassName(context, "com.neusoft.neuchild.activity.SeriesDetailActivity");
            // getPageName() is sent as the source page, next to the series fields packed into the
            // bundle above.
            intent.putExtra("SERIES_DETAIL_FROM", getPageName());
            startActivity(intent);
        }

    };
    // 搜索结果列表
    private List<Goods> results = new ArrayList<Goods>();
    // 搜索目录列表
    private GridViewWithHeaderAndFooter resultGridView;
    // 适配器
    private GoodsGridAdapter goodsAdapter;

    /**
     * 每页显示数据的个数
     */
    private int pageSize;
    /**
     * 是否正在加载，默认为false
     */
    private boolean isLoading;
    /**
     * 布尔值，表示是否已经加载了所有的数据，默认为false 表示需要加载所有的数据
     */
    private boolean noMoreData;
    /**
     * 没有搜索结果
     */
    private TextView noResultText;

    /**
     * Toggled opposite to tagLayout: shown by startSearch and hidden again when the text box is
     * emptied.
     */
    private RelativeLayout gridLayout;// 目录布局

    /**
     * 下拉刷新
     */
    private PullToRefreshAdapterView refreshView;

    /**
     * 加载更多视图
     */
    private View footerView;


    /**
     * 标签列表
     */
    private List<String> tags;
    /**
     * 标签布局
     */
    private LinearLayout tagLayout;
    /**
     * 标签列表视图
     */
    private GridView tagGridView;
    /**
     * 标签列表适配器
     */
    private TagGridAdapter<String> tagAdapter;

    /**
     * 清除图标
     */
    private Drawable clearIcon;

    /**
     * 黄色背景
     */
    private ImageView imgYellowBg;

    /**
     * 白色放大镜
     */
    private ImageView imgWhiteMagnifier;

    /**
     * The order is required: initViews looks up views in the layout set by setContentView, and
     * init then uses resultGridView and tagGridView from initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.initWindow(this);
        setContentView(R.layout.activity_search);
        initViews();
        init();
    }

    /**
     * Creates the search service, reads the user id, wires paging on scroll, builds allBrandLabel,
     * attaches goodsAdapter over results and opens a loading dialog that loadTags dismisses.
     */
    private void init() {
        bookSearchService = new ServerApi(getApplicationContext());
        // The user id is read once here and reused in every search request; getUser() must return
        // a user, or this line throws a NullPointerException.
        userId = new UserDao(getApplicationContext()).getUser().getUserId();
        resultGridView.setOnScrollListener(new ScrollLoadListener(true, true,
                new OnLoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        // Once a short page has set noMoreData, the listener's callbacks stop
                        // sending page requests.
                        if (!noMoreData) {
                            loadMore();
                        }
                    }
                }));

        allBrandLabel = new BookLabel();
        allBrandLabel.setId(9999);
        allBrandLabel.setName("全部品牌");

        // The adapter wraps the same results list that searchBooks changes, so results must only
        // be changed on the main thread and followed by notifyDataSetChanged.
        goodsAdapter = new GoodsGridAdapter(results, this, false);
        resultGridView.setAdapter(goodsAdapter);
        // Both outcomes of loadTags call dismissLoading, so this dialog is closed whether or not
        // the tag request succeeds.
        DialogUtils.showLoading(this);
        loadTags();
    }

    /**
     * Requests the tag list on a worker thread; a return of 0 from getTags takes the success
     * branch and any other code hides the tag area's first child.
     */
    private void loadTags() {
        new Thread() {
            @Override
            public void run() {
                // A new list is assigned before the request, so tagViewCreator later reads exactly
                // what getTags filled in; the UI touches it only inside the posted Runnable.
                tags = new ArrayList<String>();
                if (bookSearchService.getTags(tags) == 0) {
                    DialogUtils.dismissLoading();
                    // 回到主线程
                    DialogUtils.handler.post(new Runnable() {

                        @Override
                        public void run() {
                            tagAdapter = new TagGridAdapter<String>(tags);
                            tagAdapter.setViewCreator(tagViewCreator);
                            tagGridView.setAdapter(tagAdapter);
                            // With zero tags, tagLayout's first child is hidden, the same as on a
                            // failed request, leaving only the empty grid.
                            if (tags.size() == 0) {
                                tagLayout.getChildAt(0).setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    DialogUtils.dismissLoading();
                    // 回到主线程
                    DialogUtils.handler.post(new Runnable() {

                        @Override
                        public void run() {
                            tagLayout.getChildAt(0).setVisibility(View.GONE);
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Chip backgrounds cycle by position % 6; for example, the tag at position 7 gets index 1,
     * which is selector_2.
     */
    private static final int[] TAG_BACKGROUNDS = new int[]{
            R.drawable.selector_1, R.drawable.selector_2,
            R.drawable.selector_3,
            R.drawable.selector_4, R.drawable.selector_5,
            R.drawable.selector_6};

    /**
     * 初始化View
     */
    private void initViews() {
        // 42 items per page on tablets and 24 on phones; a page shorter than this marks the end of
        // the results.
        pageSize = ActivityUtils.isTablet(getApplicationContext()) ? 42
                : 24;
        noResultText = (TextView) findViewById(R.id.tv_no_search_result);
        refreshView = (PullToRefreshAdapterView) findViewById(R.id.swipe_refresh);
        refreshView.setOnHeaderRefreshListener(this);
        // 显示上次更新的时间
        refreshView.setLastUpdated(new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        refreshView.setPullMode(0);
        resultGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview_store);

        // 设置加载更多视图
        footerView = View.inflate(this, R.layout.refresh_footer_layout, null);
        // The footer is added up front; searchBooks removes it after a short page and adds it back
        // only when a full page arrives.
        resultGridView.addFooterView(footerView);

        tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
        tagGridView = (GridView) findViewById(R.id.tag_gridview);

        gridLayout = (RelativeLayout) findViewById(R.id.gridview_layout);

        imgYellowBg = (ImageView) findViewById(R.id.img_yellow_bg);
        imgWhiteMagnifier = (ImageView) findViewById(R.id.img_white_magnifier);

        resultGridView
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Positions at or past the end of results are ignored, so results.get
                        // below cannot go out of range.
                        if (position >= results.size()) {
                            return;
                        }
                        Goods goods = results.get(position);
                        String name = goods.getName();
                        EventTracker.onEvent(
                                BookSearchActivity.this,
                                "SearchViewSearchCellCover", name);
                        String type = goods.getType();
                        if (goodsAdapter != null) {
                            // Resets the previously clicked cell by hiding its download button and
                            // showing its price again; getChildAt returns null when there is no
                            // child at that index, and the check skips it.
                            int preClickItemPosition = goodsAdapter.getClickedPosition();
                            if (preClickItemPosition != -1) {
                                View preView = resultGridView
                                        .getChildAt(preClickItemPosition);
                                if (preView != null) {
                                    View extendBookButton = preView
                                            .findViewById(R.id.tv_download);
                                    // These lookups are not null-checked, so every cell layout
                                    // must contain tv_download and tv_price.
                                    extendBookButton
                                            .setVisibility(View.GONE);
                                    View textPrice = preView
                                            .findViewById(R.id.tv_price);
                                    textPrice.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // With a type set, only "goods" or an empty string opens the book detail
                        // and other types do nothing; with no type, any item whose is_bundle is
                        // not 1 opens it.
                        if (type != null) {
                            if (type.equals("goods") || type.equals("")) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("book_id", goods.getId());
                                bundle.putInt("is_vip_goods",
                                        goods.getBookVipState());
                                intent.putExtras(bundle);
                                intent.setClass(context,
                                        BookDetailActivity.class);
                                intent.putExtra("BOOK_DETAIL_FROM",
                                        getPageName());
                                startActivity(intent);

                            }
                        } else {
                            if (goods.getIs_bundle() != 1) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("book_id", goods.getId());
                                bundle.putInt("is_vip_goods",
                                        goods.getBookVipState());
                                intent.putExtras(bundle);
                                intent.setClass(context,
                                        BookDetailActivity.class);
                                intent.putExtra("BOOK_DETAIL_FROM",
                                        getPageName());
                                startActivity(intent);
                            }
                        }


                    }
                });

        searchText = (AutoCompleteTextView) findViewById(R.id.search_text);

        // On phones the box and its container take 4/5 of the screen width, and the dropdown is 47
        // dp narrower; e.g. a 1080 px screen gives 864 px, and at 3 px per dp the dropdown is 864
        // - 141 = 723 px.
        if (!ActivityUtils.isTablet(this)) {// PHONE
            RelativeLayout.LayoutParams params_b = (RelativeLayout.LayoutParams) searchText
                    .getLayoutParams();
            params_b.width = ActivityUtils.getScreenWidth() * 4 / 5;
            View relativeLayout = findViewById(R.id.search_layout);
            RelativeLayout.LayoutParams relativeParam = (RelativeLayout.LayoutParams) relativeLayout
                    .getLayoutParams();
            relativeParam.width = params_b.width;
            int difference = params_b.width
                    - ActivityUtils.dpToPx(47.0F, context);
            searchText.setDropDownWidth(difference);
        }

        // Without a "key" bundle extra, the box takes focus for typing; with one, the keyboard is
        // hidden and the input type becomes TYPE_NULL, so the field takes no soft-keyboard text.
        if (getIntent().getBundleExtra("key") == null) {
            searchText.setFocusable(true);
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软件盘
            imm.hideSoftInputFromWindow(
                    searchText.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
            searchText.setInputType(InputType.TYPE_NULL);

        }

        // A Drawable draws nothing until its bounds are set, so they are set here to its intrinsic
        // size.
        clearIcon = getResources().getDrawable(R.drawable.btn_clear);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        // Emptying the box returns to the tag view and clears the results; on phones it also swaps
        // btnExit's listener to match whether the box holds text.
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    tagLayout.setVisibility(View.VISIBLE);
                    gridLayout.setVisibility(View.GONE);
                    // Clearing the list and notifying in the same step keeps the adapter from
                    // reading entries that are gone.
                    results.clear();
                    goodsAdapter.notifyDataSetChanged();

                    if (!ActivityUtils.isTablet(BookSearchActivity.this)) {
                        // btnExit is assigned later in initViews, and this watcher fires only on
                        // later text changes, by which time it is set; an empty box makes exit
                        // just finish.
                        btnExit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ActivityUtils.clickFeedback(context);
                                searchText.setFocusable(false);
                                searchText.setFocusableInTouchMode(false);
                                // 隐藏软件盘
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                                finish();
                            }
                        });
                    }
                } else {

                    if (!ActivityUtils.isTablet(BookSearchActivity.this)) {
                        btnExit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ActivityUtils.clickFeedback(context);
                                searchText.setFocusable(false);
                                searchText.setFocusableInTouchMode(false);
                                // 隐藏软件盘
                                ((InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(searchText
                                                .getWindowToken(), 0);
                                finish();
                                // With text in the box, exit finishes this screen and then opens
                                // the store main activity.
                                Intent intent = new Intent().setClassName(
                                        BookSearchActivity.this,
                                        "com.neusoft.neuchild.activity.BookStoreMainActivity");
                                startActivity(intent);
                            }
                        });
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 键盘输入内容为enter的时候，进行搜索
        searchText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only IME_ACTION_SEARCH is consumed; other actions return false and keep their
                // default handling. An empty box only hides the keyboard here, with no prompt as
                // in search().
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (searchText.getText().toString().equals("")) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                    searchText.getWindowToken(),
                                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
                        } else {
                            search();
                        }
                        return true;
                }
                return false;
            }
        });

        // The yellow background passes its taps to the magnifier, so both run the same search path
        // with click feedback.
        imgYellowBg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgWhiteMagnifier.performClick();
            }
        });

        imgWhiteMagnifier.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.clickFeedback(context);
                search();
            }
        });

        // 获取最近历史记录
        SearchHistoryStore stpm = new SearchHistoryStore(
                getApplicationContext());
        // Suggestions come from the stored history at start-up; startSearch rebuilds the adapter
        // after each new entry.
        List<String> localHistorys = stpm.getHistory();

        // 设置适配器
        SearchHistoryAdapter arrayAdapter = new SearchHistoryAdapter(
                getApplicationContext(), R.layout.search_history_item,
                localHistorys);
        searchText.setAdapter(arrayAdapter);

        searchText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap released within the rightmost btn_clear_width pixels clears the text; e.g.
                // a 600 px box with a 60 px button reacts for x strictly between 540 and 600, and
                // the empty text then brings back the tags through the watcher.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int buttonWidth = getResources().getDimensionPixelSize(R.dimen.btn_clear_width);
                        boolean tappedX = event.getX() > (searchText.getWidth() - buttonWidth)
                                && event.getX() < (searchText.getWidth());

                        if (tappedX) {
                            searchText.setText("");
                        }
                        break;
                }
                // focus back
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });


        // 设置至少输入一个字符会导致相应的滚动列表项出现在搜索建议中。
        searchText.setThreshold(1);
        searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus returns and the box holds text, the suggestion dropdown is opened
                // again; with the threshold of 1, a single character is enough for suggestions.
                if (hasFocus != false) {
                    if (searchText.getText().toString().length() > 0) {
                        // 在给控件重新获取焦点时，显示对应的列表
                        searchText.showDropDown();
                    }
                }
            }
        });
        DialogUtils.styleTextView(searchText);

        /*
         * 2.筛选按钮
         */
        // 获取布局文件中的筛选按钮
        btnSenior = (TextView) findViewById(R.id.btn_senior);
        // 设置监听事件
        btnSenior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.clickFeedback(context);
                Intent intent = new Intent(BookSearchActivity.this,
                        BookFilterActivity.class);
                startActivity(intent);
                EventTracker.onEvent(context,
                        "搜索页",
                        "【筛选】按钮点击");
            }
        });

        /*
         * 3.关闭按钮
         */
        // 获取布局文件中的关闭按钮
        btnExit = (ImageView) findViewById(R.id.btn_exit);
        // 设置监听事件
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityUtils.clickFeedback(context);
                searchText.setFocusable(false);
                searchText.setFocusableInTouchMode(false);
                // 隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
                finish();
                Intent intent = new Intent().setClassName(BookSearchActivity.this, "com.neusoft.neuchild.activity.BookStoreMainActivity");
                startActivity(intent);
            }
        });

        // The top-bar callback scrolls the result grid back to the top, passing 300 to
        // scrollToTop.
        ActivityUtils.bindTopBar((RelativeLayout) findViewById(R.id.relative_top_yellow), new ActivityUtils.AnimationCallback() {
            @Override
            public void onAnimate() {
                ActivityUtils.scrollToTop(resultGridView, 300);
            }
        });

        DialogUtils.styleTextView(noResultText);
    }

    /**
     * 搜索书籍
     */
    private void search() {
        // 如果输入框为空 点击搜索时提示书写字段
        if (searchText.getText().toString().equals("")) {
            // The check uses the untrimmed text, so input of only spaces passes here; startSearch
            // trims it and then sends no request.
            DialogUtils.showPrompt(BookSearchActivity.this,
                    R.string.input_prompt);
        } else {
            // The keyword is logged as an event parameter after the search has started.
            startSearch();
            Map<String, String> map = new HashMap<String, String>();
            map.put("搜索关键字统计", searchText.getText().toString());
            EventTracker.onEventWithParams(this, "搜索页", "搜索按钮点击", map);
        }
    }

    // 搜索
    private void startSearch() {
        // Tags are hidden and the grid shown before the trimmed-text check, so input of only
        // spaces shows the grid without a new request.
        tagLayout.setVisibility(View.GONE);
        gridLayout.setVisibility(View.VISIBLE);

        searchText.setFocusable(false);
        searchText.setFocusableInTouchMode(false);
        // 隐藏软件盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
        String inputKey = searchText.getText().toString().trim();// 获取输入框内容

        if (!TextUtils.isEmpty(inputKey)) {// 关键字是否为空
            noResultText.setVisibility(View.GONE); // 隐藏搜索结果为空
            // 记录最近的浏览记录
            SearchHistoryStore stpm = new SearchHistoryStore(
                    getApplicationContext());
            // The keyword is saved before the request, so it stays in history even if the search
            // fails; the adapter is rebuilt because the list is reloaded.
            stpm.addHistory(inputKey); // 设置搜索历史的存储
            // 获取最新的历史浏览记录
            List<String> localHistorys = stpm.getHistory();
            // 设置适配器
            SearchHistoryAdapter arrayAdapter = new SearchHistoryAdapter(
                    getApplicationContext(), R.layout.search_history_item,
                    localHistorys);
            searchText.setAdapter(arrayAdapter);

            // keyword is shared state: loadMore and the header refresh reuse it for later
            // requests.
            this.keyword = inputKey;// 获取输入框的关键字
            // 进行搜索
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // searchBooks calls the service directly and then posts UI work, so it runs on
                    // its own thread here.
                    searchBooks(true);
                }
            }).start();
        }
    }


    /**
     * 通过关键字搜索绘本
     */
    private void searchBooks(boolean recreateSearchKey) {
        // 如果正在加载，跳过，避免重复加载
        if (isLoading) {
            // isLoading is cleared only inside the posted Runnables, so it stays true until the
            // main thread applies the page; a scroll or refresh during that time is dropped.
            return;
        }
        isLoading = true;
        // The worker fills this local list; the posted Runnable copies it into results on the main
        // thread.
        final List<Goods> partitialBooks = new ArrayList<Goods>();
        if (recreateSearchKey) {
            // 如果是首次搜索
            searchResult = bookSearchService.searchGoods(allBrandLabel,
                    true, "0", "-1", "-1", 0, pageSize,
                    userId, 1, false, keyword, partitialBooks, null);

            // 如果搜索成功但没有结果，显示提示
            if (searchResult == 0 && partitialBooks.isEmpty()) {
                // A successful but empty first page clears results, shows the no-result text, ends
                // paging and removes the footer; handleResult is not called on this path.
                DialogUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        results.clear();
                        isLoading = false;
                        goodsAdapter.notifyDataSetChanged();
                        noResultText.setVisibility(View.VISIBLE);
                        noMoreData = true;
                        resultGridView.removeFooterView(footerView);
                    }
                });
            } else {
                // Any other outcome, including a failed request, replaces results with whatever
                // came back; e.g. with pageSize 24, 24 items keep paging on and 10 items end it.
                DialogUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        results.clear();
                        results.addAll(partitialBooks);
                        isLoading = false;
                        if (partitialBooks.size() < pageSize) {
                            noMoreData = true;
                            resultGridView.removeFooterView(footerView);
                        } else {
                            noMoreData = false;
                            // The footer is re-added only when absent, so it never appears twice.
                            if (resultGridView.getFooterViewCount() == 0) {
                                resultGridView.addFooterView(footerView);
                            }
                        }
                        handleResult();
                    }


                });
            }

        } else {
            // The next page starts at the current result count; e.g. after two full phone pages
            // the offset is 48 with 24 more requested.
            searchResult = bookSearchService.searchGoods(allBrandLabel,
                    true, "0", "-1", "-1", results.size(), pageSize,
                    userId, 0, false, keyword, partitialBooks, null);

            DialogUtils.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Items are appended without clearing; a failed or empty page is shorter than
                    // pageSize, so it also sets noMoreData.
                    results.addAll(partitialBooks);
                    isLoading = false;
                    if (partitialBooks.size() < pageSize) {
                        noMoreData = true;
                        resultGridView.removeFooterView(footerView);
                    } else {
                        noMoreData = false;
                        if (resultGridView.getFooterViewCount() == 0) {
                            resultGridView.addFooterView(footerView);
                        }
                    }
                    handleResult();
                }

            });
        }
    }

    /**
     * 处理搜索结果，如果搜索结果为0，刷新GridView；如果失败，显示无网络或者更新失败
     */
    private void handleResult() {
        // A code of 0 redraws the grid; any other code shows net_error when the network is
        // unavailable and update_failed otherwise, each with a duration of 1000.
        if (searchResult == 0) {
            goodsAdapter.notifyDataSetChanged();
        } else {
            if (!ActivityUtils.isNetworkAvailable(this)) {
                ToastUtils.show(this,
                        getResources().getString(R.string.net_error),
                        1000);
            } else {
                ToastUtils.show(this,
                        getResources().getString(R.string.update_failed),
                        1000);
            }
        }
    }

    /**
     * 搜索更多结果书籍
     */
    public void loadMore() {
        // The next page is fetched off the main thread; the scroll listener calls this only while
        // noMoreData is false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchBooks(false);
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((MainApplication) getApplication()).startSync();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((MainApplication) getApplication()).stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DialogUtils.onActivityResume(this);
        // The orientation is set again on every resume: landscape on tablets, portrait on phones.
        if (ActivityUtils.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView<?> view) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Only a keyword that has already been searched is fetched again; the header still
                // completes when there is none or a load is in progress.
                if ((keyword != null) && !("".equals(keyword))) {
                    searchBooks(true);
                }
                // Both Runnables go through the same handler, so a page posted by searchBooks is
                // applied before the header completes with today's date.
                DialogUtils.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshView.onHeaderRefreshComplete(
                                "更新于:"
                                        + new SimpleDateFormat(
                                        "yyyy-MM-dd",
                                        Locale.getDefault())
                                        .format(new Date()));
                    }
                });
            }
        }).start();
    }

    @Override
    protected String getPageName() {
        // Sent as the source page when opening book or series details.
        return "搜索页面";
    }

    /**
     * Reuses each tag view through its holder and sets a fresh click listener on every bind, so a
     * recycled view searches for the tag it shows now.
     */
    TagGridAdapter.TagViewCreator tagViewCreator = new TagGridAdapter.TagViewCreator() {

        @Override
        public View createView(final int position, View convertView) {
            TagViewHolder holder;
            if (convertView == null) {
                holder = new TagViewHolder();
                convertView = View.inflate(BookSearchActivity.this, R.layout.tag_layout,
                        null);
                holder.tagText = (TextView) convertView.findViewById(R.id.tag_text);
                convertView.setTag(holder);
            } else {
                holder = (TagViewHolder) convertView.getTag();
            }
            holder.tagText.setText(tags.get(position));
            // position % 6 keeps the index within TAG_BACKGROUNDS, whatever the number of tags.
            holder.tagText.setBackgroundResource(TAG_BACKGROUNDS[position % 6]);
            holder.tagText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityUtils.clickFeedback(context);
                    // Setting the text triggers the watcher first; startSearch is then called
                    // directly, bypassing search() and its keyword event, so the tag event is
                    // logged instead.
                    searchText.setText(((TextView) v).getText().toString());
                    startSearch();
                    EventTracker.onEvent(BookSearchActivity.this, "搜索页推荐标签点击", ((TextView) v).getText().toString());
                }
            });
            return convertView;
        }
    };

    /**
     * Stored as the view's tag, so convertView.getTag() returns it when the view is recycled.
     */
    private final class TagViewHolder {
        TextView tagText;
    }
}
