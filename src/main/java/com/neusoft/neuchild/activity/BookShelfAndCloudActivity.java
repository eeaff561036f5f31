/*
 * Hosts a three-tab bookshelf pager (shelf, favorites, purchased) and wires the shelf and
 * purchased fragments to each other through this activity, so progress and book changes on one tab
 * reach the other. When the launching intent marks a first start, it starts UpdateService and
 * requires an SD card. It then uses background threads to check online updates and, for some
 * users, request a notice; their results are posted through DialogUtils.handler. The selected tab
 * is read from MainApplication when the pager is built and written back on every page change. Sync
 * runs between onStart and onStop.
 */
package com.neusoft.neuchild.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.adapter.TabPagerAdapter;
import com.neusoft.neuchild.customerview.MyViewPager;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.fragment.BaseFragment;
import com.neusoft.neuchild.fragment.FavoritesFragment;
import com.neusoft.neuchild.fragment.bookshelf.BookShelfFragment;
import com.neusoft.neuchild.fragment.bookshelf.PurchasedFragment;
import com.neusoft.neuchild.fragment.bookshelf.ShelfBaseFragment;
import com.neusoft.neuchild.fragment.notice.Affiche;
import com.neusoft.neuchild.net.UpdateService;
import com.neusoft.neuchild.onlineupdate.OnlineBookUpdater;
import com.neusoft.neuchild.utils.BookDownloadUtils;
import com.neusoft.neuchild.utils.BookScanner;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.NetworkUtils;
import com.neusoft.neuchild.utils.PrefsUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.widget.RoundedRectangleScrollTab;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.neusoft.neuchild.fragment.user.SignInFragment;

public class BookShelfAndCloudActivity extends BaseTabStoreShelfActivity {

	// tab页索引
	private final int shelfTabIndex = 0;

	/**
	 * The three indices must match the order of both tabList and fragments; as final constants
	 * they can also serve as switch labels in PageChangeListener.
	 */
	private final int favoriteTabIndex = 1;

	private final int purchasedTabIndex = 2;

	private ShelfPagerAdapter pagerAdapter;

	public Button deleteButton;

	public RoundedRectangleScrollTab tabStrip;

	public MyViewPager viewPager;

	/**
	 * Single instances are shared by the pager, the fragments list and the cross-callbacks, so
	 * forwarded events reach the fragments on screen.
	 */
	private BookShelfFragment shelfFragment = new BookShelfFragment();

	private PurchasedFragment purchasedFragment = new PurchasedFragment();

	/**
	 * Only changed from false to true, from the scan thread.
	 */
	private boolean localBooksScanned = false;

	/**
	 * Indexed by the pager's current item in getCurrentPage, so its order must follow the tabs.
	 */
	ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	private OnlineBookUpdater onlineUpdater = null;

	private String[] tabTitles = { "书架", "收藏", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shelf_container);
		// Created before the first-start thread, which uses it.
		onlineUpdater = new OnlineBookUpdater(context);

		// The extra defaults to false, so ordinary launches skip all first-start work.
		if (getIntent().getBooleanExtra("isFirstStart", false)) {
			// 更新接口信息

			Intent intent = new Intent(getApplicationContext(), UpdateService.class);
			intent.putExtra("get_info_with_download", false);
			startService(intent);

			// 校验SD卡
			if (!DeviceUtils.isSdCardAvailable()) {
				ToastUtils.showToast(this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG);
				// Returning here skips initViews and initViewPager, so nothing else is set up.
				finish();
				return;
			}
			new Thread() {
				@Override
				public void run() {
					try {
						// Waits 300 ms before reading the current user; an interruption is only
						// logged and the check still runs.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (getCurrentUser() != null) {
						onlineUpdater.checkUpdate(getCurrentUser().getUserId());
						// The first-start flag is consumed once: on the first run it is cleared
						// and the tip enabled, and on later runs the tip is disabled.
						DialogUtils.handler.post(new Runnable() {

							@Override
							public void run() {
								if (PrefsUtils.isFirstStart(context)) {
									PrefsUtils.setFirstStart(context, false);
									PrefsUtils.setShowFirstStartTip(context, true);

								} else {
									PrefsUtils.setShowFirstStartTip(context, false);
								}
							}
						});
					}
				}
			}.start();

			// 发公告
			if (!DeviceUtils.isGuestUser(this, getCurrentUser())) {
				if (TextUtils.isEmpty(getCurrentUser().getMobile())) {
					showDailyGoldIfNeeded();
				} else {
					if (DeviceUtils.isEmpty(getCurrentUser().getJdPin()) && getCurrentUser().getShowAfficheState() == 0) {
						new Thread() {
							@Override
							public void run() {
								final Affiche.AfficheRequest request = new Affiche.AfficheRequest();
								final BaseModel result = onlineUpdater.requestAffiche(String.valueOf(getCurrentUser().getUserId()), request);
								DialogUtils.handler.post(new Runnable() {

									@Override
									public void run() {
										// A status code of "0" opens AccountMoveDialogActivity,
										// passing the filled request as the "notice" extra.
										if (result.getStatuscode().equals("0")) {
											Intent intent = new Intent(context, AccountMoveDialogActivity.class);
											intent.putExtra("notice", request);
											startActivity(intent);
										}
									}
								});
							}
						}.start();

					}
				}
			} else {
				showDailyGoldIfNeeded();
			}
		}
		((MainApplication) getApplication()).setInStore(false);
		initViews();
		initViewPager();

		// Clicks on the top bar go to whichever page is current.
		DeviceUtils.setTopBarListener((RelativeLayout) this.findViewById(R.id.shelf_top), new DeviceUtils.ActionCallback() {

			@Override
			public void onAction() {
				getCurrentPage().onTopBarClicked();
			}
		});

	}

	/**
	 * 每天首次进入书架时展示金币动画
	 */
	private void showDailyGoldIfNeeded() {
		// Day key as yyyy-MM-dd in the default locale; any change from the stored string counts as
		// a new day.
		String date_today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(new Date());

		// 每天0点重置
		SharedPreferences dateSp = this.getSharedPreferences("date_today", Context.MODE_PRIVATE);
		// The default makes a first-ever call count as a new day.
		String netDate = dateSp.getString("date", "1970-01-01");
		if (!date_today.equals(netDate) && ((MainApplication) getApplication()).getGoldState() == 1) {

			// Request code 258 is handled in onActivityResult for sign-in by another method.
			startActivityForResult(new Intent(context, GoldAnimActivity.class),
					258);
			// 保存签到的日期
			dateSp.edit().putString("date", date_today).commit();
		}
	}

	/**
	 * 扫描并判断是不是新的扫描到的图书
	 */
	private void scanLocalBooks() {
		// Scans only when a network is available, and does so off the main thread.
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean preState = localBooksScanned;
					boolean isNewScanedBooks = BookScanner.scanBooks(BookShelfAndCloudActivity.this,
							localBooksScanned);
					// The flag only moves from false to true; a scan that finds nothing new leaves
					// it unchanged.
					if (!preState && isNewScanedBooks) {
						localBooksScanned = isNewScanedBooks;
					}
				}
			}).start();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		tabStrip = (RoundedRectangleScrollTab) findViewById(R.id.tabStrip);
		deleteButton = (Button) findViewById(R.id.delelte_top);
		// The listener reacts only to btn_cancel_delete, so clicks on this button and the shelf
		// button log nothing.
		deleteButton.setOnClickListener(toolbarClickListener);
		ImageView shelfBtn = (ImageView) findViewById(R.id.btn_shelf);
		shelfBtn.setSelected(true);
		shelfBtn.setOnClickListener(toolbarClickListener);
		// 给fragment设置刷新监听器
		shelfFragment.setStoreNavigator(refreshListener);
		purchasedFragment.setStoreNavigator(refreshListener);
	}

	/**
	 * view pager初始化
	 */
	private void initViewPager() {
		List<TabPagerAdapter.TabInfo> tabList = new ArrayList<TabPagerAdapter.TabInfo>();
		tabList.add(new TabPagerAdapter.TabInfo(shelfFragment, "书架"));
		tabList.add(new TabPagerAdapter.TabInfo(FavoritesFragment.newInstance(), "收藏"));
		tabList.add(new TabPagerAdapter.TabInfo(purchasedFragment, "已购"));

		viewPager = (MyViewPager) findViewById(R.id.viewpager);

		// Purchased events are forwarded to the shelf fragment and shelf events to the purchased
		// fragment.
		purchasedFragment.setPurchasedCallback(shelfFragmentListener);
		shelfFragment.setShelfListener(purchasedFragmentListener);
		fragments.add(shelfTabIndex, shelfFragment);
		fragments.add(favoriteTabIndex, FavoritesFragment.newInstance());
		fragments.add(purchasedTabIndex, purchasedFragment);

		pagerAdapter = new ShelfPagerAdapter(getFragmentManager(), tabList);
		// With three tabs the limit is 2, so all pages stay alive together and keep their
		// listeners.
		viewPager.setOffscreenPageLimit(tabList.size() - 1);
		viewPager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(viewPager);
		// 页面切换监听器
		viewPager.addOnPageChangeListener(new PageChangeListener());
		// Restores the last tab saved by onPageSelected, without animation.
		viewPager.setCurrentItem(((MainApplication) getApplication()).getTabIndex(), false);

	}

	@Override
	protected void onStart() {
		super.onStart();
		((MainApplication) getApplication()).startSync();
	}

	@Override
	protected void onStop() {
		super.onStop();
		((MainApplication) getApplication()).stopSync();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 6 follows a purchase: state is refreshed, the result data goes to the shelf if
		// it is showing, and a null-pointer failure there is ignored.
		case 6:
			((MainApplication) getApplication()).refreshState();
			// 刷新书架
			if (viewPager.getCurrentItem() == 0) {
				Fragment fragment = fragments.get(shelfTabIndex);
				try {
					((BookShelfFragment) fragment).onBookBought(data);
				} catch (NullPointerException e) {
				}
			}
			// 解除注册
			try {
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// ignoring it lets the download still start.
				unregisterReceiver(BookDownloadUtils.downloadReceiver);
			} catch (IllegalArgumentException e) {

			}
			((MainApplication) getApplication()).setNeedDownload(true);
			BookDownloadUtils.startDownload(this);
			break;
		case 258:
			// On sign-in by another method, the toolbar selection switches to the store, and the
			// result intent is retargeted to BookStoreMainActivity with a flag; then this activity
			// finishes.
			if (resultCode == SignInFragment.RESULT_SIGN_IN_BY_OTHER) {
				((ImageView) findViewById(R.id.btn_store)).setSelected(true);
				((ImageView) findViewById(R.id.btn_shelf)).setSelected(false);
				data.putExtra("ME_SIGN_IN_BY_OTHER_METHOD", true);
				data.setClass(this, BookStoreMainActivity.class);
				startActivity(data);
				finish();
			}
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only BACK key-down events are consumed. The first press leaves shelf edit mode, and
		// otherwise BookScanner handles the back action. BACK key-up and other keys go to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 按下的如果是BACK
			// 先判断书架fragment是否处于编辑状态，如果是，先取消编辑状态
			if (shelfFragment.getShelfAdapter() != null && shelfFragment.getShelfAdapter().isEditMode()) {
				shelfFragment.exitDeleteMode();
			} else {
				BookScanner.handleBackPressed(this);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 刷新两个fragment的列表
	 */
	public void refreshFragments() {
		// Adapters may not exist yet, so each is notified only when present.
		if (((BookShelfFragment) fragments.get(shelfTabIndex)).getShelfAdapter() != null) {
			((BookShelfFragment) fragments.get(shelfTabIndex)).getShelfAdapter().notifyDataSetChanged();
		}
		if (((PurchasedFragment) fragments.get(favoriteTabIndex)).getPurchasedAdapter() != null) {
			((PurchasedFragment) fragments.get(favoriteTabIndex)).getPurchasedAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * @return current display view in view pager
	 */
	public ShelfBaseFragment getCurrentPage() {
		// Returns null when the pager index lies past the fragments list.
		if (viewPager.getCurrentItem() < fragments.size()) {
			return (ShelfBaseFragment) fragments.get(viewPager.getCurrentItem());
		} else {
			return null;
		}
	}

	/**
	 * 已购页的回调，转发给书架页
	 */
	PurchasedFragment.PurchasedCallback shelfFragmentListener = new PurchasedFragment.PurchasedCallback() {

		@Override
		public void onProgressChanged(int percentData, int navi) {
			// Purchased-tab download progress is mirrored on the shelf.
			shelfFragment.onDownloadProgress(percentData, navi);
		}

		@Override
		public void onBooksChanged() {
			shelfFragment.reloadBooks();
		}
	};
	/**
	 * 书架页的回调，转发给已购页
	 */
	BookShelfFragment.ShelfListener purchasedFragmentListener = new BookShelfFragment.ShelfListener() {

		@Override
		public void onBooksDeleted() {
			// Deletions on the shelf make the purchased tab reload its list.
			purchasedFragment.refreshBooks();
		}

		@Override
		public void onProgressChanged(int progress, int state) {
			purchasedFragment.updateProgress(progress, state);
		}

	};

	/**
	 * Fragments trigger a rebuild of every page through this listener.
	 */
	private ShelfRefreshListener refreshListener = new ShelfRefreshListener() {
		@Override
		public void onRefresh() {
			refreshPages();
		}
	};

	public interface ShelfRefreshListener {
		void onRefresh();
	}

	@Override
	protected String getPageName() {
		return "书架页展现量";
	}

	/**
	 * 数据变化时强制重建所有页面
	 */
	private class ShelfPagerAdapter extends TabPagerAdapter {

		/**
		 * The number of upcoming getItemPosition calls that still have to report POSITION_NONE.
		 */
		private int pendingRefreshCount = 0;

		public ShelfPagerAdapter(FragmentManager fm, List<TabPagerAdapter.TabInfo> tabInfo) {
			super(fm, tabInfo);
		}

		@Override
		public void notifyDataSetChanged() {
			// With 3 tabs the count becomes 3, so the next three getItemPosition calls return
			// POSITION_NONE. ViewPager then drops and rebuilds every page, and the fourth call
			// uses the default answer.
			pendingRefreshCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (pendingRefreshCount > 0) {
				pendingRefreshCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

	}

	View.OnClickListener toolbarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An empty name means the click is not logged.
			String titleName = "";
			switch (v.getId()) {
			case R.id.btn_cancel_delete: // 编辑状态下的取消按钮被点击
				titleName = "btn_cancel_delete";
				// Makes the tab strip clickable again when edit mode is cancelled.
				tabStrip.setClickable(true);
				break;
			default:
				break;
			}
			if (!titleName.equals("")) {
				StatisticsUtils.onEvent(context, "ShelfViewDeleteBooks", "titleName:"
						+ titleName);
			}
		}
	};

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case shelfTabIndex:
				// Whether the shelf is empty is inferred from the grid's visibility and stored in
				// MainApplication.
				if (shelfFragment.getShelfGrid().getVisibility() == View.VISIBLE) {
					((MainApplication) getApplication()).setShelfEmpty(false);
				} else {
					((MainApplication) getApplication()).setShelfEmpty(true);
				}
				// 刷新空状态
				Fragment fragment = fragments.get(shelfTabIndex);
				((BookShelfFragment) fragment).refreshEmptyState();
				// 刷新书架
				((BookShelfFragment) fragment).refreshShelfData();
				break;
			case favoriteTabIndex:
				// The delete button is hidden on the favorites and purchased tabs.
				deleteButton.setVisibility(View.INVISIBLE);
				break;
			case purchasedTabIndex:
				StatisticsUtils.onEvent(context, "书架页",
						"【已购】按钮点击");
				deleteButton.setVisibility(View.INVISIBLE);
				PurchasedFragment fragment2 = (PurchasedFragment) fragments
						.get(purchasedTabIndex);
				// The purchased list reloads each time its tab is selected.
				fragment2.refreshData();
				break;
			}
			((MainApplication) getApplication()).setTabIndex(position);
		}
	}
}
