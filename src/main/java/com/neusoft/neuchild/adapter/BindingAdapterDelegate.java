/*
 * Lets a data-binding row layout act as one delegate of a multi-type list. It inflates the layout
 * through DataBindingUtil and wraps the binding in a BindingViewHolder. On bind it hands the typed
 * item, the binding and the adapter position to the subclass.
 */
package com.neusoft.neuchild.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.neusoft.neuchild.widget.adapter.delegate.AdapterDelegate;

/**
 * 行布局为数据绑定布局的 AdapterDelegate
 *
 * @param <I> 列表项类型
 * @param <T> 本类显示的项类型
 * @param <B> 行布局的绑定类
 */
public abstract class BindingAdapterDelegate<I, T extends I, B extends ViewDataBinding> extends AdapterDelegate<I> {

    public abstract int getLayoutId();

    protected abstract void bindItem(@NonNull T item, @NonNull B binding, int position);

    @NonNull
    public BindingViewHolder<B> createHolder(@NonNull ViewGroup parent) {
        B binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), getLayoutId(), parent, false);
        return new BindingViewHolder<>(binding);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return createHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void bindItem(@NonNull I item, @NonNull RecyclerView.ViewHolder holder) {
        B binding = ((BindingViewHolder<B>) holder).getBinding();
        // The item is cast to T unchecked, so this delegate must only receive items of its own
        // type; getAdapterPosition can be RecyclerView.NO_POSITION for a holder no longer in the
        // adapter.
        bindItem((T) item, binding, holder.getAdapterPosition());
        // Applies the new values now rather than on the next frame, so a recycled row never shows
        // old data.
        binding.executePendingBindings();
    }
}
