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

    /** 图片的种类：学堂头像（男生、女生、老师）、照片 */
    public enum ImageType {
        XT_AVATAR_BOY, XT_AVATAR_GIRL, XT_AVATAR_TEACHER, PHOTO_VIEW
    }

    public static ImageLoader getInstance() {
        return getInstance(null);
    }

    public void displayImage(String url, ImageView imageView, ImageType type) {
        display(imageView, url);
    }

    /** 已缓存图片的本地路径 */
    public String getCachedPath(String url) {
        java.io.File file = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(url);
        return file == null ? null : file.getAbsolutePath();
    }
}
