/*
 * Shows each string of the given list in a plain TextView, reusing a recycled TextView when one is
 * offered. The list is kept by reference, so a caller that changes it must notify the adapter.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 已选筛选条件的列表
 */
public class SelectedItemsAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> items;

    public SelectedItemsAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow order rather than content.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view that is not a TextView is dropped and a new one is built.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setText(items.get(position));
        return textView;
    }
}
