package com.neusoft.neuchild.downloadmanager;

import android.content.Context;

import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.FileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载引擎：按提交顺序逐个下载，完成后更新下载队列
 */
public class DownloadManager {
    private final BookDao bookDao;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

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
                    queue.setState(2);
                } catch (Exception e) {
                    queue.setState(3);
                }
                bookDao.saveDownloadQueue(queue);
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
                    String name = packageUrl.substring(packageUrl.lastIndexOf('/') + 1);
                    FileUtils.downloadFile(packageUrl, AppUtils.bookDirectory + name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
