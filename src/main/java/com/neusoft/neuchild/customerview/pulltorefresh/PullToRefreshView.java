/*
 * A vertical layout whose child 0 is a text header it creates itself; child 1 is the content.
 * onInterceptTouchEvent takes over a drag that moves down past the touch slop while the content is
 * at its top. onTouchEvent then shows the pull or release hint and, when released past the header
 * height, calls startHeaderRefresh. While refreshing, both handlers ignore touches until
 * onHeaderRefreshComplete hides the header. PULL_DISABLED turns pulling off; PULL_FROM_START is
 * the default.
 */
package com.neusoft.neuchild.customerview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新：内容视图（第一个子视图）在顶部时下拉，松手超过头部高度即刷新
 */
public class PullToRefreshView<T extends View> extends LinearLayout {
    /** 只允许下拉刷新 */
    public static final int PULL_FROM_START = 0;
    /**
     * Only this value is checked; any other mode leaves pulling on.
     */
    public static final int PULL_DISABLED = -1;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView<?> view);
    }

    private TextView headerView;
    private T refreshableView;
    private OnHeaderRefreshListener headerRefreshListener;
    private int pullMode = PULL_FROM_START;
    private boolean refreshing;
    /**
     * Appended to the refreshing text when set; when null, only the refreshing text is shown.
     */
    private String lastUpdated;
    /**
     * Y of the last down event, shared by the intercept and touch handlers to measure the drag.
     */
    private float downY;
    private int headerHeight;
    private final int touchSlop;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 48 dp in pixels: density 2 gives 96 px. It serves as both the header height and the
        // release threshold.
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setVisibility(GONE);
        // The header goes in at index 0, so content added from a layout file lands at index 1.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
    }

    /** 可刷新的内容视图 */
    @SuppressWarnings("unchecked")
    public T getRefreshableView() {
        // Cached from child 1 on the first call that finds it. Before the content is added it
        // returns null and caches nothing.
        if (refreshableView == null && getChildCount() > 1) {
            refreshableView = (T) getChildAt(1);
        }
        return refreshableView;
    }

    public T getContentView() {
        return getRefreshableView();
    }

    /** 内容视图是否还能向上滚动（不在顶部） */
    protected boolean canScrollUp(T view) {
        // -1 asks about upward scrolling. True means the content is not at its top, so the drag is
        // left to the content.
        return view.canScrollVertically(-1);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerRefreshListener = listener;
    }

    public void setPullMode(int mode) {
        this.pullMode = mode;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setHeaderColor(int color) {
        headerView.setTextColor(color);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** 显示头部并刷新 */
    public void startHeaderRefresh() {
        refreshing = true;
        headerView.setText(lastUpdated == null ? "正在刷新..." : "正在刷新...  上次更新：" + lastUpdated);
        headerView.setVisibility(VISIBLE);
        if (headerRefreshListener != null) {
            // The listener runs synchronously. onHeaderRefreshComplete must be called afterwards,
            // or the view stays in refreshing mode and ignores pulls.
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    public void onHeaderRefreshComplete(String updated) {
        // Kept for the text shown during the next refresh.
        lastUpdated = updated;
        onHeaderRefreshComplete();
    }

    /** 刷新结束，收起头部 */
    public void onHeaderRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pullMode == PULL_DISABLED || refreshing || getRefreshableView() == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepts only after the finger moves down more than the slop with the content
                // at its top. With a slop of 16 px, a 20 px downward drag at the top is taken
                // over.
                return ev.getY() - downY > touchSlop && !canScrollUp(getRefreshableView());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullMode == PULL_DISABLED || refreshing) {
            return false;
        }
        // Computed before the switch. The down case resets downY and does not use dy.
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // An upward drag hides the header.
                headerView.setVisibility(dy > 0 ? VISIBLE : GONE);
                headerView.setText(dy > headerHeight ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like release. With a 96 px header, a 120 px drag refreshes and
                // an 80 px drag just hides the header.
                if (dy > headerHeight) {
                    startHeaderRefresh();
                } else {
                    headerView.setVisibility(GONE);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
