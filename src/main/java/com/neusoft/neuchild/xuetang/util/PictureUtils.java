/*
 * Turns gallery and camera results into file paths, returning null whenever no readable file path
 * can be found.
 */
package com.neusoft.neuchild.xuetang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 相册、相机返回的照片路径
 */
public class PictureUtils {

    /** 相册返回的照片：file 地址直接取路径，content 地址查询媒体库 */
    public static String getPathFromIntent(Context context, Intent data) {
        // A missing intent or missing data URI gives null.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Reads the file path column of the first row; no row, a null cursor or any exception
            // gives null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // 无法读取
        } finally {
            if (cursor != null) {
                // Closed in every path, including after the return inside try.
                cursor.close();
            }
        }
        return null;
    }

    /** 拍照成功时为保存的照片路径，否则为 null */
    public static String getCapturedPhotoPath(Context context, int resultCode) {
        // A canceled capture, or no capture ever started, gives null.
        if (resultCode != Activity.RESULT_OK || PhotoPicker.capturedPath == null) {
            return null;
        }
        // Checked on disk, because a camera can return OK without writing the file.
        return new File(PhotoPicker.capturedPath).isFile() ? PhotoPicker.capturedPath : null;
    }
}
