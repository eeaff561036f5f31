/*
 * Fetches a book's preview images from the server and saves them locally, then hands them to
 * showGalleries, which LocalGalleryLoader also uses. showGalleries posts loadGallery to the UI
 * thread, then downloads each image not yet on disk, saves its local path and reports each
 * finished image to the activity's gallery listener. Releasing the loader stops this between
 * images.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.BookGallery;
import com.neusoft.neuchild.loader.LoaderThread;
import com.neusoft.neuchild.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 本地还没有该读物：从服务器加载预览图
 */
class RemoteGalleryLoader extends LoaderThread {
    private final BookDetailActivity activity;

    RemoteGalleryLoader(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<BookGallery> galleries = activity.updateChecker.getGalleries(activity.bookId);
        for (BookGallery gallery : galleries) {
            activity.dataManager.saveGallery(gallery);
        }
        showGalleries(activity, this, galleries);
    }

    /**
     * 显示预览图，再把未缓存的图片下载到本地
     */
    static void showGalleries(final BookDetailActivity activity, LoaderThread loader,
                              List<BookGallery> galleries) {
        // A loader already released does nothing at all: no display and no downloads.
        if (loader.isReleased()) {
            return;
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later on the UI thread, so it checks destroyed again before
                // touching views.
                if (!activity.destroyed) {
                    activity.loadGallery();
                }
            }
        });
        // Without an image directory the list is still shown, but nothing is downloaded.
        if (FileUtils.imageDirectory == null) {
            return;
        }
        // The released check runs before each image, so a release stops the loop after the current
        // download.
        for (int i = 0; i < galleries.size() && !loader.isReleased(); i++) {
            BookGallery gallery = galleries.get(i);
            // Files are named by gallery id with no extension, e.g. id 42 gives "gallery_42" in
            // the image directory.
            String path = new File(FileUtils.imageDirectory, "gallery_" + gallery.getId()).getPath();
            try {
                if (!new File(path).exists()) {
                    FileUtils.downloadFile(gallery.getOriginal_urlPath(), path);
                }
                gallery.setUrlLocalPath(path);
                activity.dataManager.saveGallery(gallery);
                // The loop index is passed on as the image's position and ends up in the message's
                // arg2.
                activity.galleryListener.onGalleryLoaded(gallery, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
