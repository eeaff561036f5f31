/*
 * Lays out every item view of a ListAdapter side by side in one horizontal LinearLayout inside a
 * HorizontalScrollView, and rebuilds that row whenever the adapter reports a change. setAdapter
 * moves the data-set observer from the old adapter to the new one and then fills at once. The
 * observer runs the same fill on change and on invalidation. Each fill drops all child views, asks
 * the adapter for a view per position, and then passes the new count to the optional content
 * listener.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * 横向列表：适配器的项目横向排列，内容变化时通知监听器
 */
public class HorizontalListView extends HorizontalScrollView {

    public interface OnContentChangedListener {
        void onContentChanged(int count);
    }

    /**
     * Only child of the scroll view. It holds one adapter view per position.
     */
    private final LinearLayout container;
    private ListAdapter adapter;
    private OnContentChangedListener contentChangedListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setAdapter(ListAdapter adapter) {
        // Detaching from the previous adapter stops its later changes from triggering rebuilds
        // here.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fillViews();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnContentChangedListener(OnContentChangedListener listener) {
        contentChangedListener = listener;
    }

    private void fillViews() {
        container.removeAllViews();
        // convertView is always null, so no view is reused and every fill builds each item view
        // again.
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }
        if (contentChangedListener != null) {
            contentChangedListener.onContentChanged(adapter.getCount());
        }
    }

    /** 显示已选数量 */
    public void updateCountText(int count, TextView countText) {
        // A null TextView is ignored. Otherwise the count is written as decimal text.
        if (countText != null) {
            countText.setText(String.valueOf(count));
        }
    }

    public void scrollContentTo(int x) {
        smoothScrollTo(x, 0);
    }
}
