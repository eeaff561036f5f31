package com.neusoft.neuchild.xuetang.util;

import android.os.Environment;

import java.io.File;

/**
 * 学堂的本地保存目录
 */
public class StorageConfig {
    /** 拍照和保存的照片 */
    public static final String PHOTO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "NeuChild" + File.separator + "photo" + File.separator;
}
