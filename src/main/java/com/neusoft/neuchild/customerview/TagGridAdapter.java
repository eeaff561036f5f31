/*
 * A generic grid adapter that holds only the data list and hands every cell to a creator supplied
 * by the caller. setData swaps in a new list and triggers a redraw. getView passes the position
 * and recycled view straight to the creator. The single-argument constructor leaves the creator
 * unset, so setViewCreator must be called before the grid draws.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签网格：每个标签的视图由TagViewCreator创建
 */
public class TagGridAdapter<T> extends BaseAdapter {

    public interface TagViewCreator {
        View createView(int position, View convertView);
    }

    private List<T> tags;
    private TagViewCreator viewCreator;

    public TagGridAdapter(List<T> tags) {
        this.tags = tags;
    }

    public TagGridAdapter(Context context, TagViewCreator viewCreator) {
        // Starts with an empty list, so getCount is 0 until setData is called.
        this.tags = new ArrayList<T>();
        this.viewCreator = viewCreator;
    }

    public void setViewCreator(TagViewCreator viewCreator) {
        this.viewCreator = viewCreator;
    }

    public void setData(List<T> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow the current list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return viewCreator.createView(position, convertView);
    }
}
