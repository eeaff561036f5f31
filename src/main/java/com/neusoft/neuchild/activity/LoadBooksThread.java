/*
 * Background loader for a category's VIP books on the more-VIP screen. The worker thread fetches
 * up to columnCount books, then posts to the main-thread handler, which updates the shared books
 * list, the footer and the adapter. The activity's loading flag stops a second load from starting
 * while one runs.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载分类的VIP书籍：刷新时从第一页，否则接着已有的加载下一页；不满一页时去掉"加载更多"
 */
class LoadBooksThread extends Thread {
    private final MoreVipBookActivity activity;
    private final boolean isRefresh;

    LoadBooksThread(MoreVipBookActivity activity, boolean isRefresh) {
        this.activity = activity;
        this.isRefresh = isRefresh;
    }

    @Override
    public void run() {
        // While a load is in progress this call does nothing; the flag is cleared on the UI thread
        // once results arrive.
        if (activity.loading) {
            return;
        }
        activity.loading = true;
        final List<Goods> loaded = new ArrayList<Goods>();
        // A refresh restarts at offset 0; otherwise the offset is the number of books already
        // shown, e.g. with 24 books shown the next request starts at offset 24.
        final int offset = isRefresh ? 0 : activity.books.size();
        final int code = activity.onlineRequest.getVipBooks(activity.catId, offset, activity.columnCount, loaded);
        DialogUtils.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.loading = false;
                // The header refresh is completed even on error, so the pull-to-refresh header
                // always finishes.
                if (isRefresh) {
                    activity.refreshView.onHeaderRefreshComplete(DeviceUtils.getUpdateTime());
                }
                if (code != 0) {
                    ToastUtils.show(activity, activity.getString(R.string.net_error), 1000);
                    return;
                }
                // Clearing happens only after a successful reply, so a failed refresh keeps the
                // old books on screen.
                if (isRefresh) {
                    activity.books.clear();
                }
                activity.books.addAll(loaded);
                // A short page means no more books, so the load-more footer is removed; a full
                // page adds it back only when absent, e.g. 12 books with columnCount 12 keeps the
                // footer and 5 removes it.
                if (loaded.size() < activity.columnCount) {
                    activity.bookGrid.removeFooterView(activity.footerView);
                } else if (activity.bookGrid.getFooterViewCount() == 0) {
                    activity.bookGrid.addFooterView(activity.footerView);
                }
                activity.adapter.notifyDataSetChanged();
            }
        });
    }
}
