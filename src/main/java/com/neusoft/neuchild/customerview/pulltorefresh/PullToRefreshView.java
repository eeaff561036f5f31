package com.neusoft.neuchild.customerview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：内容视图为第一个子视图，刷新时通知监听器，刷新完成后由页面调用 onHeaderRefreshComplete
 */
public class PullToRefreshView<T extends View> extends LinearLayout {
    private OnHeaderRefreshListener headerRefreshListener;
    private boolean refreshing;
    private int pullMode;
    private String lastUpdated;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView<?> view);
    }

    public PullToRefreshView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @SuppressWarnings("unchecked")
    public T getRefreshableView() {
        return getChildCount() > 0 ? (T) getChildAt(0) : null;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    /** 开始刷新：通知监听器加载数据 */
    public void startHeaderRefresh() {
        refreshing = true;
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** 0 只下拉刷新 */
    public void setPullMode(int pullMode) {
        this.pullMode = pullMode;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
