/*
 * Posted when recommendations have loaded. It always dismisses the loading dialog, then shows the
 * list only if the activity is still alive and the recommend category is still the open one.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Recommend;

import java.util.List;

/**
 * 显示广告和推荐列表（推荐页仍是当前分类时）
 */
class ShowRecommendsTask implements Runnable {
    private final BookStoreActivity activity;
    private final List<Recommend> recommends;

    ShowRecommendsTask(BookStoreActivity activity, List<Recommend> recommends) {
        this.activity = activity;
        this.recommends = recommends;
    }

    @Override
    public void run() {
        // Sent before the check, so the dialog that openCategory or StoreDataTask raised with
        // message 13 closes even when the list is not shown.
        activity.handler.sendEmptyMessage(14);
        if (!activity.destroyed && activity.contentState == -1
                && activity.findViewById(R.id.btn_recommend_big).getVisibility() == View.VISIBLE) {
            BookStoreActivity.showRecommendList(activity, recommends);
        }
    }
}
