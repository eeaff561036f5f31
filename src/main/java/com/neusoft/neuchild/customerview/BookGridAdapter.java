/*
 * Shows each Goods item from a caller-supplied list as one line of text, using the platform's
 * single-text-line row layout. The list is kept by reference, so changes the caller makes appear
 * once the adapter is notified. Both list getters return that same list.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.neuchild.data.Goods;

import java.util.List;

/**
 * 书城读物网格的适配器
 */
public class BookGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<Goods> goodsList;

    public BookGridAdapter(Context context, List<Goods> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    public BookGridAdapter(List<Goods> goodsList, Context context, boolean editable) {
        this(context, goodsList);
    }

    public List<Goods> getItems() {
        return goodsList;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the Goods ids, so two items with the same id give two rows with the same id.
        return goodsList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        Goods goods = goodsList.get(position);
        ((TextView) convertView).setText(goods.getName() != null ? goods.getName() : String.valueOf(goods.getId()));
        return convertView;
    }
}
