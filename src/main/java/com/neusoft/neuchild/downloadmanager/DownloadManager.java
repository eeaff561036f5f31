/*
 * Runs book downloads one at a time on a single background thread and records progress and outcome
 * in the download queue table through BookDao. It also reports both to registered listeners. The
 * id-based startDownload looks up the queue entry and book, streams the file with progress
 * callbacks, and on success stores the local path on the book. When a download completes or fails
 * it calls checkDownloadQueue, which starts the first entry in state 4 if no entry is in state 1.
 * Futures are kept by book id so pauseDownload and removeDownload can interrupt them, and
 * setDownloadCallback adapts a DownloadCallback into a listener.
 */
package com.neusoft.neuchild.downloadmanager;

import android.content.Context;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.FileUtils;
import com.neusoft.neuchild.utils.ProgressCallback;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 下载引擎：按提交顺序逐个下载，完成后更新下载队列
 */
public class DownloadManager {
    private final BookDao bookDao;
    /**
     * One worker thread, so downloads run strictly in submission order. A download that
     * checkDownloadQueue starts from inside a task is queued behind the task that submitted it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write lets listeners be added or removed from other threads while the worker
     * iterates them.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    /**
     * Future of each id-based download, keyed by book id; a later call for the same id replaces
     * the stored future.
     */
    private final Map<Integer, Future<?>> tasks = new ConcurrentHashMap<Integer, Future<?>>();

    /**
     * 下载进度与状态的监听
     */
    public interface DownloadListener {
        void onProgress(int bookId, int percent);

        /**
         * @param state 1 下载中，2 暂停，5 完成，6 错误
         */
        void onStateChanged(int bookId, int state);
    }

    /**
     * 按读物编号回报进度、错误和完成（学堂课程列表用）
     */
    /** 下载回调：课程页用 onProgress/onError/onComplete，书架页用 onDownload* */
    public interface DownloadCallback {
        /**
         * Every method defaults to a no-op, so each page overrides only the callbacks it uses.
         */
        default void onProgress(int bookId, int progress) {
        }

        default void onError(int bookId, int errorCode) {
        }

        default void onComplete(int bookId) {
        }

        default void onDownloadProgress(int bookId, int progress) {
        }

        default void onDownloadStart(int bookId, int progress) {
        }

        default void onDownloadComplete(int bookId) {
        }
    }

    public DownloadManager(Context context) {
        bookDao = new BookDao(context);
    }

    /**
     * 下载目录可用时为true
     */
    public boolean isReady() {
        return AppUtils.bookDirectory != null && new File(AppUtils.bookDirectory).isDirectory();
    }

    public void startDownload(final int bookId, final String url, final String localPath, String extra) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadQueue queue = new DownloadQueue();
                queue.setBookid(bookId);
                queue.setType(4);
                try {
                    FileUtils.downloadFile(url, localPath);
                    queue.setState(5);
                } catch (Exception e) {
                    queue.setState(6);
                }
                bookDao.saveDownloadQueue(queue);
                checkDownloadQueue();
            }
        });
    }

    /**
     * 下载读物包到下载目录
     */
    public void startPackageDownload(final String packageUrl) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name is the text after the last '/', so .../pkg/a.zip gives a.zip.
                    // With no '/', lastIndexOf is -1 and the whole URL is used. The name is
                    // appended to bookDirectory with no separator added, and failures are only
                    // printed.
                    String name = packageUrl.substring(packageUrl.lastIndexOf('/') + 1);
                    FileUtils.downloadFile(packageUrl, AppUtils.bookDirectory + name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * 按下载队列项下载读物（类型12为试读文件）到本地路径
     */
    public void startDownload(final int bookId, final String localPath) {
        tasks.put(bookId, executor.submit(new Runnable() {
            @Override
            public void run() {
                DownloadQueue queue = bookDao.getDownloadQueue(bookId);
                Book book = bookDao.getBook(bookId);
                if (queue == null || book == null) {
                    return;
                }
                // Type 12 downloads the book's probation file URL; any other type downloads the
                // full file path.
                String url = queue.getType() == 12 ? book.getFileUrlForProbation() : book.getFilePath();
                final DownloadQueue task = queue;
                // State 1 is written before streaming starts, and checkDownloadQueue holds off
                // other waiting entries while it is set.
                setState(task, 1);
                try {
                    FileUtils.downloadFile(url, localPath, new ProgressCallback() {
                        @Override
                        public void onProgress(int percent) {
                            // Stored scaled by ten, so 37 percent becomes 370 and completion is
                            // written as 1000; listeners still get the raw percent. Every progress
                            // tick writes the queue row.
                            task.setCompletePercent(percent * 10);
                            bookDao.updateDownloadQueue(task);
                            for (DownloadListener listener : listeners) {
                                listener.onProgress(bookId, percent);
                            }
                        }
                    });
                    task.setCompletePercent(1000);
                    // 读物的本地路径指向下载完成的文件
                    Book done = bookDao.getBook(bookId);
                    done.setFilePathLocal(localPath);
                    bookDao.saveBook(done);
                    setState(task, 5);
                } catch (InterruptedException e) {
                    // 已暂停
                    task.setState(2);
                    bookDao.updateDownloadQueue(task);
                    return;
                } catch (Exception e) {
                    setState(task, 6);
                } finally {
                    tasks.remove(bookId);
                }
                // 下载结束（完成或出错）后开始下一个等待中的下载
                checkDownloadQueue();
            }
        }));
    }

    /**
     * 暂停读物的下载，已下载的部分保留在本地路径
     */
    public void pauseDownload(int bookId, String localPath) {
        // Cancelling with interrupt stops a running download, which then stores state 2. A task
        // still waiting in the executor is cancelled before it runs, and its stored state is left
        // as it was. Listeners hear state 2 even when no task was found.
        Future<?> task = tasks.remove(bookId);
        if (task != null) {
            task.cancel(true);
        }
        for (DownloadListener listener : listeners) {
            listener.onStateChanged(bookId, 2);
        }
    }

    /**
     * 取消读物的下载并删除已下载的部分
     */
    public void removeDownload(int bookId, String localPath) {
        Future<?> task = tasks.remove(bookId);
        if (task != null) {
            task.cancel(true);
        }
        if (localPath != null) {
            new File(localPath).delete();
        }
    }

    /**
     * 开始下一个等待中（状态4）的下载
     */
    public void startNextDownload() {
        List<DownloadQueue> waiting = bookDao.getQueuesByState(4);
        if (waiting.isEmpty()) {
            return;
        }
        DownloadQueue queue = waiting.get(0);
        Book book = bookDao.getBook(queue.getBookid());
        if (book != null) {
            // 下载包为本地目录去掉最后的“/”后加扩展名
            String path = book.getFilePathByType(queue.getType());
            // The type's path ends with '/', which is dropped before the type's extension is
            // added; for example, .../books/12/ with .zip becomes .../books/12.zip.
            startDownload(book.getId(), path.substring(0, path.length() - 1) + book.getExtByType(queue.getType()));
        }
    }

    /**
     * 书架页的下载回调：开始、进度、完成
     */
    private DownloadListener callbackListener;

    /**
     * 设置书架页的下载回调（替换上一个）
     */
    public void setDownloadCallback(final DownloadCallback callback) {
        // Removing the previous adapter first keeps at most one shelf callback registered at a
        // time.
        if (callbackListener != null) {
            listeners.remove(callbackListener);
        }
        callbackListener = new DownloadListener() {
            @Override
            public void onProgress(int bookId, int percent) {
                callback.onDownloadProgress(bookId, percent);
            }

            @Override
            public void onStateChanged(int bookId, int state) {
                // Only states 1 and 5 are forwarded, and a start always reports progress 0; pause
                // (2) and error (6) never reach the shelf callback.
                if (state == 1) {
                    callback.onDownloadStart(bookId, 0);
                } else if (state == 5) {
                    callback.onDownloadComplete(bookId);
                }
            }
        };
        listeners.add(callbackListener);
    }

    /**
     * 没有正在下载的读物时开始下一个等待中的下载
     */
    public void checkDownloadQueue() {
        // State 1 marks an entry as downloading; while one exists, nothing new is started.
        if (bookDao.getQueueByState(1) == null) {
            startNextDownload();
        }
    }

    /**
     * Persists the state before notifying listeners, so a listener that reads the queue row sees
     * the new state.
     */
    private void setState(DownloadQueue queue, int state) {
        queue.setState(state);
        bookDao.updateDownloadQueue(queue);
        for (DownloadListener listener : listeners) {
            listener.onStateChanged(queue.getBookid(), state);
        }
    }
}
