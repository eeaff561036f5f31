/*
 * Maps view-type ints to delegates, picks a type for each item, and routes holder creation and
 * binding to that type's delegate.
 */
package com.neusoft.neuchild.widget.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

/**
 * 按行类型登记的 AdapterDelegate：找出每一项的类型，交给对应的 delegate 创建与绑定
 */
public class AdapterDelegatesManager<I> {
    private final SparseArray<AdapterDelegate<I>> delegates = new SparseArray<>();

    public AdapterDelegatesManager<I> addDelegate(int viewType, @NonNull AdapterDelegate<I> delegate) {
        // Adding under an existing type replaces the old delegate.
        delegates.put(viewType, delegate);
        return this;
    }

    public int getItemViewType(@NonNull List<I> items, int position) {
        // SparseArray keeps its keys in ascending order, so the lowest view type whose delegate
        // accepts the item wins.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(items.get(position), items, position)) {
                return delegates.keyAt(i);
            }
        }
        // Every item must be accepted by some delegate.
        throw new IllegalArgumentException("No AdapterDelegate for item at position " + position);
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    public void onBindViewHolder(@NonNull List<I> items, int position, @NonNull RecyclerView.ViewHolder holder) {
        // Uses the type the holder was created with instead of asking the delegates again.
        delegates.get(holder.getItemViewType()).onBindViewHolder(items.get(position), holder);
    }
}
