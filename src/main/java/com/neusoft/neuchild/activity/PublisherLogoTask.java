/*
 * Background job that downloads each publisher logo through PackageCoverTask.download. It saves
 * the local path on the logo and in the store's database, then posts a refresh of the publisher
 * list to the UI thread.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.PublisherLogo;

import java.util.List;

/**
 * 下载品牌图标并保存本地路径，完成后刷新品牌列表
 */
class PublisherLogoTask implements Runnable {
    private final BookStoreActivity activity;
    private final List<PublisherLogo> logos;

    PublisherLogoTask(BookStoreActivity activity, List<PublisherLogo> logos) {
        this.activity = activity;
        this.logos = logos;
    }

    @Override
    public void run() {
        for (PublisherLogo logo : logos) {
            // Leaving once the activity is destroyed also skips the refresh post.
            if (activity.destroyed) {
                return;
            }
            String local = PackageCoverTask.download(logo.getCoverPath(), "publisher_" + logo.getId());
            // A failed download leaves the logo and its saved record unchanged.
            if (local != null) {
                logo.setCoverPath_local(local);
                activity.bookDatabase.savePublisherLogo(logo);
            }
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                BookStoreActivity.refreshPublisherList(activity);
            }
        });
    }
}
