/*
 * Shared groundwork for the bookstore tabs. a() builds the server, user and book helpers from the
 * context that onAttach assigns, reads the login state and user id, makes sure a label named
 * "全部品牌" exists, and starts a cached thread pool. Goods loading runs on that pool or on its own
 * thread. Results return as messages to handler; messages built by obtainMessage carry what 0 and
 * put their id in arg1. onActivityResult brings local goods, login and purchase state up to date
 * after child screens return, and the empty hook methods let each tab refresh its own views.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.customerview.BookStoreGridView;
import com.neusoft.neuchild.customerview.PullToRefreshView;
import com.neusoft.neuchild.customerview.ShareDialog;
import com.neusoft.neuchild.customerview.ToastUtils;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookLabel;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.BookDataManager;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.onlineupdate.ServerApi;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.PurchaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base fragment for the pages of {@link BookStoreMainActivity}
 *
 */
public class BookStoreBaseFragment extends Fragment {

	/**
	 * Created in a(); loadGoods re-creates it when null, but only on the scroll-up path.
	 */
	protected ExecutorService executor;

	public UserDao userDataManager = null;
	public BookDataManager bookRepository = null;

	public ServerApi serverApi = null;

	protected Activity hostActivity;
	protected DownloadManager downloadManager;

	public ShareDialog shareDialog;

	protected PopupWindow popupWindow;

	public Context context;
	public View contentView;
	public View emptyView;

	protected BookStoreGridView gridView;

	protected PullToRefreshView pullToRefreshView;

	public User currentUser = null;

	public boolean isTablet = false;
	public boolean loggedIn = false;
	public int userId = -1;

	protected String sortId = "0";
	protected String filterId = "-1";

	protected int offset = 0;
	protected int limit = 0;
	protected int maxCount = 99;

	protected int lastPosition = -1;

	/**
	 * Status holder read by showUpdateFailedToast, where any status code other than "0" counts as
	 * a failure; the local branch of loadGoods sets it to "0".
	 */
	public BaseModel response = new BaseModel();

	/** selected label */
	protected BookLabel selectedLabel = null;

	/** all books */
	protected List<Goods> goodsList = new ArrayList<Goods>();

	/**
	 * requestGoods passes this as loadGoods' isScrollUp, so while true every request goes to
	 * LoadGoodsTask.
	 */
	protected boolean needRefresh = true;
	protected boolean loading = false;
	/** 2: hot grid; 8: free list; */
	protected int viewType = 0;
	/** 销毁标志 */
	protected boolean destroyed = false;

	protected boolean hasMore = false;

	/** 是否初始化完毕 */
	protected boolean initialized = false;

	/** 内部消息使用 */
	@SuppressLint("HandlerLeak")
	protected final Handler handler = new StoreHandler(this);

	/**
	 * 下拉刷新事件监听器
	 */
	PullToRefreshView.RefreshListener refreshListener = new StoreRefreshListener(this);

	/**
	 * initManagers hands this to BookStoreMainActivity, and onActivityResult feeds it results for
	 * request codes 101 and 102.
	 */
	public final ShareDialog.ShareDialogListener recommendCallback = new StoreShareListener(this);
	/** 主要是购买 */
	private BookStoreBuyTask.BuyListener downloadCallback = new StoreBuyListener(this);

	/**
	 * Reads context and hostActivity, which are assigned only in onAttach. The stored user is
	 * dereferenced without a null check, so getUser must return a user here.
	 */
	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		serverApi = new ServerApi(context);
		userDataManager = new UserDao(context);
		bookRepository = new BookDataManager(context);

		// 初始化
		currentUser = userDataManager.getUser();

		loggedIn = DeviceUtils.isLoggedIn(context);
		userId = currentUser.getUserId();

		// When the repository has no such label, one is created with id 9999 and stored, so
		// selectedLabel is non-null after this method and requestGoods can go on to load.
		selectedLabel = bookRepository.getLabelByName("全部品牌");

		if (selectedLabel == null) {
			selectedLabel = new BookLabel();
			selectedLabel.setId(9999);
			selectedLabel.setName("全部品牌");
			bookRepository.insertLabel(selectedLabel);
		}

		isTablet = DeviceUtils.isTablet(hostActivity);

		executor = Executors.newCachedThreadPool();

		// Runs last because it reads hostActivity and registers recommendCallback.
		initManagers();
	}

	/**
	 * Registers the share listener and gets the download manager
	 */
	private void initManagers() {
		// Hosts other than the main bookstore activity do not receive the share listener.
		if (hostActivity instanceof BookStoreMainActivity) {
			((BookStoreMainActivity) hostActivity).shareDialogListener = recommendCallback;
		}
		// The download manager is shared through the application object, which must be a
		// MainApplication or this cast fails.
		downloadManager = ((MainApplication) q().getApplication()).getDownloadManager();
	}

	/** Override this method to change pull-refresh listener */
	public void initRefreshView() {
		// Subclasses that never assign pullToRefreshView skip this setup; the hot tab overrides
		// this method and looks the view up itself.
		if (pullToRefreshView != null) {
			pullToRefreshView.setRefreshListener(refreshListener);
			pullToRefreshView.setLastUpdated(DeviceUtils.getCurrentTime());
			pullToRefreshView.setRefreshState(0);
		}
	}

	public void setupListeners() {
		initRefreshView();
		if (gridView != null) {
			gridView.setOnItemClickListener(new GoodsItemClickListener(this));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setOnTouchListener(new RootTouchListener(this));
	}

	/** Send an update message for the given offset after a short delay */
	private void sendDelayedMessage(int offset) {
		// Carries id 1 in arg1 and the offset in arg2, and is delivered 10 ms later on handler.
		Message msg = obtainMessage(1);
		msg.arg2 = offset;
		handler.sendMessageDelayed(msg, 10);
	}

	/** Obtain message with given id */
	private Message obtainMessage(int what) {
		Message msg = handler.obtainMessage();
		// what stays 0 for every message built here, so the message id travels in arg1 instead.
		msg.what = 0;
		msg.arg1 = what; // msg id

		return msg;
	}

	/** Show update failed toast */
	private void showUpdateFailedToast() {
		// Shows the toast only when a grid exists and the last status is not "0"; any exception
		// raised while getting the string or showing the toast is swallowed.
		if (gridView != null && !response.getStatuscode().equals("0") && v()) {
			try {
				ToastUtils.show(context, r().getString(R.string.update_failed), 1000);
			} catch (Exception ignored) {
			}
		}
	}

	protected void refreshData() {
	}

	protected void syncData() {
	}
	
	protected void onGoodsLoaded(List<Goods> goodsList) {
	}
	
	/** Fill the book list */
	public void loadGoods(boolean isScrollUp, boolean isPagining, boolean isUpdating, int offset, String sortID, List<Goods> booklist,
			String filterID) {
		// Three paths: scroll-up queues LoadGoodsTask, updating queues UpdateGoodsTask, and
		// otherwise no task runs and the page is reported at once. For example, requestGoods
		// passes needRefresh true, so LoadGoodsTask runs whatever isUpdating says.
		if (isScrollUp) {
			if (executor == null) {
				executor = Executors.newCachedThreadPool();
			}
			executor.execute(new LoadGoodsTask(this, isPagining, sortID, filterID, booklist, offset));
		} else if (isUpdating) {
			executor.execute(new UpdateGoodsTask(this, booklist, isPagining, sortID, filterID, offset));
		} else {
			// Marking success keeps showUpdateFailedToast silent for this path.
			response.setStatuscode("0");
			sendDelayedMessage(offset);
			// Unlike messages from obtainMessage, this id goes in what rather than arg1.
			handler.sendEmptyMessage(14);
		}
	}

	/** detect goods */
	public void requestGoods(int mark, boolean isUpdating, String sortID, List<Goods> booklist, String filterID) {
		// With no label, only the failure toast can follow; message 13 is sent before any load,
		// and only the "全部品牌" label triggers loadGoods.
		if (selectedLabel == null) {
			showUpdateFailedToast();
		} else {
			handler.sendEmptyMessage(13);
			if (selectedLabel.getName().equals("全部品牌")) {
				loadGoods(needRefresh, true, isUpdating, mark, sortID, booklist, filterID);
			}
		}
	}

	/** active label, load all goods */
	public void loadLabelGoods(final boolean needRefresh, final boolean needDelete) {
		new LoadLabelThread(this, needRefresh, needDelete).start();
	}

	/** 用来处理活动结果 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Goods good;
		switch (requestCode) {
		// Only a returned book_id other than -1 is handled. RESULT_CANCELED sets bookstoreBook to
		// -1, saves the goods and drops the entry with the same id from goodsList. Any other code
		// skips that, but every case still sends message 2 with arg2 -1 and calls
		// notifyDataChanged.
		case 3:
			if (data != null) {
				int bookId = data.getIntExtra("book_id", -1);
				if (bookId != -1) {
					good = bookRepository.getGoods(bookId);
					if (resultCode != Activity.RESULT_OK) {
						if (resultCode == Activity.RESULT_CANCELED) {
							good.setBookstoreBook(-1);
							bookRepository.updateGoods(good);
							if (goodsList != null) {
								for (int i = 0; i < goodsList.size(); i++) {
									if (good.getId() == goodsList.get(i).getId()) {
										// Only the first match is removed; breaking right away
										// also avoids indexing into the list after it shifts.
										goodsList.remove(goodsList.get(i));
										break;
									}
								}
							}
						}
					}

					Message msg = obtainMessage(2);
					msg.arg2 = -1;
					handler.sendMessageDelayed(msg, 10);

					notifyDataChanged();
				}
			}
			break;

		case 2:
			// Re-reads the login flag and user id, in case the returning screen changed the
			// signed-in user.
			loggedIn = DeviceUtils.isLoggedIn(context);
			userId = userDataManager.getUser().getUserId();
			break;

		case 6:
			((MainApplication) hostActivity.getApplication()).handleBuyResult();
			// Starts a purchase only when the result carries isBuy true; name and price come from
			// the local copy of the book.
			if (data != null) {
				boolean isBuy = data.getBooleanExtra("isBuy", false);
				if (isBuy) {
					int bookId = data.getIntExtra("book_id", -1);
					int shopId = data.getIntExtra("shop_id", -1);
					int seriesId = data.getIntExtra("series_id", -1);
					Book book = bookRepository.getBook(bookId);

					new PurchaseTask(context, bookId, false, -1, book.getName(), book.getPrice(), 0, new BookStoreBuyTask(
							context, downloadCallback), shopId, seriesId).purchase();
				}
			}
			break;

		case 101:
		case 102:
			// Both share request codes are forwarded, even when data is null.
			recommendCallback.onResult(data);
			break;

		default:
			break;
		}
	}

	/** Store callback */
	public interface StoreCallback {
		public void onCallback();
	}

	public StoreCallback listener;

	public void setStoreCallback(StoreCallback listener) {
		this.listener = listener;
	}

	/** Hooks for subclasses */

	public void notifyDataChanged() {
	}

	public void notifyAdapter() {
	}

	public void onDataChanged() {
	}

	public void scrollToTop() {
	}

	/** Dismiss given popup */
	private void dismissPopup(PopupWindow mPopup) {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	/** Clear list content */
	private void clearList(List<Goods> list) {
		if (list != null) {
			list.clear();
		}
	}

	/**
	 * Sets destroyed, empties goodsList and dismisses the share dialog if it is showing, then
	 * calls the superclass.
	 */
	@Override
	public void K() {
		// release resources
		destroyed = true;
		clearList(goodsList);
		// shareDialog is passed where a PopupWindow is expected, so ShareDialog must be a
		// PopupWindow type.
		dismissPopup(shareDialog);
		super.K();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The same activity serves as both host and context for the helpers created in a().
		hostActivity = activity;
		context = activity;
	}
}
