/*
 * Pull-to-refresh for RecyclerView content. It overrides the at-top test with the same
 * vertical-scroll check, where -1 means upward, so a pull is taken over only when the list is at
 * its top.
 */
package com.neusoft.neuchild.customerview.pulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 内容为 RecyclerView 的下拉刷新
 */
public class PullToRefreshRecyclerView extends PullToRefreshView<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScrollUp(RecyclerView view) {
        return view.canScrollVertically(-1);
    }
}
