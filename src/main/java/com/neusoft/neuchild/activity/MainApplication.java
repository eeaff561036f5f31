/*
 * Holds process-wide state shared by the app's activities and starts the background sync and
 * upload work. onCreate configures app settings, dialogs, the cache, the engine, the keyboard
 * helper, analytics and Universal Image Loader, then builds two static DisplayImageOptions. Most
 * other members are plain flags and indices that activities set and read across screens. The
 * user-bound methods look up the current user and start a new thread with a runnable only when the
 * id is positive. startSync and stopSync share the syncing flag under the instance lock, and a
 * stop happens only when no app process is in the foreground.
 */
package com.neusoft.neuchild.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.engine.init.EngineInitializer;
import com.neusoft.neuchild.onlineupdate.UrlBuilder;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.KeyboardUtils;
import com.neusoft.neuchild.utils.LogUtils;
import com.neusoft.neuchild.utils.StatisticsHelper;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainApplication extends Application {
	private DownloadManager downloadManager;
	private final boolean enableLog = false;
	private boolean initialized;
	private int pageIndex;
	private boolean networkEnabled;
	private boolean downloadReady = false;
	private boolean dataReady = false;
	final SparseArray<String> stateCache = new SparseArray<String>();
	private boolean syncing = false;
	private int userLevel;
	private int userPoints;
	private String userToken;
	/**
	 * Static so adapters can fetch the options without a Context. Both are null until onCreate has
	 * run.
	 */
	private static DisplayImageOptions bookCoverOptions;
	private static DisplayImageOptions sortCoverOptions;

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int index) {
		pageIndex = index;
	}
	/**
	 * Both indices start at -1 and change only through their setters.
	 */
	private int tabIndex = -1;
	private int subTabIndex = -1;

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tab) {
		this.tabIndex = tab;
	}

	public int getSubTabIndex() {
		return subTabIndex;
	}

	public void setSubTabIndex(int subTab) {
		this.subTabIndex = subTab;
	}
	public boolean isNetworkEnabled() {
		return networkEnabled;
	}

	public void setNetworkEnabled(boolean networkEnabled) {
		this.networkEnabled = networkEnabled;
	}
	/**
	 * The selected tab defaults to the recommend button's view id.
	 */
	private int selectedTabId = R.id.btn_recommend;
	
	// 是否是VIP账号模式
	private boolean vipMode = false;

	public int getSelectedTabId() {
		return selectedTabId;
	}

	public void setSelectedTabId(int tabId) {
		selectedTabId = tabId;
	}

	public boolean isVipMode() {
		return vipMode;
	}

	public void setVipMode(boolean isVipMode) {
		this.vipMode = isVipMode;
	}
	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public void setUserPoints(int points) {
		userPoints = points;
	}

	public int getUserPoints() {
		return userPoints;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String token) {
		userToken = token;
	}
	
	@Override
	public void onCreate() {
		// The channel is assigned before AppConfig.getInstance().init is called, so the value is
		// already in place when init runs.
		AppConfig.channel = AppUtils.getChannel(this.getApplicationContext());
		AppConfig.getInstance().init(this);
		DialogUtils.init(this);
		super.onCreate();
		LogUtils.debug(MainApplication.class.getSimpleName(), toString());
		CacheManager.getInstance().init(getApplicationContext());
		EngineInitializer.init(getApplicationContext());
		KeyboardUtils.init(this);
 		// initAnalytics fills channelName and versionName, which buildRequestUrl later reads.
 		initAnalytics();
		
		ImageLoaderConfiguration defaultConfiguration = ImageLoaderConfiguration.createDefault(getApplicationContext());
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader.getInstance() must be initialised once before any view displays an image;
		// L.writeLogs(false) then turns off that library's logging.
		imageLoader.init(defaultConfiguration);
		L.writeLogs(false);
	
		// Each option set uses one drawable for loading, failure and an empty URI, so a cover slot
		// never shows blank.
		bookCoverOptions = buildImageOptions(R.drawable.book_bg);
		sortCoverOptions = buildImageOptions(R.drawable.default_sort_img);
	}

	public static DisplayImageOptions getBookCoverOptions() {
		return bookCoverOptions;
	}

	public static DisplayImageOptions getSortCoverOptions() {
		return sortCoverOptions;
	}

	private DisplayImageOptions buildImageOptions(int defaultImageResId) {
		 
		// Caches in memory and on disk, and decodes as RGB_565 at 2 bytes per pixel instead of 4.
		// For example, a 300x400 cover takes 240,000 bytes rather than 480,000.
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultImageResId)
		.showImageOnFail(defaultImageResId)
		.showImageForEmptyUri(defaultImageResId)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	

	// 主页是否已转入后台
	private boolean stateFlag;

	/** 从读物或详情返回（结果6）后恢复书城状态 */
	public void refreshState() {
		// Only clears stateFlag; the other store state is not touched.
		stateFlag = false;
	}

	public void setStateFlag(boolean inBackground) {
		stateFlag = inBackground;
	}

	public void onEnterForeground() {

	}

	public void onEnterBackground() {

	}

	// 是否正在阅读（护眼提醒据此跳过一次）
	private boolean reading;

	public boolean isReading() {
		return reading;
	}

	public void setReading(boolean reading) {
		this.reading = reading;
	}

	/** 打开阅读器前调用 */
	public void prepareReader() {
		setReading(true);
	}

	/** 记录读物下载 */
	public void recordBookDownload(int bookId, int publisherId, int seriesId) {
		// The event value joins the three ids with "|". For example, book 12, publisher 3 and
		// series 45 give "12|3|45".
		StatisticsUtils.onEvent(getApplicationContext(), "BookDownload", bookId + "|" + publisherId + "|" + seriesId);
	}

	public DownloadManager getDownloadManager() {
		// Created lazily on first call. downloadReady is sampled only at that moment and is not
		// refreshed by later calls.
		if (downloadManager == null) {
			downloadManager = new DownloadManager(getApplicationContext());
			downloadReady = downloadManager.isReady();
		}
		return downloadManager;
	}


	public boolean isDevelopmentBuild() {
		return false;
	}

	public boolean isDownloadReady() {
		return downloadReady;
	}

	public boolean isDataReady() {
		return dataReady;
	}

	public void setDataReady(boolean ready) {
		dataReady = ready;
	}

	public void onAppReady() {

	}

	String channelName;
	String versionName;
	private String latestVersion;

	private void initAnalytics() {
		try {
			// If the lookup throws, including when metaData is null, the exception is printed and
			// channelName or versionName stays null.
			channelName = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
			versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		com.d.a.a_2.a(this);
		StatisticsHelper.init();
		com.d.a.a_2.a(true);
	}

	public String getChannelName() {
		return channelName;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}
	

	/**
	 * Every call starts a new thread, so repeated calls run concurrent syncs. Users with an id of
	 * 0 or below are skipped.
	 */
	public void syncUserBooks() {
		UserDao userDao = new UserDao(getApplicationContext());
		User user = userDao.getCurrentUser();
		final int userId = user.getUserId();
		if (isValidUserId(userId)) {
			new Thread(new SyncUserBooksRunnable(this, userId)).start();
		}
	}

	public void recordPurchase(int serverBookId, float price, int type, int source) {
		BookDao bookDao = new BookDao(getApplicationContext());
		Book b = bookDao.getBook(serverBookId);
		// The analytics event and toast need the book in the local database. The purchase upload
		// below runs either way as long as the user id is valid.
		if (b != null && this != null) {
			MobclickAgent.onEvent(this, "buy", b.getName());
			ToastUtils2.show(this, "buy", b.getName());
		}
		UserDao userDao = new UserDao(getApplicationContext());
		User user = userDao.getCurrentUser();
		final int userId = user.getUserId();
		if (isValidUserId(userId)) {
			new Thread(new RecordPurchaseRunnable(this, type, serverBookId, userId, price, source)).start();
		}
	}

	public void uploadRecord(int bookId, int lastPage, int status) {
		UserDao userDao = new UserDao(getApplicationContext());
		User user = userDao.getCurrentUser();
		final int userId = user.getUserId();
		if (isValidUserId(userId)) {
			new Thread(new UploadRecordRunnable(this, lastPage, bookId, userId, status)).start();
		}
	}

	/**
	 * Unlike the other sync methods, this one has no user check and always starts a thread.
	 */
	public void syncBookProgress(int bookId) {// 同步学习进度
		new Thread(new SyncBookProgressRunnable(this, bookId)).start();

	}

	public void uploadStudyTime(int serverBookId, long startTime, long endTime, int publisherId, int seriesId) {
		UserDao userDao = new UserDao(getApplicationContext());
		User user = userDao.getCurrentUser();
		final int userId = user.getUserId();
		if (isValidUserId(userId)) {
			new Thread(new UploadStudyTimeRunnable(this, serverBookId, startTime, endTime, publisherId, seriesId, userId)).start();
		}
	}

	String requestUrl;
	/**
	 * Synchronized because upload threads write requestUrl through this method. When publisherId
	 * is -1, the goods record fills in publisher and series; for example goods with publisher 7
	 * and series 3 yield a build with 7 and 3. If no goods record is found, -1 and the given
	 * seriesId pass through. The previous requestUrl is also passed into UrlBuilder.build.
	 */
	final synchronized void buildRequestUrl(int serverBookId, long startTime, long endTime, int publisherId, int seriesId, int userId) {
		if (publisherId == -1) {// 记录时长
			BookDao bookDao = new BookDao(getApplicationContext());
			Goods goods = bookDao.getGoods(serverBookId);
			if (goods == null) {
				requestUrl = UrlBuilder.build(userId, versionName, channelName, serverBookId, startTime, endTime,
						requestUrl, publisherId, seriesId);
			} else {
				requestUrl = UrlBuilder.build(userId, versionName, channelName, serverBookId, startTime, endTime,
						requestUrl, goods.getPublisherId(), goods.getSeriesId());
			}
		} else {
			requestUrl = UrlBuilder.build(userId, versionName, channelName, serverBookId, startTime, endTime,
					requestUrl, publisherId, seriesId);
		}

	}

	public void syncUserCoupons() {
		UserDao userDao = new UserDao(getApplicationContext());
		User user = userDao.getCurrentUser();
		final int userId = user.getUserId();
		if (isValidUserId(userId)) {
			new Thread(new SyncUserCouponsRunnable(this, userId)).start();
		}
	}
	
	public void syncUserInfo() {
		UserDao userDao = new UserDao(getApplicationContext());
		User user = userDao.getCurrentUser();
		final int userId = user.getUserId();
		if (isValidUserId(userId)) {
			new Thread(new SyncUserInfoRunnable(this, userId)).start();
		}
	}
	
	public void syncLocalData() {
		new Thread(new SyncLocalDataRunnable(this)).start();
	}

	/**
	 * syncing is set before the thread starts, under the instance lock, so a second call while a
	 * sync is running does nothing. A non-null syncToken also blocks the start.
	 */
	public synchronized void startSync() {
		if (syncToken == null && !syncing) {
			syncing = true;
			new Thread(new StartSyncRunnable(this)).start();
		}
	}
	String syncToken;
	/**
	 * Stopping is skipped while the app is in the foreground, and also when no sync is running.
	 */
	public synchronized void stopSync() {
		if (!isAppInForeground()) {
			if (syncing) {
				syncing = false;
				new Thread(new StopSyncRunnable(this)).start();
			}
		}

	}
	/**
	 * Starts as an ActivityStopListenerImpl bound to this application; the setter replaces it.
	 */
	PreferenceManager.OnActivityStopListener activityStopListener = new ActivityStopListenerImpl(this);

	public void setActivityStopListener(PreferenceManager.OnActivityStopListener activityStopListener) {
		this.activityStopListener = activityStopListener;
	}


	/**
	 * Counts this package's process or "com.neusoft.engine" as foreground when its importance is
	 * 100 or 200, the values of ActivityManager's IMPORTANCE_FOREGROUND and IMPORTANCE_VISIBLE. It
	 * returns false when the process list is null.
	 */
	private boolean isAppInForeground() {
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String pn = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> list = am
				.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo ai : list) {
				if ((ai.processName.equals(pn) || ai.processName
						.equals("com.neusoft.engine"))
						&& (ai.importance == 100 || ai.importance == 200)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Zero and negative ids count as no signed-in user.
	 */
	final boolean isValidUserId(int userId) {
		return userId > 0;
	}

 
	
	/**
	 * After this call, the next buildRequestUrl passes null as the previous URL.
	 */
	public void clearRequestUrl() {
		requestUrl = null;
	}

	/** 从书籍详情/阅读返回（请求6）后重置书城状态 */
	public void resetStoreState() {
		// Only clears dataReady; the tab and page indices are kept.
		setDataReady(false);
	}

	// 书架状态：是否在书城、书架显示方式、系列模式、书架是否为空、是否需要继续下载
	private boolean inStore;
	private int shelfModel;
	private boolean seriesMode;
	private boolean shelfEmpty;
	private boolean needDownload;

	public void setInStore(boolean inStore) {
		this.inStore = inStore;
	}

	/** 金币动画开关：1为每天首次进入书架时播放 */
	public int getGoldState() {
		// Read from the "neuchild_config_info" preferences on every call, and 0 when "gold_state"
		// was never written.
		return getSharedPreferences("neuchild_config_info", MODE_PRIVATE).getInt("gold_state", 0);
	}

	/** 书架显示方式，0为可删除的单本模式 */
	public int getShelfModel() {
		return shelfModel;
	}

	public boolean isSeriesMode() {
		return seriesMode;
	}

	public void setSeriesMode(boolean seriesMode) {
		this.seriesMode = seriesMode;
	}

	public void setShelfEmpty(boolean shelfEmpty) {
		this.shelfEmpty = shelfEmpty;
	}

	public boolean isNeedDownload() {
		return needDownload;
	}

	public void setNeedDownload(boolean needDownload) {
		this.needDownload = needDownload;
	}
}
