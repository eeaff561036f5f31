/*
 * Worker-thread job that fetches the book detail and then its comments from the server. A fetched
 * book is merged with the stored local paths and download state, saved, marked bought when its pay
 * status is 1, set on the activity, and redrawn through refreshRunnable. If nothing is fetched and
 * nothing is stored locally, a not-found toast is shown. Loaded comments replace the list on the
 * UI thread, and message 14 closes the loading dialog at the end.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.CommentModel;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.utils.ToastUtils;

import java.util.List;

/**
 * 从服务器加载读物详情和评论，保存详情后刷新界面
 */
class DetailLoadRunnable implements Runnable {
    private final BookDetailActivity activity;

    DetailLoadRunnable(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // -1 when no user is signed in.
        int userId = activity.user == null ? -1 : activity.user.getUserId();
        Book book = activity.updateChecker.getBookDetail(activity.bookId, userId);
        if (book != null) {
            // 保留本地文件信息
            Book local = activity.dataManager.getBook(book.getId());
            if (local != null) {
                book.setFilePathLocal(local.getFilePathLocal());
                book.setImagePathLocal(local.getImagePathLocal());
                book.setProbationPathLocal(local.getProbationPathLocal());
                book.setBooshelfBook(local.getBooshelfBook());
                book.setDownloadState(local.getDownloadState());
            }
            book.setOperatetime(System.currentTimeMillis());
            activity.dataManager.saveBook(book);
            if (book.getPay_status() == 1) {
                new UserDao(activity).setBought(userId, book.getId());
            }
            activity.book = book;
            activity.handler.post(activity.refreshRunnable);
        } else if (activity.dataManager.getBook(activity.bookId) == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(activity.getApplicationContext(),
                            activity.getString(R.string.bookdetail_not_found), 0);
                }
            });
        }

        final List<CommentModel> loaded = activity.updateChecker.getComments(activity.bookId);
        if (loaded != null) {
            // The list is changed on the UI thread, where the adapter reads it. A null result
            // leaves the old comments in place.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.comments.clear();
                    activity.comments.addAll(loaded);
                    activity.updateRunnable.run();
                }
            });
        }
        activity.handler.sendEmptyMessage(14);
    }
}
