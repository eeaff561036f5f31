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

    public void display(ImageView imageView, String url) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView,
                MainApplication.getBookCoverOptions());
    }
}
