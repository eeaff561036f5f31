/*
 * Handles an ad tap in the store. Ads with type code 3 or 4 clear the current content and show the
 * ad's target through showAd; any other type code is ignored and the screen stays unchanged.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.customerview.OnAdClickListener;
import com.neusoft.neuchild.data.Advertisement;

/**
 * 点击广告：显示广告指向的品牌（3）或推荐栏目（4）的读物
 */
class RecommendAdClickListener implements OnAdClickListener {
    private final BookStoreActivity activity;

    RecommendAdClickListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClick(Advertisement advertisement) {
        if (advertisement.getType_code() != 3 && advertisement.getType_code() != 4) {
            return;
        }
        BookStoreActivity.clearContent(activity);
        BookStoreActivity.showAd(activity, advertisement);
    }
}
