/*
 * Runs on the UI side once comments have loaded: averages the ratings, shows the count, refreshes
 * the list and enables the comment entry.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.CommentModel;

/**
 * 评论加载完成后显示评分、评论数和评论列表
 */
class CommentsLoadedRunnable implements Runnable {
    private final BookDetailActivity activity;

    CommentsLoadedRunnable(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // May run after the activity is gone, so it stops there.
        if (activity.destroyed) {
            return;
        }
        float sum = 0;
        for (CommentModel comment : activity.comments) {
            sum += comment.getRating();
        }
        int count = activity.comments.size();
        // An empty list shows 0 instead of dividing by zero. For example, ratings 4 and 5 give
        // 4.5.
        activity.ratingBar.setRating(count == 0 ? 0 : sum / count);
        activity.commentCountView.setText(activity.getString(R.string.bookdetail_comment_count, count));
        activity.commentAdapter.notifyDataSetChanged();
        activity.commentEntryView.setOnClickListener(new CommentEntryClickListener(activity));
    }
}
