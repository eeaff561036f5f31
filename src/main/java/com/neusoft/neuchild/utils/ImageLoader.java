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

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** 图片种类：决定占位图 */
    public enum ImageType {
        BOOK_COVER, AVATAR
    }

    public static ImageLoader getInstance() {
        return getInstance(null);
    }

    public void displayImage(String url, ImageView imageView, ImageType type) {
        display(imageView, url);
    }

    public void displayImage(String url, ImageView imageView, int placeholderRes) {
        imageView.setImageResource(placeholderRes);
        if (url != null && url.length() > 0) {
            display(imageView, url);
        }
    }

    public void display(ImageView imageView, String url) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView,
                MainApplication.getBookCoverOptions());
    }
}
