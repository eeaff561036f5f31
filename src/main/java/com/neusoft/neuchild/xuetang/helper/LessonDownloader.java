/*
 * Drives lesson downloads through the application's shared DownloadManager and keeps list rows in
 * step with the download state. A lesson's status lives in two BookDao records: the saved Book
 * with its local path, and a DownloadQueue with a numeric state. bindState reads these records to
 * draw a row, while startDownload, pause and delete write them and call the manager. The instance
 * registers itself as a listener when it is constructed, and progress and state events are
 * forwarded on the UI thread to the row kept in holders and to an optional DownloadCallback.
 */
package com.neusoft.neuchild.xuetang.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.BookDownloadUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.PrefsUtils;
import com.neusoft.neuchild.xuetang.adapter.lesson.holder.ViewHolder;
import com.neusoft.neuchild.xuetang.data.Lesson;
import com.neusoft.neuchild.xuetang.view.LessonDownloadButton;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 课程下载：课程（.ygb读物）经下载引擎下载到读物目录，可暂停、删除
 */
public class LessonDownloader implements DownloadManager.DownloadListener {
    private final Activity activity;
    private final BookDao bookDao;
    private final DownloadManager downloadManager;
    // 正在下载的课程对应的条目
    private final Map<Integer, ViewHolder> holders = new ConcurrentHashMap<Integer, ViewHolder>();
    /**
     * Optional; while it is null, events only update rows.
     */
    private DownloadManager.DownloadCallback downloadCallback;

    public LessonDownloader(Activity activity) {
        this.activity = activity;
        bookDao = new BookDao(activity);
        downloadManager = ((MainApplication) activity.getApplication()).getDownloadManager();
        // Registered at construction, so this instance receives events for every download, not
        // only its own; rows are matched by id through holders, and downloadCallback sees all ids.
        downloadManager.addListener(this);
    }

    public void setDownloadCallback(DownloadManager.DownloadCallback callback) {
        downloadCallback = callback;
    }

    /** 课程条目按下载队列显示按钮状态 */
    public static void bindState(Context context, Lesson lesson, ViewHolder holder) {
        LessonDownloadButton button = holder.downloadButton;
        button.setVisibility(View.VISIBLE);
        DownloadQueue queue = new BookDao(context).getDownloadQueue(lesson.getId());
        Book book = new BookDao(context).getBook(lesson.getId());
        // A lesson without a queue record counts as state 0, which shows STATE_NONE and hides the
        // delete button.
        int state = queue == null ? 0 : queue.getState();
        // State 5 counts as completed only while the file still exists; a finished record whose
        // file is gone falls through to the last branch and shows STATE_NONE with the delete
        // button visible.
        if (state == 5 && book != null && book.getFilePathLocal() != null
                && new File(book.getFilePathLocal()).exists()) {
            button.setCompleted();
        } else if (state == 1) {
            // The stored percent is divided by ten with integer division, so 735 becomes 73, while
            // onProgress passes its percent to setProgress unchanged.
            button.setProgress(queue.getCompletePercent() / 10);
        } else if (state == 4) {
            button.setState(LessonDownloadButton.STATE_WAITING);
        } else if (state == 2) {
            button.setState(LessonDownloadButton.STATE_PAUSED);
        } else {
            button.setState(LessonDownloadButton.STATE_NONE);
        }
        holder.deleteButton.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 下载课程
     * @param showAlert 移动网络时先提醒
     */
    public void download(final Lesson lesson, final ViewHolder holder, boolean showAlert) {
        // The alert appears only when it is asked for, the device is on a mobile network and the
        // alert preference is on; the download then starts only from the confirm listener, because
        // the second listener is null.
        if (showAlert && DeviceUtils.isMobileNetwork(activity) && PrefsUtils.isMobileDownloadAlertEnabled(activity)) {
            DialogUtils.showMobileNetworkAlert(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload(lesson, holder);
                }
            }, null, activity);
        } else {
            startDownload(lesson, holder);
        }
    }

    private void startDownload(Lesson lesson, ViewHolder holder) {
        DownloadQueue queue = bookDao.getDownloadQueue(lesson.getId());
        Book saved = bookDao.getBook(lesson.getId());
        boolean fileExists = saved != null && saved.getFilePathLocal() != null
                && new File(saved.getFilePathLocal()).exists();
        // Returns without any change when the lesson is in state 1 or is in state 5 with its file
        // present, so repeated taps do not restart it; any other state is queued again.
        if (queue != null && ((queue.getState() == 5 && fileExists) || queue.getState() == 1)) {
            return;
        }
        // The local path joins the book directory, the lesson id and its extension with nothing
        // inserted between the parts.
        String localPath = AppUtils.bookDirectory + lesson.getId() + lesson.getExt();
        lesson.setFilePathLocal(localPath);
        lesson.setBooshelfBook(1);
        // The book is saved before the queue record, so bindState and later pause or delete calls
        // find its local path.
        bookDao.saveBook(lesson);
        if (queue == null) {
            queue = new DownloadQueue();
        }
        queue.setBookid(lesson.getId());
        queue.setType(11);
        // The queue is written in state 4, which bindState shows as waiting, before the manager is
        // asked to start.
        queue.setState(4);
        bookDao.saveDownloadQueue(queue);
        if (holder != null) {
            // Rows are tracked only when a holder is given; a null holder downloads without any
            // row updates.
            holders.put(lesson.getId(), holder);
        }
        showState(holder, LessonDownloadButton.STATE_WAITING);
        downloadManager.startDownload(lesson.getId(), localPath);
    }

    /** 暂停下载，已下载部分保留 */
    public void pause(Lesson lesson, ViewHolder holder) {
        Book book = bookDao.getBook(lesson.getId());
        // A lesson with no saved book passes a null path to the manager.
        downloadManager.pauseDownload(lesson.getId(), book == null ? null : book.getFilePathLocal());
        DownloadQueue queue = bookDao.getDownloadQueue(lesson.getId());
        if (queue != null) {
            // State 2 is what bindState shows as paused; without a queue record only the button
            // changes.
            queue.setState(2);
            bookDao.saveDownloadQueue(queue);
        }
        showState(holder, LessonDownloadButton.STATE_PAUSED);
    }

    /** 删除已下载（或下载中）的课程 */
    public void delete(Book lesson, final ViewHolder holder) {
        Book book = bookDao.getBook(lesson.getId());
        // Stored data is removed only when a book with a local path exists; the row is reset
        // either way.
        if (book != null && book.getFilePathLocal() != null) {
            User user = new UserDao(activity).getCurrentUser();
            // A missing current user is passed as -1.
            BookDownloadUtils.removeDownloadedBook(activity, bookDao, downloadManager, book,
                    user == null ? -1 : user.getUserId(), 11);
        }
        // Removing the holder stops later events for this id from redrawing the row.
        holders.remove(lesson.getId());
        if (holder != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.downloadButton.setState(LessonDownloadButton.STATE_NONE);
                    holder.deleteButton.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showState(final ViewHolder holder, final int state) {
        if (holder != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.downloadButton.setState(state);
                    // Both the waiting and paused states show the delete button.
                    holder.deleteButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onProgress(final int bookId, final int percent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = holders.get(bookId);
                if (holder != null) {
                    holder.downloadButton.setProgress(percent);
                }
                if (downloadCallback != null) {
                    downloadCallback.onProgress(bookId, percent);
                }
            }
        });
    }

    @Override
    public void onStateChanged(final int bookId, final int state) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewHolder holder = holders.get(bookId);
                // Only states 5 and 6 end tracking for the row; any other state is ignored here
                // and leaves the row as it is.
                if (state == 5) {
                    holders.remove(bookId);
                    if (holder != null) {
                        holder.downloadButton.setCompleted();
                    }
                    if (downloadCallback != null) {
                        downloadCallback.onComplete(bookId);
                    }
                } else if (state == 6) {
                    holders.remove(bookId);
                    if (holder != null) {
                        holder.downloadButton.setState(LessonDownloadButton.STATE_NONE);
                    }
                    if (downloadCallback != null) {
                        // onError receives the raw state value as its second argument.
                        downloadCallback.onError(bookId, state);
                    }
                }
            }
        });
    }
}
