package com.neusoft.neuchild.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表Adapter基类：子类创建ViewHolder（onCreateViewHolder 或 inflateViewHolder）并绑定数据（onBindViewHolder 或 bindItem）
 */
public abstract class BaseListAdapter<T, E, VH extends BaseListAdapter.BaseViewHolder> extends BaseAdapter {
    protected List<T> items;

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            holder = onCreateViewHolder(parent);
            holder.itemView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public VH onCreateViewHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    public void onBindViewHolder(VH holder, int position) {
        bindItem(holder, position);
    }

    @SuppressWarnings("unchecked")
    public VH inflateViewHolder(ViewGroup parent) {
        return (VH) createViewHolder(parent);
    }

    public void bindItem(VH holder, int position) {
        bindViewHolder(holder, position);
    }

    public BaseViewHolder createViewHolder(ViewGroup parent) {
        throw new UnsupportedOperationException("no view holder");
    }

    public void bindViewHolder(BaseViewHolder viewHolder, int position) {
    }

    public static class BaseViewHolder {
        public final View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
