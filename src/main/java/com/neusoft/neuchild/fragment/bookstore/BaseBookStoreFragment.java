/*
 * Abstract base for the bookstore list fragments: it loads the user and database helpers, shows
 * books through a grid, and forwards popup choices and activity results to hooks that subclasses
 * override. onAttach must run before onCreate, because onCreate builds every helper from the
 * stored context. A main-thread Handler takes message codes: 0 redraws the grid and works out
 * whether another page exists, 13 shows the loading dialog, and 14 and 17 hide it and report a
 * failure. The popup item listener and onActivityResult open detail screens, update stored goods,
 * start purchases or post a delayed grid reload.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.activity.SeriesDetailActivity;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.customerview.BookGridAdapter;
import com.neusoft.neuchild.customerview.BookStoreGridView;
import com.neusoft.neuchild.customerview.BookStorePopup;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookLabel;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.SeriesInfo;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.utils.PurchaseTask;
import com.neusoft.neuchild.fragment.BaseFragment;
import com.neusoft.neuchild.onlineupdate.OnlineBookUpdater;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 找书页面间的联动
 */
public abstract class BaseBookStoreFragment extends BaseFragment {

	/**
	 * Set in onAttach; used as both the launch context and the application source.
	 */
	protected Activity activity;
	public Context context;
	/** User数据库操作接口*/
	public UserDao userDao = null;
	/** 书籍数据库操作接口 */
	public BookDao bookDao = null;
	/** 书籍下载升级接口 */
	public OnlineBookUpdater updateManager = null;
	/** 当前用户 */
	public User currentUser2 = null;
	/** 是否为平板 */
	public boolean tablet = false;
	/** 是否已登录 */
	public boolean loggedIn = false;
	/** 当前用户id */
	public int userId = -1;
	/**
	 * Cached thread pool created in onCreate.
	 */
	protected ExecutorService executor;
	protected PullToRefreshAdapterView refreshView;
	protected DownloadManager downloadManager;
	protected BookStoreGridView gridView;
	/** 筛选项 */
	protected String sortField ="0";
	/** 筛选项 */
	protected String filterValue = "-1";
	/** 当前页码 */
	protected int pageIndex = 0;
	/** 最后一页 */
	protected int lastPage = 0;
	/** 单页最大记录数量 */
	protected int pageSize = 99;
	/**
	 * Starts at -1 and is not read by any code in this class.
	 */
	protected int tabIndex = -1;
	/**
	 * Result of the last server request; showLoadError reads its status code, where "0" counts as
	 * success.
	 */
	public BaseModel response = new BaseModel();
	/** 查询全部图书标签 */
	protected BookLabel allLabel = null;
	/** 显示在界面上的图书data集和 */
	protected List<Goods> goodsList = new ArrayList<Goods>();
	/** 是否已加载过 */
	protected boolean loaded = false;
	/** 是否是首次加载 */
	protected boolean firstLoad = true;
	/** 是否还有更多 */
	protected boolean hasMore = false;
	/** 页面种类 */
	protected int storeType = 0;
	/** 弹出框 */
	public BookStorePopup storePopup;
	/**
	 * Closed after a popup choice in onPopupResult, unlike storePopup, which is closed in
	 * onDestroy.
	 */
	protected PopupWindow popupWindow;
	/** 页面是否已销毁 */
	protected boolean destroyed = false;
	/** 是否加载中 */
	protected boolean loading = false;
	/** 是否刷新中 */
	protected boolean refreshing = false;
	/** 刷新、加载 加载中 画面 */
	public View loadingView2;
	/** 无书时显示的View */
	public View emptyView;
	/**
	 * Set through setNavigator; this class stores it but never calls it.
	 */
	public BookStoreCallback listener;
	/**
	 * Runs on the thread that builds the fragment, and messages go through obtainMessage or
	 * createLoadMessage. Case 0 is skipped once the fragment is destroyed, or when arg2 names
	 * another page type; arg2 of -1 reaches every page type.
	 */
	@SuppressLint("HandlerLeak")
	protected final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!destroyed
						&& (msg.arg2 == -1 || msg.arg2 == storeType)) {
					// 加载书籍数据
					BookGridAdapter oriAdapter = (BookGridAdapter) gridView.getOriAdapter();
					// Page size for the more-data check: 24 items on a phone, 42 on a tablet.
					int num = 24;
					if (DeviceUtils.isTablet(activity.getApplicationContext())) {
						num = 42;
					}
					List<Goods> goodsList = oriAdapter.getGoodsList();
					// A full multiple of the page size means the server may have more. On a phone,
					// 48 items gives 48 % 24 == 0, so hasMore is true; 50 items gives false. With
					// storeType 2 the list stops at 120, so 120 items on a phone (120 % 24 == 0)
					// still gives false.
					if (goodsList.size() % num == 0 && goodsList.size() > 0) {
						if (storeType == 2 && goodsList.size() >= 120) {
							// 收藏页最多显示120本
							hasMore = false;

						} else {
							hasMore = true;
						}
					} else {
						hasMore = false;
					}

					if (oriAdapter != null) {
						oriAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 13:
				// dialog添加
				DialogUtils.showLoading(context);
				break;
			case 14:
				// dialog去除
				DialogUtils.hideLoading();
				// 加载失败时显示错误
				showLoadError();
				if (refreshView != null) {
					refreshView.setLastUpdated("更新于:" + DeviceUtils.getCurrentTime());
				}
				break;
			case 17:
				// 网络不通畅提示
				// dialog去除
				DialogUtils.hideLoading();
				ToastUtils.show(context,
						getResources().getString(R.string.net_connection_err), 1000);
				break;
			default:
				break;
			}
			// Lets the base Handler run after the switch.
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles clicks from the store popup; initComponents gives this same instance to
	 * BookStoreMainActivity.
	 */
	public final BookStorePopup.ItemListener itemListener = new BookStorePopup.ItemListener() {

		@Override
		public void onBookClick(int id) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("book_id", id);
			intent.putExtras(bundle);
			intent.setClass(context, BookDetailActivity.class);
			// Tells the detail screen which page opened it, using the subclass page name.
			intent.putExtra("BOOK_DETAIL_FROM", getPageName());
			startActivity(intent);
		}

		@Override
		public void onSeriesClick(SeriesInfo series) {
			// Records a statistics event named after the series before opening its detail page.
			StatisticsUtils.onEvent(context, "StoreAllViewCellCover", series.getName());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("seriesid", series.getId());
			bundle.putString("series_logo_url", series.getLogo_path());
			bundle.putInt("bundle_id", series.getBundle());
			bundle.putString("seriesname", series.getName());
			bundle.putString("content", series.getDesc());
			bundle.putString("publisher_name", series.getPublisher_name());
			bundle.putString("ages_text", series.getAges_text());
			intent.putExtras(bundle);
			intent.setClass(context, SeriesDetailActivity.class);
			intent.putExtra("SERIES_DETAIL_FROM", getPageName());
			startActivity(intent);
		}

		@Override
		public void onPopupResult(Intent intent) {
			// 如果弹出的Popup中点击了某个选项，刷新表格
			dismissPopup(popupWindow);
			// Every popup result refreshes the page, even when the intent is null.
			onPageRefresh();
			if (intent != null) {
				int popType = intent.getIntExtra("popup_type", -1);
				// Popup type 4 also runs the dismissal hook and redraws the grid, except on page
				// type 9.
				if (popType == 4 && storeType != 9) {
					onPopupDismissed();
					if (gridView != null) {
						BaseAdapter gridAdapter = (BaseAdapter) gridView
								.getAdapter();
						if (gridAdapter != null) {
							gridAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

	};

	private BookstoreAdapter.BuyBookCallback buyCallback = new BookstoreAdapter.BuyBookCallback() {
		@Override
		public void onBuy() {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateManager = new OnlineBookUpdater(context);
		userDao = new UserDao(context);
		bookDao = new BookDao(context);
		this.currentUser2 = userDao.getCurrentUser();
		loggedIn = DeviceUtils.isLoggedIn(context);
		userId = currentUser2.getUserId();
		// Looks up the "全部品牌" label and creates it with id 9999 if it is missing, so later queries
		// can use allLabel.
		allLabel = bookDao.getLabel("全部品牌");
		if (allLabel == null) {
			allLabel =new BookLabel();
			allLabel.setId(9999);
			allLabel.setName("全部品牌");
			bookDao.insertLabel(allLabel);
		}
		tablet = DeviceUtils.isTablet(activity);

		executor = Executors.newCachedThreadPool();
		initComponents();
	}

	private void initComponents() {
		// Only BookStoreMainActivity gets this fragment's popup listener; other host activities do
		// not.
		if (activity instanceof BookStoreMainActivity) {
			((BookStoreMainActivity) activity).itemListener = this.itemListener;
		}
		// 下载管理初始化
		downloadManager = ((MainApplication) getActivity().getApplication())
				.getDownloadManager();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 拦截所有触摸事件
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
	}

	/**
	 * Builds a code-0 grid refresh message that carries the query type in arg1; callers set arg2
	 * to pick the target page type.
	 */
	private Message createLoadMessage(int queryType) {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.arg1 = queryType;
		return msg;
	}

	private void showLoadError() {
		// Shows a toast only when a grid exists, the last response's status is not "0", and the
		// fragment is still added. Any exception from the toast is swallowed.
		if (gridView != null && !response.getStatuscode().equals("0")) {
			if (isAdded()) {
				try {
					ToastUtils.show(context,
							getResources().getString(R.string.update_failed), 1000);
				} catch (Exception e1) {
				}
			}
		}
	}

	protected void onDataLoaded() {
	}

	protected void onDataLoading() {
	}

	protected void onGoodsLoaded(List<Goods> goodsList) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request codes 101 and 102 both come back from popup screens and are handled as popup
		// results.
		case 102:
		case 101:
			itemListener.onPopupResult(data);
			break;

		case 2:
			// After a login flow, the login state and user id are read again.
			loggedIn = DeviceUtils.isLoggedIn(context);
			userId = userDao.getCurrentUser().getUserId();
			break;

		case 3:
			if (data != null) {
				int bookID = data.getIntExtra("book_id", -1);
				if (bookID != -1) {
					Goods goods = bookDao.getGoods(bookID);
					// Result code 0 marks the book as out of the bookstore (-1), saves it, and
					// drops the first list entry with the same id.
					if (resultCode == 0) {
						goods.setBookstoreBook(-1);
						bookDao.updateGoods(goods);
						// 从列表中移除该书籍
						if (goodsList != null) {
							for (int i = 0; i < goodsList.size(); i++) {
								if (goods.getId() == goodsList.get(i).getId()) {
									goodsList.remove(goodsList.get(i));
									break;
								}
							}
						}
					}
					// The reload is posted 10 ms later with arg2 -1, so every page type redraws,
					// whatever the result code was.
					final Message msg = createLoadMessage(2);
					msg.arg2 = -1;
					handler.sendMessageDelayed(msg, 10L);
					onGoodsRemoved();
				}
			}
			break;

		case 6:
			((MainApplication) activity.getApplication()).refreshState();
			if (data != null) {
				boolean ret = data.getBooleanExtra("isBuy", false);
				if (ret) {
					int id = data.getIntExtra("book_id", -1);
					int shopId = data.getIntExtra("shop_id", -1);
					int seriesId = data.getIntExtra("series_id", -1);
					// The book is read from the database by the returned id and passed to a
					// PurchaseTask together with the returned shop and series ids.
					Book book = bookDao.getBook(id);
					PurchaseTask buy = new PurchaseTask(
							context, id, false, -1, book.getName(), book.getPrice(), 0, new BookstoreAdapter(
									context, buyCallback), shopId, seriesId);
					buy.start(PurchaseTask.ButtonPosition.BTN_POSITION_ENGINE);
				}
			}
			break;

		default:
			break;
		}
	}

	public void setNavigator(BookStoreCallback callback) {
		listener = callback;
	}

	public interface BookStoreCallback {
		void onAction();
	}

	public void onPopupDismissed() {
	}

	public void onGoodsRemoved() {
	}

	public void onPageRefresh() {
	}

	public void onLoadMore() {
	}

	/**
	 * Closes the popup only if it exists and is showing.
	 */
	private void dismissPopup(PopupWindow popup) {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	private void clearGoods(List<Goods> goodsList) {
		if (goodsList != null) {
			goodsList.clear();
		}
	}

	@Override
	public void onDestroy() {
		// Set first, so Handler messages that arrive later skip the grid update.
		destroyed = true;
		clearGoods(goodsList);
		dismissPopup(storePopup);
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.context = activity;
	}
}
