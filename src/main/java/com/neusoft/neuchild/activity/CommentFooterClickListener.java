/*
 * Passes the clicked footer view to the same comment editor that the entry listener opens.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

/**
 * 评论列表下方的“发表评论”
 */
class CommentFooterClickListener implements View.OnClickListener {
    private final BookDetailActivity activity;

    CommentFooterClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openCommentEditor(v);
    }
}
