/*
 * Loads books for the store with the fixed type 5 on its own thread: the next page through
 * BookLoadMoreThread.loadMore when more is set, otherwise the first page through
 * BookLoadThread.loadFirstPage.
 */
package com.neusoft.neuchild.activity;

/**
 * 加载推荐栏目（targetId）的读物；more为true时加载下一页
 */
class RecommendLoadThread extends Thread {
    private final BookStoreActivity activity;
    private final boolean more;

    RecommendLoadThread(BookStoreActivity activity, boolean more) {
        this.activity = activity;
        this.more = more;
    }

    @Override
    public void run() {
        if (more) {
            BookLoadMoreThread.loadMore(activity, 5);
        } else {
            BookLoadThread.loadFirstPage(activity, 5);
        }
    }
}
