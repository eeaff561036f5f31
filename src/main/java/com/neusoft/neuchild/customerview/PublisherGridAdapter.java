/*
 * Grid adapter that shows each PublisherLogo name in a TextView and marks at most one position as
 * selected. Replacing the data or the selected position notifies observers so visible cells
 * rebind.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.neuchild.data.PublisherLogo;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌（版权方）网格，选中一项
 */
public class PublisherGridAdapter extends BaseAdapter {
    private final Context context;
    private List<PublisherLogo> logos = new ArrayList<PublisherLogo>();
    /**
     * -1 means nothing is selected, since no position equals it.
     */
    private int selectedPosition = -1;

    public PublisherGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PublisherLogo> logos) {
        this.logos = logos;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return logos.size();
    }

    @Override
    public Object getItem(int position) {
        return logos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return logos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled TextView. The selected flag is set on every bind, so a recycled cell
        // never keeps an old highlight.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setText(logos.get(position).getName());
        textView.setSelected(position == selectedPosition);
        return textView;
    }
}
