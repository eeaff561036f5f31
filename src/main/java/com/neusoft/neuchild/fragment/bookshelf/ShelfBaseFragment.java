/*
 * Base for bookshelf pages. initialize wires each page to its hosting shelf activity and pulls in
 * the user DAO, a snapshot of the current user and the book DAO. It also gets the application-wide
 * download manager, window and vibrator services, and the delete-area height. Subclasses use these
 * protected fields after initialize has run and override getTitle and scrollToTop, through which
 * getPageName and onTopBarClicked route.
 */
package com.neusoft.neuchild.fragment.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookShelfAndCloudActivity;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.fragment.BaseFragment;
import com.neusoft.neuchild.storage.BookDao;

/**
 * 书架各页（书架、已购）的基类：书架界面、用户、读物库、下载引擎和拖动状态
 */
public abstract class ShelfBaseFragment extends BaseFragment {

    protected Context context;
    protected BookShelfAndCloudActivity activity;
    protected UserDao userHolder;
    /**
     * Snapshot taken in initialize and not refreshed here when the user changes.
     */
    protected User currentUser;
    protected BookDao bookDataControl;
    protected DownloadManager downloadManager;
    protected View rootView;
    /** 删除栏高度 */
    protected int deleteAreaHeight;
    // 拖动
    protected View dragView;
    protected boolean dragViewAdded;
    protected boolean isDragging;
    protected WindowManager.LayoutParams dragParams;
    protected int dragX;
    protected int dragY;
    protected WindowManager windowManager;
    protected Vibrator vibrator;
    /** 选中的系列，-1为全部 */
    protected int selectedSeriesId = -1;
    protected boolean seriesMode;

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        this.context = context;
        // The context must be a BookShelfAndCloudActivity, and its application a MainApplication,
        // or these casts throw.
        this.activity = (BookShelfAndCloudActivity) context;
        userHolder = new UserDao(context);
        currentUser = userHolder.getCurrentUser();
        bookDataControl = new BookDao(context);
        // All pages share the application's download manager rather than creating their own.
        downloadManager = ((MainApplication) ((Activity) context).getApplication()).getDownloadManager();
        deleteAreaHeight = context.getResources().getDimensionPixelSize(R.dimen.shelf_delete_area_height);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** 网络回调用的Context */
    protected Context getCallbackContext() {
        return context;
    }

    /** 顶栏被点击：回到顶部 */
    public void onTopBarClicked() {
        scrollToTop();
    }

    public void scrollToTop() {
    }

    /**
     * Defaults to null, which getPageName then returns as the page name.
     */
    public String getTitle() {
        return null;
    }

    @Override
    public String getPageName() {
        return getTitle();
    }
}
