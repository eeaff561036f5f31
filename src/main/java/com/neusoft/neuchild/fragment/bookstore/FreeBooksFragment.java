/*
 * Shows the limited-time free book lists with an optional advertisement banner above them, and
 * reloads on pull-down or after a sign-in broadcast. initComponents starts loadData, which fetches
 * both lists on a worker thread and posts UI updates through handler; loadAdvertisements fetches
 * banner ads through the request manager. loadingCount tracks requests in flight so showLoadError
 * can show the empty view only when nothing is pending and nothing was loaded. The refreshing
 * flag, set after a successful list fetch, stops initComponents from reloading until the sign-in
 * receiver clears it.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.listener.BannerClickListener;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.customerview.LimitedFreeAdapter;
import com.neusoft.neuchild.customerview.MyListView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.data.AdvertisementList;
import com.neusoft.neuchild.data.GoodsLimitFree;
import com.neusoft.neuchild.data.LimitedFree;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.widget.BannerPagerAdapter;
import com.neusoft.neuchild.widget.CircleIndicatorView;
import com.neusoft.neuchild.widget.LoopViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 限时免费书城
 */
public class FreeBooksFragment extends BaseBookStoreFragment {
	private View bannerView;
	private View rootView;
	private LoopViewPager bannerPager;
	private CircleIndicatorView bannerIndicator;
	private List<AdvertisementList.Advertisement> advertisements;
	private BannerPagerAdapter bannerAdapter;

	/**
	 * Number of list and ad requests still in flight; each start increments it, each completion
	 * decrements it on the main thread, and showLoadError treats zero as idle.
	 */
	private int loadingCount;
	/**
	 * 登录成功时的广播接收.
	 */
	private BroadcastReceiver signInReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resetting refreshing and emptying both lists makes the guard in initComponents pass,
			// so a sign-in always reloads the lists; ads are reloaded only if none were stored
			// before.
			if (intent != null
					&& intent.getAction().equals(
							"com.neusoft.neuchild.signin.success")) {
				refreshing = false;
				limitedFree.getGoodsFrees().clear();
				limitedFree.getGoodsLimits().clear();
				initComponents();
			}
		}

	};

	/**
	 * Replaced by each fetch result on the worker thread; starts empty so showLoadError and the
	 * sign-in receiver can read its lists before the first load.
	 */
	protected LimitedFree limitedFree = new LimitedFree();
	protected LimitedFreeAdapter adapter = null;
	protected PullToRefreshAdapterView refreshView2;
	private MyListView listView;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_bs_free_new,
				container, false);
		initState();
		initViews();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// bannerPager stays null until the first non-empty ad list arrives, so auto-scroll is only
		// toggled once a banner exists.
		if (bannerPager != null) {
			bannerPager.startAutoScroll();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (bannerPager != null) {
			if (isVisibleToUser) {
				bannerPager.startAutoScroll();
			} else {
				bannerPager.stopAutoScroll();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bannerPager != null) {
			bannerPager.stopAutoScroll();
		}

	}

	@Override
	public void onDestroy() {
		// Unregistering here releases the registration made in initComponents, so no sign-in
		// broadcast reaches a destroyed fragment.
		LocalBroadcastManager.getInstance(getSafeContext())
				.unregisterReceiver(signInReceiver);
		super.onDestroy();
	}

	// ////////////////////////////////init view//////////////////////////////////////
	private void initState() {
		// Store type shared with the base fragment; loadData sets the list adapter directly only
		// when this is 0.
		storeType = 8;
	}

	private void initViews() {
		listView = (MyListView) rootView.findViewById(R.id.new_store_list);

		View view = activity.getLayoutInflater().inflate(
				R.layout.grid_store_blank, listView, false);
		// Added before the list gets an adapter, as older Android versions require for ListView
		// footers.
		listView.addFooterView(view);
		adapter = new LimitedFreeAdapter(context, limitedFree);
		refreshView2 = (PullToRefreshAdapterView) rootView
				.findViewById(R.id.swipe_refresh);
		if (refreshView2 != null) {
			// A pull-down reloads only the lists (loadData(false)), leaving any shown banner in
			// place.
			refreshView2.setOnHeaderRefreshListener(headerRefreshListener);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			refreshView2.setLastUpdated(dateFormat.format(new Date()));
			refreshView2.setPullMode(0);
		}
		adapter.setOnBookClickListener(bookClickListener);
	}

	public void initComponents() {
		// Because && binds tighter than ||, this reads as not yet refreshed, or both lists empty;
		// either case loads lists and ads, while a page already fetched with data is left alone.
		if (!refreshing
				|| limitedFree.getGoodsFrees().size() == 0
				&& limitedFree.getGoodsLimits().size() == 0) {
			loadData(true);

			// sign in receiver
			IntentFilter intentFilter = new IntentFilter(
					"com.neusoft.neuchild.signin.success");
			// Unregistering first keeps repeated calls from registering the same receiver twice.
			LocalBroadcastManager.getInstance(getSafeContext())
					.unregisterReceiver(signInReceiver);
			LocalBroadcastManager.getInstance(getSafeContext())
					.registerReceiver(signInReceiver, intentFilter);
		}
	}

	protected void loadData(final boolean loadAd) {
		loaded = true;

		loadingCount++;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// fetchLimitedFree blocks on the network here and posts its own UI update before
				// returning, so the runnable below is queued after it on the same handler and
				// showLoadError sees the fetched lists.
				fetchLimitedFree();
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingCount--;
						showLoadError();
						if (storeType == 0) {
							listView.setAdapter(adapter);
						}
					}
				});
			}
		}).start();

		// Ads load in parallel with the lists, and only while no ad list is stored.
		if (loadAd && (advertisements == null || advertisements.size() <= 0)) {
			loadAdvertisements();
		}
	}

	private void fetchLimitedFree() {
		// 免费每屏的应该的个数
        int pageSize;
        // Page size for both lists: 42 on tablets, 24 on phones, each requested from offset 0 so
        // every fetch replaces rather than appends.
        if (AppConfig.getInstance().isTablet()) {
            pageSize = 42;
        } else {
            pageSize = 24;
        }
		Map<String, String> otherInfo = new HashMap<>();
		otherInfo.put("offset_lim", "0");
		otherInfo.put("limit_lim", pageSize + "");
		otherInfo.put("offset_fre", "0");
		otherInfo.put("limit_fre", pageSize + "");
		otherInfo.put("queyFlg", "1");
		otherInfo.put("key_param_time_zone", DeviceUtils.getTimeZone());
		otherInfo.put("key_param_osl", DeviceUtils.getOsLanguage(context));
		User user = getCurrentUser();
		if (user != null) {
			otherInfo.put("user_id", user.getUserId() + "");
		}

		// Blocking call on the worker thread; the result replaces limitedFree before the posted
		// runnable reads it.
		limitedFree = updateManager.getLimitedFree(otherInfo);

		handler.post(new Runnable() {
			public void run() {
				// A status code other than "0" is a failure: the old adapter stays, the header
				// shows today's date and a network error toast appears. On "0" a new adapter is
				// built around the new result and the list jumps to the top.
				if (!limitedFree.getStatuscode().equals("0")) {
					refreshView2.onHeaderRefreshComplete("更新于:"
							+ new SimpleDateFormat("yyyy-MM-dd",
									Locale.getDefault()).format(new Date()));
					DialogUtils.showToast(context, R.string.net_error);
				} else {
					// Marks a successful fetch so later initComponents calls skip reloading while
					// the lists hold data.
					refreshing = true;
					adapter = new LimitedFreeAdapter(context, limitedFree);
					listView.setAdapter(adapter);
					listView.scrollTo(0, 0);
					adapter.setOnBookClickListener(bookClickListener);
					refreshView2.onHeaderRefreshComplete();
				}
			}
		});

	}

	PullToRefreshView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView<?> view) {
			loadData(false);
		}
	};

	private void loadAdvertisements() {
		// Counted like the list load; both the success and failure callbacks decrement it.
		loadingCount++;
		getRequestManager().fetch(ApiUrls.getAdvertisementUrl("2"),
				AdvertisementList.class,
				new JsonCallback<AdvertisementList>(getSafeContext()) {

					@Override
					public void onSuccess(AdvertisementList result) {
						super.onSuccess(result);
						loadingCount-- ;
						// A missing or empty ad list leaves any earlier banner untouched.
						if (result.getAds() != null && !result.getAds().isEmpty()) {
							advertisements = result.getAds();
							if (listView.getHeaderViewsCount() > 0) {
								listView.removeHeaderView(bannerView);
							}

							int height = AppConfig.getInstance()
									.getScreenWidth();
							// On phones the banner height starts as the screen width; on tablets
							// it is the ad_height dimension scaled by 505/128, e.g. an ad_height
							// of 200 px gives 789.
							if (AppConfig.getInstance().isTablet()) {
								// for tablet
								height = (int) (getSafeContext().getResources()
										.getDimensionPixelOffset(R.dimen.ad_height) / 128.0F * 505.0F);
							}

							// On later loads the existing banner views are reused and only their
							// header slot is removed, to be re-added below with the new ads.
							if (bannerPager != null) {
								listView.removeHeaderView(bannerView);
							} else {
								bannerView = View.inflate(FreeBooksFragment.this.context,
										R.layout.layout_banner, null);
								bannerPager = (LoopViewPager) bannerView
										.findViewById(R.id.cover_flow);
								bannerIndicator = (CircleIndicatorView) bannerView
										.findViewById(R.id.bannerIndicatorView);
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerPager
										.getLayoutParams();
								params.width = AppConfig.getInstance()
										.getScreenWidth();
								// The pager is sized to height × 128 / 505, e.g. a 1080 px phone
								// width gives 273 px; the unscaled height goes to setAdapter.
								params.height = (int) (height * 128f / 505);
							}
							List<String> ads = new ArrayList<>();
							for (AdvertisementList.Advertisement ad : advertisements) {
								ads.add(ad.getImageUrl());
							}
							bannerAdapter = new BannerPagerAdapter(ads);
							bannerAdapter
									.setOnItemClickListener(new BannerClickListener(
											advertisements, 1));
							bannerPager.setAdapter(bannerAdapter, height);
							bannerPager.setInterval(5000L);

							bannerIndicator.setIndicatorDrawables(
									R.drawable.circle_select,
									R.drawable.circle_no_select);
							bannerIndicator.setViewPager(bannerPager);

							// The adapter is set again after the header is added, matching the
							// older ListView rule that headers precede setAdapter.
							listView.addHeaderView(bannerView);
							listView.setAdapter(adapter);
						}
					}

					@Override
					public void onFailure(int errorCode, String message) {
						super.onFailure(errorCode, message);
						loadingCount--;
						showLoadError();
					}

				});
	}

	LimitedFreeAdapter.OnBookClickListener bookClickListener = new LimitedFreeAdapter.OnBookClickListener() {

		@Override
		public void onBookClick(GoodsLimitFree goodsFree) {
			// Ignores taps for one second after a click so a double tap opens only one detail
			// screen.
			if (!loading) {
				loading = true;
				handler.postDelayed(new Runnable() {
					public void run() {
						loading = false;
					}
				}, 1000);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("book_id", goodsFree.getId());
				bundle.putInt("is_vip_goods", goodsFree.getBookVipState());
				intent.putExtras(bundle);
				intent.setClass(context, BookDetailActivity.class);
				intent.putExtra("BOOK_DETAIL_FROM", getPageName());
				startActivity(intent);
			}

		}
	};

	public void showLoadError() {
		// 无数据且没有正在加载时显示
		setLoadingVisibility(loadingCount == 0 && advertisements == null
				&& limitedFree.getGoodsFrees().size() == 0
				&& limitedFree.getGoodsLimits().size() == 0 ? 0 : 8);
	}

	@Override
	public void onLoadMore() {
		// Scrolls the list back to the top, passing 300 to DeviceUtils.
		DeviceUtils.smoothScrollToTop(listView, 300);

	}

	@Override
	public String getPageName() {
		return "书城免费页";
	}
}
