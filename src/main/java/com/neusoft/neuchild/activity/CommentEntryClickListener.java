/*
 * Click handler that passes the clicked view to the detail activity's comment editor.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 评论入口：打开发表评论界面
 */
class CommentEntryClickListener implements View.OnClickListener {
    private final BookDetailActivity activity;

    CommentEntryClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openCommentEditor(v);
    }
}
