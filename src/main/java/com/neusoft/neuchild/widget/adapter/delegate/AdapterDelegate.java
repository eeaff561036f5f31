/*
 * Base for one row kind in a multi-type list: isForViewType claims items, onCreateViewHolder
 * builds the holder, and binding goes through onBindViewHolder to bindItem.
 */
package com.neusoft.neuchild.widget.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 多类型列表中一种行的创建与绑定
 *
 * @param <I> 列表项类型
 */
public abstract class AdapterDelegate<I> {

    /** 这一项是否由本类显示 */
    protected abstract boolean isForViewType(@NonNull I item, List<I> items, int position);

    @NonNull
    public abstract RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent);

    /** 绑定一项：交给 bindItem（子类覆盖其一） */
    protected void onBindViewHolder(@NonNull I item, @NonNull RecyclerView.ViewHolder holder) {
        // Subclasses override either this or bindItem; bindItem does nothing by default, so
        // overriding neither leaves rows unbound.
        bindItem(item, holder);
    }

    protected void bindItem(@NonNull I item, @NonNull RecyclerView.ViewHolder holder) {
    }
}
