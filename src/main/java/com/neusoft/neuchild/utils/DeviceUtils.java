/*
 * Static helpers that screens call for device, network, storage, text and date questions. Most are
 * one-line checks or thin wrappers forwarding to AppUtils or to a sibling here, so several names
 * share one behaviour: isPad, isTablet and isSplitMode all read the screen-size bits of the
 * configuration. isGuestUser, needsSignIn, isRestricted and needsPhoneBinding all go through
 * isGuest. The only field that changes is lastClickTime, used by isFastClick; everything else
 * reads system services, AppUtils.bookDirectory or the clock on each call.
 */
package com.neusoft.neuchild.utils;

import android.view.inputmethod.InputMethodManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.View;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.User;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * 设备相关工具：屏幕尺寸、存储空间、图片解码等
 */
public class DeviceUtils {
    /** 下载状态变化的广播 */
    public static final String ACTION_DOWNLOAD_UPDATE = "com.neusoft.neuchild.DOWNLOAD_UPDATE";

    /** 读物存放在内部存储 */
    public static final int STORAGE_INTERNAL = 10;

    /** 读物存放在存储卡 */
    public static final int STORAGE_SD = 11;

    /**
     * 大屏设备（平板）
     */
    public static boolean isLargeScreen(Context context) {
        // screenLayout packs several flags; the mask keeps only the size bits, and as the size
        // constants rise from small to xlarge, >= LARGE covers both large and xlarge.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 通知下载状态已变化
     */
    public static void updateDownloadService(Context context) {
        context.sendBroadcast(new Intent(ACTION_DOWNLOAD_UPDATE));
    }

    /**
     * 剩余空间不足以存放该读物时为true
     */
    public static boolean isDiskFull(Book book, int type) {
        // An unknown directory or size returns false, as does a size string that does not parse as
        // a long (caught below).
        if (AppUtils.bookDirectory == null || book.getTotalSize() == null) {
            return false;
        }
        try {
            long need = Long.parseLong(book.getTotalSize());
            // Compares free bytes on the volume holding the book directory with the declared size,
            // e.g. 50 MB free and a "62914560" (60 MB) book gives true.
            return new StatFs(AppUtils.bookDirectory).getAvailableBytes() < need;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param preferSd 优先使用存储卡
     * @return STORAGE_INTERNAL 或 STORAGE_SD
     */
    public static int getStorageLocation(boolean preferSd) {
        // STORAGE_SD only when the caller prefers it and AppUtils reports a card; otherwise
        // internal.
        return preferSd && AppUtils.hasSdCard() ? STORAGE_SD : STORAGE_INTERNAL;
    }

    /**
     * 字节数转为MB，保留两位小数
     */
    public static float toMegabytes(float bytes) {
        // Scaling by 100 before rounding keeps two decimals: 1234567 bytes is 1.1773 MB, 117.73
        // rounds to 118, and 1.18 is returned.
        return Math.round(bytes / 1024f / 1024f * 100) / 100f;
    }

    public static boolean isBlank(String text) {
        // trim makes whitespace-only text blank, unlike isEmpty(String), which accepts it.
        return text == null || text.trim().length() == 0;
    }

    /**
     * 家长按钮只对已登录用户显示
     */
    public static boolean canShowParentButton(Activity activity) {
        return AppUtils.isLoggedIn(activity);
    }

    /**
     * 按目标尺寸缩小解码本地图片
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while one more halving still meets both targets, so the decoded size
        // stays at or above them: a 4000x3000 image for 1000x700 stops at 4 (1000x750), since
        // 4000/8 = 500 is under 1000.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int dipToPx(float dip, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 防止重复点击：一秒内不可再点
     */
    public static void preventDoubleClick(final View v) {
        // The view stays disabled for one second; the posted runnable re-enables it, so taps in
        // between are ignored.
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 当前使用移动网络（非WiFi） */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected mobile connection counts; WiFi or any other type returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** 平板（大屏）设备 */
    public static boolean isPad(Context context) {
        return isLargeScreen(context);
    }

    /** 点击前的处理：点击音效 */
    public static void beforeClick(Context context) {
        AppUtils.playClickEffect(context);
    }

    /** 未登录（游客）用户 */
    public static boolean isGuest(Context context, User user) {
        // A null user or any user id of 0 or below is a guest.
        return user == null || user.getUserId() <= 0;
    }

    public static boolean isTablet(Context context) {
        return isLargeScreen(context);
    }

    public static boolean isLoggedIn(Context context) {
        return AppUtils.isLoggedIn(context);
    }

    /** 当前时间 HH:mm */
    public static String getCurrentTime() {
        return new java.text.SimpleDateFormat("HH:mm", java.util.Locale.CHINA).format(new java.util.Date());
    }

    public static boolean isEmpty(java.util.List<?> list) {
        return list == null || list.isEmpty();
    }

    public static int toInt(String text) {
        // Null, empty, non-numeric or out-of-range text yields 0, which cannot be told apart from
        // a real "0".
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** URL 编码（UTF-8），用于路径参数 */
    public static String urlEncode(String text) {
        try {
            // null is encoded as the empty string; UTF-8 is a standard charset, so the fallback is
            // not reached in practice.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** URL 解码（UTF-8） */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Malformed escapes such as a lone % throw IllegalArgumentException, caught here to
            // return the input unchanged.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static long lastClickTime;

    /** 半秒内的重复点击 */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Compares with the previous call from any caller and always updates the time, so taps 400
        // ms apart keep returning true after the first; synchronized because the field is shared.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /** 已登录但未绑定手机的用户 */
    public static boolean needsPhoneBinding(Context context, User user) {
        // isGuest must be false first, which guarantees user is non-null before getBindPhoneState
        // is read; state 0 means binding is needed.
        return !isGuest(context, user) && user.getBindPhoneState() == 0;
    }

    /** 应用是否在前台 */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process named like the package is checked; if none is listed the result
                // is false.
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** 删除目录及其内容 */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Recurses depth-first so each subdirectory is emptied before its own delete.
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        // The result comes only from deleting the top directory, which fails if anything inside is
        // left.
        return dir.delete();
    }

    public static boolean deleteSingleFile(String path) {
        File file = new File(path);
        // Directories and missing paths return false without any delete attempt.
        return file.isFile() && file.delete();
    }

    /**
     * 读物的解密密钥：由阅读器的原生库按设备生成，这里没有该库，不生成密钥
     */
    public static String getBookKey(Activity activity, String bookId) {
        return null;
    }

    /**
     * 商品的阅读方向：1 竖屏，2 横屏，3 横竖均可
     */
    public static int parseOrientation(String orientation) {
        // Named values are checked first; otherwise the text is parsed as a number, e.g. "2" gives
        // 2.
        if ("vertical".equals(orientation)) {
            return 1;
        } else if ("horizontal".equals(orientation)) {
            return 2;
        } else if ("both".equals(orientation)) {
            return 3;
        }
        int value = toInt(orientation);
        // null, unknown text and "0" all parse to 0 and fall back to 3, e.g. "landscape" gives 3.
        return value == 0 ? 3 : value;
    }

    /** 游客需要先登录 */
    public static boolean needsSignIn(Context context, User user) {
        return isGuest(context, user);
    }

    /** 受限用户（游客）不加载任务 */
    public static boolean isRestricted(Context context, User user) {
        return isGuest(context, user);
    }

    /** 下拉刷新显示的更新时间 */
    public static String getUpdateTime() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date());
    }

    /** 收起软键盘 */
    public static void hideKeyboard(Activity activity) {
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    /** 分屏（平板）显示 */
    public static boolean isSplitMode(Context context) {
        return isPad(context);
    }

    /** 点击音效 */
    public static void playClickSound(Context context) {
        AppUtils.playClickEffect(context);
    }

    public static void playClickEffect(Context context) {
        AppUtils.playClickEffect(context);
    }

    /** URL 编码，同 urlEncode */
    public static String encode(String text) {
        return urlEncode(text);
    }

    /** 时区id，如 Asia/Shanghai */
    public static String getTimeZone() {
        return java.util.TimeZone.getDefault().getID();
    }

    /** 系统语言，如 zh */
    public static String getOsLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** 出生年月（"2012-05"）到今天的周岁，无法解析时为0 */
    public static int parseAge(String birth) {
        // Needs four digits, a dash and one or two month digits, with anything after; other shapes
        // return 0.
        if (birth == null || !birth.matches("\\d{4}-\\d{1,2}.*")) {
            return 0;
        }
        String[] parts = birth.split("-");
        java.util.Calendar now = java.util.Calendar.getInstance();
        int age = now.get(java.util.Calendar.YEAR) - Integer.parseInt(parts[0]);
        // The month is at most two characters after the first dash with non-digits stripped,
        // compared with the 1-based current month; e.g. born "2012-05", checked in March 2020:
        // 2020 - 2012 = 8, and 3 < 5 gives 7. Days are not considered.
        if (now.get(java.util.Calendar.MONTH) + 1 < Integer.parseInt(parts[1].substring(0, Math.min(2, parts[1].length())).replaceAll("\\D", ""))) {
            age--;
        }
        return age;
    }

    /** 列表平滑滚动到顶部 */
    public static void smoothScrollToTop(android.widget.AbsListView listView, int duration) {
        if (listView != null) {
            // Brings item 0 to offset 0 over the given duration in milliseconds.
            listView.smoothScrollToPositionFromTop(0, 0, duration);
        }
    }

    /** 当前日期 yyyy-MM-dd */
    public static String getCurrentDate() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
    }

    /** 收起软键盘 */
    public static void dismissKeyboard(Context context) {
        // Only an Activity with a focused view has a window token to hide from; other contexts do
        // nothing.
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    /** 点击的声音反馈 */
    public static void performClickFeedback(Context context) {
        android.media.AudioManager audio = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.playSoundEffect(android.media.AudioManager.FX_KEY_CLICK);
        }
    }

    /** 当前版本名，取不到时为空串 */
    public static String getVersionName() {
        try {
            // Any exception from the config lookup yields an empty string.
            return com.neusoft.neuchild.app.AppConfig.getInstance().getVersionName();
        } catch (Exception e) {
            return "";
        }
    }

    /** 设备标识（ANDROID_ID） */
    public static String getDeviceId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    /** 打开新界面前的处理：点击音效 */
    public static void onStartActivity(Context context) {
        beforeClick(context);
    }

    /**
     * SimpleDateFormat keeps internal state while formatting, so using this shared instance from
     * several threads at once can garble results.
     */
    public static final java.text.SimpleDateFormat DATE_FORMAT = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());

    /** 顶栏点击（如回到顶部） */
    public interface ActionCallback {
        void onAction();
    }

    public static void setTopBarListener(View topBar, final ActionCallback callback) {
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAction();
            }
        });
    }

    public static boolean isSdCardAvailable() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    public static boolean isGuestUser(Context context, User user) {
        return isGuest(context, user);
    }

    /** VIP剩余天数 */
    public static String formatVipDays(int days) {
        // Negative day counts show as "0".
        return String.valueOf(Math.max(days, 0));
    }

    public static int getScreenWidth() {
        return AppUtils.getScreenWidth();
    }

    public static int[] getScreenSize(Context context) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels for the current orientation: index 0 is width, index 1 height.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dip2px(float dip, Context context) {
        return dipToPx(dip, context);
    }

    public static boolean isNumber(String text) {
        // Digits with an optional fractional part; signs, exponents and a bare leading or trailing
        // dot fail, e.g. "3.5" passes and ".5" does not.
        return text != null && text.matches("\\d+(\\.\\d+)?");
    }

    /** 价格统一为两位小数，便于比较 */
    public static String normalizePrice(String price) {
        try {
            // Locale.US fixes the dot as the decimal mark: "9.9" becomes "9.90". Unparseable text
            // is returned unchanged and null becomes "".
            return String.format(java.util.Locale.US, "%.2f", Float.parseFloat(price));
        } catch (Exception e) {
            return price == null ? "" : price;
        }
    }

    public static String formatPrice(String price) {
        // E.g. "12" gives "¥12.00".
        return "¥" + normalizePrice(price);
    }
}
