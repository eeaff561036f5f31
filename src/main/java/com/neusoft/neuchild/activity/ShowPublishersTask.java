/*
 * Posted once publisher logos have loaded. The list is shown only if the activity is still alive
 * and the publisher category is still open, that is, contentState is -1 and its enlarged button is
 * visible, as openCategory leaves them.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.PublisherLogo;

import java.util.List;

/**
 * 品牌加载完成：正在等待的品牌页此时显示
 */
class ShowPublishersTask implements Runnable {
    private final BookStoreActivity activity;
    private final List<PublisherLogo> logos;

    ShowPublishersTask(BookStoreActivity activity, List<PublisherLogo> logos) {
        this.activity = activity;
        this.logos = logos;
    }

    @Override
    public void run() {
        // If the user has since moved to another category, the logos are dropped; openCategory
        // shows them from the database when the publisher tab is opened again.
        if (!activity.destroyed && activity.contentState == -1
                && activity.findViewById(R.id.btn_publisher_big).getVisibility() == View.VISIBLE) {
            BookStoreActivity.showPublisherList(activity, logos);
        }
    }
}
