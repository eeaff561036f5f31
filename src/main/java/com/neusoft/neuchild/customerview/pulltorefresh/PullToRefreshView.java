package com.neusoft.neuchild.customerview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：内容视图为第一个子视图，下拉时通知监听器刷新
 */
public class PullToRefreshView<T extends View> extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView<?> view);
    }

    private OnHeaderRefreshListener headerRefreshListener;
    private String lastUpdated;
    private int pullMode;
    private int headerColor;
    private boolean refreshing;

    public PullToRefreshView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setLastUpdated(String text) {
        lastUpdated = text;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    /** 0：只允许下拉刷新 */
    public void setPullMode(int mode) {
        pullMode = mode;
    }

    public void setHeaderColor(int color) {
        headerColor = color;
    }

    /** 下拉到位后开始刷新 */
    public void headerRefreshing() {
        refreshing = true;
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    public void onHeaderRefreshComplete(String updated) {
        refreshing = false;
        lastUpdated = updated;
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @SuppressWarnings("unchecked")
    public T getContentView() {
        return (T) getChildAt(0);
    }

    public T getRefreshableView() {
        return getChildCount() > 0 ? getContentView() : null;
    }

    /** 开始刷新（同 headerRefreshing） */
    public void startHeaderRefresh() {
        headerRefreshing();
    }

}
