/*
 * Grab bag of static helpers shared across screens. It holds process-wide state: the book download
 * directory, the screen width and height recorded by initDisplay or the setters, and a lazily
 * loaded app font. Login checks read the current user from the local database on the calling
 * thread. Many methods just forward to DeviceUtils, FileUtils, DialogUtils, or to playClickEffect
 * under another name.
 */
package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 通用工具：登录状态、存储卡、屏幕尺寸、资源释放等
 */
public class AppUtils {
    /** 读物下载目录，由CacheManager初始化 */
    public static String bookDirectory;

    /**
     * Stays 0 until initDisplay or setScreenWidth runs; getCoverSize falls back to the display
     * metrics while it is 0.
     */
    private static int screenWidth;

    /**
     * Stays 0 until set; getScreenRatio treats 0 as a 4:3 screen instead of dividing by it.
     */
    private static int screenHeight;

    /** 应用字体，assets中没有字体文件时为null */
    private static Typeface typeface;

    /**
     * Set before the first load attempt, so a missing font file is tried only once.
     */
    private static boolean typefaceLoaded;

    public static boolean isLoggedIn(Context context) {
        // A guest (id -1) and a missing current user both count as logged out, because only
        // positive ids pass.
        return getUserId(context) > 0;
    }

    public static int getUserId(Context context) {
        // Queries the database on the calling thread; UserRepository.loadUser is the variant that
        // keeps this read off the main thread.
        User user = new UserDao(context).getCurrentUser();
        return user == null ? -1 : user.getUserId();
    }

    /**
     * 解析ID，非数字时为-1
     */
    public static int parseId(String text) {
        try {
            // Surrounding spaces are trimmed first: " 12 " gives 12, while "abc" or "" gives -1.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageAvailable() {
        // Needs the card mounted and at least one usable byte; it doesn't check for room for a
        // particular book.
        return hasSdCard() && Environment.getExternalStorageDirectory().getUsableSpace() > 0;
    }

    public static boolean isBookDownloaded(Book book) {
        // A recorded path whose file has since been deleted counts as not downloaded.
        return book.getFilePathLocal() != null && new File(book.getFilePathLocal()).exists();
    }

    /**
     * 下载任务的附加信息：用户ID|读物ID
     */
    public static String getDownloadExtra(Context context, String bookId) {
        // For a guest and book "7", this yields "-1|7".
        return getUserId(context) + "|" + bookId;
    }

    public static boolean matches(String regex, String text) {
        return Pattern.matches(regex, text);
    }

    public static Dialog showProgressDialog(Context context, String message) {
        // Returned without being shown, and not cancelable by the back key, so the caller must
        // show and dismiss it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Null when the manifest has no meta-data or no value under this key.
            return metaData == null ? null : metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    /**
     * 释放ImageView的图片
     */
    public static void releaseImage(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Other view types, or a missing id, are left untouched.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    /**
     * 释放视图的背景
     */
    public static void releaseBackground(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view != null) {
            view.setBackgroundDrawable(null);
        }
    }

    public static void releaseViewBackground(Activity activity, int id) {
        releaseBackground(activity, id);
    }

    /**
     * 设置应用字体（assets/fonts/neuchild.ttf）
     */
    public static void setTypeface(TextView view) {
        if (view == null) {
            return;
        }
        if (!typefaceLoaded) {
            typefaceLoaded = true;
            try {
                typeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/neuchild.ttf");
            } catch (Exception e) {
                // Any load failure leaves typeface null, and text views then keep their current
                // font.
                typeface = null;
            }
        }
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * 重置下载目录状态：目录被删除时重新创建
     */
    public static void resetState() {
        if (bookDirectory != null) {
            // mkdirs recreates missing parent folders too and does nothing when the directory
            // already exists; an unset bookDirectory skips the call.
            new File(bookDirectory).mkdirs();
        }
    }

    /**
     * 平板（大屏）设备
     */
    public static boolean isTablet(Context context) {
        return DeviceUtils.isLargeScreen(context);
    }

    public static int dp2px(int dp, Context context) {
        return DeviceUtils.dipToPx(dp, context);
    }

    /** 点击音效（四个名字为同一操作） */
    public static void playClickEffect(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing audio service just skips the sound.
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    public static void trackClick(Context context) {
        playClickEffect(context);
    }

    public static void clickFeedback(Context context) {
        playClickEffect(context);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        // Unlike isEmpty, whitespace-only text such as "  " counts as blank.
        return text == null || text.trim().length() == 0;
    }

    /** 名字：空时为空串 */
    public static String formatName(String name) {
        return name == null ? "" : name.trim();
    }

    /** 按屏幕调整布局（保持原样） */
    public static void adjustLayout(View view, Context context) {
        view.requestLayout();
    }

    /**
     * 记录屏幕尺寸
     */
    public static void initDisplay(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Stores the longer side as width and the shorter as height, so the values don't depend on
        // the current orientation.
        screenWidth = Math.max(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * @return 1 屏幕宽高比接近4:3，2 接近16:9
     */
    public static int getScreenRatio() {
        if (screenHeight == 0) {
            return 1;
        }
        // 1920x1080 gives 1.78, so 2; 1024x768 gives 1.33, so 1; the 1.55 cutoff sits between 4:3
        // (1.33) and 16:9 (1.78).
        return (float) screenWidth / screenHeight < 1.55f ? 1 : 2;
    }

    public static boolean isNetworkAvailable(Context context) {
        return FileUtils.isNetworkAvailable(context);
    }

    /**
     * 系统未关闭动画时播放装饰动画
     */
    public static boolean isAnimationEnabled(Context context) {
        // Reads the system animator duration scale, defaulting to 1 when the setting is absent;
        // only a scale of exactly 0 turns the animations off.
        return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    /**
     * 书城封面宽高（一行4本，宽高比3:4）
     */
    public static int[] getCoverSize(Context context) {
        // Width is a fifth of the recorded or current screen width, and height is four thirds of
        // it: 1280 gives 256 by 341 after integer division.
        int width = (screenWidth > 0 ? screenWidth : context.getResources().getDisplayMetrics().widthPixels) / 5;
        return new int[]{width, width * 4 / 3};
    }

    /**
     * 显示本地图片，没有时显示默认图
     */
    public static void loadImage(Application application, ImageView view, String localPath, int defaultResId) {
        if (localPath != null && new File(localPath).exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(localPath));
        } else {
            view.setImageResource(defaultResId);
        }
    }

    /** 显示加载中对话框 */
    public static void showProgressDialog(Context context) {
        DialogUtils.showLoading(context);
    }

    /** 下拉刷新头部的颜色 */
    public static int getRefreshColor() {
        return 0xffffd800;
    }

    public static void notifyClick(Context context) {
        playClickEffect(context);
    }
}
