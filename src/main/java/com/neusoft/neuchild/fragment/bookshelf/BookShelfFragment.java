/*
 * Shows the books stored on the shelf in a grid. The grid is either a flat list filtered by series
 * tags or a grid of whole series, and the fragment keeps each book's download progress and a VIP
 * reminder banner up to date. onCreateView calls initViews, then initAdapterListener, then
 * refreshBookList. That order matters: the adapter needs shelfGrid, and the list refresh needs the
 * adapter. loadShelfBooks reads the shelf from bookDataControl and rebuilds seriesList and
 * seriesdetails from it. Download callbacks and user actions post to messageHandler, which routes
 * progress to handleProgress. The books, seriesBooks and selectedSeriesId state is shared by the
 * refresh, filter and delete paths.
 */
package com.neusoft.neuchild.fragment.bookshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookShelfAndCloudActivity;
import com.neusoft.neuchild.activity.SeriesDialogActivity;
import com.neusoft.neuchild.activity.SeriesDialogForPadActivity;
import com.neusoft.neuchild.activity.VipReadActivity;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.customerview.BookShelfAdapter;
import com.neusoft.neuchild.customerview.BookShelfGridView;
import com.neusoft.neuchild.customerview.SeriesGridAdapter;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.data.SeriesDetail;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.data.VipStatus;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.utils.PurchaseTask;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.fragment.bookstore.BookstoreAdapter;
import com.neusoft.neuchild.utils.BookDownloadUtils;
import com.neusoft.neuchild.utils.BookScanner;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.LogUtil;
import com.neusoft.neuchild.utils.SerialNumberComparator;
import com.neusoft.neuchild.utils.SerialNumberReverseComparator;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 功能描述:书架Fragment
 * 类名: BookShelfFragment.java
 */
public class BookShelfFragment extends ShelfBaseFragment {

    /**
     * Callbacks to the host about shelf changes. setShelfListener must be called before any
     * download or delete action, because the code calls these methods without a null check.
     */
    public interface ShelfListener {

        /**
         * Called after deletions finish: from the bulk delete once the grid is refreshed, and
         * after the series dialog reports that it deleted a book.
         */
        void onBooksDeleted();

        /**
         * Progress values sent here are 0 when a download starts, 100 when it completes, -1 after
         * a pause or resume tap, and otherwise whatever the download manager reports.
         */
        void onProgressChanged(int bookId, int progress);
    }

    /**
     * Created in initAdapterListener during onCreateView, so it is null until then;
     * refreshShelfData, handleProgress and showDeleteAllButton check for that.
     */
    private BookShelfAdapter shelfAdapter = null;
    private BookShelfAdapter.BookShelfAdapterListener listener;
    /**
     * Used only to leave delete mode 500 ms after a series dialog is opened.
     */
    private Handler handler = new Handler();
    private LinearLayout emptyView;
    private BookShelfGridView shelfGrid = null;
    private BookShelfGridView seriesGrid = null;
    private TextView goStoreView;
    private Button deleteAllButton;
    /**
     * Message codes handled by messageHandler. 2 refreshes after a delete, 4 carries a book id and
     * progress, 13 and 14 show and dismiss the progress dialog around a bulk delete.
     */
    private static final int HANDLER_MESSAGE_REFRESH_UI_FOR_NO_DATA = 2;
    private static final int HANDLER_MESSAGE_ACTIVITY_FINISH = 3;
    private static final int HANDLER_MESSAGE_SHOW_PRIGRESS = 4;
    private static final int HANDLER_MESSAGE_DELETE_SHOW = 13;
    private static final int HANDLER_MESSAGE_DELETE_CANCEL = 14;
    private static final int HANDLER_MESSAGE_SERIES_ALL = 24;

    private SeriesGridAdapter seriesAdapter = null;
    private PopupWindow deleteMenu;
    /**
     * The full shelf list. loadShelfBooks replaces it with a new list each time instead of
     * refilling it, so other holders of the old list keep the old contents.
     */
    private ArrayList<Book> books = new ArrayList<Book>();
    /**
     * Books of the selected series tag. Filled from the database when a tag is clicked, and read
     * by refreshAfterDelete when a series is selected.
     */
    private ArrayList<Book> seriesBooks = new ArrayList<Book>();
    /**
     * One entry per real series, excluding the synthetic all-books entry. The series grid item
     * position is used to index it when opening the series dialog.
     */
    private ArrayList<SeriesDetail> seriesdetails = new ArrayList<SeriesDetail>();
    /**
     * Cleared and rebuilt by buildSeriesTags. Its first entry is always the synthetic all-books
     * series with id -1.
     */
    private final List<Series> seriesList = new ArrayList<Series>();
    private TextView vipText;
    private RelativeLayout vipBanner;
    private ImageView closeBannerView;
    private ShelfListener shelfListener;
    private BookShelfAndCloudActivity.ShelfRefreshListener storeNavigator;
    /**
     * Decided once by checkBannerVisible while the views are set up, and cleared when the user
     * closes the banner. While it is false, refreshShelfData makes no VIP status request.
     */
    private boolean bannerVisible;    //是否显示banner条

    public BookShelfAdapter getShelfAdapter() {
        return shelfAdapter;
    }

    public BookShelfGridView getShelfGrid() {
        return shelfGrid;
    }

    public void setShelfListener(ShelfListener shelfListener) {
        this.shelfListener = shelfListener;
    }

    /**
     * Refreshes on every return to the foreground, so the banner and the covers reflect changes
     * made on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshShelfData();
    }

    /**
     * When the banner is visible, a guest user gets the not-opened text. Online users first get
     * the banner from cached user data, then a VIP status request stores the answer through
     * UserDao and redraws both the banner and the grid. Offline users get the cached state only.
     * The grid is notified in every case.
     */
    public void refreshShelfData() {
        if (bannerVisible) {
            // The inherited currentUser is re-read here so the guest check and the request URL use
            // the user who is signed in now.
            currentUser = userHolder.getCurrentUser();
            if (DeviceUtils.isGuestUser(context, currentUser)) {
                vipText.setText(R.string.vip_not_open);
            } else if (DeviceUtils.isNetworkAvailable(context)) {
                updateVipBanner();
                NetRequest2 mNetRequest = new NetRequest2(context, this);
                mNetRequest.requestGet(ApiUrls.getVipStatusUrl(currentUser.getUserId()), VipStatus.class, new JsonCallback<VipStatus>(getCallbackContext()) {

                    @Override
                    public void onSuccess(VipStatus vipInfo) {
                        super.onSuccess(vipInfo);
                        UserDao userDao = new UserDao(BookShelfFragment.this.context);
                        userDao.saveVipStatus(vipInfo);
                        // updateVipBanner reads the current user again from userHolder rather than
                        // using vipInfo directly.
                        updateVipBanner();
                        if (shelfAdapter != null) {
                            shelfAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }else {
                updateVipBanner();
            }
        }
        if (shelfAdapter != null) {
            shelfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新Banner
     */
    private void updateVipBanner() {
        // State 0 shows the not-opened text. State 1 shows the remaining days only when 7 or fewer
        // are left, otherwise it hides the banner. State 2 shows the expired text. Any other state
        // leaves the banner as it was.
        User currentUser = userHolder.getCurrentUser();
        switch (currentUser.getVipState()) {
            case 0:
                vipBanner.setVisibility(View.VISIBLE);
                vipText.setText(R.string.vip_not_open);
                break;
            case 1:
                // formatVipDays returns text that is parsed as a whole number; text that is not a
                // number throws NumberFormatException. Example: 5 days left shows the banner with
                // 5 in the text; 7 still shows it; 8 hides it.
                int remainingDay = Integer.valueOf(DeviceUtils.formatVipDays(currentUser.getVipDays()));
                if (remainingDay <= 7) {
                    vipBanner.setVisibility(View.VISIBLE);
                        vipText.setText(getString(R.string.vip_below_7_days, remainingDay));
                } else {
                    vipBanner.setVisibility(View.GONE);
                }
                break;
            case 2:
                vipBanner.setVisibility(View.VISIBLE);
                vipText.setText(R.string.vip_out_time);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order below is required: initViews finds shelfGrid and emptyView,
        // initAdapterListener builds shelfAdapter on shelfGrid, and refreshBookList then fills
        // that adapter.
        rootView = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        initViews();
        initAdapterListener();
        refreshBookList();

        // 移除失效下载信息
        removeStaleDownloads();

        // The activity's delete/menu button is shown only when the shelf has books and the
        // application's shelf model is 0.
        if (books.size() > 0) {
            if (((MainApplication) activity.getApplication()).getShelfModel() == 0) {
                activity.deleteButton.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }


    /**
     * 显示VIP续费弹窗
     */
    private void showVipRenewDialog() {
        // Builds the renew dialog from its layout and records a statistic each time it appears.
        // The close button and the renew button each dismiss it and record their own statistic.
        final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
        dialog.setContentView(R.layout.vip_xufei_dia_layout);
        dialog.show();

        StatisticsUtils.onEvent(context, "VIP书架续费弹窗", "续费弹窗弹出次数");
        //关闭弹窗
        dialog.findViewById(R.id.iv_close_vip_dia).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DeviceUtils.playClickSound(context);
                dialog.dismiss();

                StatisticsUtils.onCountEvent(context, "续费弹窗取消点击");
            }
        });

        //去续费
        dialog.findViewById(R.id.btn_goto_xufei).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // openVipRead plays the click sound itself, so this handler does not.
                openVipRead();
                dialog.dismiss();
                StatisticsUtils.onEvent(context, "VIP书架续费弹窗", "点击【续费畅读】次数");
            }
        });
    }

    /**
     * 打开续费畅读页
     */
    private void openVipRead() {
        DeviceUtils.playClickSound(context);
        // Refreshes the inherited currentUser before leaving for the VIP page.
        currentUser = userHolder.getCurrentUser();
        startActivity(new Intent(context, VipReadActivity.class));
    }

    /**
     * remove download queues whose books no longer exist
     */
    private void removeStaleDownloads() {
        // For each queue entry, scans the shelf for a book with the same id. A match breaks the
        // scan; reaching the last shelf index without a match deletes the queue entry. Example:
        // queues for books 3 and 9 with shelf books 3 and 5: book 3 matches at the first index,
        // while book 9 reaches the last index unmatched and its queue is deleted.
        ArrayList<DownloadQueue> downloadQueues = bookDataControl.getDownloadQueues();
        List<Book> books = bookDataControl.getShelfBooks();
        int count = books.size();
        int pendCount = downloadQueues.size();
        int bookId;
        for (int i = 0; i < pendCount; i++) {
            bookId = downloadQueues.get(i).getBookid();
            for (int j = 0; j < count; j++) {
                if (books.get(j).getId() == bookId) {
                    break;
                }
                if (j == count - 1) {
                    LogUtil.e("delete", "break---" + downloadQueues.get(i).getBookid());
                    bookDataControl.deleteDownloadQueue(downloadQueues.get(i));
                }
            }
        }
        // When no queue entry is in state 1, the download manager is asked to re-examine the
        // remaining queue.
        if (bookDataControl.getDownloadQueueByState(1) == null) {
            downloadManager.checkDownloadQueue();
        }
    }

    private void initAdapterListener() {
        // Adapter callbacks. They turn taps on covers, download buttons and delete controls into
        // database updates, download manager calls and delete-mode changes.
        listener = new BookShelfAdapter.BookShelfAdapterListener() {
            @Override
            public int getDisplayMode() {

                // Always reports display mode 0 to the adapter.
                return 0;
            }

            @Override
            public void onDeleteBook(int bookId) {
                // Reloads the book by id and asks for confirmation with type 1, the only type
                // showDeleteConfirm acts on.
                Book book = bookDataControl.getBook(bookId);
                showDeleteConfirm(book, getResources().getString(R.string.del_sure), 1, getResources().getString(R.string.del));
            }

            @Override
            public void onPauseDownload(Book book, DownloadQueue queue) {
                // Only the .ygb, .package and .epub extensions are actually paused. Other types
                // skip straight to the queue check and the progress refresh below.
                if (book.getExtByType(queue.getType()).equals(".ygb") ||
                        book.getExtByType(queue.getType()).equals(".package") ||
                        book.getExtByType(queue.getType()).equals(".epub")) {
                    // A missing file path aborts before the queue state changes, and no progress
                    // refresh is sent.
                    if (TextUtils.isEmpty(book.getFilePathByType(queue.getType()))) {
                        ToastUtils.show(activity.getApplicationContext(), "暂停失败,文件路径丢失", 500);
                        return;
                    }
                    // The queue is stored in state 2 before the manager is told to pause. The book
                    // is re-read afterwards so the path below comes from the database.
                    queue.setState(2);
                    bookDataControl.updateDownloadQueue(queue);
                    book = bookDataControl.queryBook(book.getId());
                    //去掉路径最后一个字符后拼接扩展名
                    String saveUrl = book.getFilePathByType(queue.getType()).substring(0, book.getFilePathByType(queue.getType()).length() - 1)
                            + book.getExtByType(queue.getType());
                    downloadManager.pauseDownload(book.getId(), saveUrl);

                    StatisticsUtils.onEvent(context, "书架页下载按钮由下载状态切换至暂停状态", String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), book.getId()));
                }

                // When nothing is downloading any more, the manager checks the queue again.
                if (!bookDataControl.hasDownloading()) {
                    downloadManager.checkDownloadQueue();
                }
                //通知刷新进度
                postProgressMessage(book.getId(), -1);
                shelfListener.onProgressChanged(book.getId(), -1);
                DeviceUtils.playClickSound(context);
            }

            @Override
            public void onResumeDownload(Book book, DownloadQueue queue) {
                // Resumes from the stored book. On a mobile network, the resume waits for the
                // confirm button, and either button redraws the grid. The progress refresh and the
                // statistic below run right away, whichever button is chosen.
                final Book storedBook = bookDataControl.queryBook(book.getId());
                if (DeviceUtils.isMobileNetwork(activity.getApplicationContext())) {
                    View.OnClickListener sureListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            BookDownloadUtils.resumeBookDownload(storedBook, bookDataControl, activity.getApplicationContext(), downloadManager);
                            shelfAdapter.notifyDataSetChanged();
                        }
                    };
                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shelfAdapter.notifyDataSetChanged();
                        }
                    };
                    DialogUtils.showMobileNetworkDialog(sureListener, cancelListener, context);
                } else {
                    BookDownloadUtils.resumeBookDownload(storedBook, bookDataControl, activity.getApplicationContext(), downloadManager);
                    shelfAdapter.notifyDataSetChanged();
                }
                //通知刷新进度
                postProgressMessage(storedBook.getId(), -1);
                shelfListener.onProgressChanged(book.getId(), -1);
                DeviceUtils.playClickSound(context);

                StatisticsUtils.onEvent(context, "书架页下载按钮由暂停状态切换至下载状态", String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), book.getId()));
            }

            @Override
            public void onOpenBook(Book book) {

                // When the book has no queue entry, or its queue is in neither state 1 nor 5, the
                // download is resumed first, behind the mobile-network confirmation when that
                // applies. The book is then opened without waiting for the dialog answer.
                final Book storedBook = bookDataControl.queryBook(book.getId());
                final DownloadQueue queue = bookDataControl.getBookDownloadQueue(storedBook.getId());
                if (queue == null || (queue.getState() != 1 &&
                        queue.getState() != 5)) {
                    if (DeviceUtils.isMobileNetwork(activity.getApplicationContext())) {
                        View.OnClickListener sureListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BookDownloadUtils.resumeBookDownload(storedBook, bookDataControl, activity.getApplicationContext(), downloadManager);
                                shelfAdapter.notifyDataSetChanged();
                            }
                        };
                        View.OnClickListener cancelListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shelfAdapter.notifyDataSetChanged();

                            }
                        };
                        DialogUtils.showMobileNetworkDialog(sureListener, cancelListener, context);
                    } else {
                        BookDownloadUtils.resumeBookDownload(storedBook, bookDataControl, activity.getApplicationContext(), downloadManager);

                        shelfAdapter.notifyDataSetChanged();
                    }
                }

                BookDownloadUtils.openBook(activity, storedBook, bookDataControl,
                        userHolder.getCurrentUser());
                DeviceUtils.playClickSound(context);

                StatisticsUtils.onEvent(context, "书架页封皮点击开始阅读", String.format("书籍名称：【%s】书籍ID：【%s】", storedBook.getName(), storedBook.getId()));
            }

            @Override
            public void onBookChecked(Book book) {


            }

            @Override
            public void onEnterDeleteMode(View v, int pos) {
                // Long-press entry into delete mode enables delete-all at once, unlike the menu
                // entry, which starts with it disabled.
                enterDeleteMode();
                deleteAllButton.setEnabled(true);
                DeviceUtils.playClickSound(context);
            }

            @Override
            public void onDragEnd() {
                // Restores the delete-all button when the adapter is still in delete mode, clears
                // the drag flag and removes the floating cover if it was added.
                showDeleteAllButton();
                isDragging = false;
                if (dragViewAdded)
                    removeDragView();
            }

            @Override
            public void onSelectionChanged(boolean isEnble) {
                deleteAllButton.setEnabled(isEnble);
            }

            @SuppressLint("InflateParams")
            @Override
            public void onDragStart(int pos) {
                // Builds the floating cover at 1/10 of the screen width wide and 2/15 of it tall.
                // Example: a 1080 px wide screen gives 108 by 144 px. The cover image comes from
                // the books field at the dragged position.
                dragView = activity.getLayoutInflater().inflate(R.layout.grid_drag_item, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth() / 10, DeviceUtils.getScreenWidth() * 2 / 15);
                lp.gravity = Gravity.CENTER;
                ImageView bookCover = (ImageView) dragView.findViewById(R.id.iv_book_photo);
                bookCover.setLayoutParams(lp);
                ImageLoader.getInstance().displayImage(books.get(pos).getImagePath(), bookCover, ImageLoader.ImageType.BOOK_COVER);
                // addDragView adds the view invisible. isDragging makes clickListener ignore
                // clicks until onDragEnd clears it.
                addDragView(pos);
                isDragging = true;
            }

            @Override
            public void onRenewVip() {
                // The renew dialog needs the network; offline users only get a toast.
                if (DeviceUtils.isNetworkAvailable(context)) {
                    showVipRenewDialog();
                } else {
                    DialogUtils.showToast(context, R.string.offline_xufei);
                }
            }
        };
        BookScanner.scanBooks(activity, emptyView);
        // The adapter starts with the current books list and is bound to shelfGrid. Later loads
        // pass new lists through setBooks.
        shelfAdapter = new BookShelfAdapter(books, context, listener, shelfGrid);
        shelfGrid.setAdapter(shelfAdapter);
    }

    /**
     * Looks up the views and routes the store, delete-all, cancel and activity delete buttons
     * through clickListener. It also sets the grid column count, registers the download callback,
     * picks the starting grid and wires the VIP banner.
     */
    private void initViews() {
        goStoreView = (TextView) rootView.findViewById(R.id.go_store);
        goStoreView.setOnClickListener(clickListener);
        deleteAllButton = (Button) rootView.findViewById(R.id.btn_delete_all);
        deleteAllButton.setOnClickListener(clickListener);
        activity.deleteButton.setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_cancel_delete).setOnClickListener(clickListener);
        shelfGrid = (BookShelfGridView) rootView.findViewById(R.id.gridview_shelf);
        seriesGrid = (BookShelfGridView) rootView.findViewById(R.id.gridview_shelf_series);
        emptyView = (LinearLayout) rootView.findViewById(R.id.imagev_empty);
        // Uses the inherited deleteAreaHeight so the delete bar has the same height across shelf
        // fragments.
        rootView.findViewById(R.id.delete_area).getLayoutParams().height = deleteAreaHeight;
        // Pads use 5 columns in both grids; phones keep the layout's columns and stretch the
        // delete bar to the full width.
        if(DeviceUtils.isPad(activity)){
            shelfGrid.setNumColumns(5);
            seriesGrid.setNumColumns(5);
        }else {
            rootView.findViewById(R.id.delete_area).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Registered again in refreshEmptyState and after the series dialog returns, so progress
        // keeps reaching this fragment.
        downloadManager.setDownloadCallback(downloadListener);

        // The application's series-mode flag chooses which grid is shown first.
        if (((MainApplication) activity.getApplication()).isSeriesMode()) {
            seriesGrid.setVisibility(View.VISIBLE);
            shelfGrid.setVisibility(View.GONE);
        }

        vipBanner = (RelativeLayout)rootView.findViewById(R.id.rl_vip_banner);
        closeBannerView = (ImageView)rootView.findViewById(R.id.tv_close_vip_banner);
        vipText = (TextView)rootView.findViewById(R.id.vip_text);
        // Records the banner text in the statistic, then opens the VIP page, or shows a network
        // error toast when offline.
        vipBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsUtils.onEvent(context, "书架悬浮窗banner点击", vipText.getText().toString());
                if (!DeviceUtils.isNetworkAvailable(context)) {
                    DialogUtils.showToast(context, R.string.bad_net_error);
                } else {
                    openVipRead();
                }
            }
        });

        // Hides the banner and stores today's date plus an incremented close count in
        // "banner_close_info". checkBannerVisible reads them the next time the views are built.
        // Clearing bannerVisible stops the VIP status requests in refreshShelfData.
        closeBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.playClickSound(context);
                vipBanner.setVisibility(View.GONE);
                SharedPreferences sp = context.getSharedPreferences("banner_close_info", context.MODE_PRIVATE);
                int closeTime = sp.getInt("close_time", 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("date", DeviceUtils.DATE_FORMAT.format(new Date()));
                ++closeTime;
                editor.putInt("close_time", closeTime);
                // commit writes synchronously, so the count is saved before the handler returns.
                editor.commit();
                bannerVisible = false;

                StatisticsUtils.onCountEvent(context, "书架悬浮窗关闭按钮点击");
            }
        });

        // Must run after vipBanner is found, because it sets that view's visibility.
        checkBannerVisible();
    }

    /**
     * 检查何时显示VIP Banner
     */
    private void checkBannerVisible() {
        // Library users never see the banner, and in that branch bannerVisible keeps its current
        // value.
        User currentUser = userHolder.getCurrentUser();

        if (currentUser != null && currentUser.isLibrary()) {
            vipBanner.setVisibility(View.GONE);
        } else {
            SharedPreferences sp = context.getSharedPreferences("banner_close_info", context.MODE_PRIVATE);
            int closeTime = sp.getInt("close_time", 0);
            if (closeTime == 0) {    //未关闭过,直接显示vip悬浮条
                vipBanner.setVisibility(View.VISIBLE);
            } else {    //已经关闭过
                // A missing date falls back to "1970-01-01", which is at least a day in the past,
                // so the banner shows again.
                String dates = sp.getString("date", "1970-01-01");
                try {
                    // Formatting and re-parsing today drops whatever DATE_FORMAT does not keep, so
                    // both dates are compared the same way. Dividing the millisecond difference by
                    // one day gives whole days. Example: closed once on day D, checked on D+1
                    // gives 1, so it shows. Closed twice or more, D+2 gives 2 and stays hidden;
                    // D+3 gives 3 and shows.
                    String currentDate = DeviceUtils.DATE_FORMAT.format(new Date());
                    Date date1 = DeviceUtils.DATE_FORMAT.parse(currentDate);
                    Date date2 = DeviceUtils.DATE_FORMAT.parse(dates);
                    long l = (date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000);
                    //第一次关闭
                    if (closeTime == 1) {
                        if (l > 0) {    //隔天显示
                            vipBanner.setVisibility(View.VISIBLE);
                        } else {    //不显示
                            vipBanner.setVisibility(View.GONE);
                        }
                    }
                    //关闭两次及以上
                    else {
                        if (l > 2) {    //隔3天显示
                            vipBanner.setVisibility(View.VISIBLE);
                        } else {
                            vipBanner.setVisibility(View.GONE);
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            bannerVisible = vipBanner.getVisibility() == View.VISIBLE ? true : false;

        }
    }

    /**
     * Reverses enterDeleteMode, clears the selection and disables delete-all. It is called from
     * several paths, including series tag clicks and the post-delete message, so it must stay
     * harmless when delete mode is not active.
     */
    public void exitDeleteMode() {
        activity.getBottomBar().setVisibility(View.VISIBLE);
        shelfAdapter.clearSelection();
        rootView.findViewById(R.id.delete_area).setVisibility(View.GONE);
        deleteAllButton.setEnabled(false);
        shelfAdapter.notifyDataSetChanged();
        activity.tabStrip.setClickable(true);
        activity.viewPager.setScrollEnable(true);
    }

    /**
     * Locks the pager and the tab strip and hides the bottom bar, so the page cannot be switched
     * while the delete bar is shown.
     */
    private void enterDeleteMode() {
        activity.viewPager.setScrollEnable(false);
        activity.getBottomBar().setVisibility(View.GONE);
        rootView.findViewById(R.id.delete_area).setVisibility(View.VISIBLE);
        activity.tabStrip.setClickable(false);
    }

    /**
     * userId is -1 when no user is signed in. The removal is delegated to BookDownloadUtils. Any
     * exception is logged and reported with a delete-failed toast instead of stopping the caller's
     * loop over the selected books.
     */
    private void deleteBook(Book book) {
        User user = userHolder.getCurrentUser();
        int userId = -1;
        if (user != null) {
            userId = user.getUserId();
        }
        DownloadQueue queue = bookDataControl.getBookDownloadQueue(book.getId());
        // 没有下载队列项的读物按整本书（11）删除
        int type = queue == null ? 11 : queue.getType();
        try {
            LogUtil.e("删除书籍", "----------------------------------");
            LogUtil.e("book.getFilePathLocal()", book.getFilePathLocal() + "");
            LogUtil.e("mContext", context + "");
            LogUtil.e("mBookDataControl", bookDataControl + "");
            LogUtil.e("mDownloadAndReadControler", downloadManager + "");
            LogUtil.e("bookId", book.getId() + "");
            LogUtil.e("userId", userId + "");
            LogUtil.e("queue.getType()", type + "");
            BookDownloadUtils.removeDownloadedBook(context, bookDataControl,
                    downloadManager, book, userId, type);

            StatisticsUtils.onEvent(context, "书架页删除书籍事件", String.format("书籍名称：【%s】书籍ID：【%s】", book.getName(), book.getId()));

        } catch (Exception e) {
            LogUtil.e("e.getMes", e.getMessage() + "");
            DialogUtils.showToastText(context, context.getResources().getString(R.string.del_fail));
        }
    }

    /**
     * loadShelfBooks replaces books, so the empty-view check below sees the new list.
     */
    public void refreshBookList() {
        shelfAdapter.setBooks(loadShelfBooks(), true);
        shelfAdapter.notifyDataSetChanged();
        if (books.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order is required: books is assigned first, buildSeriesTags reads it to build
     * seriesList, and buildSeriesGrid reads seriesList.
     */
    private ArrayList<Book> loadShelfBooks() {
        books = bookDataControl.getShelfBooks();
        buildSeriesTags(true);
        buildSeriesGrid(true);
        return books;
    }

    @SuppressLint("NewApi")
    private void buildSeriesTags(final boolean fromDB) {

        seriesList.clear();
        Series seriesAll = new Series();
        seriesAll.setId(-1);
        seriesAll.setName("全部");

        seriesList.add(seriesAll);

        if (!books.isEmpty()) {
            for (Book book : books) {
                Series tmp = book.getSeries();
                if (tmp != null) {

                    // Compares the book's series id with each entry. A match stops the loop;
                    // reaching the last entry without a match appends the series. Example:
                    // [all(-1)] with a book in series 7 appends 7; a later book in series 7
                    // matches it and adds nothing. The break after adding is needed, because
                    // continuing a for-each over a list just changed throws
                    // ConcurrentModificationException.
                    for (Series series : seriesList) {
                        if (tmp.getId() == series.getId()) {
                            break;
                        } else if (series
                                .equals(seriesList.get(seriesList.size() - 1))) {
                            // Uses the full Series record from the database. A null result adds
                            // nothing, so a later book of that series tries the lookup again.
                            if (fromDB) {
                                Series series2 = bookDataControl
                                        .getSeries(book.getSeries().getId());
                                if (series2 != null) {
                                    seriesList.add(series2);
                                }
                            } else {
                                seriesList.add(book.getSeries());
                            }
                            // 已到列表末尾，添加后结束遍历
                            break;
                        }
                    }
                }
            }
        }

        int tagWidth = getResources().getDimensionPixelSize(R.dimen.shelf_tag_width);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                tagWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        for (final Series series : seriesList) {
            if (!TextUtils.isEmpty(series.getName())) {
                TextView tv = new TextView(context);

                String txt = series.getName();
                // Four-character names are split into two lines of two characters to fit the
                // two-line tag. Example: "ABCD" becomes "AB" and "CD".
                if (txt != null && txt.length() == 4) {
                    txt = txt.substring(0, 2) + "\n" + txt.substring(2, 4);
                }

                tv.setText(txt);
                tv.setLayoutParams(lp);

                ColorStateList csl = getResources().getColorStateList(R.color.tag_color_selector);
                tv.setTextColor(csl);

                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.shelf_tag_text_size));
                tv.setPadding(5, 0, 5, 0);
                tv.setLines(2);
                tv.setBackgroundResource(R.drawable.bg_shelf_tag_selector);
                DialogUtils.applyFont(tv);
                // A tag click leaves delete mode and stores the chosen id in selectedSeriesId. Id
                // -1 shows the full shelf; other ids load that series' books. Without the
                // database, the books are filtered and sorted in place instead.
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        StatisticsUtils.onEvent(context, "YunBookViewMenuSeries", ((TextView) v).getText().toString());

                        exitDeleteMode();
                        selectedSeriesId = series.getId();
                        v.setSelected(true);

                        if (series.getId() == -1) {
                            if (fromDB) {
                                shelfAdapter.setBooks(books, true);
                                shelfAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (fromDB) {
                                seriesBooks = bookDataControl.getSeriesBooks(series
                                        .getId());
                                shelfAdapter.setBooks(seriesBooks, true);
                                shelfAdapter.notifyDataSetChanged();
                            } else {
                                int id = series.getId();
                                List<Book> books_in_seris = new ArrayList<Book>();
                                for (Book book : books) {
                                    if (book.getSeries().getId() == id) {
                                        books_in_seris.add(book);
                                    }
                                }
                                seriesBooks.clear();
                                if (books_in_seris.size() > 0) {
                                    // The sort direction depends on whether the first book's
                                    // serial number is numeric.
                                    if (DeviceUtils.isNumber(books_in_seris.get(0).getSerial_number())) {
                                        Collections.sort(books_in_seris, new SerialNumberComparator());
                                    } else {
                                        Collections.sort(books_in_seris, new SerialNumberReverseComparator());
                                    }
                                    seriesBooks.addAll(books_in_seris);
                                }
                            }
                        }

                    }
                });

                // Restores the previous selection after a rebuild. A selected real series is
                // clicked again so seriesBooks and the adapter reload from the database; the
                // all-books tag is only marked, because the caller sets the full list itself.
                if (series.getId() == selectedSeriesId) {
                    tv.setSelected(true);
                    //自动触发点击事件
                    if (selectedSeriesId != -1) {
                        tv.performClick();
                    }
                }
            }
        }
    }

    /**
     * Builds one SeriesDetail per series, skipping the entry named "全部", each with its books read
     * from the database. A new adapter is set on every rebuild.
     */
    private void buildSeriesGrid(boolean fromDB) {
        if (seriesdetails.size() != 0) {
            seriesdetails.clear();
        }

        for (Series series : seriesList) {
            SeriesDetail seriesdetail = new SeriesDetail();
            if (series.getName().equals("全部")) {
                continue;
            }
            seriesdetail.setName(series.getName());
            seriesdetail.setId(series.getId());
            seriesdetail.setLogo_path(series.getLogo_path());
            seriesdetail.setLogo_path_loc(series.getLogo_path_loc());
            seriesdetail.setmSeriesBooks(bookDataControl
                    .getSeriesBooks(seriesdetail.getId()));
            seriesdetails.add(seriesdetail);
        }
        seriesAdapter = new SeriesGridAdapter(seriesdetails, context);
        seriesGrid.setAdapter(seriesAdapter);
        seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DeviceUtils.playClickSound(context);

                Intent deleteIntent = null;
                // Pads open the pad dialog activity; phones open the regular one.
                if (DeviceUtils.isPad(activity)) {
                    deleteIntent = new Intent(activity, SeriesDialogForPadActivity.class);
                } else {
                    deleteIntent = new Intent(activity, SeriesDialogActivity.class);
                }
                // The dialog receives the chosen series and whether the delete bar is showing.
                // Request code 100 is handled in onActivityResult.
                deleteIntent.putExtra("series_infos", (Serializable) seriesdetails.get(position));
                deleteIntent.putExtra("isDeleteMode", rootView.findViewById(R.id.delete_area).getVisibility() == View.VISIBLE);
                startActivityForResult(deleteIntent, 100);
                // Delete mode is left 500 ms after the dialog starts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitDeleteMode();
                    }
                }, 500);
            }
        });

    }


    /**
     * 书籍下载,更新进度,发送消息到handler
     *
     * @Title postProgressMessage
     */
    private void postProgressMessage(int bookId, int values) {
        // Sends through messageHandler, so handleProgress runs on the thread whose looper that
        // handler was created with, whatever thread calls this.
        Message message = messageHandler.obtainMessage();
        message.what = HANDLER_MESSAGE_SHOW_PRIGRESS;
        message.arg1 = bookId;
        message.arg2 = values;
        messageHandler.sendMessage(message);
    }

    /**
     * 包含删除书籍等操作，单纯的封面刷新
     *
     * @param bookId
     * @param progress
     * @Title handleProgress
     */
    private void handleProgress(int bookId, int progress) {
        // Book id -1 redraws the whole grid; any other id redraws one cover. Before the adapter
        // exists, updates are dropped.
        if (shelfAdapter != null) {
            if (bookId == -1) {
                shelfAdapter.notifyDataSetChanged();
            } else {
                updateBookProgress(bookId, progress);
            }
        }
    }


    /**
     * 更新下载队列显示的进度条
     *
     * @param bookId
     * @param progress
     * @Title updateBookProgress
     */
    private void updateBookProgress(int bookId, int progress) {
        // Searches the adapter's current list, which may be a series subset, for the id. Example:
        // ids [4, 9, 12] with book 9 gives position 1; book 5 ends the loop at 3, which is reset
        // to -1 and changes nothing. The progress value is not used here.
        Book editBook = null;
        int pos = -1;

        List<Book> books = shelfAdapter.getBooks();
        for (pos = 0; books != null && pos < books.size(); pos++) {
            editBook = books.get(pos);
            if (bookId == editBook.getId()) {
                break;
            }
        }
        if (books == null || pos >= books.size()) {
            pos = -1;
        }

        if (pos != -1) {   //修改数据，刷新书架
            shelfAdapter.updateBook(pos, editBook);
        }
    }


    /**
     * 下载状态更新监听
     */
    private final DownloadManager.DownloadCallback downloadListener = new DownloadManager.DownloadCallback() {

        @Override
        public void onDownloadProgress(final int bookId, final int progress) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    postProgressMessage(bookId, progress);
                    shelfListener.onProgressChanged(bookId, progress);
                }
            });
        }

        @Override
        public void onDownloadStart(final int bookId, int progress) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    postProgressMessage(bookId, 0);
                    shelfListener.onProgressChanged(bookId, 0);
                }
            });
        }

        @Override
        public void onDownloadComplete(final int bookId) {
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    postProgressMessage(bookId, 100);
                    shelfListener.onProgressChanged(bookId, 100);
                }

            });
        }
    };
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_REFRESH_UI_FOR_NO_DATA:
                    // Sent by refreshAfterDelete: leaves delete mode, then requests a full redraw
                    // with book id -1. That redraw also picks up the list set without a notify.
                    exitDeleteMode();
                    postProgressMessage(-1, -1);
                    break;
                case HANDLER_MESSAGE_ACTIVITY_FINISH:
                    ToastUtils.show(context, getResources().getString(R.string.download_file_err), 1);
                    break;
                case HANDLER_MESSAGE_SHOW_PRIGRESS:
                    handleProgress(msg.arg1, msg.arg2);
                    break;
                case HANDLER_MESSAGE_SERIES_ALL:
                    // Builds a selected "全部" tag styled like those in buildSeriesTags.
                    TextView serisesTv = new TextView(context);
                    final String seriesAllName = "全部";
                    serisesTv.setText(seriesAllName);
                    serisesTv.setTextColor(getResources().getColor(R.color.text_color));
                    serisesTv.setGravity(Gravity.CENTER);
                    serisesTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.shelf_tag_text_size));
                    serisesTv.setPadding(5, 0, 5, 0);
                    serisesTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_shelf_tag_selector));
                    DialogUtils.applyFont(serisesTv);
                    serisesTv.setSelected(true);

                    break;
                case HANDLER_MESSAGE_DELETE_SHOW:
                    // The deleting text shows a progress dialog with that text; any other object
                    // shows the default progress dialog.
                    if (TextUtils.equals(String.valueOf(msg.obj), getString(R.string.str_deleting))) {
                        DialogUtils.showProgressDialog(context, String.valueOf(msg.obj));
                    } else {
                        DialogUtils.showDefaultProgress(context);
                    }
                    break;
                case HANDLER_MESSAGE_DELETE_CANCEL:
                    DialogUtils.dismissProgressDialog();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Any click resets selectedSeriesId to -1, even one that is then ignored. Clicks on selected
     * views or during a drag do nothing else. titleName is set only by delete-all and cancel, and
     * only those two record the ShelfViewDeleteBooks statistic.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            selectedSeriesId = -1;
            if (!v.isSelected() && !isDragging) {
                String titleName = "";
                switch (v.getId()) {
                    case R.id.delelte_top:
                        DeviceUtils.playClickSound(context);
                        // The popup is 120 dp wide and dropped 20 dp right of the activity's
                        // delete button. Its background drawable and outside-touchable flag let a
                        // tap outside dismiss it.
                        View deleteLayout = activity.getLayoutInflater().inflate(R.layout.delete_pop, null);
                        deleteMenu = new PopupWindow(deleteLayout, DeviceUtils.dip2px(120.0F, activity), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        deleteMenu.setBackgroundDrawable(new BitmapDrawable());
                        deleteMenu.setOutsideTouchable(true);
                        deleteMenu.setFocusable(true);
                        deleteMenu.showAsDropDown(activity.deleteButton, DeviceUtils.dip2px(20.0F, activity), 0);
                        // Marks the popup entries according to which grid is visible right now.
                        if (shelfGrid.getVisibility() == View.VISIBLE) {
                            ((ImageView) deleteLayout.findViewById(R.id.show_series_tag)).setImageResource(R.drawable.img_shelfstyle_selected_360);
                            ((TextView) deleteLayout.findViewById(R.id.show_book)).setTextColor(getResources()
                                    .getColor(R.color.colorPrimary));
                        } else {
                            ((ImageView) deleteLayout.findViewById(R.id.show_book_tag)).setImageResource(R.drawable.img_shelfstyle_selected_360);
                            ((TextView) deleteLayout.findViewById(R.id.show_series)).setTextColor(getResources()
                                    .getColor(R.color.colorPrimary));
                        }
                        deleteMenu.update();

                        // Enters delete mode only with a non-empty shelf that is not already in
                        // delete mode. Delete-all stays disabled until the adapter reports a
                        // selection.
                        deleteLayout.findViewById(R.id.delete_area).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DeviceUtils.playClickSound(context);
                                deleteMenu.dismiss();
                                if (!books.isEmpty() && !shelfAdapter.isDeleteMode()) {
                                    shelfAdapter.setDeleteMode(true);
                                    shelfAdapter.notifyDataSetChanged();
                                    enterDeleteMode();
                                    deleteAllButton.setEnabled(false);
                                }
                                StatisticsUtils.onEvent(getActivity(), "书架页", "【删除书籍】按钮点击");

                            }
                        });

                        // Touch handling instead of clicks: ACTION_DOWN colours the text, and
                        // ACTION_UP switches to the single-book grid, leaves delete mode and
                        // stores the mode in the application. Returning true consumes every event.
                        deleteLayout.findViewById(R.id.show_book_area)
                                .setOnTouchListener(new View.OnTouchListener() {

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_DOWN:
                                                ((TextView) v.findViewById(R.id.show_book)).setTextColor(getResources().getColor(R.color.colorPrimary));
                                                break;
                                            case MotionEvent.ACTION_UP:

                                                DeviceUtils.playClickSound(context);
                                                seriesMode = false;
                                                deleteMenu.dismiss();
                                                shelfGrid.setVisibility(View.VISIBLE);
                                                seriesGrid.setVisibility(View.GONE);
                                                exitDeleteMode();
                                                ((MainApplication) activity.getApplication()).setSeriesMode(false);

                                                StatisticsUtils.onEvent(getActivity(), "书架页", "【显示单本】按钮点击");
                                                break;
                                            default:
                                                break;
                                        }
                                        return true;
                                    }
                                });

                        // ACTION_UP switches to the series grid and stores series mode in the
                        // application. If the delete bar is showing, delete-all is disabled.
                        deleteLayout.findViewById(R.id.show_series_area)
                                .setOnTouchListener(new View.OnTouchListener() {

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_DOWN:
                                                ((TextView) v.findViewById(R.id.show_series))
                                                        .setTextColor(getResources().getColor(R.color.colorPrimary));
                                                break;
                                            case MotionEvent.ACTION_UP:


                                                DeviceUtils.playClickSound(context);
                                                seriesMode = true;
                                                deleteMenu.dismiss();
                                                shelfGrid.setVisibility(View.GONE);
                                                seriesGrid.setVisibility(View.VISIBLE);
                                                if (rootView.findViewById(R.id.delete_area).getVisibility() == View.VISIBLE) {
                                                    rootView.findViewById(R.id.btn_delete_all).setEnabled(false);
                                                }

                                                ((MainApplication) activity.getApplication()).setSeriesMode(true);
                                                StatisticsUtils.onEvent(getActivity(), "书架页", "【显示系列】按钮点击");
                                                break;
                                            default:
                                                break;
                                        }
                                        return true;
                                    }
                                });

                        StatisticsUtils.onEvent(getActivity(), "书架页", "【菜单】按钮点击");

                        break;
                    case R.id.go_store:
                        DeviceUtils.playClickSound(context);
                        // storeNavigator may be unset, in which case only the sound and the
                        // statistic happen.
                        if (storeNavigator != null) {
                            storeNavigator.onRefresh();
                        }
                        StatisticsUtils.onEvent(getActivity(), "书架页", "【去书城逛逛】按钮点击");
                        break;
                    case R.id.btn_delete_all:
                        DeviceUtils.playClickSound(context);
                        titleName = "btn_delete_all";
                        // After confirmation, hides the delete bar and shows the deleting dialog
                        // through the handler. A worker thread then deletes the selected books one
                        // by one. The refresh is posted before DELETE_CANCEL is sent to the same
                        // queue, so the grid refreshes before the dialog is dismissed.
                        DialogUtils.showConfirmDialog((Activity) context,
                                getString(R.string.str_delete_all_title),
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        DeviceUtils.playClickSound(context);
                                        activity.getBottomBar()
                                                .setVisibility(View.VISIBLE);
                                        rootView.findViewById(R.id.delete_area)
                                                .setVisibility(View.GONE);
                                        deleteAllButton.setEnabled(false);
                                        if (shelfAdapter != null) {
                                            Message message = messageHandler.obtainMessage();
                                            message.what = HANDLER_MESSAGE_DELETE_SHOW;
                                            message.obj = getString(R.string.str_deleting);
                                            messageHandler.sendMessage(message);
                                            new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // The selection is read on the worker thread and
                                                    // deleted there, while all view updates are posted
                                                    // back to messageHandler.
                                                    List<Book> delBooks = shelfAdapter
                                                            .getSelectedBooks();
                                                    // When every shown book is selected, the series
                                                    // selection is reset so the refresh falls back to
                                                    // the full shelf instead of an emptied series.
                                                    if (delBooks.size() == shelfAdapter
                                                            .getCount()) {
                                                        selectedSeriesId = -1;
                                                    }
                                                    if (delBooks != null) {
                                                        for (int pos = 0; pos < delBooks
                                                                .size(); pos++) {
                                                            deleteBook(delBooks
                                                                    .get(pos));
                                                        }
                                                    }
                                                    messageHandler
                                                            .post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    shelfAdapter.clearSelection();
                                                                    refreshAfterDelete();
                                                                    shelfListener.onBooksDeleted();
                                                                }
                                                            });
                                                    messageHandler.sendEmptyMessage(HANDLER_MESSAGE_DELETE_CANCEL);
                                                }
                                            }).start();
                                        }
                                    }
                                }
                        );

                        break;
                    case R.id.btn_cancel_delete:
                        DeviceUtils.playClickSound(context);
                        titleName = "btn_cancel_delete";
                        exitDeleteMode();
                        break;
                    default:
                        break;
                }
                if (!titleName.equals("")) {
                    StatisticsUtils.onEvent(context, "ShelfViewDeleteBooks",
                            "titleName:" + titleName);
                }
            }
        }
    };

    /**
     * 显示删除确认对话框
     */
    public void showDeleteConfirm(final Book book, String content, final int type, String title) {
        // The sure button dismisses the dialog and runs the deletion 100 ms later on
        // messageHandler. Only type 1 deletes and refreshes. Dismissal by either button, or by
        // back, restores delete-all when the adapter is in delete mode.
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.show();
        dialog.setContentView(R.layout.dialog_reload);
        Button sureButton = (Button) dialog.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(context, "ShelfViewDeleteBooks", "titleName:弹出框 是");
                dialog.dismiss();
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case 1:
                                deleteBook(book);
                                refreshAfterDelete();
                                break;
                            default:
                                break;
                        }
                    }
                }, 100);
            }
        });
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.onEvent(context, "ShelfViewDeleteBooks", "titleName:弹出框 否");
                dialog.dismiss();
            }
        });
        DialogUtils.applyFont(sureButton);
        DialogUtils.applyFont(cancelButton);
        DialogUtils.applyFont((TextView) dialog.findViewById(R.id.btn_title));
        DialogUtils.applyFont((TextView) dialog.findViewById(R.id.tv_content));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showDeleteAllButton();
            }
        });
    }

    /**
     * 移除删除书籍后出现的空白
     *
     * @Title refreshAfterDelete
     */
    private void refreshAfterDelete() {
        // Reloads the shelf; when a series is selected, the tag rebuild clicks it again and
        // refills seriesBooks first. The adapter lists are set without notify, because the
        // REFRESH_UI_FOR_NO_DATA message sent at the end leaves delete mode and requests the full
        // redraw.
        books = loadShelfBooks();
        if (selectedSeriesId == -1) {
            shelfAdapter.setBooks(books, true);
        } else {
            shelfAdapter.setBooks(seriesBooks, true);
        }

        // An empty shelf shows the empty view, hides the activity's delete button and leaves
        // delete mode.
        if (books.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            activity.deleteButton.setVisibility(View.INVISIBLE);
            exitDeleteMode();
        }

        if (!bookDataControl.hasDownloading()) {
            downloadManager.checkDownloadQueue();
        }

        messageHandler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_UI_FOR_NO_DATA);

    }

    /**
     * 拖动彻底结束，消除拖动栏
     *
     * @Title removeDragView
     */
    private void removeDragView() {
        // remove drag view if added
        if (dragView != null) {
            // Removes the floating cover from the window manager and resets both drag fields, so a
            // later drag starts clean.
            windowManager.removeView(dragView);
            dragViewAdded = false;
            dragView = null;
        }
    }

    /**
     * 删除模式下显示确定删除按钮
     *
     * @Title showDeleteAllButton
     */
    private void showDeleteAllButton() {
        // Shows delete-all only while the adapter is in delete mode.
        if (shelfAdapter != null && shelfAdapter.isDeleteMode()) {
            deleteAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the floating cover as its own window at the inherited dragX and dragY, anchored
     * top-left, at 80% opacity. FLAG_LAYOUT_NO_LIMITS lets it extend past the screen edges. The
     * view is added invisible after a 20 ms vibration.
     */
    private void addDragView(int pos) {
        dragParams = new WindowManager.LayoutParams();
        dragParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dragParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dragParams.x = dragX;
        dragParams.y = dragY;
        dragParams.alpha = 0.8f;
            dragParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragParams.format = PixelFormat.RGBA_8888;
        windowManager.addView(dragView, dragParams);
        dragViewAdded = true;
        vibrator.vibrate(20);
        dragView.setVisibility(View.INVISIBLE);
        int[] locations = new int[2];
        shelfGrid.getLocationInWindow(locations);
    }

    /**
     * Re-registers the download callback and updates the empty view and delete button from the
     * current books list, without reloading it.
     */
    public void refreshEmptyState() {
        downloadManager.setDownloadCallback(downloadListener);
        if (books.size() > 0) {
            activity.deleteButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            activity.deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Request 100 comes from the series dialog and reads "hasDeleteBook" from the returned Intent.
     * Request 4103 with result 4104 opens the VIP page, then falls into the default branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                boolean hasDelete = data.getBooleanExtra("hasDeleteBook", false);
                if (hasDelete) {
                    refreshAfterDelete();
                    shelfListener.onBooksDeleted();
                }
                downloadManager.setDownloadCallback(downloadListener);
                break;
            case 4103:
                if (resultCode == 4104) {
                    // 跳转到vip畅读阅读页
                    Intent intent = new Intent(context, VipReadActivity.class);
                    startActivity(intent);
                }
            default:
                break;
        }
    }

    /**
     * 书籍试读完成购买后
     *
     * @param intent
     */
    public void onBookBought(Intent intent) {
        // Reloads the shelf, but puts the full list in the adapter only while no series is
        // selected. A purchase starts only when the Intent carries isBuy true, using its book,
        // shop and series ids with -1 as the default.
        loadShelfBooks();
        if (shelfAdapter != null && selectedSeriesId == -1) {
            shelfAdapter.setBooks(books, true);
            shelfAdapter.notifyDataSetChanged();
        }

        if (intent != null && intent.getBooleanExtra("isBuy", false)) {
            int bookId = intent.getIntExtra("book_id", -1);
            int shopId = intent.getIntExtra("shop_id", -1);
            int seriesId = intent.getIntExtra("series_id", -1);
            Book curBook = bookDataControl.getBook(bookId);
            PurchaseTask buyController = new PurchaseTask(activity,
                                        bookId, false, -1, curBook.getName(), curBook.getPrice(), 0, (BookstoreAdapter) null, shopId, seriesId);

            // 按钮调用购买流程
            buyController
                    .start(PurchaseTask.ButtonPosition.BTN_POSITION_ENGINE);

            StatisticsUtils.onEvent(context, "书籍试读中购买", String.format("书籍名称：【%s】书籍ID：【%s】", curBook.getName(), bookId));
        }
    }

    /**
     * Calls handleProgress directly on the caller's thread, unlike the download callbacks, which
     * go through messageHandler.
     */
    public void onDownloadProgress(int bookId, int progress) {
        handleProgress(bookId, progress);
    }

    /**
     * Always shows the full shelf, whichever series tag was selected.
     */
    public void reloadBooks() {
        books = loadShelfBooks();
        shelfAdapter.setBooks(books, true);
        shelfAdapter.notifyDataSetChanged();
    }

    @Override
    public void scrollToTop() {
        DeviceUtils.smoothScrollToTop(shelfGrid, 300);
    }

    public void setStoreNavigator(BookShelfAndCloudActivity.ShelfRefreshListener storeNavigator) {
        this.storeNavigator = storeNavigator;
    }

    @Override
    public String getTitle() {
        return "书架页";
    }
}
