/*
 * Inflates every row from one data-binding layout, keeps each binding in a BindingViewHolder, and
 * lets subclasses fill it by position from the stored list.
 */
package com.neusoft.neuchild.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * 单一行类型的列表，行布局为数据绑定布局
 */
public abstract class BindingListAdapter<B extends ViewDataBinding, T> extends RecyclerView.Adapter<BindingViewHolder<B>> {
    private final List<T> items;

    public BindingListAdapter(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public abstract int getLayoutId();

    public abstract void bindItem(B binding, int position);

    @Override
    public BindingViewHolder<B> onCreateViewHolder(ViewGroup parent, int viewType) {
        B binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), getLayoutId(), parent, false);
        return new BindingViewHolder<>(binding);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<B> holder, int position) {
        bindItem(holder.getBinding(), position);
        // Runs pending bindings at once, so a recycled row shows its new values in this frame.
        holder.getBinding().executePendingBindings();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }
}
