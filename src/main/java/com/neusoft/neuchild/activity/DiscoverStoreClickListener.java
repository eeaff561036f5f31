/*
 * Switches from the discover page to the bookstore, finishing the discover page so it is not left
 * underneath.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.view.View;

/**
 * 发现页底栏的“书城”按钮
 */
class DiscoverStoreClickListener implements View.OnClickListener {
    private final DiscoverActivity activity;

    DiscoverStoreClickListener(DiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, BookStoreActivity.class));
        activity.finish();
    }
}
