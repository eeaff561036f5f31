/*
 * Main-thread message handler for the search fragments. Background loaders send numbered messages
 * here, and it updates the fragment's flags, the grid, the refresh header and toasts.
 */
package com.neusoft.neuchild.fragment.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.ToastUtils;

/**
 * 搜索页面的消息处理：0 刷新书单，13 显示加载中，14 加载结束（失败时提示），17 网络提示
 */
class SearchHandler extends Handler {
    private final SearchBaseFragment fragment;

    SearchHandler(SearchBaseFragment fragment) {
        // It is bound to the main looper, so messages sent from worker threads are handled on the
        // UI thread.
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the fragment is destroyed are dropped.
        if (fragment.isDestroyed) {
            return;
        }
        switch (msg.what) {
            case 0:
                // More pages are assumed only when the list holds a full page past the offset. For
                // example, with offset 20 and page size 20, 40 items gives true and 35 gives
                // false. A page size of 0 always gives false.
                fragment.hasMore = fragment.goodsList.size() >= fragment.pageOffset + fragment.pageSize
                        && fragment.pageSize > 0;
                if (fragment.gridView != null && fragment.gridView.getAdapter() instanceof BaseAdapter) {
                    ((BaseAdapter) fragment.gridView.getAdapter()).notifyDataSetChanged();
                }
                fragment.onDataLoaded();
                break;
            case 13:
                fragment.isLoading = true;
                break;
            case 14:
                fragment.isLoading = false;
                // Any status other than "0", including null, counts as failure. isAdded() guards
                // getResources(), which throws when the fragment is not attached.
                if (!"0".equals(fragment.result.getStatuscode()) && fragment.isAdded()) {
                    ToastUtils.show(fragment.context, fragment.getResources().getString(R.string.update_failed), 1000);
                }
                // The header is closed whether the load failed or not.
                if (fragment.refreshView != null) {
                    fragment.refreshView.onHeaderRefreshComplete();
                }
                fragment.onRefreshDone();
                break;
            case 17:
                if (fragment.isAdded()) {
                    ToastUtils.show(fragment.context, fragment.getResources().getString(R.string.net_error), 1000);
                }
                break;
            default:
                break;
        }
    }
}
