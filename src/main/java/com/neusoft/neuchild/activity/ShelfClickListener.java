/*
 * Opens the shelf from the discover screen's bottom bar and finishes the discover activity, so
 * going back does not return to it.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.view.View;

/**
 * 发现页底栏的“书架”按钮
 */
class ShelfClickListener implements View.OnClickListener {
    private final DiscoverActivity activity;

    ShelfClickListener(DiscoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, BookShelfAndCloudActivity.class));
        activity.finish();
    }
}
