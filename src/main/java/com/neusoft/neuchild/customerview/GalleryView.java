/*
 * Only holds the callback for a book preview image that has been stored locally.
 */
package com.neusoft.neuchild.customerview;

import com.neusoft.neuchild.data.BookGallery;

/**
 * 读物预览图集
 */
public class GalleryView {

    /**
     * 预览图已下载到本地时的回调
     */
    public interface GalleryListener {
        void onGalleryLoaded(BookGallery gallery, int index);
    }
}
