/*
 * Handles the detail screen's download/buy button. A free or already bought book starts a full
 * download (type 0) at once. Any other book starts a purchase, and onBuy starts the same download
 * afterwards.
 */
package com.neusoft.neuchild.activity;

import android.view.View;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.fragment.bookstore.BookstoreAdapter;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.PurchaseTask;

/**
 * 下载/购买按钮：免费或已购的读物直接下载，否则购买，购买后下载
 */
class DownloadOrBuyClickListener implements View.OnClickListener, BookstoreAdapter.BuyBookCallback {
    private final BookDetailActivity activity;

    DownloadOrBuyClickListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Book book = activity.book;
        if (book == null) {
            return;
        }
        DeviceUtils.preventDoubleClick(v);
        // Free means the price string is exactly "0.00" or "0".
        boolean isFree = "0.00".equals(book.getPrice()) || "0".equals(book.getPrice());
        // Bought if the server pay status is 1, or if the local user table records a purchase by
        // the signed-in user.
        boolean isBought = book.getPay_status() == 1 || (activity.user != null
                && new UserDao(activity).isBought(activity.user.getUserId(), book.getId()));
        if (isFree || isBought) {
            activity.downloadListener.onDownloadStart(book.getId(), 0);
        } else {
            // This listener is handed to the adapter as its BuyBookCallback. The series id is -1
            // when the book has no series.
            new PurchaseTask(activity, book.getId(), false, -1, book.getName(), book.getPrice(), 0,
                    new BookstoreAdapter(activity, this), -1,
                    book.getSeries() != null ? book.getSeries().getId() : -1)
                    .start(PurchaseTask.ButtonPosition.BTN_POSITION_DETAIL);
        }
    }

    @Override
    public void onBuy() {
        // Starts the full download, type 0, for the book shown.
        activity.downloadListener.onDownloadStart(activity.bookId, 0);
    }
}
