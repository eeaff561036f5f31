/*
 * Builds or reuses one tag cell, sets its text and marks it selected according to the fragment's
 * selectedIds.
 */
package com.neusoft.neuchild.fragment.search;

import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.TagGridAdapter;

/**
 * 标签网格的视图：已选的标签显示为选中
 */
class TagAdapterListener implements TagGridAdapter.TagViewCreator {
    private final Search_Tag_Fragment fragment;

    TagAdapterListener(Search_Tag_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View createView(int position, View convertView) {
        // A recycled view is reused; a new one is inflated only when none is passed in.
        if (convertView == null) {
            convertView = View.inflate(fragment.context, R.layout.tag_layout, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tag_text);
        int id = fragment.tags.get(position).getId();
        text.setText(fragment.tags.get(position).getText());
        // The tag with id -1 shows as selected exactly when nothing is selected. For example, with
        // selectedIds {5}, tag 5 is selected and -1 is not.
        text.setSelected(id == -1 ? fragment.selectedIds.isEmpty() : fragment.selectedIds.contains(id));
        return convertView;
    }
}
