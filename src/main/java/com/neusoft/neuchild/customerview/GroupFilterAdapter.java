/*
 * Shows the filter groups after the first one, one row per group with the group's name and a
 * clickable FilterTagView per tag. Each tag starts selected if a tag with the same id is in the
 * caller's selectedTags list. A tap passes the tag and all tag views of its row to the listener,
 * which decides how selection changes. The adapter itself never changes that list.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.data.Groups;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合筛选的分组列表：第一组（年级）在列表头里，其余每组一行标签
 */
public class GroupFilterAdapter extends BaseAdapter {

    public interface OnTagToggledListener {
        void onTagToggled(Groups.GroupsBean.TagsBean tag, List<FilterTagView> tagViews);
    }

    private final Context context;
    private final Groups groups;
    private final List<Groups.GroupsBean.TagsBean> selectedTags;
    private OnTagToggledListener listener;

    public GroupFilterAdapter(Context context, Groups groups, List<Groups.GroupsBean.TagsBean> selectedTags) {
        this.context = context;
        this.groups = groups;
        this.selectedTags = selectedTags;
    }

    public void setOnTagToggledListener(OnTagToggledListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The first group is skipped, so 4 groups give 3 rows. An empty group list gives 0 rather
        // than -1.
        return Math.max(0, groups.getGroups().size() - 1);
    }

    @Override
    public Object getItem(int position) {
        // Positions are shifted by one, so row 0 is group 1.
        return groups.getGroups().get(position + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Groups.GroupsBean group = groups.getGroups().get(position + 1);
        // Rows are built fresh each time and convertView is ignored, so no state carries over from
        // recycled rows.
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = new TextView(context);
        title.setText(group.getName());
        row.addView(title);
        // Every tag click handler in this row shares this list, so the listener can update sibling
        // tags after a toggle.
        final List<FilterTagView> tagViews = new ArrayList<FilterTagView>();
        for (final Groups.GroupsBean.TagsBean tag : group.getTags()) {
            FilterTagView tagView = new FilterTagView(context);
            tagView.setFilterTag(tag);
            tagView.setSelected(isSelected(tag));
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagToggled(tag, tagViews);
                    }
                }
            });
            tagViews.add(tagView);
            row.addView(tagView);
        }
        return row;
    }

    private boolean isSelected(Groups.GroupsBean.TagsBean tag) {
        for (Groups.GroupsBean.TagsBean selected : selectedTags) {
            // Matching is by tag id equality, not object identity, so separate tag objects with
            // the same id still match.
            if (selected.getTag_id().equals(tag.getTag_id())) {
                return true;
            }
        }
        return false;
    }
}
