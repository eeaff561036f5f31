/*
 * Shows the detail screen for one book or magazine, identified by the "book_id" intent extra and
 * read from the local BookDao. It fills in the text, price, cover and preview gallery, and sets
 * the download and trial buttons from the book's download-queue state. onCreate sets up the views,
 * reads the intent (which creates the DAO and user DAO), binds the book and then starts a gallery
 * loader. Helper classes built with this activity (handler, runnables, listeners, loaders) call
 * back into its package-private methods, such as refreshAll and updateButtons, and share its
 * fields book, bookId, user and trialDownloading. Queue state and type are plain ints: type 12 is
 * a trial file, and state 2 is what pauseDownload writes.
 */
package com.neusoft.neuchild.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.customerview.CommentListAdapter;
import com.neusoft.neuchild.customerview.CommentListAdapter.CommentItemListener;
import com.neusoft.neuchild.customerview.GalleryView.GalleryListener;
import com.neusoft.neuchild.customerview.ListViewForScrollView;
import com.neusoft.neuchild.customerview.MyRatingBar;
import com.neusoft.neuchild.customerview.NeuProgressBar;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookGallery;
import com.neusoft.neuchild.data.CommentModel;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.loader.LoaderThread;
import com.neusoft.neuchild.onlineupdate.ServerApi;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.CategoryCache;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ProgressCallback;
import com.neusoft.neuchild.utils.PurchaseTask.DownloadStateListener;
import com.neusoft.neuchild.utils.ReceiverHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类展示书或杂志详情界面.<br>
 * 包含书或杂志的名称,内容描述等信息，以及评论数，系列丛书等信息<br>
 * 同时管理了查看评论,购买和打开图书.<br>
 */
public class BookDetailActivity extends BaseActivity{

    public static final String TAG = "BookDetailActivity";
    /**
     * The activity itself, so the casts to Activity used throughout always succeed.
     */
    final Context context = this;
    User user = null;
    /**
     * Reassigned from the DAO by loadBookDetail, bindBookInfo and startLoader; it stays null when
     * the DAO has no record for bookId.
     */
    Book book = null;
    /**
     * Stays at -1 until initFromIntent reads the "book_id" extra; every DAO lookup in this class
     * goes through it.
     */
    int bookId = -1;
    /**
     * True only when the CALLER extra equals "SeriesDetailPopup".
     */
    boolean fromSeries;
    private final boolean trialAllowed = false;
    /**
     * Chosen and started by startLoader and released in onDestroy.
     */
    private LoaderThread loaderThread;
    private ImageView coverImage, coverTagImage;
    private TextView publisherView, issueDateView, sizeView;
    private TextView ageView, contentView;
    private TextView titleView;
    private TextView priceView, priceLineView;
    private LinearLayout galleryLayout;
    private RelativeLayout otherButtonLayout;
    Button downloadButton, tryButton;
    BookDao dataManager;
    TextView epubListText;
    Button epubListButton;
    private LayoutInflater inflater;
    /**
     * Filled by loadGallery from the DAO; index i matches the gallery cell tagged i.
     */
    private List<BookGallery> galleries = null;
    /**
     * Becomes true at the start of onDestroy and is never cleared.
     */
    boolean destroyed = false;
    /**
     * Makes sure the "book_detail" analytics event is sent at most once per activity instance,
     * even though loadBookDetail can run more than once.
     */
    private boolean eventSent = false;
    View headerView;
    NeuProgressBar trialProgressBar, downloadProgressBar;
    private HorizontalScrollView galleryScroll;
    private LinearLayout epubListLayout;
    private TextView contentTagView;
    TextView commentEntryView;
    private TextView seriesNameView;
    MyRatingBar ratingBar;
    TextView commentCountView;
    CommentListAdapter<CommentModel> commentAdapter;
    private ImageView exitButton;
    ListView commentListView;
    View commentFooterView;
    List<CommentModel> comments;
    /**
     * Set to true by updateTryButton when the queue task is a trial file (type 12) that is not
     * idle. While true, bindDownloadProgress refreshes the trial bar, and updateProgressBar leaves
     * the strike-through price alone.
     */
    boolean trialDownloading = false;
    ServerApi updateChecker;
    int state;
    private UserDao userDao;
    DownloadManager downloadManager;
    /**
     * Created and registered with the shared DownloadManager on the first bindDownloadProgress
     * call; onDestroy removes it only if it was registered.
     */
    private DownloadManager.DownloadListener progressDownloadListener;

    /**
     * Attached to both progress bars by bindDownloadProgress.
     */
    NeuProgressBar.StateListener progressListener = new DetailProgressStateListener(this);

    Runnable refreshRunnable = new DetailRefreshRunnable(this);

    /**
     * 用于加载图书信息内容.
     */
    public Runnable loadRunnable = new DetailLoadRunnable(this);

    /**
     * Given to the purchase flow, which notifies it when a download should start.
     */
    DownloadStateListener downloadListener = new DetailDownloadStarter(this);

    private Bitmap currentBitmap = null;

    Runnable stateRunnable = new DownloadStateRunnable(this);

    Runnable updateRunnable = new CommentsLoadedRunnable(this);

    /**
     * 各种事件的handler.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new DetailHandler(this);

    /**
     * Handed to the comment adapter in initViews; the adapter runs in preview mode and calls this
     * listener to show all comments.
     */
    CommentItemListener commentListener = new ShowAllCommentsListener(this);

    /**
     * Notified when gallery images finish loading.
     */
    GalleryListener galleryListener = new GalleryLoadedListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews has to run before the other steps, because they write into the views it looks
        // up. initFromIntent creates dataManager and userDao, which loadBookDetail and startLoader
        // then use.
        setContentView(R.layout.popup_book_detail);
        initViews();
        initFromIntent(getIntent());
        loadBookDetail();
        startLoader();
        IntentFilter filter = new IntentFilter();
        filter.addAction("RefreshData");
        // Listens for the "RefreshData" broadcast action; onDestroy unregisters the receiver.
        context.registerReceiver(refreshReceiver, filter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 登录页返回时使用当前登录的用户
        user = loadCurrentUser();
    }

    @Override
    protected void onDestroy() {
        // Teardown: detach the download listener, unregister the receiver, stop the loader and
        // drop gallery bitmaps and data.
        super.onDestroy();
        destroyed = true;
        if (progressDownloadListener != null) {
            downloadManager.removeListener(progressDownloadListener);
        }

        // 反注册refresh
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; that case is ignored here.
            context.unregisterReceiver(refreshReceiver);
        } catch (IllegalArgumentException ex) {
        }

        // If any step in this block throws, the stack trace is printed and the remaining cleanup
        // steps are skipped.
        try {
            handler.sendEmptyMessage(14);
            // 释放LoaderThread的资源
            loaderThread.release();

            // 删除未执行的消息
            handler.removeMessages(16);

            // 释放图片
            galleryLayout.removeAllViews();
            for (int i = 1; i < galleryLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) galleryLayout.getChildAt(i);
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable())
                        .getBitmap();
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                imageView.setImageDrawable(null);
            }
            // loadGallery looks the layout up again if it finds this field null.
            galleryLayout = null;

            if (galleries != null) {
                galleries.clear();
                galleries = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver refreshReceiver = new DetailRefreshReceiver(this);

    /**
     * Looks up every view once, applies the app typeface and wires the click listeners. It also
     * binds the comment list to the comments list, which other code later reads.
     */
    private void initViews() {
        publisherView = (TextView) findViewById(R.id.tv_publishername);
        issueDateView = (TextView) findViewById(R.id.tv_issuedate);
        sizeView = (TextView) findViewById(R.id.tv_booksize);
        ageView = (TextView) findViewById(R.id.tv_age);
        contentView = (TextView) findViewById(R.id.tv_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        AppUtils.setTypeface(titleView);
        coverImage = (ImageView) findViewById(R.id.zazhi_cover);
        galleryLayout = (LinearLayout) findViewById(R.id.linear_gallery);
        downloadButton = (Button) findViewById(R.id.btn_download);
        otherButtonLayout = (RelativeLayout) findViewById(R.id.btn_other);
        priceView = (TextView) findViewById(R.id.tv_price);
        commentEntryView = (TextView) findViewById(R.id.iv_go_comment);
        ratingBar = (MyRatingBar) findViewById(R.id.comment_ratingbars);
        commentCountView = (TextView) findViewById(R.id.comment_num);
        trialProgressBar = (NeuProgressBar) findViewById(R.id.progressBarTryRead);
        downloadProgressBar = (NeuProgressBar) findViewById(R.id.progressBar);
        coverTagImage = (ImageView) findViewById(R.id.imgv_cover_tag);
        priceLineView = (TextView) findViewById(R.id.tv_price_line);
        // The strike-through shows the original price next to a limited or discount price;
        // bindBookInfo decides whether it is visible.
        priceLineView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        exitButton = (ImageView) findViewById(R.id.btn_exit);
        // 大屏设备不使用这个控件
        if (!DeviceUtils.isLargeScreen(context)) {
            seriesNameView = (TextView) findViewById(R.id.txt_series_name);
        }

        exitButton.setOnClickListener(new DetailExitClickListener( this));

        otherButtonLayout.setOnClickListener(new DetailSeriesClickListener(this));

        ((Button) findViewById(R.id.btn_share))
                .setOnClickListener(new DetailShareClickListener(this));
        tryButton = (Button) findViewById(R.id.btn_try);
        AppUtils.setTypeface(tryButton);
        // Used by loadGallery to inflate one cell per gallery image.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 设置矢量字体
        AppUtils.setTypeface((TextView) findViewById(R.id.img_detail_publisher));
        AppUtils.setTypeface(publisherView);
        AppUtils.setTypeface((TextView) findViewById(R.id.tv_booksize_tag));
        AppUtils.setTypeface(sizeView);
        if (DeviceUtils.isLargeScreen(context)) {
            AppUtils.setTypeface((TextView) findViewById(R.id.tv_makername_tag));
            AppUtils.setTypeface((TextView) findViewById(R.id.tv_makername));
        }
        AppUtils.setTypeface((TextView) findViewById(R.id.tv_age_tag));
        AppUtils.setTypeface(ageView);
        AppUtils.setTypeface((TextView) findViewById(R.id.tv_issuedate_tag));
        AppUtils.setTypeface(issueDateView);
        AppUtils.setTypeface(contentView);
        // 设置购买按钮
        AppUtils.setTypeface(downloadButton);
        AppUtils.setTypeface((TextView) findViewById(R.id.tv_price_tag));
        AppUtils.setTypeface(priceView);

        galleryScroll = (HorizontalScrollView) findViewById(R.id.hscrollv_gallery);
        this.setupScrollView(galleryScroll);

        // epublist相关
        epubListLayout = (LinearLayout) findViewById(R.id.linear_epublist);
        epubListText = (TextView) findViewById(R.id.tv_epublist);
        contentTagView = (TextView) findViewById(R.id.tv_content_tag);
        AppUtils.setTypeface(contentTagView);
        epubListButton = (Button) findViewById(R.id.btn_epublist);
        epubListButton.setOnClickListener(new DetailEpubListClickListener( this));

        // The adapter holds this same list instance, so changes to comments show up in the list
        // view once the adapter is notified.
        comments = new ArrayList<CommentModel>();
        commentListView = (ListViewForScrollView) findViewById(R.id.list_comment);
        commentAdapter = new CommentListAdapter<CommentModel>(comments);
        commentAdapter.setListener(commentListener);
        commentAdapter.setPreviewMode(true);
        commentListView.setAdapter(commentAdapter);
    }

    /**
     * Reads the book id and caller from the intent, gets the shared DownloadManager from the
     * application and loads the current user. It then starts loadRunnable on a background thread,
     * while onCreate goes on to bind synchronously.
     */
    private void initFromIntent(Intent intent) {
        fromSeries = false;
        handler.sendEmptyMessage(13);
        updateChecker = new ServerApi(context);
        CategoryCache categoryCache = CategoryCache.getInstance(context);
        MainApplication app = (MainApplication) ((Activity) context).getApplication();
        downloadManager = app.getDownloadManager();
        // Drops the cached "commentTimeStamp" entry each time this screen is created.
        categoryCache.remove("commentTimeStamp");
        user = loadCurrentUser();
        // Bundle.getInt returns 0 when the key is absent, so a missing extra looks up book id 0.
        bookId = intent.getExtras().getInt("book_id");
        String calledFromActivity = (String) intent.getExtras().get(
                "CALLER");
        if (calledFromActivity != null
                && calledFromActivity.equals("SeriesDetailPopup")) {
            fromSeries = true;
        }
        // Must be created before onCreate calls loadBookDetail and startLoader, which both read
        // through it.
        dataManager = new BookDao(context);

        startLoading();
    }

    /**
     * 绑定下载进度的事件监听.
     */
    final void bindDownloadProgress() {
        if (progressDownloadListener == null) {
            progressDownloadListener = new DetailDownloadListener(this);
            downloadManager.addListener(progressDownloadListener);
        }

        // Only the bar matching the current task kind is refreshed: the trial bar when a trial
        // download was found, otherwise the main download bar.
        if (trialDownloading) {
            updateProgressBar(trialProgressBar);
        } else {
            updateProgressBar(downloadProgressBar);
        }

        trialProgressBar.setStateListener(progressListener);
        downloadProgressBar.setStateListener(progressListener);

    }

    /**
     * Sets the given bar from the queue row for bookId; with no row, both percent and state count
     * as 0 and the bar is hidden.
     */
    void updateProgressBar(NeuProgressBar progressBar) {
        // 设置progress
        DownloadQueue task = dataManager.getDownloadQueue(bookId);
        int percent = 0;
        int state = 0;
        if (task == null) {
            percent = 0;
            state = 0;
        } else {
            state = task.getState();
            // Integer division by 10: a stored value of 457 gives 45.
            percent = task.getCompletePercent() / 10;
        }
        progressBar.setPercent(percent);

        // States 0 and 5 hide the bar, 2 shows paused, 4 shows waiting and 6 shows an error text.
        // Any other state, including 1 and 3, shows the downloading animation. For every state
        // except 0, a non-trial download also hides the strike-through price.
        switch (state) {
            case 0:
                progressBar.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setText(context
                        .getString(R.string.str_btn_pause));
                progressBar.showPaused();
                progressBar
                        .setText(context.getString(R.string.str_btn_pause));
                if (!trialDownloading) {
                    priceLineView.setVisibility(View.INVISIBLE);
                }
                break;
            case 6:
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setText("下载错误");
                if (!trialDownloading) {
                    priceLineView.setVisibility(View.INVISIBLE);
                }
                break;
            case 4:
                progressBar.setVisibility(View.VISIBLE);
                progressBar.showWaiting();
                progressBar.setText(context
                        .getString(R.string.str_wait));
                if (!trialDownloading) {
                    priceLineView.setVisibility(View.INVISIBLE);
                }
                break;
            case 5:
                if (!trialDownloading) {
                    priceLineView.setVisibility(View.INVISIBLE);
                }
                progressBar.setVisibility(View.GONE);
                break;
            default:
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setText(context
                        .getString(R.string.downloading));
                progressBar.showLoading();
                if (!trialDownloading) {
                    priceLineView.setVisibility(View.INVISIBLE);
                }
        }
    }

    /**
     * Pauses the current download for bookId and then, if nothing else is running, promotes the
     * next waiting task.
     */
    final void pauseDownload() {
        DownloadQueue task = dataManager.getDownloadQueue(bookId);
        Book book = dataManager.getBook(bookId);
        // Only .ygb, .package and .epub files go through the DownloadManager; for other extensions
        // the state is left unchanged, and only the next-task and service steps run.
        if (book.getExtByType(task.getType()).equals(".ygb")
                || book.getExtByType(task.getType()).equals(".package")
                || book.getExtByType(task.getType()).equals(".epub")) {
            String path = book.getFilePathByType(task.getType());
            // With no file path, the method returns right after the toast, so no next task is
            // started and the service is not updated.
            if (TextUtils.isEmpty(path)) {
                ToastUtils.show(context.getApplicationContext(), "暂停失败,文件路径丢失",
                        500);
                return;
            }
            // State 2 is saved to the DAO before the manager is told to pause, so readers of the
            // queue see the paused state first.
            task.setState(2);
            dataManager.updateDownloadQueue(task);
            // Drops the last character of the stored path and appends the extension: a path "abcX"
            // with ".epub" becomes "abc.epub".
            String parentDir = book.getFilePathByType(task.getType())
                    .substring(
                            0,
                            book.getFilePathByType(task.getType()).length() - 1);
            String toDir = parentDir + book.getExtByType(task.getType());
            // When the derived path starts with "nul", the book's local file path is used instead.
            if (toDir.startsWith("nul")) {
                toDir = book.getFilePathLocal();
            }
            downloadManager.pauseDownload(book.getId(), toDir);
        }
        // State 1 is the state startNextDownload gives a task when it starts it, so a new task
        // starts only when no task is in that state.
        if (!hasPendingDownload()) {
            startNextDownload();
        }
        DeviceUtils.updateDownloadService(context);
    }

    /**
     * True when the DAO returns any queue row in state 1.
     */
    private boolean hasPendingDownload() {
        DownloadQueue task = dataManager
                .getQueueByState(1);
        if (task != null) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * 开始下一个任务
     */
    private void startNextDownload() {
        // 获取原先是待下载状态的任务
        ArrayList<DownloadQueue> downloadQueueList = dataManager
                .getQueuesByState(4);
        if (downloadQueueList != null && downloadQueueList.size() > 0) {

            // 取第一个任务
            DownloadQueue task = downloadQueueList.get(0);
            Book book = dataManager.getBook(Integer.valueOf(task
                    .getBookid()));
            // When the disk is full, every waiting task is moved to state 2 (paused) and nothing
            // is started.
            if (DeviceUtils.isDiskFull(book, task.getType())) {
                // 磁盘空间已满，将所有待下载的任务暂停
                ToastUtils.show(context.getApplicationContext(),
                        context.getString(R.string.str_disk_full),
                        Toast.LENGTH_LONG);

                for (int i = 0; i < downloadQueueList.size(); i++) {
                    DownloadQueue downloadTask = downloadQueueList.get(i);
                    // 设置为暂停状态
                    downloadTask.setState(2);
                    dataManager.updateDownloadQueue(downloadTask);
                }
                return;
            }

            // The new state is saved before the download starts, so hasPendingDownload sees this
            // task as running.
            task.setState(1);
            dataManager.updateDownloadQueue(task);
            // 开始下载
            if (book.getExtByType(task.getType()).equals(".ygb")
                    || book.getExtByType(task.getType()).equals(".package")
                    || book.getExtByType(task.getType()).equals(".epub")) {
                String path = book.getFilePathByType(task.getType());
                // Builds the target path the same way pauseDownload does, but without the "nul"
                // fallback.
                downloadManager.startDownload(book.getId(), path.substring(0, path.length() - 1) + book.getExtByType(task.getType()));
            }
        }
    }

    /**
     * 开始加载图书的详细数据.
     */
    final void startLoading() {
        // Each call starts a new unmanaged thread running loadRunnable; nothing here joins it or
        // stops it.
        new Thread(loadRunnable).start();
    }

    /**
     * Runs on the calling thread. When the book is not in the DAO, nothing is bound and the
     * buttons are left as they are.
     */
    public void loadBookDetail() {
        book = dataManager.getBook(bookId);
        if (book != null) {
            if (eventSent == false && !TextUtils.isEmpty(book.getName())) {
                eventSent = true;
                MobclickAgent.onEvent(context, "book_detail", book.getName());
            }
            // bindBookInfo must run first: it sets the download button's default click listener
            // and text, and updateButtons only overrides them for some labels.
            bindBookInfo();
            updateButtons();
        }
    }

    /**
     * Sets the download button text, style and listener, the trial button and the price label from
     * the book's price and its queue state.
     */
    void updateButtons() {
        // For a region-restricted book, only the parent button is shown; bindBookInfo has already
        // disabled both action buttons.
        if (book.isRegionalRestriction()) {
            findViewById(R.id.btn_parent).setVisibility(View.VISIBLE);
        } else {
            if (!DeviceUtils.isLargeScreen(context)) {
                findViewById(R.id.btn_parent_top).setVisibility(View.INVISIBLE);
            }

            if (dataManager != null && book != null) {
                DownloadQueue queue = dataManager
                        .getDownloadQueue(book.getId());
                if (DeviceUtils.isLargeScreen(context)) {
                    if (!DeviceUtils.canShowParentButton((Activity) context)) {
                        findViewById(R.id.btn_parent).setVisibility(
                                View.INVISIBLE);
                    } else {
                        findViewById(R.id.btn_parent).setVisibility(
                                View.VISIBLE);
                    }
                }

                if (!downloadButton.isEnabled()) {
                    downloadButton.setEnabled(true);
                }
                // A book counts as free only when its price string is exactly "0.00" or "0"; any
                // other string, "0.0" for example, takes the paid branch.
                if (book.getPrice().equals("0.00")
                        || book.getPrice().equals("0")) {
                    // For free books getButtonLabel never returns str_btn_buy, so allowFree is
                    // false. The trial button then stays enabled only when updateTryButton finds
                    // an active trial task.
                    int label = getButtonLabel(queue, true, book.getPay_status());
                    if (label == R.string.str_btn_loading) {
                        tryButton.setEnabled(false);
                    }
                    updateTryButton(queue, label == R.string.str_btn_buy);
                    downloadButton.setText(getResources().getString(label));
                    if (label == R.string.str_btn_open) {
                        downloadButton
                                .setBackgroundResource(R.drawable.btn_open);
                        downloadButton.setTextColor(getResources().getColor(
                                R.color.tag_color_selected));
                        // Only the "open" label swaps in an open-book listener; for the other
                        // labels the DownloadOrBuyClickListener set in bindBookInfo stays in
                        // place.
                        downloadButton.setOnClickListener(new OpenBookClickListener(this));
                    } else if (label == R.string.str_btn_free_download) {
                        downloadButton
                                .setBackgroundResource(R.drawable.selector_try);
                        downloadButton.setTextColor(getResources()
                                .getColorStateList(R.color.free_text_color));
                    } else {
                        // Loading, paused and stopped labels show the progress bar, which
                        // bindDownloadProgress keeps up to date.
                        downloadProgressBar.setVisibility(View.VISIBLE);
                    }
                    // 显示金额文本
                    priceView.setText(getResources().getString(
                            R.string.free_price));
                } else {
                    int label = getButtonLabel(queue, false, book.getPay_status());
                    if (label == R.string.str_btn_loading) {
                        tryButton.setEnabled(false);
                    }

                    if (label == R.string.str_btn_buy) {
                        // 显示价格
                        downloadButton.setText(book.getPrice());
                    } else {
                        downloadButton.setText(context.getResources().getString(
                                label));
                    }
                    updateTryButton(queue, label == R.string.str_btn_buy);
                    if (label == R.string.str_btn_open) {
                        downloadButton
                                .setBackgroundResource(R.drawable.btn_open);
                        downloadButton.setTextColor(getResources().getColor(
                                R.color.tag_color_selected));
                        downloadButton.setOnClickListener(new OpenBoughtBookClickListener(this));
                    } else if (label != R.string.str_btn_redownload
                            && label != R.string.str_btn_buy) {
                        downloadProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        downloadButton
                                .setBackgroundResource(R.drawable.selector_open);
                        downloadButton.setTextColor(getResources()
                                .getColorStateList(R.color.tag_color_selected));
                    }
                    // 显示金额文本
                    priceView.setText(new StringBuilder(String.valueOf(book
                            .getPrice())).append(
                            context.getResources().getString(R.string.str_yuan))
                            .toString());
                }

                // Runs on every screen size and sets the parent button's visibility from the same
                // condition checked above.
                if (!DeviceUtils.canShowParentButton((Activity) context)) {
                    findViewById(R.id.btn_parent).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.btn_parent).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Enables or disables the trial button and, when a trial download exists, shows its state.
     * allowFree is the caller's answer for the case with no trial task.
     */
    private void updateTryButton(DownloadQueue task, boolean allowFree) {
        // A book with no trial URL or trial file always gets a disabled trial button.
        if (TextUtils.isEmpty(book.getFileUrlForProbation())
                || !book.isHaveTrailFile()) {
            allowFree = false;
        } else {
            // With no queue row, or an idle one, the trial can be started; the button is still
            // enabled only if allowFree is true.
            if (task == null || task.getState() == 0) {
                tryButton.setOnClickListener(new TrialDownloadClickListener(this));
            } else if (task.getType() == 12) {
                // 设置progress
                int percent = task.getCompletePercent() / 10;
                trialDownloading = true;

                int labelRes = R.string.str_btn_try;
                // States 1 to 4 show the trial bar with a matching label, and state 5 switches the
                // button to open. Any other state keeps the plain trial label.
                switch (task.getState()) {
                    case 1:
                        labelRes = R.string.str_btn_loading;
                        showTrialProgress(R.string.str_btn_loading, percent);
                        break;
                    case 2:
                        labelRes = R.string.str_btn_pause;
                        showTrialProgress(R.string.str_btn_pause, percent);
                        break;
                    case 3:
                        labelRes = R.string.str_btn_stop;
                        showTrialProgress(R.string.str_btn_stop, percent);
                        break;
                    case 4:
                        labelRes = R.string.str_wait;
                        showTrialProgress(R.string.str_wait, percent);
                        break;
                    case 5:
                        labelRes = R.string.str_btn_open;
                        setTryButtonOpen();
                        break;
                }
                tryButton.setText(context.getResources().getString(labelRes));
                allowFree = true;
            }
        }

        if (allowFree) {
            tryButton.setEnabled(true);
        } else {
            tryButton.setEnabled(false);
        }
    }

    private void showTrialProgress(int labelId, int percent) {
        trialProgressBar.setVisibility(View.VISIBLE);
        trialProgressBar.setText(getString(labelId));
        trialProgressBar.setPercent(percent);
    }

    /**
     * Once the trial file is complete, the trial button opens it instead of downloading it again.
     */
    final void setTryButtonOpen() {
        tryButton.setEnabled(true);
        tryButton.setBackgroundResource(R.drawable.btn_open);
        tryButton.setText(context.getString(R.string.str_btn_open));
        tryButton.setTextColor(getResources()
                .getColor(R.color.tag_color_selected));
        tryButton.setOnClickListener(new OpenTrialClickListener(this));
    }

    /**
     * Picks the download button label from price, payment status and the non-trial queue state.
     */
    private int getButtonLabel(DownloadQueue task, boolean isFree, int payStatus) {
        // Base label: free download for free books, re-download when payStatus is 1, otherwise
        // buy.
        int labelRes = isFree ? R.string.str_btn_free_download
                : payStatus == 1 ? R.string.str_btn_redownload
                : R.string.str_btn_buy;

        int state = 0;
        // A missing task or a trial task (type 12) leaves the base label, so trial progress never
        // changes the main button.
        if (task != null && task.getType() != 12) {
            state = task.getState();
        } else {
            return labelRes;
        }

        // States 1 and 4 both read as loading, 2 as paused, 3 as stopped and 5 as open; anything
        // else falls back to the base label. Example: a paid book with payStatus 1 and task state
        // 0 gets str_btn_redownload.
        switch (state) {
            case 1:
                labelRes = R.string.str_btn_loading;
                break;
            case 2:
                labelRes = R.string.str_btn_pause;
                break;
            case 3:
                labelRes = R.string.str_btn_stop;
                break;
            case 4:
                labelRes = R.string.str_btn_loading;
                break;
            case 5:
                labelRes = R.string.str_btn_open;
                break;
            default:
                labelRes = isFree ? R.string.str_btn_free_download
                        : payStatus == 1 ? R.string.str_btn_redownload
                        : R.string.str_btn_buy;
                break;
        }
        return labelRes;
    }

    /**
     * 绘制界面.
     */
    private void bindBookInfo() {
        // Reads the book again by id so the screen shows the latest stored data; on entry book
        // must be non-null, because its id is read here.
        book = dataManager.getBook(book.getId());
        if (book != null) {
            bookId = book.getId();
            // Storage location 10 uses the total size, any other location uses the SD file size.
            // The string is parsed as a float and converted to megabytes; a size that fails to
            // parse or is not above zero leaves the size label unchanged.
            if (DeviceUtils.getStorageLocation(false) == 10) {
                if (book.getTotalSize() != null) {
                    try {
                        float size = DeviceUtils.toMegabytes(Float.valueOf((book
                                .getTotalSize())));
                        if (size > 0) {
                            sizeView.setText(new StringBuilder(String
                                    .valueOf(size)).append(" MB").toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (book.getFileSizeSd() != null) {
                    try {
                        float size = DeviceUtils.toMegabytes(Float.valueOf(book
                                .getFileSizeSd()));
                        if (size > 0) {
                            sizeView.setText(new StringBuilder(String
                                    .valueOf(size)).append(" MB").toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A region-restricted book gets both buttons disabled and no download listener.
            if (book.isRegionalRestriction()) {
                tryButton.setEnabled(false);
                downloadButton.setText(getResources().getString(
                        R.string.mainland_china_only));
                downloadButton.setEnabled(false);
            } else {
                // userDao and user are set by loadCurrentUser in initFromIntent, so this has to
                // run after the intent is read.
                boolean isBought = userDao.isBought(user.getUserId(), book
                        .getId());
                if (book.getPrice().equals("0.00")
                        || book.getPrice().equals("0")) {
                    downloadButton.setText(
                            context.getResources().getString(
                                    R.string.str_btn_free_download)
                    );
                } else {
                    // 非免费
                    if (isBought) {
                        downloadButton.setText(context.getResources().getString(
                                R.string.str_btn_redownload));
                    } else {
                        // This text is overwritten at once by the price on the next line, so an
                        // unbought paid book shows only its price.
                        downloadButton.setText(context.getResources().getString(
                                R.string.str_btn_buy));
                        downloadButton.setText(book.getPrice());
                    }
                }
                if (book.getFree_tag() != null
                        && book.getFree_tag() != null) {
                    // The struck-through original price shows only for "limited" or "discount"
                    // tags with a non-zero original price; in every other case it is hidden.
                    if (book.getFree_tag().equals("limited")
                            || book.getFree_tag().equals("discount")) {
                        if (book.getOriginal_price() != null
                                && !book.getOriginal_price().equals("0.00")
                                && !book.getOriginal_price().equals("0")) {
                            priceLineView.setVisibility(View.VISIBLE);
                            priceLineView.setText(book.getOriginal_price());
                        } else {
                            priceLineView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        priceLineView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    priceLineView.setVisibility(View.INVISIBLE);
                }

                // Default action for the free-download, buy and re-download labels; updateButtons
                // replaces it when the label is "open".
                downloadButton.setOnClickListener(new DownloadOrBuyClickListener(this));
            }

            if (book.getDesc() == null) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(book.getDesc());
            }
            publisherView.setText(book.getPublisher());
            issueDateView.setText(book.getPubdate());
            ageView.setText(book.getAges());

            titleView.setText(book.getName());
            // For an epub with a contents list, the image gallery is replaced by that list.
            if (book.getExt().equals(".epub")
                    && !TextUtils.isEmpty(book.getEpubList())) {
                galleryScroll.setVisibility(View.GONE);
                contentTagView.setText("目录");

                epubListLayout.setVisibility(View.VISIBLE);

                epubListText.setText(book.getEpubList());
                // Lists longer than 60 characters are cut to their first 60, and the expand button
                // stays visible; a 75-character list shows characters 0 to 59. Shorter lists are
                // shown in full and the button is hidden.
                if (book.getEpubList().length() > 60) {
                    epubListText.setText(book.getEpubList().substring(0, 60));
                } else {
                    epubListButton.setVisibility(View.GONE);
                }
            }

            // 大屏设备不显示系列丛书的名称
            if (!DeviceUtils.isLargeScreen(context) && book.getSeries() != null) {
                seriesNameView
                        .setText(String
                                .format(context
                                                .getString(R.string.bookdetail_series_name),
                                        book.getSeries().getName()));
            }

            RelativeLayout favorableLayout = (RelativeLayout) findViewById(R.id.layout_favorable);
            if (book.getSeries() != null) {
                String price = book.getSeries().getPrice();
                String originalPrice = book.getSeries().getOriginalPrice();
                // The discount banner shows only when both series prices are present and the price
                // is lower than the original. For example, "9.9" against "19.9" shows the banner
                // and hides the series name on small screens.
                if (DeviceUtils.isBlank(price)
                        || DeviceUtils.isBlank(originalPrice)) {
                    if (!DeviceUtils.isLargeScreen(context)) {
                        seriesNameView.setVisibility(View.VISIBLE);
                    }
                    favorableLayout.setVisibility(View.GONE);
                } else if (Double.valueOf(price) < Double
                        .valueOf(originalPrice)) {
                    if (!DeviceUtils.isLargeScreen(context)) {
                        seriesNameView.setVisibility(View.GONE);
                    }
                    favorableLayout.setVisibility(View.VISIBLE);
                } else {
                    if (!DeviceUtils.isLargeScreen(context)) {
                        seriesNameView.setVisibility(View.VISIBLE);
                    }
                    favorableLayout.setVisibility(View.GONE);
                }
            }
        }
        // Called even when the re-read book is null; loadCover checks for that case itself.
        loadCover();
    }

    /**
     * Loads the cover through Universal Image Loader and sets the corner badge from the free tag:
     * "limited", "discount" and "new_book" each have a badge, and any other tag hides it.
     */
    private void loadCover() {
        if (book != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(book.getImagePath(), coverImage,
                    MainApplication.getBookCoverOptions());
            if (book.getFree_tag() != null) {
                if (book.getFree_tag().equals("limited")) {
                    coverTagImage.setVisibility(View.VISIBLE);
                    coverTagImage
                            .setBackgroundResource(R.drawable.img_goods_tag_limited);
                } else if (book.getFree_tag().equals("discount")) {
                    coverTagImage.setVisibility(View.VISIBLE);
                    coverTagImage
                            .setBackgroundResource(R.drawable.img_goods_tag_sale);
                } else if (book.getFree_tag().equals("new_book")) {
                    coverTagImage.setVisibility(View.VISIBLE);
                    coverTagImage
                            .setBackgroundResource(R.drawable.img_goods_tag_new);
                } else {
                    coverTagImage.setVisibility(View.INVISIBLE);
                }
            } else {
                coverTagImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 加载用户信息.
     *
     * @return user 加载的user信息的bean
     */
    private User loadCurrentUser() {
        userDao = new UserDao(context);
        return userDao.getCurrentUser();
    }

    /**
     * 改变一个Gallery中bitmap的显示.
     *
     */
    void showGalleryImage(Message msg) {
        // 刷新显示;
        BookGallery gallery = (BookGallery) msg.getData().get(
                "book_Gallery");
        gallery = dataManager.getGallery(gallery.getId());
        try {
            int index = msg.arg2;
            LinearLayout imageLayout = (LinearLayout) galleryLayout
                    .getChildAt(index);
            ImageView imageCell = (ImageView) imageLayout
                    .findViewById(R.id.iv_book_photo);
            int width = getResources().getDimensionPixelSize(
                    R.dimen.bookdetail_book_width);
            // Keeps a 3:4 aspect ratio: a 130 px width decodes at 120 × 160.
            int height = (width - 10) * 4 / 3;
            currentBitmap = DeviceUtils.decodeBitmap(
                    gallery.getUrlLocalPath(), width - 10,
                    height
            );
            imageCell.setImageBitmap(currentBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A book already in the DAO gets the local gallery loader, after AppUtils.resetState;
     * otherwise the remote loader runs. The thread is kept so onDestroy can release it.
     */
    public void startLoader() {
        book = dataManager.getBook(bookId);
        if (book != null) {
            AppUtils.resetState();
            loaderThread = new LocalGalleryLoader(this);
            loaderThread.start();
        } else {
            loaderThread = new RemoteGalleryLoader(this);
            loaderThread.start();
        }
    }

    /**
     * 加载图书预览图集.
     */
    @SuppressLint("InflateParams")
    final void loadGallery() {
        // onDestroy sets galleryLayout to null, so it is looked up again here if needed.
        if (galleryLayout == null) {
            galleryLayout = (LinearLayout) findViewById(R.id.linear_gallery);
        }
        galleryLayout.removeAllViews();
        // The placeholder book background becomes the current bitmap until showGalleryImage
        // decodes a real one.
        currentBitmap = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.book_bg)).getBitmap();
        galleries = dataManager.getGalleries(bookId);
        for (int i = 0; i < galleries.size(); i++) {
            // 首先生成LinearLayout(含有ImageView,TextView)
            BookGallery gallery = galleries.get(i);
            LinearLayout galleryCell = (LinearLayout) inflater.inflate(
                    R.layout.about_book_cell, null);
            // Cells are added in list order and tagged with their index, so a child's position in
            // galleryLayout equals the index showGalleryImage reads from arg2.
            galleryCell.setTag(Integer.valueOf(i));
            // 界面显示 通过查找对应的子组件
            ImageView iv = (ImageView) galleryCell
                    .findViewById(R.id.iv_book_photo);
            galleryLayout.addView(galleryCell);
            ImageLoader loader = ImageLoader
                    .getInstance(this.context.getApplicationContext());
            // Loads the original-URL image into the cell through the app's own ImageLoader
            // singleton.
            loader.display(iv, gallery.getOriginal_urlPath());
        }
    }

    /**
     * Runs the full rebind in dependency order: book data and default listener, then button
     * labels, then progress bars. It then shows the top parent button for the current screen size.
     */
    final void refreshAll() {
        bindBookInfo();
        updateButtons();
        bindDownloadProgress();
        if (!DeviceUtils.isLargeScreen(context)) {
            findViewById(R.id.btn_parent_top).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_parent_top2).setVisibility(View.VISIBLE);
        }
    }

    public void refreshPage() {
        refreshAll();
    }

    /**
     * Only changes how visible bars look; the queue state in the DAO is not touched.
     */
    public void pauseProgressBars() {
        if (downloadProgressBar != null
                && downloadProgressBar.getVisibility() == View.VISIBLE) {
            downloadProgressBar.showPaused();
        }
        if (trialProgressBar != null
                && trialProgressBar.getVisibility() == View.VISIBLE) {
            trialProgressBar.showPaused();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 is the only one handled here. It drops ReceiverHelper's receiver
        // (ignoring the error if it is not registered) and resets the helper.
        if (requestCode == 6) {
            try {
                unregisterReceiver(ReceiverHelper.receiver);
            } catch (IllegalArgumentException ex) {
            }
            ReceiverHelper.reset((Context) this);
            // When comments exist, the footer's send-comment link is shown; otherwise the entry
            // view becomes an 80 dp square image button that opens the comment editor.
            if (comments != null && comments.size() > 0) {
                TextView footerView = (TextView) commentFooterView
                        .findViewById(R.id.tv_send_comment);
                footerView.setVisibility(View.VISIBLE);
                footerView.setOnClickListener(new CommentFooterClickListener(this));
            } else {
                commentEntryView
                        .setBackgroundResource(R.drawable.img_mycomment);
                commentEntryView.setEnabled(true);
                commentEntryView.setText("");
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentEntryView
                        .getLayoutParams();
                params.width = DeviceUtils.dipToPx(
                        80.0F, context);
                params.height = params.width;
                commentEntryView.setOnClickListener(new CommentEntryClickListener(this));
            }
        }
    }

    /**
     * Opens the comment editor, passing the user id as "user" and the book id as "goods", both as
     * strings; user must be non-null.
     */
    final void openCommentEditor(View v) {
        DeviceUtils.preventDoubleClick(v);
        DeviceUtils.updateDownloadService(context);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("user", user.getUserId() + "");
        bundle.putString("goods", bookId + "");
        intent.putExtras(bundle);
        // Small screens open the full-screen editor with a slide-in animation; large screens open
        // the dialog-style pad activity.
        if (!DeviceUtils.isLargeScreen(context)) {
            Intent toActivity = new Intent(context,
                    SendCommentActivity.class);
            toActivity.putExtras(intent);
            context.startActivity(toActivity);
            overridePendingTransition(R.anim.anim_age_left_in, 0);
        } else {
            // 大屏设备跳转对话框样式的界面
            Intent toDialogActivity = new Intent(context,
                    SendCommentForPadActivity.class);
            toDialogActivity.putExtras(intent);
            startActivity(toDialogActivity);
        }
    }

    /**
     * Holds the views of one comment row.
     */
    static class CommentViewHolder {
        TextView userNameView;
        TextView timeView;
        RatingBar ratingBar;
        TextView contentView;
    }

    /**
     * Relays download progress for one queue type to the matching bar: type 12 updates the trial
     * bar and any other type the main download bar.
     */
    class DownloadProgressCallback implements ProgressCallback {

        NeuProgressBar progressBar;

        public DownloadProgressCallback(int queueType) {
            // 类型12为试读文件
            progressBar = queueType == 12 ? trialProgressBar
                    : downloadProgressBar;
        }

        @Override
        public void onProgress(final int percent) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new ProgressUpdateRunnable(this, percent));
        }

    }

}
