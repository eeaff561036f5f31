/*
 * Loads all store data on the calling thread in a fixed order (recommendations, tags, publishers)
 * and keeps the loading dialog up with message 13 before the loads and 14 after the last.
 */
package com.neusoft.neuchild.activity;

/**
 * 加载书城数据：广告和推荐、内容标签、品牌
 */
class StoreDataTask implements Runnable {
    private final BookStoreActivity activity;

    StoreDataTask(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(13);
        BookStoreActivity.loadRecommendData(activity);
        BookStoreActivity.loadTags(activity);
        BookStoreActivity.loadPublishers(activity);
        activity.handler.sendEmptyMessage(14);
    }
}
