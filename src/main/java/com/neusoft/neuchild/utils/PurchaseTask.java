/*
 * Runs a book purchase. The current user is read on the calling thread. A worker thread then asks
 * ServerApi to buy the book; on success it records the purchase for the user and sets the local
 * book's pay status to 1. The main thread then shows a toast for an unpaid result and notifies
 * either the BookStoreBuyTask or the BookstoreAdapter. start(ButtonPosition) skips all of this
 * when the book is already recorded as bought. Only the context, book id, name and one of the two
 * callbacks are kept from the constructor arguments.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.neusoft.neuchild.R;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.fragment.bookstore.BookStoreBuyTask;
import com.neusoft.neuchild.fragment.bookstore.BookstoreAdapter;
import com.neusoft.neuchild.onlineupdate.ServerApi;
import com.neusoft.neuchild.storage.BookDao;

/**
 * 购买流程
 */
public class PurchaseTask {

    /** 购买按钮的位置 */
    public enum ButtonPosition {
        BTN_POSITION_DETAIL, BTN_POSITION_ENGINE
    }

    private Context context;
    private int bookId;
    private String bookName;
    /**
     * Set only by the first constructor. It receives onBought when the purchase is paid and no
     * buyTask exists.
     */
    private BookstoreAdapter buyListener;
    /**
     * Set only by the second constructor. When present it gets every result, paid or not, and
     * buyListener is not called.
     */
    private BookStoreBuyTask buyTask;

    public PurchaseTask(Context context, int bookId, boolean isSeries, int packageId, String bookName, String price,
                        int source, BookstoreAdapter buyListener, int shopId, int seriesId) {
        this.context = context;
        this.bookId = bookId;
        this.bookName = bookName;
        this.buyListener = buyListener;
    }

    public PurchaseTask(Context context, int bookId, boolean isSeries, int type, String name, String price,
                        int source, BookStoreBuyTask buyTask, int shopId, int seriesId) {
        this.context = context;
        this.bookId = bookId;
        this.bookName = name;
        this.buyTask = buyTask;
    }

    /**
     * 开始购买：服务器确认已支付时记为已购，否则提示未购买
     */
    public void start() {
        // Read before the thread starts. A null user or a user id of 0 or less counts as unpaid,
        // and no server call is made.
        final User user = new UserDao(context).getCurrentUser();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean paid = user != null && user.getUserId() > 0
                        && new ServerApi(context).buyBook(user.getUserId(), bookId);
                if (paid) {
                    // The user's bought record and the local book copy are both updated before the
                    // UI is told, so a listener that reads the database sees the purchase.
                    new UserDao(context).setBought(user.getUserId(), bookId);
                    BookDao bookDao = new BookDao(context);
                    Book book = bookDao.getBook(bookId);
                    // When the book is not in the local store, only the user's bought record is
                    // written.
                    if (book != null) {
                        book.setPay_status(1);
                        bookDao.saveBook(book);
                    }
                }
                // The toast and the callbacks run on the main thread through the handler created
                // in start.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only an unpaid result shows a toast, and its message includes bookName.
                        if (!paid) {
                            ToastUtils.show(context, context.getString(R.string.buy_unpaid, bookName));
                        }
                        if (buyTask != null) {
                            buyTask.onBuyResult(bookId, paid);
                        } else if (paid && buyListener != null) {
                            buyListener.onBought();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 已购买时通知页面，否则开始购买
     */
    public void start(ButtonPosition position) {
        User user = new UserDao(context).getCurrentUser();
        // When the book is already bought, only buyListener is told, even if the task was built
        // with a buyTask, and no server call happens. The position argument is not used.
        if (user != null && new UserDao(context).isBought(user.getUserId(), bookId)) {
            if (buyListener != null) {
                buyListener.onBought();
            }
            return;
        }
        start();
    }

    /**
     * 购买（或免费领取）后开始下载的监听
     */
    public interface DownloadStateListener {

        /**
         * @param bookId 读物ID
         * @param type   下载类型，12为试读文件
         */
        void onDownloadStart(int bookId, int type);
    }

    /**
     * 读物加入下载队列的回调
     */
    public interface DownloadCallback {

        void onQueueAdded(DownloadQueue queue);
    }
}
