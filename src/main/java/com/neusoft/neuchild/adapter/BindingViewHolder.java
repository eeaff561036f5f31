/*
 * Wraps a binding so the RecyclerView holds its root view as itemView, while adapters reach the
 * binding itself through getBinding.
 */
package com.neusoft.neuchild.adapter;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

/**
 * 持有一行数据绑定的 ViewHolder
 */
public class BindingViewHolder<B extends ViewDataBinding> extends RecyclerView.ViewHolder {
    private final B binding;

    public BindingViewHolder(B binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public B getBinding() {
        return binding;
    }
}
