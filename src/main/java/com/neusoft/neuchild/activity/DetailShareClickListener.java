/*
 * Opens the share dialog for the loaded book with its id, cover path, name and description. Clicks
 * are ignored until the book is loaded.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

import com.neusoft.neuchild.fragment.ShareSeriesFragment;

/**
 * 分享读物
 */
class DetailShareClickListener implements View.OnClickListener {
    private final BookDetailActivity activity;

    DetailShareClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.book == null) {
            return;
        }
        ShareSeriesFragment.newInstance(false, activity.book.getId(), activity.book.getImagePath(),
                activity.book.getName(), activity.book.getDesc())
                .show(activity.getFragmentManager(), "share");
    }
}
