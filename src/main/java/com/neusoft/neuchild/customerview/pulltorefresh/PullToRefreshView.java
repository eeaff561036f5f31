package com.neusoft.neuchild.customerview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：内容为第一个子控件，刷新时通知监听者，完成后调用 onHeaderRefreshComplete
 */
public class PullToRefreshView<T extends View> extends LinearLayout {
    private OnHeaderRefreshListener headerRefreshListener;
    private boolean refreshing;
    private int pullMode;
    private String lastUpdated;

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
        return (T) getChildAt(0);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    /** 0 只能下拉刷新 */
    public void setPullMode(int mode) {
        pullMode = mode;
    }

    public int getPullMode() {
        return pullMode;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /** 开始刷新（同下拉） */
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

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView<?> view);
    }
}
