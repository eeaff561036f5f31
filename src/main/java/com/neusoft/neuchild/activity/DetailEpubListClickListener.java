/*
 * Replaces the shown contents text with the book's full list and hides the button. It does nothing
 * before the book is loaded.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 显示完整目录
 */
class DetailEpubListClickListener implements View.OnClickListener {
    private final BookDetailActivity activity;

    DetailEpubListClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.book != null) {
            activity.epubListText.setText(activity.book.getEpubList());
            activity.epubListButton.setVisibility(View.GONE);
        }
    }
}
