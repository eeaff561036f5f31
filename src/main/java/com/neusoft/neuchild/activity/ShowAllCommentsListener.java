/*
 * Switches the book detail's comment adapter out of preview mode when "more" is tapped, so that
 * every comment is listed.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.customerview.CommentListAdapter.CommentItemListener;

/**
 * 评论预览中点“更多”：显示全部评论
 */
class ShowAllCommentsListener implements CommentItemListener {
    private final BookDetailActivity activity;

    ShowAllCommentsListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowMore() {
        activity.commentAdapter.setPreviewMode(false);
    }
}
