/*
 * Search result page built on FilterResultActivity. readExtras sets the title from the intent, and
 * loadPage fetches each page either by keyword or by grade-and-tag groups, depending on fromWhere.
 */
package com.neusoft.neuchild.activity;

import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Goods;

import java.util.List;

/**
 * 搜索详情：关键字（fromWhere 0）或年级与标签组（fromWhere 1，params "gid|tid,tid gid|tid"）的搜索结果，
 * 滚动到底部时加载下一页
 */
public class BookSearchDetailActivity extends FilterResultActivity {

    private String params;
    private int fromWhere;

    @Override
    protected void readExtras() {
        params = getIntent().getStringExtra("params");
        fromWhere = getIntent().getIntExtra("fromWhere", 0);
        // The title falls back from "title" to "tag_group_name", and then to the keyword itself,
        // or to "组合筛选" for group searches.
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            title = getIntent().getStringExtra("tag_group_name");
        }
        ((TextView) findViewById(R.id.top_title)).setText(title != null ? title : fromWhere == 0 ? params : "组合筛选");
    }

    @Override
    protected int loadPage(int offset, int size, List<Goods> page) {
        // Any fromWhere other than 0 uses the group search. The keyword search passes 1 for its
        // flag only on the first page, where offset is 0.
        return fromWhere == 0
                ? serverApi.searchGoods(null, true, "0", "-1", "-1", offset, size, -1, offset == 0 ? 1 : 0,
                false, params, page, null)
                : serverApi.searchGroupGoods(params, offset, size, page);
    }

    @Override
    protected String getPageName() {
        // Fixed name used for page statistics, overriding the title-based default.
        return "搜索详情页面";
    }
}
