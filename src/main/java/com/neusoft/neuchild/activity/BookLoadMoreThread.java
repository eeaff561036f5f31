/*
 * Fetches the next store page, starting at activity.offset, on a worker thread. It appends the
 * rows on the main thread, then downloads their covers.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载书城读物的下一页，追加到网格
 */
class BookLoadMoreThread extends Thread {
    private final BookStoreActivity activity;
    private final int type;

    BookLoadMoreThread(BookStoreActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        loadMore(activity, type);
    }

    static void loadMore(final BookStoreActivity activity, int type) {
        final List<Book> list = new ArrayList<Book>();
        // On failure loadingMore is cleared at once, so a later scroll can retry, and message 17
        // goes to the activity's handler.
        if (BookLoadThread.request(activity, type, activity.offset, list) != 0) {
            activity.loadingMore = false;
            activity.handler.sendEmptyMessage(17);
            return;
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // The page may have been destroyed, or its list dropped, while the request ran.
                if (!activity.destroyed && activity.books != null) {
                    activity.books.addAll(list);
                    // The offset advances by the number of rows received; e.g. an offset of 20
                    // plus a page of 10 gives 30 for the next request.
                    activity.offset += list.size();
                    if (activity.bookGridController != null) {
                        activity.bookGridController.notifyDataSetChanged();
                    }
                }
                // Cleared only after the append, so a new bottom event cannot request the same
                // offset twice.
                activity.loadingMore = false;
            }
        });
        BookLoadThread.downloadCovers(activity, list);
    }
}
