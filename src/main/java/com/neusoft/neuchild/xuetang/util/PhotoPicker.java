/*
 * Starts the gallery picker or the camera under fixed request codes that the caller matches in
 * onActivityResult. Before starting the camera it creates a file path in the photo directory for
 * the camera to write to, and remembers it in capturedPath for PictureUtils to read back.
 */
package com.neusoft.neuchild.xuetang.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照（8194）和从相册选择照片（8193）：由相机、相册返回结果
 */
public class PhotoPicker {
    public static final int REQUEST_PICK_PHOTO = 8193;
    public static final int REQUEST_TAKE_PHOTO = 8194;

    /** 最近一次拍照保存的文件 */
    static String capturedPath;

    public static void pickPhoto(Activity activity) {
        activity.startActivityForResult(pickIntent(), REQUEST_PICK_PHOTO);
    }

    public static void pickPhoto(Fragment fragment) {
        fragment.startActivityForResult(pickIntent(), REQUEST_PICK_PHOTO);
    }

    public static void takePhoto(Activity activity) {
        activity.startActivityForResult(captureIntent(), REQUEST_TAKE_PHOTO);
    }

    public static void takePhoto(Fragment fragment) {
        fragment.startActivityForResult(captureIntent(), REQUEST_TAKE_PHOTO);
    }

    private static Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    private static Intent captureIntent() {
        File dir = new File(StorageConfig.PHOTO_DIR);
        // The result is not checked; if the directory cannot be made, the camera has nowhere to
        // write and getCapturedPhotoPath returns null.
        dir.mkdirs();
        // Named by the current milliseconds, so captures made in separate milliseconds get
        // separate files.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        capturedPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }
}
