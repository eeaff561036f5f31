/*
 * Loads a book's preview images for the detail screen, preferring copies in the local data manager
 * and falling back to the server, whose results are saved locally. Either way the list then goes
 * to RemoteGalleryLoader.showGalleries for display and download.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.BookGallery;
import com.neusoft.neuchild.loader.LoaderThread;

import java.util.List;

/**
 * 本地已有该读物：先用本地的预览图，没有时从服务器加载
 */
class LocalGalleryLoader extends LoaderThread {
    private final BookDetailActivity activity;

    LocalGalleryLoader(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<BookGallery> galleries = activity.dataManager.getGalleries(activity.bookId);
        if (galleries.isEmpty()) {
            galleries = activity.updateChecker.getGalleries(activity.bookId);
            for (BookGallery gallery : galleries) {
                activity.dataManager.saveGallery(gallery);
            }
        }
        RemoteGalleryLoader.showGalleries(activity, this, galleries);
    }
}
