/*
 * Click handler on the discover screen that opens the book store as a new activity on top of the
 * current one, with no extras.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.view.View;

/**
 * “书城首页”：打开书城
 */
class IndexClickListener implements View.OnClickListener {
    private final DiscoverActivity activity;

    IndexClickListener(DiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, BookStoreActivity.class));
    }
}
