/*
 * Downloads the covers of every book in each recommendation through BookLoadThread.downloadCovers,
 * one recommendation after another. After the loop it posts the store's storeRunnable to the UI
 * handler.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.Recommend;

import java.util.List;

/**
 * 下载推荐读物的封面，有新封面时刷新推荐列表
 */
class RecommendCoverTask implements Runnable {
    private final BookStoreActivity activity;
    private final List<Recommend> recommends;

    RecommendCoverTask(BookStoreActivity activity, List<Recommend> recommends) {
        this.activity = activity;
        this.recommends = recommends;
    }

    @Override
    public void run() {
        for (Recommend recommend : recommends) {
            List<Book> books = recommend.getBooks();
            BookLoadThread.downloadCovers(activity, books);
        }
        activity.handler.post(activity.storeRunnable);
    }
}
