/*
 * Shows a two-pane ranking screen, with ranking categories in a left list and ranked books or
 * series in a right grid. initComponents, or a sign-in broadcast, runs showLoadError, which builds
 * the adapters, fills both panes from CacheManager and then requests fresh categories. On success
 * the cache is replaced and reloadRankItems resets paging and fetches the first page for the
 * selected category; swiping up appends the next page of pageSize2 items. Picking a category goes
 * through RankIndexAdapter's listener, which updates selectedIndex and reloads the grid, and
 * tapping a cell opens a detail screen chosen by item type and logs a statistics event.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.SeriesDetailActivity;
import com.neusoft.neuchild.constants.TagIcons;
import com.neusoft.neuchild.data.RankIndex;
import com.neusoft.neuchild.data.RankItem;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.net.RankRequest;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.widget.NeuSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 排行fragment
public class RankFragment extends BaseBookStoreFragment implements NeuSwipeRefreshLayout.OnRefreshListener {
    // 缓存key
    private static final String CACHE_KEY = "rank_cache_key_index";

    /**
     * Made visible only when the category request fails while no categories are held, either from
     * the cache or from an earlier load.
     */
    private RelativeLayout emptyView2; // 加载失败布局
    private ListView indexListView; // 索引列表
    private GridView rankGridView; // 排行列表
    private NeuSwipeRefreshLayout refreshLayout; // 刷新布局

    private List<RankIndex> rankIndexes; // 索引列表
    private RankIndexAdapter indexAdapter; // 索引适配器
    private List<RankItem> rankItems; // 排行列表
    private RankItemAdapter itemAdapter; // 排行适配器
    private CacheManager cacheManager; // 缓存管理器
    private RankRequest rankLoader; // 排行数据管理器
    private String sourcePage;  //上级页面
    /**
     * Position in rankIndexes, shared by the index listener, the item requests and the click
     * statistics; the index adapter keeps its own copy and reports changes through its listener.
     */
    private int selectedIndex; // 已选中的索引
    /**
     * Count of pages appended since the last reload; the request offset is pageSize2 * pageNumber,
     * so pageNumber 2 requests items from offset 40.
     */
    private int pageNumber;//页码
    private final int pageSize2 = 20;//每次请求获取pageSize2个数据

    // 登录成功广播
    private BroadcastReceiver signInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Emptying rankIndexes first makes the empty check in showLoadError pass, so the whole
            // screen is rebuilt and refetched for the newly signed-in user.
            if (intent != null && intent.getAction().equals("com.neusoft.neuchild.signin.success")) {
                if (rankIndexes != null) {
                    rankIndexes.clear();
                }
                showLoadError();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, container, false);
        initViews(view);
        return view;

    }

    // 初始化页面
    private void initViews(View view) {
        emptyView2 = (RelativeLayout) view.findViewById(R.id.rankEmptyRLayout);
        indexListView = (ListView) view.findViewById(R.id.rankIndexListView);
        rankGridView = (GridView) view.findViewById(R.id.rankRankGridView);
        refreshLayout = (NeuSwipeRefreshLayout) view.findViewById(R.id.rankRankSwipRefreshLayout);
        // Only the upward swipe, used to load more, stays enabled; pull-down is switched off on
        // the next line and onRefresh ignores it.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setSwipeDownEnabled(false);
        rankGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item type chooses the detail screen; a type other than 1 or 2 opens nothing
                // but still logs the click below.
                int type = rankItems.get(position).getType();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // 1 系列作品详情
                // 2 书籍详情 目前值只支持1,2
                switch (type) {
                    case 1:
                        // 传给系列作品详情页面
                        bundle.putInt("seriesid", Integer.valueOf(rankItems.get(position).getUniqueid()));
                        bundle.putString("series_logo_url", rankItems.get(position).getImage());
                        bundle.putInt("bundle_id", rankItems.get(position).getBundle());
                        bundle.putString("seriesname", rankItems.get(position).getName());
                        bundle.putString("content", rankItems.get(position).getDescription());
                        bundle.putString("publisher_name", rankItems.get(position).getPublisher());
                        // Builds the age label from the range, so ages 3 and 6 give "3~6岁".
                        bundle.putString("ages_text", rankItems.get(position).getAgeFrom() + "~"
                                + rankItems.get(position).getAgeTo() + "岁");
                        bundle.putInt("is_vip_goods", rankItems.get(position).getVip());
                        intent.putExtras(bundle);
                        intent.setClass(context, SeriesDetailActivity.class);
                        intent.putExtra("SERIES_DETAIL_FROM", getPageName());
                        startActivity(intent);
                        break;
                    case 2:
                        // 传给书籍详情页面
                        bundle.putInt("book_id", Integer.valueOf(rankItems.get(position).getUniqueid()));
                        bundle.putInt("is_vip_goods", rankItems.get(position).getVip());
                        intent.putExtras(bundle);
                        intent.setClass(context, BookDetailActivity.class);
                        intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                        startActivity(intent);
                        break;
                }
                Map<String, String> map = new HashMap<>();
                // The statistics event records the title of the currently selected category along
                // with the clicked item's name.
                map.put("版块名", rankIndexes.get(selectedIndex).getTitle());
                map.put("书籍", rankItems.get(position).getName());
                StatisticsUtils.onEvent(getActivity(), getPageName(), "书城排行书籍点击量", map);
            }
        });
    }

    //上级页面用于统计
    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    /**
     * Because showLoadError acts only while no categories are held, calling this again after a
     * successful load does nothing.
     */
    public void initComponents() {
        // 首次加载时初始化数据
        showLoadError();
    }

    // 索引列表为空时初始化数据并加载缓存与网络数据
    private void showLoadError() {
        // Runs only while no categories are held, which is the first call or after the sign-in
        // receiver has cleared the list.
        if (rankIndexes == null || rankIndexes.size() == 0) {
            // 检测登录广播
            IntentFilter loginFilter = new IntentFilter("com.neusoft.neuchild.signin.success");
            // Unregistering before registering keeps a single registration when the screen is
            // rebuilt several times.
            LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(signInReceiver);
            LocalBroadcastManager.getInstance(getSafeContext()).registerReceiver(signInReceiver, loginFilter);
            cacheManager = CacheManager.getInstance(context);
            rankLoader = new RankRequest(getActivity(), this);
            rankIndexes = new ArrayList<>();
            rankItems = new ArrayList<>();
            // The adapter starts at position 0, matching the selectedIndex reset below, so both
            // selections agree after a rebuild.
            indexAdapter = new RankIndexAdapter(getActivity(), indexListView, rankIndexes, 0);
            itemAdapter = new RankItemAdapter(getActivity(), rankItems);
            indexListView.setAdapter(indexAdapter);
            rankGridView.setAdapter(itemAdapter);
            // 索引列表点击事件监听
            indexAdapter.setOnIndexSelectedListener(new OnIndexSelectedListener() {
                @Override
                public void onIndexSelected(int position) {
                    // Stops any load-more in progress and re-enables swipe up, which an earlier
                    // category may have disabled after receiving a short page.
                    refreshLayout.stopRefreshing();
                    refreshLayout.setSwipeUpEnabled(true);
                    selectedIndex = position;// 设置已选中的索引项
                    itemAdapter.notifyDataSetChanged();
                    reloadRankItems();
                    if (!TextUtils.isEmpty(sourcePage)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("排行版块名称", rankIndexes.get(position).getTitle());
                        StatisticsUtils.onEvent(getActivity(), sourcePage, "书城排行版块点击量", map);
                    }
                }
            });
            selectedIndex = 0;// 设置默认选中的索引项
            // Cached categories and items appear before the network reply; the request below then
            // replaces them.
            loadCachedIndexes();
            requestRankIndexes();
        }
    }

    // 加载本地缓存数据到索引列表
    private void loadCachedIndexes() {
        // The cast relies on the cached value being the ArrayList of results stored under
        // CACHE_KEY in requestRankIndexes.
        List<RankIndex> indexList = (ArrayList<RankIndex>) cacheManager.get(CACHE_KEY);
        if (indexList != null) {
            rankIndexes.addAll(indexList);
            indexAdapter.notifyDataSetChanged();
            // Items are read from the cache only once categories exist, because their cache key
            // depends on the selected category.
            loadCachedItems();
        }
    }

    // 加载本地缓存数据到排行列表
    private boolean loadCachedItems() {
        List<RankIndex> indexList = (ArrayList<RankIndex>) cacheManager.get(CACHE_KEY);
        // Returns false when no categories are cached or the selection lies past the end of the
        // cached list.
        if (indexList == null || selectedIndex >= indexList.size()) {
            return false;
        }
        // Each category has its own cache key, so a category with uniqueid "7" is stored under
        // "rank_cache_key_index7".
        String newCacheKey = CACHE_KEY + indexList.get(selectedIndex).getUniqueid();
        List<RankItem> items = (List<RankItem>) cacheManager.get(newCacheKey);
        if (items != null) {
            rankItems.addAll(items);
            itemAdapter.notifyDataSetChanged();
            // Returning true tells reloadRankItems that cached items are on screen, so the first
            // network page must replace them rather than be appended.
            return true;
        } else {
            return false;
        }
    }

    //决定左侧菜单重新加载
    private void requestRankIndexes() {
        DialogUtils.showLoading(getActivity());
        // The loader fills this list before invoking the callback, which reads it only when
        // errorCode is 0.
        final List<RankIndex> results = new ArrayList<>();

        rankLoader.loadRankIndexes(results, new ApiCallbacks.ResultCallback() {
            @Override
            public void onResult(int errorCode, String message) {
                DialogUtils.dismissLoading();
                if (errorCode == 0) {
                    // 显示正常页面
                    emptyView2.setVisibility(View.GONE);
                    rankIndexes.clear();
                    rankIndexes.addAll(results);
                    indexAdapter.notifyDataSetChanged();
                    // clear() drops every cached entry, including each category's item page,
                    // before the new category list is stored; item caches fill again as categories
                    // load their first page.
                    cacheManager.clear();
                    cacheManager.put(CACHE_KEY, results);
                    // Reloads items for the current selectedIndex; if the new list is shorter, the
                    // bounds checks in loadCachedItems and requestRankItems skip the load.
                    reloadRankItems();
                } else {
                    // When categories are already shown, a failed refresh leaves them in place
                    // instead of showing the error layout.
                    if (rankIndexes == null || rankIndexes.size() == 0) {
                        // 显示加载失败页面
                        emptyView2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    //决定右侧item重新加载
    private void reloadRankItems() {
        // Cancelling pending loader requests before resetting the page count keeps replies for the
        // previous category from being appended to the new one.
        rankLoader.cancel();
        pageNumber = 0;
        rankItems.clear();
        // Re-attaching the adapter rebuilds the grid from the now empty list before the cached or
        // fetched items arrive.
        rankGridView.setAdapter(itemAdapter);
        boolean hasCache = loadCachedItems();
        // The cache result becomes clearCached, so the first page from the network replaces cached
        // items only when some were shown.
        requestRankItems(hasCache);
    }

    //item加载
    private void requestRankItems(final boolean clearCached) {
        // Skips the request when the selection lies outside the held categories.
        if (rankIndexes != null && selectedIndex < rankIndexes.size()) {
            DialogUtils.showLoading(getActivity());
            final List<RankItem> newItems = new ArrayList<>();
            final RankIndex index = rankIndexes.get(selectedIndex);
            // Requests need the signed-in user's id; without a stored user, no item request is
            // made.
            User user = new UserDao(getSafeContext()).getUser();
            if (user != null) {
                // Requests pageSize2 items starting at pageSize2 * pageNumber, so the third page
                // covers items 40 to 59.
                rankLoader.loadRankItems(newItems, user.getUserId(), index.getUniqueid(), index.getType(), pageSize2, pageSize2 * pageNumber, new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int errorCode, String message) {
                        DialogUtils.dismissLoading();
                        if (errorCode == 0) {
                            // 判断网络请求是否前后一致
                            if (message.equals(rankIndexes.get(selectedIndex).getUniqueid())) {
//                            清除第一页的缓存信息
                                if (clearCached) {
                                    // True only for the first page after a reload that showed
                                    // cached items; load-more calls pass false and append.
                                    rankItems.clear();
                                }
                                rankItems.addAll(newItems);
                                // 刷新排行数据
                                itemAdapter.notifyDataSetChanged();
                                // The argument is true only when a later page finishes; for the
                                // first page it is false.
                                refreshLayout.setRefreshComplete(pageNumber > 0 ? true : false);
                                // Only the first page is written back, so each category's cache
                                // holds at most pageSize2 items.
                                cacheManager.remove(CACHE_KEY + index.getUniqueid());
                                if (pageNumber < 1) {
                                    cacheManager.put(CACHE_KEY + index.getUniqueid(), newItems);
                                }
                                // The page count advances only after a matching successful reply,
                                // so a failed page is requested again on the next swipe.
                                pageNumber++;
                                // A page shorter than pageSize2 means the category has no more
                                // items; swipe up stays off until another category is selected.
                                if (newItems.size() < pageSize2)
                                    refreshLayout.setSwipeUpEnabled(false);
                            }
                        } else {
                            // On failure pageNumber is unchanged, so the next swipe retries the
                            // same offset.
                            refreshLayout.stopRefreshing();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onRefresh(NeuSwipeRefreshLayout.SwipeDirection direction) {
        // Only the upward swipe loads more; pull-down is disabled in initViews.
        switch (direction) {
            case SWIPE_UP:
                requestRankItems(false);
                break;
        }
    }

    @Override
    public String getPageName() {
        return "书城排行页";
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in showLoadError so the receiver no longer fires after the
        // fragment is destroyed.
        LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(signInReceiver);
        super.onDestroy();
    }

    // 排行适配器
    private static class RankItemAdapter extends BaseAdapter {

        /**
         * Badge images for the first three ranks, indexed by grid position 0 to 2.
         */
        private final int[] topRankIcons = new int[]{R.drawable.img_rank_num_1, R.drawable.img_rank_num_2, R.drawable.img_rank_num_3};

        private Context context;
        private LayoutInflater inflater;
        private List<RankItem> items;
        private UserDao userStore;

        public RankItemAdapter(Context ctx, List<RankItem> items) {
            this.context = ctx;
            inflater = LayoutInflater.from(context);
            this.items = items;
            userStore = new UserDao(ctx);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items == null ? null : items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            RankItemAdapter.RankItemViewHolder holder;
            // Guards against positions past the end of the list, which can occur while the list is
            // being cleared and refilled.
            if (i < getCount()) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.cell_rank, viewGroup, false);
                    holder = new RankItemAdapter.RankItemViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (RankItemViewHolder) convertView.getTag();
                }
                holder.titleView.setText(items.get(i).getName());
                holder.briefView.setText(items.get(i).getBrief());
                // Positions 0 to 2 show a badge with no text; later ones show the one-based rank,
                // so position 3 shows "4".
                holder.rankNumberView.setText(i > 2 ? String.valueOf(i + 1) : "");
                // A background of 0 removes the badge image from a recycled cell that earlier
                // showed one of the top three.
                holder.rankNumberView.setBackgroundResource(i > 2 ? 0 : topRankIcons[i]);
                holder.tagView.setVisibility(View.VISIBLE);
                if (items.get(i).getType() == 1) {
                    holder.tagView.setImageResource(R.drawable.img_store_badge_series);
                } else {
                    // The stored user is read for every non-series cell because an item's tag
                    // depends on the user.
                    User user = userStore.getUser();
                    // The tag is capped at the last icon, so a tag larger than the highest icon
                    // index uses the last icon.
                    holder.tagView.setImageResource(TagIcons.ICONS[Math.min(TagIcons.ICONS.length - 1, items.get(i).getTag(user))]);
                }
                ImageLoader.getInstance().displayImage(items.get(i).getImage(), holder.coverView, ImageLoader.ImageType.BOOK_COVER);
            }

            return convertView;
        }

        // 排行ViewHolder
        private class RankItemViewHolder {
            ImageView coverView;
            ImageView tagView;
            TextView titleView;
            TextView briefView;
            TextView rankNumberView;

            public RankItemViewHolder(View convertView) {
                coverView = (ImageView) convertView.findViewById(R.id.cellrankBookCoverImageView);
                tagView = (ImageView) convertView.findViewById(R.id.cellrankBookTagImageView);
                titleView = (TextView) convertView.findViewById(R.id.cellrankBookTitleTextView);
                briefView = (TextView) convertView.findViewById(R.id.cellrankBookBriefTextView);
                rankNumberView = (TextView) convertView.findViewById(R.id.cellrankBookRankingNumberTextView);
            }
        }
    }

    // 排行索引适配器
    private class RankIndexAdapter extends BaseAdapter {

        /**
         * Icons repeat in a cycle by position, so position 6 uses icon 1 because 6 % 5 is 1.
         */
        private final int[] indexIcons = new int[]{R.drawable.img_rank_index_icon_0, R.drawable.img_rank_index_icon_1, R.drawable.img_rank_index_icon_2, R.drawable.img_rank_index_icon_3, R.drawable.img_rank_index_icon_4};

        private Context context;
        private LayoutInflater inflater;
        private List<RankIndex> indexes;
        private ListView listView; // 所属ListView
        /**
         * This adapter's own selection, used to highlight rows; the fragment learns of changes
         * only through the listener.
         */
        private int selectedPosition;// 选中的索引项
        private OnIndexSelectedListener listener;

        public RankIndexAdapter(Context context, ListView listView, List<RankIndex> indexes, int selectedPosition) {
            this.context = context;
            this.listView = listView;
            inflater = LayoutInflater.from(this.context);
            this.indexes = indexes;
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return indexes == null ? 0 : indexes.size();
        }

        @Override
        public Object getItem(int i) {
            return indexes == null ? null : indexes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            RankIndexViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_rank_index, viewGroup, false);
                holder = new RankIndexViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RankIndexViewHolder) convertView.getTag();
            }
            // Set on every bind so a recycled row shows the correct highlight for its new
            // position.
            holder.rootLayout.setActivated(selectedPosition == position);
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击已选中的索引，不执行操作
                    if (selectedPosition != position) {
                        // Only rows on screen exist as children, so the old highlight is cleared
                        // directly only when it is visible; off-screen rows are corrected by
                        // getView when they are bound again.
                        int first = listView.getFirstVisiblePosition();
                        int last = listView.getLastVisiblePosition();
                        if (selectedPosition >= first && selectedPosition <= last) {
                            // Child indexes count from the first visible row, so with first 3 and
                            // selection 5 the child at index 2 is cleared.
                            listView.getChildAt(selectedPosition - first).setActivated(false);
                        }
                        // 设置当前选中项并更新界面
                        selectedPosition = position;
                        v.setActivated(true);
                        if (listener != null) {
                            listener.onIndexSelected(position);
                        }
                    }
                }
            });
            holder.iconView.setImageResource(indexIcons[position % indexIcons.length]);
            holder.titleView.setText(indexes.get(position).getTitle());
            return convertView;
        }

        // 排行索引ViewHolder
        private class RankIndexViewHolder {
            RelativeLayout rootLayout;
            ImageView iconView;
            TextView titleView;

            public RankIndexViewHolder(View convertView) {
                rootLayout = (RelativeLayout) convertView.findViewById(R.id.cellrankindexRootRLayout);
                iconView = (ImageView) convertView.findViewById(R.id.cellrankindexImageView);
                titleView = (TextView) convertView.findViewById(R.id.cellrankindexTextView);
            }
        }
    }

    // 排行索引点击事件监听接口
    private static interface OnIndexSelectedListener {
        /**
         * Called with the newly selected position after the highlight has moved, and never for a
         * click on the row that is already selected.
         */
        public void onIndexSelected(int position);
    }

}
