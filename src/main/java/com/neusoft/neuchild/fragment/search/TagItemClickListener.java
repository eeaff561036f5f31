/*
 * Toggles the tapped tag in selectedIds and redraws the grid. Under BookFilterActivity, it also
 * hands the tags and the selection to that activity as the tag filter.
 */
package com.neusoft.neuchild.fragment.search;

import android.view.View;
import android.widget.AdapterView;

import com.neusoft.neuchild.activity.BookFilterActivity;

/**
 * 点击标签：选中或取消；"全部"清空已选
 */
class TagItemClickListener implements AdapterView.OnItemClickListener {
    private final Search_Tag_Fragment fragment;

    TagItemClickListener(Search_Tag_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Integer tagId = fragment.tags.get(position).getId();
        // Id -1 clears the whole selection; other ids toggle. For example, from {3}, tapping 3
        // gives {} and tapping 7 gives {3, 7}. tagId is an Integer, so remove() matches by value.
        if (tagId == -1) {
            fragment.selectedIds.clear();
        } else if (fragment.selectedIds.contains(tagId)) {
            fragment.selectedIds.remove(tagId);
        } else {
            fragment.selectedIds.add(tagId);
        }
        // The redraw makes TagAdapterListener re-read the selection for every cell.
        fragment.adapter.notifyDataSetChanged();
        if (fragment.activity instanceof BookFilterActivity) {
            ((BookFilterActivity) fragment.activity).setTagFilter(fragment.tags, fragment.selectedIds);
        }
    }
}
