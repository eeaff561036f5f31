/*
 * Builds the store search screen: the layout is inflated once, the views and listeners are wired,
 * and the first page of goods is requested in the background. A search trims the typed keyword,
 * saves it to the search history, stores it in keyword2 and starts SearchRunnable on a new thread.
 * loadGoods makes a blocking searchGoods call and hands the results to runnables posted on
 * AppUtils.handler. The goods list backs goodsAdapter, so loadGoods replaces or extends it and
 * updateResultView then notifies the adapter.
 */
package com.neusoft.neuchild.fragment.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.a.b.d_2;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.CommentListAdapter;
import com.neusoft.neuchild.customerview.GoodsGridAdapter;
import com.neusoft.neuchild.customerview.GridViewWithHeaderAndFooter;
import com.neusoft.neuchild.customerview.PullToRefreshView;
import com.neusoft.neuchild.customerview.SearchHistoryAdapter;
import com.neusoft.neuchild.customerview.ShareDialog;
import com.neusoft.neuchild.customerview.ToastUtils;
import com.neusoft.neuchild.data.BookLabel;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.database.UserDao;
import com.neusoft.neuchild.onlineupdate.ServerApi;
import com.neusoft.neuchild.storage.SearchHistoryDao;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 书城的搜索页面
 * "搜索"页面，搜索的主逻辑在这里
 */
public class Search_Fragment extends SearchBaseFragment implements PullToRefreshView.RefreshListener {

    /**
     * tag_gridview的颜色处理
     */
    static final int[] selectorIds = {R.drawable.selector_1, R.drawable.selector_2, R.drawable.selector_3,
            R.drawable.selector_4, R.drawable.selector_5, R.drawable.selector_6};
    /**
     * Backing list shared with goodsAdapter: a new search clears and refills it, and loading more
     * appends to it, so its size is also the offset of the next page.
     */
    final List<Goods> goods = new ArrayList<Goods>();
    final ShareDialog.OnShareListener shareListener = new SearchShareListener(this);
    CommentListAdapter.Callback adapterCallback = new SearchAdapterCallback(this);
    PullToRefreshView refreshView2;
    GridViewWithHeaderAndFooter gridView4;
    View footerView;
    GoodsGridAdapter goodsAdapter;
    ImageView deleteAllButton;
    List<String> keywords;
    TextView exitButton;
    TextView noSearchResultView;
    AutoCompleteTextView searchText;
    CommentListAdapter<String> commentAdapter;
    boolean isReady;
    public ShareDialog rootViewPlaceholder;
    /**
     * 用户ID
     */
    private int userId2;
    int pageSize2;
    ServerApi bookLoader;
    /**
     * 搜索请求的结果码
     */
    private int resultCode;
    /**
     * 搜索的关键字
     */
    String keyword2;
    RelativeLayout gridviewLayout;
    private View rootView2;
    LinearLayout tagLayout;
    GridView tagGridView;
    private boolean isGoodsLoading;
    /**
     * 搜索用的BookLable
     */
    private BookLabel label;

    private Drawable clearDrawable;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built and data loaded only on the first call; later calls return the
        // cached view, so listeners are not wired twice and the first page is not requested again.
        if (rootView2 == null) {
            rootView2 = inflater.inflate(R.layout.fragment_view_search, container, false);
            initViews();
            initData();
        }
        return rootView2;
    }

    /**
     * 初始化图书的方法
     */
    private void initData() {
        bookLoader = new ServerApi(context);
        final UserDao userDao = new UserDao(context);
        // Read once and reused in every searchGoods call; a current user must exist, because
        // getUserId is called on the result directly.
        userId2 = userDao.getCurrentUser().getUserId();
        // 监听listView向下滑动时的状态
        gridView4.setOnScrollListener(new com.c.a.b.f.c(d_2.a(), true, true,
                new SearchScrollListener(this)));
        // Every searchGoods call in loadGoods passes this one label with its fixed id and name.
        label = new BookLabel();
        label.setId(9999);
        label.setName("全部品牌");
        goodsAdapter = new GoodsGridAdapter(goods, context, gridView4);
        gridView4.setAdapter(goodsAdapter);
        // 显示对话框
        AppUtils.showProgressDialog(context);
        loadGoodsAsync();
    }

    /**
     * 刷新界面
     */
    public void refreshList() {
        // RefreshListRunnable runs on the thread behind AppUtils.handler, not on the caller's
        // thread.
        AppUtils.handler.post(new RefreshListRunnable(this));
    }

    public void showUpdateError() {
        // Each call starts a new thread.
        new Thread(new ShowUpdateErrorRunnable(this)).start();
    }

    /**
     * 异步加载图书
     */
    private void loadGoodsAsync() {
        new LoadGoodsThread(this).start();
    }

    /**
     * 初始化搜索结果grid
     */
    private void initViews() {
        final boolean isPad = DeviceUtils.isPad(context);
        // Page size for each request: 40 items on a pad, 24 on a phone.
        pageSize2 = isPad ? 40 : 24;
        noSearchResultView = (TextView) rootView2.findViewById(R.id.tv_no_search_result);
        refreshView2 = (PullToRefreshView) rootView2.findViewById(R.id.swipe_refresh);
        refreshView2.setRefreshListener(this);
        // The pull-to-refresh header starts with the creation time as its last-updated text and in
        // refresh state 0.
        refreshView2.setLastUpdatedText(new Date().toLocaleString());
        refreshView2.setRefreshState(0);
        gridView4 = (GridViewWithHeaderAndFooter) rootView2.findViewById(R.id.gridview_store);
        // 添加底部的item
        footerView = View.inflate(context, R.layout.refresh_footer_layout, null);
        // initViews runs before initData, so this footer is added before setAdapter is called on
        // the grid.
        gridView4.addFooterView(footerView);
        tagLayout = (LinearLayout) rootView2.findViewById(R.id.tag_layout);
        tagGridView = (GridView) rootView2.findViewById(R.id.tag_gridview);
        gridviewLayout = (RelativeLayout) rootView2.findViewById(R.id.gridview_layout);
        deleteAllButton = (ImageView) rootView2.findViewById(R.id.delete_all_text);

        gridView4.setOnItemClickListener(new GoodsItemClickListener(this));

        searchText = (AutoCompleteTextView) rootView2.findViewById(R.id.search_text);
        // 设置数据提示显示的偏移量
        searchText.setDropDownVerticalOffset(DeviceUtils.dipToPx(-7.0F, context));
        // 如果不是平板，更改文本框宽度
        if (!DeviceUtils.isPad(activity)) {
            final android.widget.RelativeLayout.LayoutParams params0 = (android.widget.RelativeLayout.LayoutParams) searchText
                    .getLayoutParams();
            // On a phone the box takes four fifths of the screen, e.g. 1080 px wide gives 1080 * 4
            // / 5 = 864 px.
            params0.width = DeviceUtils.getScreenWidth() * 4 / 5;
            final View textlayout = rootView2.findViewById(R.id.search_layout);
            final android.widget.RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) textlayout
                    .getLayoutParams();
            // The surrounding layout gets the same width as the text box.
            params1.width = params0.width;
        }

        // Without a "key" bundle extra the box takes focus for typing; with one, the keyboard is
        // hidden and input type 0 stops the soft keyboard from opening on touch.
        if (activity.getIntent().getBundleExtra("key") == null) {
            searchText.setFocusable(true);
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();
        } else {
            final InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            searchText.setInputType(0);
        }

        deleteAllButton.setOnClickListener(new DeleteAllClickListener(this));

        // Fetched once here; the bounds are set because a Drawable has empty bounds until they are
        // set.
        clearDrawable = r().getDrawable(R.drawable.btn_clear);
        // 设置图片大小
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // 文本框是得到焦点时显示清楚图片，否则不显示清除图片
        searchText.addTextChangedListener(new SearchTextWatcher(this));
        // 设置数据搜索历史记录的事件监听
        searchText.setOnEditorActionListener(new SearchEditorActionListener(this));
        // 设置数据提示的内容
        final List<String> history = new SearchHistoryDao(
                context).getKeywords();
        // The suggestions come from the history as stored when the view is built; doSearch
        // replaces this adapter after each saved keyword.
        final SearchHistoryAdapter hsAdapter = new SearchHistoryAdapter(context,
                R.layout.search_history_item, history);
        // 将适配器和文本框绑定在一起
        searchText.setAdapter(hsAdapter);
        // 设置点击后显示数据搜索历史记录
        searchText.setOnTouchListener(new SearchTouchListener(this));

        // 输入一个字符后即显示数据提示
        searchText.setThreshold(1);

        searchText.setOnFocusChangeListener(new SearchFocusChangeListener(this));
        AppUtils.applyTextStyle(searchText);
        // 退出按钮
        exitButton = (TextView) rootView2.findViewById(R.id.btn_exit);
        AppUtils.applyTextStyle(exitButton);

        AppUtils.applyTextStyle(noSearchResultView);

    }


    /**
     * 开始搜索
     */
    public void onSearchClick() {
        // Only an exactly empty box is rejected here; a box of spaces passes and is trimmed to
        // nothing in doSearch.
        if (searchText.getText().toString().equals("")) {
            AppUtils.showToast(context, R.string.input_prompt);
        } else {
            com.e.a.a_2.c(context, "StoreSearchViewSearchButton");
            doSearch();
        }
    }


    /**
     * 执行搜索
     */
    final void doSearch() {
        // The tag area is hidden and the keyboard closed before the keyword is checked, so this
        // happens even when the trimmed keyword is blank.
        tagLayout.setVisibility(View.GONE);
        gridviewLayout.setVisibility(View.VISIBLE);
        searchText.setFocusable(false);
        searchText.setFocusableInTouchMode(false);
        final InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        // If the trimmed keyword is empty, nothing is saved and no search thread starts.
        final String keyword = searchText.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            noSearchResultView.setVisibility(View.GONE);
            // 增加数据搜索的历史记录
            final SearchHistoryDao db = new SearchHistoryDao(context);
            // The keyword is saved first and the history read back afterwards, so the new
            // adapter's suggestions include it.
            db.addKeyword(keyword);
            final List<String> history = db.getKeywords();
            // 创建一个存储搜索历史记录的适配器
            final SearchHistoryAdapter hsAdapter = new SearchHistoryAdapter(context,
                    R.layout.search_history_item, history);
            // 设置关键字提示的内容
            searchText.setAdapter(hsAdapter);
            // keyword2 is set before the thread starts, and every later searchGoods call reads it.
            keyword2 = keyword;
            new Thread(new SearchRunnable(this)).start();
        }
    }

    /**
     * 根据搜索的keyword获取书籍
     * <p>
     * 当isSearch为true时，重置搜索结果，并自动更新UI，否则只获取下一页的搜索结果。
     */
    private void loadGoods(boolean isSearch) {
        // If a load is already marked as running, the call returns without requesting anything.
        if (!this.isGoodsLoading) {
            isGoodsLoading = true;
            final ArrayList<Goods> loaded = new ArrayList<Goods>();
            if (isSearch) {
                // A new search asks for the first page at offset 0 with page size pageSize2.
                resultCode = bookLoader.searchGoods(label, true, "0",
                        "-1", "-1", 0, pageSize2, userId2, 1, false,
                        keyword2, loaded, null);
                // The flag is cleared as soon as the blocking request returns, before the list is
                // changed or the UI runnables are posted.
                isGoodsLoading = false;
                this.goods.clear();
                this.goods.addAll(loaded);
                // The no-result view is used only when the request succeeded with code 0 and
                // returned nothing; a failure code goes to SearchResultRunnable.
                if (resultCode == 0 && this.goods.isEmpty()) {
                    AppUtils.handler.post(new NoResultRunnable(this));
                } else {
                    AppUtils.handler.post(new SearchResultRunnable(this, loaded));
                }
            } else {
                // Loading more starts at the current list size, e.g. after one phone page of 24
                // items the next request starts at offset 24.
                resultCode = bookLoader.searchGoods(label, true, "0",
                        "-1", "-1", this.goods.size(), pageSize2, userId2, 0,
                        false, keyword2, loaded, null);
                isGoodsLoading = false;
                // New items are appended to the existing results.
                this.goods.addAll(loaded);
                AppUtils.handler.post(new LoadMoreResultRunnable(this, loaded));
            }
        }
    }

    /**
     * 更新结果
     */
    final void updateResultView() {
        // Result code 0 refreshes the grid; any other code shows a toast and leaves the grid as it
        // is.
        if (resultCode == 0) {
            goodsAdapter.notifyDataSetChanged();
        } else {
            // The toast text depends on connectivity at display time: a network error message when
            // offline, otherwise an update-failed message.
            if (!DeviceUtils.isNetworkConnected(activity)) {
                ToastUtils.show(context,
                        r().getString(R.string.net_error), 1000);
            } else {
                ToastUtils.show(context,
                        r().getString(R.string.update_failed), 1000);
            }
        }
    }

    final class ViewHolder {
        TextView textView;
    }

    /**
     * 刷新界面
     */
    @Override
    public void onRefresh(PullToRefreshView view) {
        // Each pull starts a new thread running PullRefreshRunnable.
        new Thread(new PullRefreshRunnable(this)).start();
    }
}
