/*
 * Runs the bookshelf screen, which shows locally stored books either as one flat grid or grouped
 * by series, together with a delete mode, a download queue and a bought-books grid. onCreate
 * builds the views, then the data, then restores the shelf mode saved in the application and
 * registers the matching download listener. The first load is deferred through messageHandler, and
 * the helper classes (listeners, tasks, ShelfHandler) call back into the package-private methods
 * here. reloadBooks is the hub: it re-reads the database and rebuilds seriesList and
 * seriesDetails. Download progress reaches the grids through postUpdateMessage and
 * postRefreshMessage, and the queue advances through startNextDownload.
 */
package com.neusoft.neuchild.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.database.BookDatabase;
import com.neusoft.neuchild.database.UserManager;
import com.neusoft.neuchild.customerview.BoughtBookAdapter;
import com.neusoft.neuchild.customerview.BookShelfGridView;
import com.neusoft.neuchild.customerview.SeriesTagAdapter;
import com.neusoft.neuchild.customerview.ShelfBookAdapter;
import com.neusoft.neuchild.customerview.ShelfBookAdapter.ShelfAdapterCallback;
import com.neusoft.neuchild.customerview.ToastHelper;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.data.SeriesDetail;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.downloadmanager.DownloadManager.DownloadListener;
import com.neusoft.neuchild.onlineupdate.OnlineBookLoader;
import com.neusoft.neuchild.utils.ActivityHelper;
import com.neusoft.neuchild.utils.AppSettings;
import com.neusoft.neuchild.utils.BookDeleter;
import com.neusoft.neuchild.utils.ImageLoaderConfig;
import com.neusoft.neuchild.utils.NetworkUtils;
import com.neusoft.neuchild.utils.PurchaseFlow;
import com.neusoft.neuchild.utils.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架界面
 */
@SuppressLint("NewApi")
public class BookShelfActivity extends BaseActivity {
	private final String tag = "BookShelfActivity";
    /**
     * Request code whose result carries the isDeleteModeBack and hasDeleteBook extras, which
     * onActivityResult reads to restore delete mode and refresh the shelf.
     */
    private final int deleteRequestCode = 100;
    /**
     * Number of bought books asked for per request in fetchOnlineBooks; a reply shorter than this
     * sets isLastPage.
     */
    private final static int pageSize = 40;
    Context context = this;
    Handler mainHandler = new Handler();
    boolean hasPendingReload = false;
    boolean isLastPage = false; 
    /**
     * Set by onActivityResult when a delete result reports that at least one book was removed.
     */
    boolean hasDeletedBook = false;

    // layout views
    BookShelfGridView shelfGrid = null; // grid for all books
    BookShelfGridView seriesShelfGrid = null; // grid for series
    BookShelfGridView boughtGrid = null;
    private SeriesTagAdapter seriesTagAdapter = null; 
    /**
     * Current local books; reloadBooks replaces this reference with a fresh database list, so the
     * adapter gets the new list through setBooks rather than by sharing this object.
     */
    ArrayList<Book> books = new ArrayList<Book>();
    /**
     * Replaced in place with the reply of the latest successful bought-books request.
     */
    ArrayList<Book> onlineBooks = new ArrayList<Book>();
    /**
     * The list refreshAfterDelete gives the adapter instead of books while a series is selected.
     */
    ArrayList<Book> filteredBooks = new ArrayList<Book>();
    /**
     * One entry per series in seriesList except the synthetic "全部" entry, each carrying that
     * series' books from the database.
     */
    ArrayList<SeriesDetail> seriesDetails = new ArrayList<SeriesDetail>();
    /**
     * Rebuilt by rebuildSeriesTags: the first entry is the synthetic "全部" series with id -1,
     * followed by each distinct series found on local books.
     */
    private final List<Series> seriesList = new ArrayList<Series>();
    private final List<Series> loadedSeries = new ArrayList<Series>();
    
    BoughtBookAdapter boughtAdapter;

    BookDatabase bookDb = null; // book database for all books
    ShelfBookAdapter shelfAdapter = null;

    // shelf modes
    private final int modeAll = 0;
    private final int modeSeries = 1;
    boolean isPendingRefresh = false;
    boolean isNetworkReady = false;
    boolean isDragging = false; // whether is dragging a book
    int selectedSeriesId = -1; // current series id, -1 if not selected a series
    /**
     * Pixel height of the bottom button bar and delete area; it is also the bottom padding of
     * seriesShelfGrid, so its last row is not covered by the bar.
     */
    int deleteAreaHeight;

    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams; // dragger layout parameters
    View dragView;
    private Vibrator vibrator;

    private Animation slideUpAnimation;
    private Animation slideDownAnimation;

    // dragger position
    private int dragX;
    private int dragY;

    /**
     * Only one of these two listeners is registered in onCreate, depending on the saved shelf
     * mode; onActivityResult re-registers the shelf one after a delete screen returns.
     */
    final DownloadListener shelfDownloadListener = new ShelfDownloadListener(this);
    final DownloadListener seriesDownloadListener = new SeriesDownloadListener(this);

    DownloadManager downloadManager;
    int retryCount;
    UserManager userStore;

    // shelf screen size
    int screenHeight;
    int screenWidth;

    private View deleteButton;
    private TextView goStoreText, goStorePurchaseText;
    private RadioButton allBooksRadio, seriesBooksRadio;
    LinearLayout emptyLayout;
    private ImageView storeButton,storePointImage;
    boolean adVisible;

    Button deleteAllButton, deleteTopButton;

    PopupWindow popupWindow;
    private ShelfAdapterCallback shelfAdapterCallback;
    ShelfAdapterCallback adapterListener;

    View.OnClickListener clickListener = new ShelfClickListener(this);

    @SuppressLint("HandlerLeak")
    final Handler messageHandler = new ShelfHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.init(this);
        setContentView(R.layout.activity_shelf);

        boolean isFirstStart = getIntent().getBooleanExtra("isFirstStart", false);
        // On a first start without an SD card the activity finishes and returns before any view or
        // data setup, so nothing below runs.
        if (isFirstStart) {
            if (!AppSettings.hasSdCard()) {
                ToastHelper.showToast(this, getResources().getString(R.string.no_sdcard),
                        Toast.LENGTH_LONG);
                finish();
                return;
            }
            PushAgent.getInstance(this).enable();
        }
        PushAgent.getInstance(this).onAppStart();
        ((MainApplication) getApplication()).setExitFlag(false);

        // initViews must come first: initData binds the adapter to shelfGrid and passes
        // emptyLayout, which only exist after initViews.
        initViews();
        initData();

        // Shortcut creation and the first sync run only on a first start, after bookDb and
        // userStore exist.
        if (isFirstStart) {
            ActivityHelper.createShortcut((Context)this);

            syncOnFirstStart();
        }

        // Shelf mode values match saveShelfMode: 2 when the series radio was checked, 1 when the
        // series grid was shown without it, and anything else means the all-books grid.
        if(((MainApplication) getApplication()).getShelfMode() == 2){
        	
        	// performClick runs clickListener as if the user tapped, so the series view is set up
        	// along the same path as a real tap.
        	seriesBooksRadio.performClick();
        	// register progress callback
            downloadManager.registerListener(seriesDownloadListener);
        }else if(((MainApplication) getApplication()).getShelfMode() == 1){
        	shelfGrid.setVisibility(View.GONE);
        	seriesShelfGrid.setVisibility(View.VISIBLE);
        	// register progress callback
            downloadManager.registerListener(shelfDownloadListener);
        }else {
        	// register progress callback
            downloadManager.registerListener(shelfDownloadListener);
        }
        // The initial load runs as message 1 after 100 ms, once onCreate has returned, instead of
        // inline.
        scheduleInitialLoad();
        
        cleanOrphanDownloads();
        
        seriesShelfGrid.setOnItemClickListener(new SeriesItemClickListener(this));
    }
    /**
     * For each download-queue entry, scans the local books for its book id and deletes the entry
     * when the scan reaches the last book without a match. Example with books {3, 7}: an entry for
     * book 5 fails at j=0, then j=1 equals k-1, so it is deleted; an entry for book 7 matches at
     * j=1 and breaks first. Afterwards the next waiting download starts if none is in state 1.
     */
    private void cleanOrphanDownloads(){
    	 // delete orphan book in download queue 
		ArrayList<DownloadQueue> list = bookDb.getDownloadQueue();
		List<Book> bks  = bookDb.getBooks();
		int j,k = bks.size();
		for(int i = 0;i<list.size();i++){
			int bkId = list.get(i).getBookid();
			for(j= 0;j<k;j++){
				if(bks.get(j).getId() == bkId){
					break;
				}
				// This test comes after the match test, so a match on the last book breaks out
				// before it and the entry is kept.
				if(j==k-1){
					Log.e("delete", "break---"+list.get(i).getBookid());
					bookDb.deleteDownload(list.get(i));
				}
			}
			
		}
		// State 1 marks the running download (see hasActiveDownload); when there is none, a
		// waiting entry is promoted.
		if(bookDb.getDownloadByState(1) == null){
    		startNextDownload();
    	}
    }
    @Override
    protected void onStart() {
        super.onStart();
        ((MainApplication) getApplication()).activityStarted();
        updateDeleteButton();

    };

    @Override
    protected void onStop() {
        super.onStop();
        ((MainApplication) getApplication()).activityStopped();
        // 释放背景图
        recycleBackgrounds();
    }

    /**
     * 释放背景图
     */
    private void recycleBackgrounds() {
        AppSettings.recycleBackground(this, R.id.relative_shelf_bg);
        AppSettings.recycleBackground(this, R.id.img_grid_bg);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        context = this;
        books = new ArrayList<Book>();
        bookDb = new BookDatabase(context);
        userStore = new UserManager(context);
        isNetworkReady = AppSettings.isNetworkConnected(context);
        ActivityHelper.setupEmptyView(this, emptyLayout);

        downloadManager = ((MainApplication) this.getApplication())
                .getDownloadManager();

        // bind data to grids
        shelfAdapterCallback = new ShelfCallback(this);
        shelfAdapter = new ShelfBookAdapter(books, context,
        		shelfAdapterCallback);
        shelfGrid.setAdapter(shelfAdapter);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        if (AppSettings.getScreenType() == 0) {
            findViewById(R.id.relative_shelf_bg).setBackgroundDrawable(
                    getResources().getDrawable(
                            R.drawable.img_background_16_9));
        } else {
            findViewById(R.id.relative_shelf_bg).setBackgroundDrawable(
                    getResources().getDrawable(
                            R.drawable.img_background_4_3));
        }
        // 书架
        storeButton = (ImageView) findViewById(R.id.btn_stroe);
        emptyLayout = (LinearLayout) findViewById(R.id.imagev_empty);
        goStoreText = (TextView) findViewById(R.id.go_store);
        goStorePurchaseText = (TextView) findViewById(R.id.go_store_pur);
        allBooksRadio = (RadioButton) findViewById(R.id.all_books);
        seriesBooksRadio = (RadioButton) findViewById(R.id.series_books);
        allBooksRadio.setOnClickListener(clickListener);
        seriesBooksRadio.setOnClickListener(clickListener);
        deleteTopButton = (Button) findViewById(R.id.delelte_top);
        
        
        deleteTopButton.setOnClickListener(clickListener);
        storeButton.setOnClickListener(clickListener);
        goStoreText.setOnClickListener(clickListener);
        goStorePurchaseText.setOnClickListener(clickListener);
        findViewById(R.id.btn_login).setOnClickListener(clickListener);
        ImageView shelfImage = (ImageView) findViewById(R.id.btn_shelf);
        shelfImage.setSelected(true);
        shelfImage.setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.btn_purchase))
                .setOnClickListener(clickListener);
        // 删除
        
        deleteAllButton = (Button) findViewById(R.id.btn_delete_all);
        deleteAllButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_cancel_delete)
                .setOnClickListener(clickListener);
        
        // 书籍
        seriesShelfGrid = (BookShelfGridView) findViewById(R.id.gridview_shelf_series);
        boughtGrid = (BookShelfGridView) findViewById(R.id.gridview_bought);
        
        shelfGrid = (BookShelfGridView) findViewById(R.id.gridview_shelf);

        // Screen size in pixels is read from the default display at creation time and not updated
        // afterwards.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        // shake manager
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // slideUp moves a view from one own-height below into place over 300 ms; slideDown moves
        // it from place to one own-height below over 200 ms.
        slideUpAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideUpAnimation.setDuration(300);

        slideDownAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        slideDownAnimation.setDuration(200);
        // delete button
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton
                .setOnClickListener(clickListener);

        ViewGroup.LayoutParams params = findViewById(R.id.btn_parent).getLayoutParams();
        // On phones the bar height is scaled from the screen width by 146/1128 with integer
        // division: a width of 1128 gives 146, and a width of 720 gives 105120/1128 = 93. Tablets
        // keep the height set in the layout.
        if (!AppSettings.isTablet(getApplicationContext())) {
            // scale the button bar to the screen width
            deleteAreaHeight = AppSettings.getScreenWidth() * 146
                    / 1128;
            params.width = AppSettings.getScreenWidth();
            params.height = deleteAreaHeight;
            ViewGroup.LayoutParams params4 = findViewById(R.id.delete_area)
                    .getLayoutParams();
            params4.height = deleteAreaHeight;
        } else {
            deleteAreaHeight = params.height;
        }
        
        seriesShelfGrid.setPadding(0, 0, 0, deleteAreaHeight);
        
        
        storePointImage = (ImageView) findViewById(R.id.img_store_point);
        // The store-new flag is cleared once it has been seen, so it only affects this first
        // check.
        if(AppSettings.isStoreNew(context)){
        	storePointImage.setVisibility(android.view.View.VISIBLE);
        	AppSettings.setStoreNew(context,false);
        }else{
        	storePointImage.setVisibility(android.view.View.INVISIBLE);
        }
        // Shows the store dot when any of the four new-content flags is set; this check and the
        // one above both set the same view.
        if(AppSettings.hasNewStoreBooks(context) || AppSettings.hasNewStoreSeries(context) || AppSettings.hasNewStoreEvents(context) || AppSettings.hasNewStoreTopics(context)){
        	findViewById(R.id.img_store_point).setVisibility(android.view.View.VISIBLE);
        	AppSettings.setStoreNew(context,false);
    }else{
    	findViewById(R.id.img_store_point).setVisibility(android.view.View.INVISIBLE);
    }

    	// The login dot shows once per login-new flag, which is then cleared.
    	if(AppSettings.isLoginNew(context)){
    		findViewById(R.id.img_login_point).setVisibility(android.view.View.VISIBLE);
    		AppSettings.setLoginNew(context, false);
    	}else{
    		findViewById(R.id.img_login_point).setVisibility(android.view.View.INVISIBLE);
    	}
    }

    /**
     * Message 1 is delivered 100 ms later on messageHandler, after onCreate has finished.
     */
    private void scheduleInitialLoad() {
        messageHandler.sendEmptyMessageDelayed(1,
                100);
    }

    /**
     * reload books from local database
     */
    final void refreshShelf() {
        shelfAdapter.setBooks(reloadBooks(), true);
        shelfAdapter.notifyDataSetChanged();
        // enable the empty page if no books are displayed
        if (books.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            if(((MainApplication) getApplication()).getShelfMode() != 2)
            	deleteTopButton.setVisibility(View.VISIBLE);
        } else {
        	if(((MainApplication) getApplication()).getShelfMode() != 2)
        		emptyLayout.setVisibility(View.VISIBLE);
        	deleteTopButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * update book info such as download progress in the shelf
     * 
     * @param bookId
     */
    final void onBookUpdated(int bookId, int progress) {
        if (shelfAdapter != null) {
            if (bookId == -1) {
                // update all books in shelf
                shelfAdapter.notifyDataSetChanged();
            } else {
                updateBookView(bookId, progress);
            }
        }
    }

    /**
     * Finds the book's adapter position by id, then converts it to a child index by subtracting
     * the first visible position. For example, with the first visible item at 8 and the book at
     * 11, child 3 is updated. Off-screen books are skipped, because the adapter rebuilds their
     * views when they scroll in. The instanceof test skips the update when the grid holds a
     * different adapter.
     */
    private void updateBookView(int bookId, int progress) {
        Book book = null;
        int pos = -1;

        List<Book> list = shelfAdapter.getBooks();
        for (int i = 0; list != null && i < list.size(); i++) {
            book = list.get(i);
            if (bookId == book.getId()) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            int visibleStart = shelfGrid.getFirstVisiblePosition();
            int visibleEnd = shelfGrid.getLastVisiblePosition();
            // view is currently visible
            if (visibleStart <= pos && pos <= visibleEnd
                    && shelfGrid.getAdapter() instanceof ShelfBookAdapter) {
                View view = shelfGrid.getChildAt(pos - visibleStart);
                shelfAdapter.updateView(view, book);
            }
        }
    }

    /**
     * Packs the book id and progress into arg1 and arg2 of message 4, so download callbacks hand
     * the view update to messageHandler's thread rather than touching views from the caller's
     * thread.
     */
    final void postUpdateMessage(int bookId, int progress) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 4;
        msg.arg1 = bookId;
        msg.arg2 = progress;
        messageHandler.sendMessage(msg);
    }
    
    /**
     * Same packing as postUpdateMessage, but with code 6.
     */
    final void postRefreshMessage(int bookId, int progress) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 6;
        msg.arg1 = bookId;
        msg.arg2 = progress;
        messageHandler.sendMessage(msg);
    }

    /**
     * update book info such as download progress in the shelf
     * 
     * @param bookId
     */
    final void onBoughtBookUpdated(int bookId, int progress) {
        if (boughtAdapter != null) {
            if (bookId == -1) {
                // update all books in shelf
                boughtAdapter.notifyDataSetChanged();
            } else {
                updateBoughtBookView(bookId, progress);
            }
        }
    }

    /**
     * Same position-to-child mapping as updateBookView, applied to boughtGrid and boughtAdapter.
     */
    private void updateBoughtBookView(int bookId, int progress) {
        Book book = null;
        int pos = -1;

        List<Book> list = boughtAdapter.getBooks();
        for (int i = 0; list != null && i < list.size(); i++) {
            book = list.get(i);
            if (bookId == book.getId()) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            int visibleStart = boughtGrid.getFirstVisiblePosition();
            int visibleEnd = boughtGrid.getLastVisiblePosition();
            // view is currently visible
            if (visibleStart <= pos && pos <= visibleEnd
                    && boughtGrid.getAdapter() instanceof BoughtBookAdapter) {
                View view = boughtGrid.getChildAt(pos - visibleStart);
                boughtAdapter.updateView(view, book);
            }
        }
    }

    /**
     * reload book
     */
    private ArrayList<Book> reloadBooks() {
        // refresh local book database
        books = bookDb.getBooks();

        // refresh series tags
        rebuildSeriesTags(true);
        rebuildSeriesDetails(true);
        return books;
    }
    /**
     * Clears and refills seriesDetails from seriesList, then binds a new SeriesTagAdapter to
     * seriesShelfGrid, so every call replaces the series grid's adapter.
     */
    private void rebuildSeriesDetails(boolean readDb){
    	if(seriesDetails.size() != 0){
    		seriesDetails.clear();
    	}
    	for (Series singleSeries: seriesList) {
    		// The synthetic entry is skipped by its name "全部", not by its id of -1.
    		if(!singleSeries.getName().equals("全部")){
		  	SeriesDetail seDet = new SeriesDetail();
		  	seDet.setName(singleSeries.getName());
		  	seDet.setId(singleSeries.getId());
		  	seDet.setLogo_path(singleSeries.getLogo_path());
		  	seDet.setLogo_path_loc(singleSeries.getLogo_path_loc());
		  	// Each detail's books come from a database query by series id, not from the in-memory
		  	// books list.
		  	seDet.setmSeriesBooks(bookDb.getSeriesBooks(seDet.getId()));
		  	seriesDetails.add(seDet);
    		}
		}
    	seriesTagAdapter = new SeriesTagAdapter(seriesDetails,this);
        seriesShelfGrid.setAdapter(seriesTagAdapter);
    }

    @SuppressLint("NewApi")
    private void rebuildSeriesTags(boolean readDb) {
        // rebuild series list
        seriesList.clear();
        // add "all books" to series list
        Series allSeries = new Series();
        allSeries.setId(-1);
        allSeries.setName("全部");
        seriesList.add(allSeries);

        if (!books.isEmpty()) {
            for (Book book : books) {
                Series bookSeries = book.getSeries();
                if (bookSeries != null) {
                    for (Series series2 : seriesList) {
                        if (bookSeries.getId() != series2.getId()) {
                            // Reaching the last element (compared with Series.equals) without an
                            // id match means the series is new.
                            if (series2.equals(seriesList.get(seriesList.size() - 1))) {
                                // With readDb the database copy of the series is added, and
                                // nothing is added if the lookup returns null; otherwise the
                                // book's own Series object is added.
                                if (readDb) {
                                    Series series = bookDb.getSeries(book
                                            .getSeries().getId());
                                    if (series != null) {
                                        seriesList.add(series);
                                    }
                                } else {
                                    seriesList.add(book.getSeries());
                                }
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }

            }

        }

        // regenerate series tag views
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.shelf_tag_width),LinearLayout.LayoutParams.MATCH_PARENT);

        // Builds one tag TextView per named series, each with a SeriesTagClickListener bound to
        // that series and the readDb flag.
        for (Series series : seriesList) {
            if (!TextUtils.isEmpty(series.getName())) {
                TextView tagText = new TextView(context);

                String tiltle = series.getName();
                // Four-character names are split into two lines of two, so "ABCD" becomes
                // "AB\nCD", which fits the two lines set below.
                if (tiltle != null && tiltle.length() == 4) {
                    tiltle = tiltle.substring(0, 2) + "\n"
                            + tiltle.substring(2, 4);
                }
                tagText.setText(tiltle);
                tagText.setLayoutParams(params);
                tagText.setTextColor(getResources().getColorStateList(
                        R.color.tag_color_selector));
                tagText.setGravity(Gravity.CENTER);
                tagText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.shelf_tag_text_size));

                tagText.setPadding(5, 0, 5, 0);
                tagText.setLines(2);

                tagText.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.bg_shelf_tag_selector));

                ViewHelper.applyTypeface(tagText);
                tagText.setOnClickListener(new SeriesTagClickListener(this, series,readDb));

                // The tag of the previously selected series is reselected; for a real series (id
                // not -1) its click listener runs again so the selection is re-applied after the
                // rebuild.
                if (series.getId() == selectedSeriesId) {
                    tagText.setSelected(true);
                    if(selectedSeriesId != -1){
                        tagText.performClick();
                    }
                }
            }
        }
        
    }

    /**
     * Swaps the bottom bar for the delete area and disables the radio of the view that is not
     * showing, so the shelf mode cannot change while deleting.
     */
    final void enterDeleteMode() {
        findViewById(R.id.btn_parent).setVisibility(View.GONE);
        findViewById(R.id.delete_area).setVisibility(View.VISIBLE);
        if(shelfGrid.getVisibility() == View.VISIBLE)
        	seriesBooksRadio.setEnabled(false);
        else if(seriesShelfGrid.getVisibility() == View.VISIBLE)
        	allBooksRadio.setEnabled(false);
    }

    /**
     * Installs on boughtGrid a scroll listener built from the application's image loader, two
     * flags and a BoughtScrollListener for this activity.
     */
    protected void initScrollListener() {
        // Set the default Scroll listener
    	boughtGrid.setOnScrollListener(new com.b.a.a.e(ImageLoaderConfig
                .getImageLoader(context.getApplicationContext()), false, true, new BoughtScrollListener(this)));
    }

    /**
     * Reverses enterDeleteMode: clears the adapter's selection, hides the delete area, disables
     * delete-all and re-enables both radios.
     */
    final void exitDeleteMode() {
        findViewById(R.id.btn_parent).setVisibility(View.VISIBLE);
        shelfAdapter.clearSelection();
        findViewById(R.id.delete_area).setVisibility(View.GONE);
        deleteAllButton.setEnabled(false);
        shelfAdapter.notifyDataSetChanged();
        seriesBooksRadio.setEnabled(true);
        allBooksRadio.setEnabled(true);
    }

    /**
     * Deselects the first selected child of the button bar; the break means at most one child is
     * changed.
     */
    final void clearTagSelection() {
        LinearLayout parentLinr = (LinearLayout) findViewById(R.id.btn_parent);
        for (int i = 0; i < parentLinr.getChildCount(); i++) {
            if (parentLinr.getChildAt(i).isSelected()) {
                parentLinr.getChildAt(i).setSelected(false);
                break;
            }
        }

    }

    /**
     * Requests the first page of the user's bought books, reading the result code synchronously.
     * All UI work is handed to runOnUiThread and messageHandler, so the method can be run from a
     * worker thread.
     */
    final void fetchOnlineBooks() {
        User user = userStore.getUser();

        // load online books
        OnlineBookLoader loader = new OnlineBookLoader(getApplicationContext());
        int userId = user.getUserId();
        List<Book> replyBooks = new ArrayList<Book>();
        // Offset 0 and pageSize 40; the loader fills replyBooks in place.
        int rcode = loader.loadBoughtBooks(userId, pageSize, 0, replyBooks);

        // For example, a reply of 25 books is shorter than 40, so there is no further page.
        if (replyBooks.size() < pageSize) {
            this.isLastPage = true;
        }
        // a non-zero code means the request failed
        if (rcode != 0) {
            // Message 14 is sent on both the failure and the success path.
            messageHandler.sendEmptyMessage(14);
            messageHandler.post(new LoadFailedTask(this));
        } else {
            loadedSeries.clear();
            if (onlineBooks != null) {
                onlineBooks.clear();
                onlineBooks.addAll(replyBooks);
            }
            // ViewHelper.getCurrentActivity is set to this activity in onResume.
            ViewHelper.getCurrentActivity().runOnUiThread(new OnlineBooksLoadedTask(this));
            messageHandler.sendEmptyMessage(5);
            messageHandler.sendEmptyMessage(14);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:
                ((MainApplication) getApplication()).resumeFromDetail();
                reloadBooks();
                if (shelfAdapter != null) {
                	if(selectedSeriesId == -1){
                		shelfAdapter.setBooks(books, true);
                		shelfAdapter.notifyDataSetChanged();	
                	}
                }
                // 从详细界面返回，有购买的情况跳转到购买流程
                if (data != null && data.getBooleanExtra("isBuy", false)) {
                    int bookId = data.getIntExtra("book_id", -1);
                    int shopId = data.getIntExtra("shop_id", -1);
                    int seriesId = data.getIntExtra("series_id", -1);
                    Book book = bookDb.getBook(bookId);
                    // The name and price come from the local database copy of the book whose id
                    // the detail screen returned.
                    new PurchaseFlow(context, bookId, false, -1, 
                    		book.getName(), book.getPrice(),
                            0, null, shopId, seriesId).start();
                }
                break;
            case 2:
                // In effect isNetworkReady ends up equal to the current connectivity: the only
                // skipped case is when both values are already true.
                if (!AppSettings.isNetworkConnected(context) || !isNetworkReady) {
                    isNetworkReady = AppSettings.isNetworkConnected(context);
                }
                if (data != null && data.getBooleanExtra("isUserChanged", false)) {
                    refreshInBackground();
                }
                break;
            case deleteRequestCode:
                if (data.getBooleanExtra("isDeleteModeBack", false)) {
                    enterDeleteMode();
                } else {
                    exitDeleteMode();
                }
                if (data.getBooleanExtra("hasDeleteBook", false)) {
                    refreshAfterDelete();
                    hasDeletedBook = true;
                }
                // register progress callback
                downloadManager.registerListener(shelfDownloadListener);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is shown before setContentView, so its buttons can only be looked up afterwards.
     * The confirm listener receives the dialog, destIndex and book; the cancel listener receives
     * only the dialog.
     */
    public void showReloadDialog(Book book, String title,
                                 int destIndex, String info) {
        final Dialog reloadDialog = new Dialog(this, R.style.Theme_Dialog);
        reloadDialog.show();
        reloadDialog.setContentView(R.layout.dialog_reload);
        Button sureButton = (Button) reloadDialog.findViewById(R.id.btn_sure);

        sureButton.setOnClickListener(new ReloadConfirmListener(this,
                reloadDialog, destIndex, book));
        Button btn_cancel = (Button) reloadDialog
                .findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new ReloadCancelListener(this,
                reloadDialog));
        ViewHelper.applyTypeface(sureButton);
        ViewHelper.applyTypeface(btn_cancel);
        TextView main_title = (TextView) reloadDialog.findViewById(R.id.btn_title);
        ViewHelper.applyTypeface(main_title);
        TextView content = (TextView) reloadDialog.findViewById(R.id.tv_content);
        ViewHelper.applyTypeface(content);
        reloadDialog.setOnDismissListener(new ReloadDismissListener(this));
    }

    /**
     * Uses user id -1 when no user is stored, and takes the download type from the book's queue
     * entry. Any exception during deletion shows the del_fail message instead of propagating.
     */
    private void deleteBook(Book book) {
        User user = userStore.getUser();
        int userId = -1;
        if (user != null) {
            userId = user.getUserId();
        }

        DownloadQueue downloadQueue = bookDb.getDownloadByBook(book.getId());
        try {
            BookDeleter.delete(context, bookDb, downloadManager,
                    book, userId, downloadQueue.getType());
            
        } catch (Exception e) {
            ViewHelper.showMessage(context, context.getResources().getString(R.string.del_fail));
        }
    }
    /**
     * Reloads from the database, then feeds the adapter either all books or filteredBooks,
     * depending on whether a series is selected. An empty shelf shows the empty page and leaves
     * delete mode. The next queued download starts if none is running, and message 2 is posted
     * last.
     */
    final void refreshAfterDelete() {
        books = reloadBooks();
        if(selectedSeriesId == -1)
        	shelfAdapter.setBooks(books, true);
        else
        	shelfAdapter.setBooks(filteredBooks, true);
        if (books.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            deleteTopButton.setVisibility(View.INVISIBLE);
            exitDeleteMode();
        }

        // start the next download if none is running
        if (!hasActiveDownload()) {
            startNextDownload();
        }
        messageHandler.sendEmptyMessage(2);
    }

    @Override
    protected void onResume() {
        findViewById(R.id.btn_shelf).setSelected(true);
    	findViewById(R.id.btn_login).setSelected(false);
    	findViewById(R.id.btn_stroe).setSelected(false);
    	findViewById(R.id.btn_purchase).setSelected(false);
        super.onResume();
        ViewHelper.setCurrentActivity(this);
        com.e.a.a_2.c(this, "store_btn_free");
        // umeng
        MobclickAgent.onResume(this);

        ((MainApplication) this.getApplicationContext()).onActivityResumed();
        if(needRefresh){
        	if(shelfAdapter != null)
        		shelfAdapter.notifyDataSetChanged();
        }
        
        // Repeats the indicator checks from initViews so the dots reflect flags that changed while
        // another screen was open; the login dot here also shows for new messages.
        if(AppSettings.hasNewStoreBooks(context) || AppSettings.hasNewStoreSeries(context) || AppSettings.hasNewStoreEvents(context) || AppSettings.hasNewStoreTopics(context)){
        	findViewById(R.id.img_store_point).setVisibility(android.view.View.VISIBLE);
        	AppSettings.setStoreNew(context,false);
    }else{
    	findViewById(R.id.img_store_point).setVisibility(android.view.View.INVISIBLE);
    }

    	if(AppSettings.isLoginNew(context) || AppSettings.hasNewMessages(context)){
    		findViewById(R.id.img_login_point).setVisibility(android.view.View.VISIBLE);
    		AppSettings.setLoginNew(context, false);
    	}else{
    		findViewById(R.id.img_login_point).setVisibility(android.view.View.INVISIBLE);
    	}

    }
    protected void initAdapterListener() {
        adapterListener = new ShelfAdapterListener(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // umeng
        MobclickAgent.onPause(this);

        ((MainApplication) getApplicationContext()).onActivityPaused();

    }

    /**
     * Adds dragView as a separate overlay window at dragX and dragY, 80% opaque and allowed past
     * the screen edges, then vibrates for 20 ms. dragView must already be assigned before this is
     * called.
     */
    private void startDrag(int itemIndex) {
        // initialize dragger
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        dragLayoutParams.x = dragX;
        dragLayoutParams.y = dragY;

        dragLayoutParams.alpha = 0.8F;
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragLayoutParams.format = PixelFormat.RGBA_8888;

        // draw dragger view
        windowManager.addView(dragView, dragLayoutParams);
        isDragging = true;

        // enable vibration
        vibrator.vibrate(20L);
        dragView.setVisibility(View.INVISIBLE);

        int[] firstLoc = new int[2];
        shelfGrid.getLocationInWindow(firstLoc);
    }

    /**
     * Removes the overlay only if one exists; nulling dragView makes further calls do nothing.
     */
    final void stopDrag() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            isDragging = false;
            dragView = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (books != null) {
            books.clear();
            books = null;
        }
        super.onDestroy();
    }

    /**
     * True when the queue holds an entry in state 1.
     */
    final boolean hasActiveDownload() {
        return (bookDb.getDownloadByState(1) != null);
    }

    /**
     * Takes the entries in state 4 and checks disk space for the first one only. If the disk is
     * full, every state-4 entry is set to state 2 and nothing starts; for example, three waiting
     * entries all become state 2. Otherwise the first entry is set to state 1 and saved, and a
     * download starts when its file extension is .ygb, .package or .epub.
     */
    final void startNextDownload() {
        ArrayList<DownloadQueue> listPre = bookDb.getDownloadsByState(4);
        if(listPre !=null && listPre.size()>0){ 
        	DownloadQueue downloadItem=listPre.get(0);
        	Book book = bookDb.getLocalBook(Integer.valueOf(downloadItem.getBookid()));
        	if(AppSettings.isDiskFull(book, downloadItem.getType())){
        		ToastHelper.showToast(getApplicationContext(),getResources().getString(R.string.str_disk_full), Toast.LENGTH_LONG);
        		for(int i = 0; i < listPre.size(); i++){
        			DownloadQueue downloadItem1=listPre.get(i);
        			downloadItem1.setState(2);
        			bookDb.updateDownload(downloadItem1);
            	}
        		shelfAdapter.notifyDataSetChanged();
        		return;
        	}
        	
            downloadItem.setState(1);
            bookDb.updateDownload(downloadItem);
            
            if (book.getExtByType(downloadItem.getType()).equals(".ygb") || book.getExtByType(downloadItem.getType()).equals(".package") || book.getExtByType(downloadItem.getType()).equals(".epub")) {
            	downloadManager.startDownload(book.getId(),
                        book.getFilePathLocal());
            } 
        }

    }

    /**
     * refresh store books in background and update the corresponding views
     */
    final void refreshInBackground() {
        new Thread(new RefreshTask(this)).start();
    }

    /**
     * Only shows the delete-all button; it never hides it.
     */
    final void updateDeleteButton() {
        if (shelfAdapter != null && shelfAdapter.isDeleteMode()) {
            deleteAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first-start sync thread runs only when a network connection exists at that moment.
     */
    private void syncOnFirstStart() {
        if (NetworkUtils.isConnected(this)) {
            new Thread(new FirstStartSyncTask(this)).start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        	if (shelfAdapter != null && shelfAdapter.isDeleteMode()) {
        		exitDeleteMode();
        	} else {
        		ActivityHelper.confirmExit(this);
        	}
            

            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
    /**
     * Stores 2 when the series radio is checked, 0 when the all-books grid is visible and 1
     * otherwise; onCreate reads these same values back.
     */
    final void saveShelfMode() {
    	if (seriesBooksRadio.isChecked()) {
    		((MainApplication) getApplication()).setShelfMode(2);
    	} else if (shelfGrid.getVisibility() == View.VISIBLE) {
    		((MainApplication) getApplication()).setShelfMode(0);
    	} else {
    		((MainApplication) getApplication()).setShelfMode(1);
    	}
    }
}
