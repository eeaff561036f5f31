/*
 * Static helpers used by screens: fullscreen window setup, screen-size and tablet checks, dp
 * conversion, network state, soft-keyboard hiding, search-keyword filtering, and top-bar taps that
 * run a caller's action. Several methods only forward to AppUtils or to each other under another
 * name, so the same behavior is reachable through more than one entry point.
 */
package com.neusoft.neuchild.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

/**
 * 界面的共通处理：窗口、屏幕、点击反馈、网络
 */
public class ActivityUtils {

    /** 顶部栏点击时的动作 */
    public interface AnimationCallback {
        void onAnimate();
    }

    /** 不计入历史记录的搜索词 */
    private static final String[] EXCLUDED_KEYWORDS = {" ", ","};

    /**
     * Must run before the Activity sets its content view, since requestWindowFeature throws once
     * content has been added.
     */
    public static void initWindow(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setupWindow(Activity activity) {
        initWindow(activity);
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; large and xlarge both compare at or above
        // SCREENLAYOUT_SIZE_LARGE.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads the system Resources rather than an app Context, so it needs no Context and reflects
     * only the system configuration.
     */
    public static boolean isTablet() {
        return (Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(float dp, Context context) {
        // The cast truncates: 3dp at density 1.5 is 4.5 and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int dipToPx(float dp, Context context) {
        return dpToPx(dp, context);
    }

    /** 点击音效 */
    public static void clickFeedback(Context context) {
        AppUtils.clickFeedback(context);
    }

    public static void playClickEffect(Context context) {
        AppUtils.playClickEffect(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service, no active network, or a network that exists but isn't connected all
        // return false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 点击顶部栏时执行动作（如回到顶部） */
    public static void bindTopBar(RelativeLayout topBar, final AnimationCallback callback) {
        // A layout without a top bar is ignored, so screens can call this unconditionally.
        if (topBar == null) {
            return;
        }
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAnimate();
            }
        });
    }

    public static void scrollToTop(AbsListView listView, int duration) {
        // Scrolls so item 0 sits at offset 0 from the top, animating over duration milliseconds.
        listView.smoothScrollToPositionFromTop(0, 0, duration);
    }

    /** 平板上已选项横向排列，不加分隔符 */
    public static boolean skipsListSeparators(Context context) {
        return isTablet(context);
    }

    public static void hideSoftInput(Context context) {
        // Only an Activity with a focused view has a window token to hide the keyboard from; other
        // contexts do nothing.
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static boolean isExcludedKeyword(String keyword) {
        // Null, empty or whitespace-only keywords are excluded.
        if (keyword == null || keyword.trim().length() == 0) {
            return true;
        }
        for (String excluded : EXCLUDED_KEYWORDS) {
            // Matches anywhere in the keyword: "a b" and "a,b" are excluded, "ab" is not.
            if (keyword.contains(excluded)) {
                return true;
            }
        }
        return false;
    }

    public static void playClickSound(Context context) {
        AppUtils.playClickEffect(context);
    }

    public static boolean isEmpty(String text) {
        return AppUtils.isEmpty(text);
    }
}
