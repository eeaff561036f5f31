/*
 * Shows the book-tag grid of the search screen. The first onCreateView inflates the layout, finds
 * the grid and sets its click listener, builds the adapter with an "全部" tag with id -1, and starts
 * a tag load with no ids and -1 filters. The load disables the grid, shows a progress dialog and
 * runs LoadTagsRunnable on a new thread with a fresh list. Later calls return the cached view.
 */
package com.neusoft.neuchild.fragment.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.TagGridAdapter;
import com.neusoft.neuchild.data.BookTag;
import com.neusoft.neuchild.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城的搜索页面中的图书标签页面
 */
public class Search_Tag_Fragment extends SearchBaseFragment {

    private View rootView4;
    GridView tagGridView;
    TagGridAdapter adapter;
    /**
     * 选择的存储标签成员变量Id
     */
    ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    /**
     * BookTag
     */
    final List<BookTag> tags = new ArrayList<BookTag>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView4 == null) {
            rootView4 = inflater.inflate(R.layout.fragment_view_search_tag, container, false);
            //展示标签
            showUpdateError();
            //初始化适配器
            initAdapter();
            //加载标签
            loadTags(null, -1, -1, -1, true);
        }
        return rootView4;
    }

    /**
     * 初始化适配器信息
     */
    private void initAdapter() {
        currentPage = user.getId();
        adapter = new TagGridAdapter(context, new TagAdapterListener(this));
        final BookTag tag = new BookTag();
        tag.setId(-1);
        tag.setText("全部");
        // The "全部" tag is added to the list before any loaded tags.
        tags.add(tag);
        tagGridView.setAdapter(adapter);
    }

    /**
     * 展示标签
     */
    private void showUpdateError() {
        tagGridView = (GridView) rootView4.findViewById(R.id.gridview);
        tagGridView.setOnItemClickListener(new TagItemClickListener(this));
    }

    /**
     * 加载标签
     */
    private void loadTags(List<Integer> ids, int test, int filterId, int subFilterId, boolean refresh) {
        final ArrayList loaded = new ArrayList();
        // The grid stays disabled from here on, so clicks during loading are ignored; nothing
        // shown here enables it again.
        tagGridView.setEnabled(false);
        AppUtils.showProgressDialog(context);
        // All arguments are passed through unchanged, together with a new empty list for the
        // results.
        new Thread(new LoadTagsRunnable(this, ids, test, filterId, subFilterId, refresh, loaded)).start();
    }

}
