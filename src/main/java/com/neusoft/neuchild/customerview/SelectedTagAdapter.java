/*
 * Shows the tag_name of each TagsBean in a plain TextView, reusing a recycled TextView when one is
 * offered. setData swaps in a new list and notifies observers so the shown tags rebind.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.neuchild.data.Groups;

import java.util.List;

/**
 * 已选的筛选标签（点击删除）
 */
public class SelectedTagAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Must not be null, since getCount calls size on it. setData replaces it by reference.
     */
    private List<Groups.GroupsBean.TagsBean> tags;

    public SelectedTagAdapter(Context context, List<Groups.GroupsBean.TagsBean> tags,
                              List<Groups.GroupsBean.TagsBean> selectedTags) {
        this.context = context;
        this.tags = tags;
    }

    public void setData(List<Groups.GroupsBean.TagsBean> tags) {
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
        // The id is the position, so ids follow order rather than the tag.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setText(tags.get(position).getTag_name());
        return textView;
    }
}
