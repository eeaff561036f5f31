/*
 * Forwards each downloaded preview image to the detail activity's handler so the UI thread can
 * show it. The message with what 16 carries the image index in arg2 and the gallery object in its
 * data bundle under "book_Gallery".
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.os.Message;

import com.neusoft.neuchild.customerview.GalleryView.GalleryListener;
import com.neusoft.neuchild.data.BookGallery;

/**
 * 预览图下载到本地后通知界面显示
 */
class GalleryLoadedListener implements GalleryListener {
    private final BookDetailActivity activity;

    GalleryLoadedListener(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGalleryLoaded(BookGallery gallery, int index) {
        Message msg = activity.handler.obtainMessage(16);
        msg.arg2 = index;
        Bundle data = new Bundle();
        // Code that handles what 16 must read the gallery back with this same key.
        data.putSerializable("book_Gallery", gallery);
        msg.setData(data);
        activity.handler.sendMessage(msg);
    }
}
