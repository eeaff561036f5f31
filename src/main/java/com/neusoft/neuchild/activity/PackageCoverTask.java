/*
 * Background job that downloads each bundle's cover into the cover directory, records the local
 * path on the bundle, then posts a refresh of the bundle list to the UI handler. download is
 * shared with PublisherLogoTask and skips files that already exist.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.BookPackage;
import com.neusoft.neuchild.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载套书封面，完成后刷新套书列表
 */
class PackageCoverTask implements Runnable {
    private final BookStoreActivity activity;

    PackageCoverTask(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<BookPackage> packages = activity.bookPackages;
        // Without a list or a cover directory nothing is downloaded and no refresh is posted.
        if (packages == null || FileUtils.coverDir == null) {
            return;
        }
        // Looping over a copy means a change to the activity's list during the downloads cannot
        // break the loop.
        for (BookPackage bookPackage : new ArrayList<BookPackage>(packages)) {
            // Once the activity is destroyed the job stops early and posts no refresh.
            if (activity.destroyed) {
                return;
            }
            String local = download(bookPackage.getImagePath(), "package_" + bookPackage.getId());
            // A failed download keeps the bundle's previous local path.
            if (local != null) {
                bookPackage.setImagePathLocal(local);
            }
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                BookStoreActivity.refreshPackageList(activity);
            }
        });
    }

    /**
     * 下载图片到封面目录，已存在时不再下载
     *
     * @return 本地路径，失败时为null
     */
    static String download(String url, String name) {
        if (url == null || FileUtils.coverDir == null) {
            return null;
        }
        // The file name keeps the URL's extension from its last dot, e.g. a URL ending in
        // cover.jpg with name "package_7" gives coverDir followed by "package_7.jpg".
        String path = FileUtils.coverDir + name + url.substring(url.lastIndexOf('.'));
        try {
            // An existing file counts as cached, so a repeat call returns the path without
            // downloading.
            if (!new File(path).exists()) {
                FileUtils.downloadFile(url, path);
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
