/*
 * Selects one content tag: clears the other selections and "all", marks the tapped view, stores
 * the tag id as a string in tagId, and reloads the content list.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

import com.neusoft.neuchild.data.BookTag;

/**
 * 点击内容标签：显示该标签的读物
 */
class TagClickListener implements View.OnClickListener {
    private final BookStoreActivity activity;
    private final BookTag tag;

    TagClickListener(BookStoreActivity activity, BookTag tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        activity.resetTypeSelection();
        // Deselected separately from resetTypeSelection; btn_type_all is the only button the "all"
        // click itself selects.
        activity.findViewById(com.neusoft.neuchild.R.id.btn_type_all).setSelected(false);
        v.setSelected(true);
        // Stored as text because "all" is represented by "-1".
        activity.tagId = String.valueOf(tag.getId());
        BookStoreActivity.reloadContent(activity);
    }
}
