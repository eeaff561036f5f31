/*
 * Loads the first page of store books for the given type and installs it in the activity's grid.
 * It also holds helpers that the load-more and refresh threads share. The request and the cover
 * downloads run on the calling worker thread, while every change to activity fields and views is
 * posted to the activity's handler. request picks the query name and id from the type.
 * downloadCovers fills in local cover paths and sends one refresh message when anything changed.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.BookGridController;
import com.neusoft.neuchild.customerview.BookStoreGridView;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载书城读物的第一页并显示在网格中
 * 类型：1 广告指向的品牌，2 内容标签，3 套书，4 品牌，5 推荐栏目
 */
class BookLoadThread extends Thread {
    private final BookStoreActivity activity;
    private final int type;

    BookLoadThread(BookStoreActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void run() {
        loadFirstPage(activity, type);
    }

    static void loadFirstPage(final BookStoreActivity activity, int type) {
        final List<Book> list = new ArrayList<Book>();
        if (request(activity, type, 0, list) != 0) {
            activity.handler.sendEmptyMessage(17);
            return;
        }
        // A separate copy is used for cover downloads, since list itself becomes activity.books
        // and may be changed on the main thread while covers are still being fetched here.
        final List<Book> covers = new ArrayList<Book>(list);
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.destroyed) {
                    return;
                }
                activity.books = list;
                // The next page is requested starting from the number of rows already shown.
                activity.offset = list.size();
                activity.loadState = 0;
                activity.gridView = (BookStoreGridView) activity.findViewById(R.id.gridview_store);
                // The controller binds the same list object, so later changes to activity.books
                // show up after notifyDataSetChanged.
                activity.bookGridController = new BookGridController(activity, activity.gridView, list);
                activity.bookGridController.setListener(new BookClickListener(activity));
                BookStoreActivity.clearFirstLoad(activity);
                activity.handler.sendEmptyMessage(14);
            }
        });
        downloadCovers(activity, covers);
    }

    /**
     * 按类型请求一页读物
     *
     * @return 0 成功
     */
    static int request(BookStoreActivity activity, int type, int offset, List<Book> out) {
        String name;
        String id;
        String age = "0";
        // Types 1 and 4 fall to the default and query by publisher id. Only the tag query sends an
        // age filter, taken from typeId; the others send "0".
        switch (type) {
        case 2:
            name = "tag";
            id = activity.tagId;
            age = activity.typeId;
            break;
        case 3:
            name = "package";
            id = activity.publisherId;
            break;
        case 5:
            name = "recommend";
            id = String.valueOf(activity.targetId);
            break;
        default:
            name = "publisher";
            id = activity.publisherId;
            break;
        }
        // Returns whatever getStoreBooks returns; 0 means the page was filled into out.
        return activity.onlineUpdate.getStoreBooks(name, id, age, offset, BookStoreActivity.PAGE_SIZE,
                activity.userId, out);
    }

    /**
     * 下载封面，有新封面时刷新网格
     */
    static void downloadCovers(BookStoreActivity activity, List<Book> list) {
        if (FileUtils.coverDir == null) {
            return;
        }
        boolean changed = false;
        for (Book book : list) {
            // Stops partway through the list once the page is destroyed, and then no refresh
            // message is sent.
            if (activity.destroyed) {
                return;
            }
            Book local = activity.bookDatabase.getBook(book.getId());
            if (local != null) {//已有的读物沿用本地封面
                book.setImagePathLocal(local.getImagePathLocal());
            }
            // The non-short-circuit |= keeps calling downloadBookCover for every book, even after
            // the first change.
            changed |= BookStoreActivity.downloadBookCover(activity, book);
        }
        // One refresh message covers the whole batch rather than one per cover.
        if (changed) {
            activity.handler.sendMessage(BookStoreActivity.createRefreshMessage(activity));
        }
    }
}
