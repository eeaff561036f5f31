package com.neusoft.neuchild.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类创建 ViewHolder（inflateItemView）并绑定数据（bindItem），ViewHolder 保存在 View 的 tag 中
 */
public abstract class BaseListAdapter<VH extends BaseListAdapter.BaseViewHolder> extends BaseAdapter {
    private final List<?> data;

    public BaseListAdapter(List<?> data) {
        this.data = data;
    }

    public abstract VH inflateItemView(ViewGroup parent);

    public abstract void bindItem(VH holder, int position);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            holder = inflateItemView(parent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    public static class BaseViewHolder {
        public final View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
