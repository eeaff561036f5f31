/*
 * Requests the first page again after the local books are shown and replaces the grid's contents
 * on the main thread. It then fetches covers for the new rows.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示本地读物后，从服务器刷新第一页；期间又有新的刷新时放弃
 */
class BookRefreshThread extends Thread {
    private final BookStoreActivity activity;
    /**
     * Timestamp of the refresh that started this thread; it is compared against
     * activity.lastRefreshTime.
     */
    private final long time;
    private final int type;

    BookRefreshThread(BookStoreActivity activity, long time, int type) {
        this.activity = activity;
        this.time = time;
        this.type = type;
    }

    @Override
    public void run() {
        final List<Book> list = new ArrayList<Book>();
        if (BookLoadThread.request(activity, type, 0, list) != 0) {
            activity.handler.sendEmptyMessage(17);
            return;
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the newest refresh applies. If a second refresh set lastRefreshTime to t2
                // after this one started at t1, then t1 != t2 and this result is dropped.
                if (activity.destroyed || activity.lastRefreshTime != time || activity.books == null) {
                    return;
                }
                // Clearing and refilling the same list keeps the controller bound to it; assigning
                // a new list would leave the grid showing the old rows.
                activity.books.clear();
                activity.books.addAll(list);
                activity.offset = list.size();
                if (activity.bookGridController != null) {
                    activity.bookGridController.notifyDataSetChanged();
                }
            }
        });
        BookLoadThread.downloadCovers(activity, list);
    }
}
