/*
 * Posted once content tags have loaded. The content page is shown only if the activity is alive
 * and the content category, marked by its enlarged button, is still open.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

import com.neusoft.neuchild.R;

/**
 * 内容标签加载完成：正在等待的内容页此时显示
 */
class ShowTagsTask implements Runnable {
    private final BookStoreActivity activity;

    ShowTagsTask(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.destroyed && activity.contentState == -1
                && activity.findViewById(R.id.btn_content_big).getVisibility() == View.VISIBLE) {
            BookStoreActivity.showContent(activity);
        }
    }
}
