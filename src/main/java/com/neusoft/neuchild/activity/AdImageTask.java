/*
 * Downloads each advertisement image to a local file named after the ad id, then posts
 * storeRunnable to the activity's handler.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载广告图，完成后刷新推荐列表
 */
class AdImageTask implements Runnable {
    private final BookStoreActivity activity;

    AdImageTask(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<Advertisement> ads = activity.advertisements;
        if (ads == null) {
            return;
        }
        // Iterates over a copy, so the activity's list can change during slow downloads without
        // breaking the loop.
        for (Advertisement ad : new ArrayList<Advertisement>(ads)) {
            String local = PackageCoverTask.download(ad.getImagePath(), "ad_" + ad.getId());
            // A download that returns null keeps the ad's previous local path.
            if (local != null) {
                ad.setImagePathLocal(local);
            }
        }
        activity.handler.post(activity.storeRunnable);
    }
}
