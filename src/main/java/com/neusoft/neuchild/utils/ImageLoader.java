/*
 * Wraps Universal-Image-Loader as a singleton. Every display call goes to the library's global
 * loader with the book-cover options from MainApplication, whatever image type is asked for. The
 * library loader must be configured before display or getCachedPath is called.
 */
package com.neusoft.neuchild.utils;

import android.content.Context;
import android.widget.ImageView;

import com.neusoft.neuchild.activity.MainApplication;

/**
 * 网络图片加载（Universal-Image-Loader）
 */
public class ImageLoader {
    private static ImageLoader instance;

    private ImageLoader() {
    }

    /**
     * The context is ignored, so getInstance() with null returns the same object.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView, int placeholderRes) {
        // The placeholder is set first so that an empty url still shows it; otherwise the library
        // takes over the view.
        imageView.setImageResource(placeholderRes);
        if (url != null && url.length() > 0) {
            display(imageView, url);
        }
    }

    public void display(ImageView imageView, String url) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView,
                MainApplication.getBookCoverOptions());
    }

    /** 图片类型：决定加载中和失败时的默认图 */
    public enum ImageType {
        BOOK_COVER, AVATAR, XT_AVATAR_BOY, XT_AVATAR_GIRL, XT_AVATAR_TEACHER, PHOTO_VIEW
    }

    public static ImageLoader getInstance() {
        return getInstance(null);
    }

    /** 按类型显示图片：空地址时保留控件当前的默认图 */
    public void displayImage(String url, ImageView imageView, ImageType type) {
        if (url == null || url.length() == 0) {
            return;
        }
        display(imageView, url);
    }

    /** 已缓存图片的本地路径 */
    public String getCachedPath(String url) {
        // Null when the url has not been stored in the disk cache.
        java.io.File file = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(url);
        return file == null ? null : file.getAbsolutePath();
    }
}
