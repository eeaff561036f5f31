package com.neusoft.neuchild.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类创建并绑定 ViewHolder，ViewHolder 保存在 item 的 tag 中
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected List<?> data;

    public BaseListAdapter(List<?> data) {
        this.data = data;
    }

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
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            holder = createViewHolder(parent);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, position);
        return convertView;
    }

    public abstract BaseViewHolder createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(BaseViewHolder viewHolder, int position);

    public static class BaseViewHolder {
        public final View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
