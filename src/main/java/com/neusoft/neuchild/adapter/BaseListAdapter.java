/*
 * Recycles row views by keeping each row's holder in its tag, and leaves creating and filling rows
 * to chains of overridable hooks. Each creation hook calls the next, down to createHolder, which
 * throws unless a subclass overrides some link in that chain. Each binding hook likewise calls the
 * next, down to an empty one, so overriding an earlier hook cuts off the later ones in that chain.
 */
package com.neusoft.neuchild.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表Adapter基类：子类创建ViewHolder（inflateItemView / inflateViewHolder / onCreateViewHolder / createViewHolder）
 * 并绑定数据（bindItem / onBindViewHolder / bindViewHolder），ViewHolder 保存在 item 的 tag 中
 */
public abstract class BaseListAdapter<VH extends BaseListAdapter.BaseViewHolder> extends BaseAdapter {
    protected final List<?> data;

    public BaseListAdapter(List<?> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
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
        // A new row gets its holder stored as the tag; a recycled row must carry a VH made here,
        // or the cast fails.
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

    public VH inflateItemView(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    public VH inflateViewHolder(ViewGroup parent) {
        return (VH) onCreateViewHolder(parent);
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    public BaseViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public VH createHolder(ViewGroup parent) {
        // Reached only when no earlier creation hook is overridden, so getView then fails on the
        // first new row.
        throw new UnsupportedOperationException("no view holder");
    }

    public void bindItem(VH holder, int position) {
        onBindViewHolder(holder, position);
    }

    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        bindViewHolder(viewHolder, position);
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
