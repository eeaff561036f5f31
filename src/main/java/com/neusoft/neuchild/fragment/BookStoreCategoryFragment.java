/*
 * Builds the book store's category page: a search field with saved-query suggestions above a list
 * of category rows loaded from the "tag/getNewTags" request. The server response is flattened into
 * one mixed `items` list, and `CategoryAdapter` hands each entry to the first of four delegates
 * that claims it: an avatar strip, a hot-tag strip, a tag-group card or the partner card. Every
 * tag, avatar or partner tap is routed through the single `tagClickListener` (or the publisher
 * card's own callback), which logs a statistics event and starts the matching activity. Search
 * submits go through the `SearchView` listener, which saves the query, rebuilds the suggestion
 * cursor, opens the search result screen and then clears the field. `items` and `adapter` outlive
 * the view, so a recreated view reuses them instead of requesting again.
 */
package com.neusoft.neuchild.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.databinding.ViewDataBinding;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookListeningActivity;
import com.neusoft.neuchild.activity.BookSearchDetailActivity;
import com.neusoft.neuchild.activity.PartnerActivity;
import com.neusoft.neuchild.activity.SchoolAreaActivity;
import com.neusoft.neuchild.activity.SeriesDetailActivity;
import com.neusoft.neuchild.adapter.BindingAdapterDelegate;
import com.neusoft.neuchild.adapter.BindingListAdapter;
import com.neusoft.neuchild.adapter.BindingViewHolder;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.data.Categories;
import com.neusoft.neuchild.data.CategoryGroupBase;
import com.neusoft.neuchild.data.CategoryPublisherGroup;
import com.neusoft.neuchild.data.CategoryRoleAvatar;
import com.neusoft.neuchild.data.CategoryTag;
import com.neusoft.neuchild.data.CategoryTagGroup;
import com.neusoft.neuchild.databinding.CellCategoryHotTagBinding;
import com.neusoft.neuchild.databinding.CellCategoryItemBinding;
import com.neusoft.neuchild.databinding.CellCategoryPublisherBinding;
import com.neusoft.neuchild.databinding.CellCategoryRoleAvatarBinding;
import com.neusoft.neuchild.databinding.CellCategoryTagBinding;
import com.neusoft.neuchild.fragment.bookstore.BaseBookStoreFragment;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.SearchHistoryUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.widget.ClickCallback;
import com.neusoft.neuchild.widget.adapter.delegate.AdapterDelegate;
import com.neusoft.neuchild.widget.adapter.delegate.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书城主页-分类
 */
public class BookStoreCategoryFragment extends BaseBookStoreFragment {

    public final int tagGroupType = 0;
    public final int publisherGroupType = 1;

    /**
     * Ten card backgrounds, paired index for index with `iconResIds`; `createLoadMessage` cycles
     * through both by adapter position.
     */
    private static int[] bgResIds = new int[]{
            R.drawable.bg_category_item_01,
            R.drawable.bg_category_item_02,
            R.drawable.bg_category_item_03,
            R.drawable.bg_category_item_04,
            R.drawable.bg_category_item_05,
            R.drawable.bg_category_item_06,
            R.drawable.bg_category_item_07,
            R.drawable.bg_category_item_08,
            R.drawable.bg_category_item_09,
            R.drawable.bg_category_item_10
    };

    private static int[] iconResIds = new int[]{
            R.drawable.ic_category_item_01,
            R.drawable.ic_category_item_02,
            R.drawable.ic_category_item_03,
            R.drawable.ic_category_item_04,
            R.drawable.ic_category_item_05,
            R.drawable.ic_category_item_06,
            R.drawable.ic_category_item_07,
            R.drawable.ic_category_item_08,
            R.drawable.ic_category_item_09,
            R.drawable.ic_category_item_10
    };

    /**
     * Kept so `requestSearchFocus` can pull focus away from the search field onto the page root.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private Button searchButton;
    /**
     * Overlay shown while the search field has focus; tapping it cancels the search.
     */
    private FrameLayout maskView;
    private CategoryAdapter adapter;
    /**
     * Mixed row data for `CategoryAdapter`: a `List<CategoryRoleAvatar>`, `CategoryTagGroup`
     * objects and `CategoryPublisherGroup` markers; stays null until the first successful request.
     */
    private List<Object> items;

    /**
     * Server-suggested keyword, searched when the search button is pressed with an empty field.
     */
    private String queryKeyword;
    private String queryHint;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_book_store_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The search widgets are wired in `showLoadError` before the list is set up, and
        // `initComponents` runs last, once a layout manager exists for the adapter it attaches.
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        searchView = (SearchView) view.findViewById(R.id.editText);
        searchButton = (Button) view.findViewById(R.id.searchBtn);
        maskView = (FrameLayout) view.findViewById(R.id.maskView);
        showLoadError();
        recyclerView = (RecyclerView) view.findViewById(R.id.fbscRecyclerView);

        // Tablets get a two-column grid in which the avatar and hot-tag rows take both columns;
        // phones get one plain vertical list.
        if (AppConfig.getInstance().isTablet()) {
            final GridLayoutManager layoutManager = new GridLayoutManager(getSafeContext(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Full-width rows return the span count (2), every other card takes one
                    // column.
                    return isSpecialItem(position) ? layoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // This is the adapter position, which also counts full-width rows, so the
                    // left/right choice below follows the item's index in `items`, not its visual
                    // row.
                    int itemPosition = parent.getChildAdapterPosition(view);
                    if (isSpecialItem(itemPosition)) {
                        return;
                    }

                    int divider = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.category_divider_height);
                    final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        GridLayoutManager manager = (GridLayoutManager) layoutManager;
                        // With 2 spans, position % 2 == 0 is treated as the left column: with a
                        // divider of 16px, position 2 gets left 16 and right 8, position 3 gets
                        // left 8 and right 16, so the gap between the two cards adds up to one
                        // full divider.
                        if (itemPosition % manager.getSpanCount() < manager.getSpanCount() - 1) {
                            outRect.left = divider;
                            outRect.right = divider / 2;
                        } else {
                            outRect.left = divider / 2;
                            outRect.right = divider;
                        }
                    }
                }
            });
        } else {
            final LinearLayoutManager manager = new LinearLayoutManager(getSafeContext());
            recyclerView.setLayoutManager(manager);
        }

        initComponents();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible re-attaches the adapter, or re-requests data if nothing was loaded yet;
        // the null check skips calls made before the view exists or after it is destroyed.
        if (isVisibleToUser && recyclerView != null) {
            initComponents();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so `setUserVisibleHint` stops touching the destroyed list; `items` and `adapter`
        // are left in place for the next view.
        recyclerView = null;
    }

    @Override
    public String getPageName() {
        // Used as the page label for every statistics event and as the `SERIES_DETAIL_FROM` extra.
        return "书城分类搜索页";
    }

    /**
     * Requests categories only while `items` is null or empty; otherwise it attaches the existing
     * adapter, building it once if needed.
     */
    private void initComponents() {
        if (items == null || items.isEmpty()) {
            getRequestManager().request("tag/getNewTags", null, Categories.class, new JsonCallback<Categories>(getSafeContext()) {

                @Override
                public void onSuccess(Categories categories) {
                    super.onSuccess(categories);
                    // A null response leaves the list without an adapter, and a later visible hint
                    // will retry the request.
                    if (categories != null) {
                        queryKeyword = categories.getQueryKeyword();
                        queryHint = categories.getQueryHint();
                        if (!TextUtils.isEmpty(queryHint)) {
                            searchView.setQueryHint(queryHint);
                        }

                        // Rows are built in a fixed order: the avatar list as one single entry
                        // first (only when non-empty), then the tag groups in server order.
                        items = new ArrayList<>();
                        final List<CategoryRoleAvatar> roleAvatars = categories.getRoleAvatars();
                        if (!DeviceUtils.isEmpty(roleAvatars)) {
                            items.add(roleAvatars);
                        }

                        for (int i = 0; i < categories.getTagGroups().size(); i++) {
                            CategoryTagGroup item = categories.getTagGroups().get(i);
                            // Hot groups are kept only when they have tags; partner groups are
                            // replaced by an empty `CategoryPublisherGroup` marker that
                            // `PublisherDelegate` claims; every other group must report
                            // `isAvailable()`.
                            if (item.getGroupType() == CategoryGroupBase.GROUP_HOT) {
                                if (!DeviceUtils.isEmpty(item.getTags())) {
                                    items.add(item);
                                }
                            } else if (item.getGroupType() == CategoryGroupBase.GROUP_PARTNER) {
                                items.add(new CategoryPublisherGroup());
                            } else if (item.isAvailable()) {
                                items.add(item);
                            }
                        }

                        // The adapter is rebuilt from the new list and attached here, which also
                        // makes `isSpecialItem` safe to index `items` for the grid.
                        adapter = new CategoryAdapter(items, tagClickListener);
                        recyclerView.setAdapter(adapter);
                    }
                }
            });
        } else {
            if (adapter == null) {
                adapter = new CategoryAdapter(items, tagClickListener);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    // Role avatar rows and hot tag rows span the whole grid width
    private boolean isSpecialItem(int position) {
        // Both checks are needed: the avatar row is a raw `List` and the hot row is a
        // `CategoryTagGroup`, so neither type test alone covers both.
        return isRoleAvatarList(items.get(position)) || isHotTagGroup(items.get(position));
    }

    /**
     * Sets up all search field behaviour: text size, the submit and focus listeners, the mask, the
     * search button, and then the first load of saved-query suggestions.
     */
    private void showLoadError() {
        AutoCompleteTextView searchAutoComplete = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setThreshold(0);
        int searchTextSize = getResources().getDimensionPixelOffset(R.dimen.search_view_text_size);
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextSize);

        /**
         * text改变监听
         */
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Order matters: the query is saved before the suggestion cursor is rebuilt so it
                // shows up at once, and `searchKeyword` runs before `resetSearch` clears the
                // field, because its statistics read the field's text.
                SearchHistoryUtils.saveQuery(getSafeContext(), query);
                loadSearchHistory();
                searchKeyword(query);
                resetSearch();
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The mask follows focus exactly, so anything that takes focus from the field also
                // hides it.
                maskView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text and moving focus to the root also hides the mask through the
                // focus listener above.
                resetSearch();
            }
        });

        searchButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                // An empty field submits the server keyword through `setQuery(..., true)`, which
                // ends in `onQueryTextSubmit`; otherwise clicking the `SearchView`'s own go button
                // submits the typed text along the same path.
                if (TextUtils.isEmpty(searchView.getQuery())) {
                    searchView.setQuery(queryKeyword, true);
                } else {
                    ImageView button = (ImageView) searchView.findViewById(R.id.search_go_btn);
                    button.performClick();
                }
            }
        });

        requestSearchFocus();
        loadSearchHistory();
    }

    private void resetSearch() {
        // Hides the keyboard, moves focus to the root view, then empties the text without
        // submitting.
        hideKeyboard();
        requestSearchFocus();
        searchView.setQuery("", false);
    }

    private void requestSearchFocus() {
        rootView.requestFocus();
    }

    private void loadSearchHistory() {
        // Rebuilds the suggestion adapter from stored history on each call; when the history
        // cursor is null, the current suggestions adapter is left as it is.
        MatrixCursor matrixCursor = SearchHistoryUtils.getHistoryCursor(getSafeContext());

        if (matrixCursor != null) {
            // Appends the "clear all" row as the last row; its first value is the row count before
            // adding, e.g. 3 stored queries give id "3" at position 3 of 4, which
            // `SearchHistoryAdapter` treats as the clear row because it is at count-1.
            matrixCursor.addRow(new String[]{String.valueOf(matrixCursor.getCount()), "删除全部"});
            SearchHistoryAdapter mContactsAdapter = new SearchHistoryAdapter(getSafeContext(), matrixCursor, false);
            mContactsAdapter.setHistoryListener(new SearchHistoryListener() {
                @Override
                public void onHistoryItemClick(int position, String query) {
                    // Fills the field without submitting (`false`), so the user still presses
                    // search to run it.
                    searchView.setQuery(query, false);
                    Map<String, String> map = new HashMap<>();
                    map.put("选中的历史词条值", query);
                    StatisticsUtils.onEvent(getSafeContext(), getPageName(), "书城分类搜索历史词条点击量", map);
                }

                @Override
                public void onHistoryClear() {
                    // The local name shadows the `searchView` field, hence the qualified `this` on
                    // the lines that need the `SearchView` itself.
                    AutoCompleteTextView searchView = (AutoCompleteTextView) BookStoreCategoryFragment.this.searchView.findViewById(R.id.search_src_text);
                    searchView.dismissDropDown();
                    SearchHistoryUtils.clearHistory(getSafeContext());
                    // Dropping the adapter removes the suggestions until the next submit rebuilds
                    // them.
                    BookStoreCategoryFragment.this.searchView.setSuggestionsAdapter(null);
                }
            });
            searchView.setSuggestionsAdapter(mContactsAdapter);
        }
    }

    /**
     * Opens tag search results; both ids must be non-empty, and they are joined as
     * "groupId|tagId", e.g. group "12" and tag "7" give "12|7", with `fromWhere` 1 marking a tag
     * search.
     */
    private void openTagSearch(CategoryTagGroup group, CategoryTag tag) {
        if (group == null || tag == null || (TextUtils.isEmpty(group.getGroupId()) || TextUtils.isEmpty(tag.getTagId()))) {
            return;
        }

        Intent intent = createIntent(BookSearchDetailActivity.class);
        intent.putExtra("params", group.getGroupId() + "|" + tag.getTagId());
        intent.putExtra("fromWhere", 1);
        intent.putExtra("tag_group_name", group.getTitle());
        intent.putExtra("title", tag.getTag());
        startActivity(intent);
    }

    /**
     * Keyword search sends the raw keyword as both title and params with `fromWhere` 0; empty
     * keywords do nothing.
     */
    private void searchKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            Intent intent = createIntent(BookSearchDetailActivity.class);
            intent.putExtra("title", keyword);
            intent.putExtra("params", keyword);
            intent.putExtra("fromWhere", 0);
            startActivity(intent);

            Map<String, String> map = new HashMap<>();
            // Records "是" when the field's text is empty at this moment and "否" otherwise.
            if (TextUtils.isEmpty(searchView.getQuery())) {
                map.put("服务器推荐词", "是");
            } else {
                map.put("服务器推荐词", "否");
            }
            map.put("输入框内的关键字", keyword);
            StatisticsUtils.onEvent(getSafeContext(), getPageName(), "书城分类搜索按钮点击量", map);
        }
    }

    /**
     * Recognises the avatar row by the type of its first element; an empty list is not an avatar
     * row.
     */
    private static boolean isRoleAvatarList(Object item) {
        if (item instanceof List) {
            final List list = (List) item;
            if (!list.isEmpty() && list.get(0) instanceof CategoryRoleAvatar) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHotTagGroup(Object item) {
        return item instanceof CategoryTagGroup && ((CategoryTagGroup) item).getGroupType() == CategoryGroupBase.GROUP_HOT;
    }

    /*----------------------------------------------------监听----------------------------------------------------*/
    private OnTagClickListener tagClickListener = new OnTagClickListener() {
        @Override
        public void onTagClick(View view, @CategoryGroupBase.GroupType int groupType, CategoryTagGroup group, CategoryTag tag) {
            // Every route below needs a tag, so a null tag is ignored.
            if (tag == null) {
                return;
            }

            Map<String, String> map = new HashMap<>();
            switch (groupType) {
                case CategoryGroupBase.GROUP_AVATAR:
                    // Avatar taps arrive with the avatar itself as the tag; its series id is
                    // converted with `DeviceUtils.toInt` and put in a Bundle under "seriesid".
                    CategoryRoleAvatar avatar = (CategoryRoleAvatar) tag;
                    final Intent intent = new Intent(view.getContext(), SeriesDetailActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putInt("seriesid", DeviceUtils.toInt(avatar.getSeriesId()));
                    intent.putExtras(bundle);
                    intent.putExtra("SERIES_DETAIL_FROM", getPageName());
                    view.getContext().startActivity(intent);
                    map.put("角色标签名称", avatar.getAvatarUrl());
                    StatisticsUtils.onEvent(view.getContext(), getPageName(), "书城头像标签点击量", map);
                    break;
                case CategoryGroupBase.GROUP_HOT:
                    // Hot and common tags need the group for the search params, so they do nothing
                    // without one.
                    if (group != null) {
                        map.put("标签名称", tag.getTag());
                        StatisticsUtils.onEvent(view.getContext(), getPageName(), "书城分类热门标签点击量", map);
                        openTagSearch(group, tag);
                    }
                    break;
                case CategoryGroupBase.GROUP_LISTENING:
                    // Listening tags open the listening screen by series id with no group needed
                    // and no statistics event.
                    Intent intent1 = new Intent(view.getContext(), BookListeningActivity.class);
                    intent1.putExtra("series_id", tag.getSeriesId());
                    intent1.putExtra("title", tag.getTag());
                    view.getContext().startActivity(intent1);
                    break;
                case CategoryGroupBase.GROUP_COMMON:
                    if (group != null) {
                        map.put("标签组名", group.getTitle());
                        map.put("标签名", tag.getTag());
                        StatisticsUtils.onEvent(view.getContext(), getPageName(), "书城分类标签组标签点击量", map);
                        openTagSearch(group, tag);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Single callback for every tag-like tap; `groupType` decides the route in `tagClickListener`,
     * and `group` may be null for avatars.
     */
    interface OnTagClickListener {
        void onTagClick(View view, @CategoryGroupBase.GroupType int groupType, CategoryTagGroup group, CategoryTag tag);
    }

    /**
     * Background and icon drawable pair picked for one category card.
     */
    private static class CategoryStyle {
        @DrawableRes
        int backgroundRes;
        @DrawableRes
        int iconRes;
    }

    /**
     * Picks the style by adapter position modulo 10, e.g. position 12 gives index 2,
     * `bg_category_item_03` and `ic_category_item_03`; the position counts full-width rows too.
     */
    static CategoryStyle createLoadMessage(int position) {
        final CategoryStyle style = new CategoryStyle();
        style.backgroundRes = bgResIds[position % bgResIds.length];
        style.iconRes = iconResIds[position % iconResIds.length];

        return style;
    }

    /**
     * Registers the four row delegates under view types 0 to 3; each delegate's `isForViewType`
     * decides which rows it claims.
     */
    private static class CategoryAdapter extends MultiTypeAdapter<List<Object>> {

        CategoryAdapter(List<Object> items, OnTagClickListener listener) {
            delegatesManager.addDelegate(0, new RoleAvatarDelegate(listener));
            delegatesManager.addDelegate(1, new HotTagDelegate(listener));
            delegatesManager.addDelegate(2, new TagGroupDelegate(listener));
            delegatesManager.addDelegate(3, new PublisherDelegate());

            setItems(items);
        }
    }

    private static class RoleAvatarHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;

        RoleAvatarHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Shows the avatar list as one horizontally scrolling row inside the outer list.
     */
    private static class RoleAvatarDelegate extends AdapterDelegate {
        private OnTagClickListener clickListener;

        RoleAvatarDelegate(OnTagClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        protected boolean isForViewType(@NonNull Object item, List list, int position) {
            return isRoleAvatarList(item);
        }

        @NonNull
        public RoleAvatarHolder createHolder(@NonNull ViewGroup parent) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_category_avatar_list, parent, false);
            final RoleAvatarHolder holder = new RoleAvatarHolder(view);
            // The nested list gets its horizontal layout manager once per holder; each bind only
            // swaps its adapter.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerView.setLayoutManager(layoutManager);
            return holder;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createHolder(parent);
        }

        @Override
        protected void bindItem(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder) {
            bindAvatars((List<CategoryRoleAvatar>) item, (RoleAvatarHolder) holder);
        }

        protected void bindAvatars(@NonNull List<CategoryRoleAvatar> avatars, @NonNull RoleAvatarHolder holder) {
            // A new `RoleAvatarAdapter` is made on every bind, so recycled holders always show the
            // bound list.
            holder.recyclerView.setAdapter(new RoleAvatarAdapter(avatars, clickListener));
        }
    }

    private static class RoleAvatarAdapter extends BindingListAdapter<CellCategoryRoleAvatarBinding, CategoryRoleAvatar> {

        private OnTagClickListener clickListener;

        RoleAvatarAdapter(List<CategoryRoleAvatar> items, OnTagClickListener listener) {
            super(items);
            this.clickListener = listener;
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_role_avatar;
        }

        @Override
        public void bindItem(CellCategoryRoleAvatarBinding binding, final int position) {
            ImageLoader.getInstance().displayImage(getItems().get(position).getAvatarUrl(), binding.avatarImage, ImageLoader.ImageType.AVATAR);
            binding.avatarImage.setOnClickListener(new ClickCallback() {
                @Override
                public void onViewClick(View v) {
                    // Passes 4 as the group type, no group, and the avatar itself as the tag;
                    // `onTagClick` casts it back to `CategoryRoleAvatar`.
                    clickListener.onTagClick(v, 4, null, getItems().get(position));
                }
            });
        }
    }

    private static class HotTagHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;

        /**
         * The item view is the bare `RecyclerView` built in `createHolder`, so it is used directly
         * with no lookup.
         */
        HotTagHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
        }
    }

    private static class HotTagDelegate extends AdapterDelegate {
        private OnTagClickListener clickListener;

        HotTagDelegate(OnTagClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        protected boolean isForViewType(@NonNull Object item, List list, int position) {
            return isHotTagGroup(item);
        }

        @NonNull
        public HotTagHolder createHolder(@NonNull ViewGroup parent) {
            // Built in code rather than inflated, with a horizontal layout so the hot tags scroll
            // sideways in one full-width row.
            final RecyclerView recyclerView = new RecyclerView(parent.getContext());
            final LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            return new HotTagHolder(recyclerView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createHolder(parent);
        }

        @Override
        protected void bindItem(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder) {
            bindHotTags((CategoryTagGroup) item, (HotTagHolder) holder);
        }

        protected void bindHotTags(@NonNull CategoryTagGroup group, @NonNull HotTagHolder holder) {
            holder.recyclerView.setAdapter(new HotTagAdapter(group, clickListener));
        }
    }

    private static class HotTagAdapter extends BindingListAdapter<CellCategoryHotTagBinding, CategoryTag> {

        /**
         * Hot tag chips cycle through four backgrounds by position, e.g. position 5 gets
         * `bg_tag_02`.
         */
        private int[] backgroundIds = new int[]{
                R.drawable.bg_tag_01,
                R.drawable.bg_tag_02,
                R.drawable.bg_tag_03,
                R.drawable.bg_tag_04
        };

        private CategoryTagGroup tagGroup;

        private OnTagClickListener clickListener;

        HotTagAdapter(CategoryTagGroup tagGroup, OnTagClickListener listener) {
            super(tagGroup.getTags());
            this.tagGroup = tagGroup;
            this.clickListener = listener;
        }

        @Override
        public int getLayoutId() {

            return R.layout.cell_category_hot_tag;
        }

        @Override
        public void bindItem(CellCategoryHotTagBinding binding, final int position) {
            binding.setCategoryTag(getItems().get(position));
            binding.tagView.setBackgroundResource(backgroundIds[position % backgroundIds.length]);
            binding.tagView.setOnClickListener(new ClickCallback() {
                @Override
                public void onViewClick(View v) {
                    // Passes 3 as the group type and this adapter's group, which `openTagSearch`
                    // needs for the group id.
                    clickListener.onTagClick(v, 3, tagGroup, getItems().get(position));
                }
            });
        }
    }

    /**
     * Tag cells inside a category card; they report the card's own group type so listening and
     * common tags are routed apart in `onTagClick`.
     */
    private static class TagListAdapter extends BindingListAdapter<CellCategoryTagBinding, CategoryTag> {

        @CategoryGroupBase.GroupType
        private int groupType;

        private CategoryTagGroup tagGroup;

        private OnTagClickListener clickListener;

        TagListAdapter(@CategoryGroupBase.GroupType int groupType, CategoryTagGroup tagGroup, List<CategoryTag> items, OnTagClickListener listener) {
            super(items);

            this.groupType = groupType;
            this.tagGroup = tagGroup;
            this.clickListener = listener;
        }

        @Override
        public int getItemCount() {
            // Shows at most 9 tags, which fills the 3-column grid set up in `TagGroupDelegate` as
            // 3 rows, e.g. 14 tags show 9.
            return Math.min(super.getItemCount(), 9);
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_tag;
        }

        @Override
        public void bindItem(CellCategoryTagBinding binding, final int position) {
            binding.setCategoryTag(getItems().get(position));
            binding.tagView.setOnClickListener(new ClickCallback() {
                @Override
                public void onViewClick(View v) {
                    clickListener.onTagClick(v, groupType, tagGroup, getItems().get(position));
                }
            });
        }
    }

    /**
     * Draws common and listening groups as a card with icon, title and a tag grid; hot groups are
     * claimed by `HotTagDelegate` instead.
     */
    private static class TagGroupDelegate extends BindingAdapterDelegate {
        private OnTagClickListener clickListener;

        TagGroupDelegate(OnTagClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        protected boolean isForViewType(@NonNull Object item, List list, int position) {
            return item instanceof CategoryTagGroup
                    && (((CategoryTagGroup) item).getGroupType() == CategoryGroupBase.GROUP_COMMON
                    || ((CategoryTagGroup) item).getGroupType() == CategoryGroupBase.GROUP_LISTENING);
        }

        @NonNull
        @Override
        public BindingViewHolder<CellCategoryItemBinding> createHolder(@NonNull ViewGroup parent) {
            final BindingViewHolder<CellCategoryItemBinding> holder = super.createHolder(parent);
            // The 3-column tag grid is set once per holder; `bindTagGroup` only swaps adapters.
            final GridLayoutManager layoutManager = new GridLayoutManager(parent.getContext(), 3);
            holder.getBinding().tagRecyclerView.setLayoutManager(layoutManager);
            return holder;
        }

        protected void bindTagGroup(@NonNull CategoryTagGroup item, @NonNull CellCategoryItemBinding binding, int position) {
            // Listening groups use a fixed local icon; other groups load their icon URL with a
            // placeholder.
            if (item.getGroupType() == CategoryGroupBase.GROUP_LISTENING) {
                binding.iconImage.setImageResource(R.drawable.ic_category_listening);
            } else {
                ImageLoader.getInstance().displayImage(item.getIconUrl(), binding.iconImage, R.drawable.ic_category_placeholder);
            }

            binding.titleText.setText(item.getTitle());
            binding.tagRecyclerView.setAdapter(new TagListAdapter(item.getGroupType(), item, item.getTags(), clickListener));

            // The style sets the backgrounds behind the card and behind the icon, while the icon
            // image above is drawn over it.
            CategoryStyle message = createLoadMessage(position);
            binding.itemBackground.setBackgroundResource(message.backgroundRes);
            binding.iconImage.setBackgroundResource(message.iconRes);
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_item;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            return createHolder(parent);
        }

        @Override
        protected void bindItem(@NonNull Object item, @NonNull ViewDataBinding binding, int position) {
            bindTagGroup((CategoryTagGroup) item, (CellCategoryItemBinding) binding, position);
        }
    }

    /**
     * Draws the fixed partner card; the `CategoryPublisherGroup` row is only a marker and none of
     * its data is read.
     */
    private static class PublisherDelegate extends BindingAdapterDelegate<Object, CategoryPublisherGroup, CellCategoryPublisherBinding> {

        /**
         * One callback is shared by both buttons and routed by view id.
         */
        private ClickCallback clickListener = new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                switch (v.getId()) {
                    case R.id.libraryButton:
                        // The library area opens only for library members per `UserDao`; others
                        // get a toast instead.
                        if (new UserDao(v.getContext()).isLibraryMember()) {
                            v.getContext().startActivity(new Intent(v.getContext(), SchoolAreaActivity.class));
                        } else {
                            ToastUtils.show(v.getContext(), "您不是合作图书馆会员，不能进入图书馆专区。");
                        }
                        break;
                    case R.id.publisherButton:
                        Intent intent = new Intent(v.getContext(), PartnerActivity.class);
                        intent.putExtra("partner", "_publisher");
                        v.getContext().startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        protected boolean isForViewType(@NonNull Object item, List<Object> list, int position) {
            return item instanceof CategoryPublisherGroup;
        }

        @Override
        public int getLayoutId() {
            return R.layout.cell_category_publisher;
        }

        @Override
        protected void bindItem(@NonNull CategoryPublisherGroup item, @NonNull CellCategoryPublisherBinding binding, int position) {
            // Title and icon are fixed here rather than taken from the server group.
            binding.titleText.setText("合作方");
            binding.iconImage.setImageResource(R.drawable.ic_category_partner);
            binding.publisherButton.setOnClickListener(clickListener);
            binding.libraryButton.setOnClickListener(clickListener);

            CategoryStyle message = createLoadMessage(position);
            binding.itemBackground.setBackgroundResource(message.backgroundRes);
            binding.iconImage.setBackgroundResource(message.iconRes);
        }
    }

    /**
     * Callbacks from suggestion rows: a normal row reports its query, the last row asks to clear
     * all history.
     */
    interface SearchHistoryListener {

        void onHistoryItemClick(int position, String query);

        void onHistoryClear();

    }

    /**
     * Suggestion adapter for the `SearchView`, with the appended last row drawn and handled as
     * "clear all".
     */
    private static class SearchHistoryAdapter extends CursorAdapter {

        private final int historyClearType = 1;
        private SearchHistoryListener historyListener;

        SearchHistoryAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        public void setHistoryListener(SearchHistoryListener historyListener) {
            this.historyListener = historyListener;
        }

        // The last row is the "clear all" entry
        @Override
        public int getItemViewType(int position) {
            // Only the final cursor row gets the clear type, matching the row `loadSearchHistory`
            // appends.
            return position == mCursor.getCount() - 1 ? historyClearType : super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the list recycle clear and normal row views separately, so a history
            // row view is never reused for the clear row.
            return 2;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // `newView` reads the cursor's current position, so the layout follows the same
            // last-row rule.
            if (getItemViewType(cursor.getPosition()) == historyClearType) {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_history_clear, parent, false);
            } else {
                return LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_search_history, parent, false);
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Both layouts must contain `tv_history`; the position is captured at bind time so the
            // click knows which row type it belongs to.
            final String query = SearchHistoryUtils.getQuery(cursor);
            final int position = cursor.getPosition();
            TextView tvHistory = (TextView) view.findViewById(R.id.tv_history);
            tvHistory.setText(query);
            tvHistory.setOnClickListener(new ClickCallback() {
                @Override
                public void onViewClick(View v) {
                    // A clear-row tap wipes the history through the listener; any other row hands
                    // its query back to the fragment.
                    if (getItemViewType(position) == historyClearType) {
                        historyListener.onHistoryClear();
                    } else {
                        historyListener.onHistoryItemClick(position, query);
                    }
                }
            });
        }
    }
}
