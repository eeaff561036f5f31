/*
 * A GridView that appends footer views after the items of whatever adapter it is given. setAdapter
 * wraps that adapter in a FooterAdapter, which reports the wrapped count plus the footers. It
 * forwards item positions to the wrapped adapter and serves footers from footerViews. Footers
 * added before or after setAdapter both appear, and changes to the wrapped adapter are relayed to
 * the grid.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;
import android.widget.BaseAdapter;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加底部视图（"加载更多"）的网格：底部视图占一整行
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final List<View> footerViews = new ArrayList<View>();
    private FooterAdapter footerAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View v) {
        footerViews.add(v);
        // Before setAdapter there is nothing to refresh; the footer stays listed and appears once
        // an adapter is set.
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    public boolean removeFooterView(View v) {
        boolean removed = footerViews.remove(v);
        if (removed && footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
        return removed;
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter clears the grid without creating a wrapper.
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    /** 在原适配器的项目后面加上底部视图 */
    private class FooterAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Relays the wrapped adapter's notifications so the grid refreshes when the caller
            // changes its data.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            // 10 items and 2 footers give 12 positions, where 10 and 11 are the footers.
            return adapter.getCount() + footerViews.size();
        }

        @Override
        public Object getItem(int position) {
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids change when items shift.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One extra view type is declared for the footers.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps footer views out of recycling, so a footer is never
            // handed to the wrapped adapter as a convertView.
            return position < adapter.getCount() ? adapter.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            // With 10 items, position 11 returns the second footer.
            return footerViews.get(position - adapter.getCount());
        }
    }
}
