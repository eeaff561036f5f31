/*
 * RecyclerView adapter whose rows are all handled by delegates that subclasses register in
 * delegatesManager under their view types. The item list is held by reference. setItems replaces
 * it and redraws everything, while changes made to the same list need their own notify calls.
 */
package com.neusoft.neuchild.widget.adapter.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 多种行类型的列表：各类型由 delegatesManager 中的 AdapterDelegate 负责
 */
public class MultiTypeAdapter<T extends List<Object>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final AdapterDelegatesManager<Object> delegatesManager = new AdapterDelegatesManager<>();
    private T items;

    public void setItems(T items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        return delegatesManager.getItemViewType(items, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegatesManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegatesManager.onBindViewHolder(items, position, holder);
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet counts as empty.
        return items == null ? 0 : items.size();
    }
}
