/*
 * Lists comments of any CommentModel subtype, showing user, text, time and rating. In preview mode
 * the count is capped at PREVIEW_COUNT. When comments are hidden, the last shown row becomes a tap
 * target that asks the listener to show more. setPreviewMode redraws immediately, so the cap takes
 * effect at once.
 */
package com.neusoft.neuchild.customerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.CommentModel;

import java.util.List;

/**
 * 评论列表；预览模式只显示前几条，点最后一条显示全部
 */
public class CommentListAdapter<T extends CommentModel> extends BaseAdapter {
    /** 预览模式显示的条数 */
    private static final int PREVIEW_COUNT = 3;
    private final List<T> comments;
    private CommentItemListener listener;
    private boolean previewMode;

    /**
     * 评论列表的回调
     */
    public interface CommentItemListener {
        /**
         * 预览模式下要求显示全部评论
         */
        void onShowMore();
    }

    public CommentListAdapter(List<T> comments) {
        this.comments = comments;
    }

    public void setListener(CommentItemListener listener) {
        this.listener = listener;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // In preview mode, 5 comments give 3 rows and 2 comments give 2.
        return previewMode ? Math.min(PREVIEW_COUNT, comments.size()) : comments.size();
    }

    @Override
    public T getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
        }
        T comment = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_comment_user)).setText(comment.getUserName());
        ((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(comment.getContent());
        ((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(comment.getTime());
        ((RatingBar) convertView.findViewById(R.id.rb_comment)).setRating(comment.getRating());
        // The "show more" row exists only when rows were cut off. With 5 comments, row 2 gets the
        // handler; with 3 comments, no row does.
        if (previewMode && position == getCount() - 1 && comments.size() > getCount()) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while no listener is set.
                    if (listener != null) {
                        listener.onShowMore();
                    }
                }
            });
        } else {
            // A recycled row may still carry the handler from an earlier bind, so the handler is
            // cleared and clicks are disabled explicitly.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }
}
