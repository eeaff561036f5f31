/*
 * Free-books tab. onCreateView inflates the layout, sets viewType 8, adds a blank footer to the
 * list, and wires the refresh listener and the FreeBookAdapter item listener. loadFreeData starts
 * LoadFreeTask on a new thread; on a refresh it also starts LoadFreeAdsTask when no adverts are
 * held. requestLimitedFree and requestAdverts make blocking server calls and post display tasks to
 * the base handler. I() and J() start and cancel a 5-second banner auto-scroll once adIndex
 * exceeds 1, using delayHandler on tablets and scrollHandler on phones.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.AdGalleryAdapter;
import com.neusoft.neuchild.customerview.AdPagerAdapter;
import com.neusoft.neuchild.customerview.BannerPagerAdapter;
import com.neusoft.neuchild.customerview.FreeBookAdapter;
import com.neusoft.neuchild.customerview.MyListView;
import com.neusoft.neuchild.customerview.MyViewPager;
import com.neusoft.neuchild.customerview.PullToRefreshView;
import com.neusoft.neuchild.data.Advertisement;
import com.neusoft.neuchild.data.LimitedFree;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.DeviceUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 「本店」-> 免费书区
 *
 */
public class BookStore_Free_Fragment extends BookStoreBaseFragment {

	protected PullToRefreshView pullRefreshView;
	View blankView;
	private View rootView;
	protected FreeBookAdapter freeAdapter = null;
	// all free
	protected LimitedFree limitedFree = new LimitedFree();

	// 免费书広告一覧
	List<Advertisement> adverts;
	MyViewPager viewPager;

	Gallery gallery;
	LinearLayout indicatorLayout;

	MyListView listView;
	AdPagerAdapter pagerAdapter;
	BannerPagerAdapter pagerAdapter2;
	AdGalleryAdapter bannerAdapter;
	/**
	 * Only values above 1 turn the auto-scroll on or off in I() and J().
	 */
	int adIndex = 0;
	Handler delayHandler = new Handler();
	public Handler scrollHandler = new Handler();
	public Runnable scrollRunnable = new FreePagerScrollRunnable(this);
	Runnable delayedScrollTask = new FreeTabletScrollRunnable(this);

	/**
	 * 刷新书架显示
	 */
	PullToRefreshView.RefreshListener freeRefreshListener = new FreeRefreshListener(this);

	/**
	 * 免费书区域监听器
	 */
	FreeBookAdapter.FreeBookListener freeAdapterListener = new FreeItemListener(this);

	/**
	 * 初始化免费书区域的界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_bs_free_new,
				container, false);
		setViewTypeFree();
		initViews();
		return rootView;
	}

	private void setViewTypeFree() {
		viewType = 8;
	}

	private void initViews() {
		// 获取Listview的对象
		listView = (MyListView) rootView.findViewById(R.id.new_store_list);

		// footer view
		View footerView = hostActivity.getLayoutInflater().inflate(
				R.layout.grid_store_blank, listView, false);
		listView.addFooterView(footerView);

		// Built over the initial empty LimitedFree; requestLimitedFree later assigns a new object
		// to the field.
		freeAdapter = new FreeBookAdapter(context, limitedFree);
		pullRefreshView = (PullToRefreshView) rootView
				.findViewById(R.id.swipe_refresh);

		if (pullRefreshView != null) {
			pullRefreshView.setRefreshListener(freeRefreshListener);
			pullRefreshView.setLastUpdated((new Date()).toLocaleString());
			pullRefreshView.setRefreshState(0);
		}

		freeAdapter.setFreeBookListener(freeAdapterListener);
	}

	public void loadIfNeeded() {
		// Loads when the tab is not initialized, or when both lists are empty. For example, 0 free
		// and 0 limited books triggers a reload, while 3 free and 0 limited does not. Both getters
		// are dereferenced without a null check.
		if (!initialized
				|| (limitedFree.getGoodsFrees().size() == 0 && limitedFree
						.getGoodsLimits().size() == 0)) {
			loadFreeData(true);
		}
	}

	/** Load free data & ads */
	protected void loadFreeData(final boolean needRefresh) {
		// The field is set to true whatever the argument is; the argument only decides whether
		// adverts are fetched.
		this.needRefresh = true;
		new Thread(new LoadFreeTask(this)).start();

		if (needRefresh) {
			// Adverts are requested only when none are cached.
			if (adverts == null || adverts.size() <= 0) {
				new Thread(new LoadFreeAdsTask(this)).start();
			}
		}
	}

	/** Prepare to request limited free data */
	final void requestLimitedFree() {

		// 一次读取的本数
		int perNum = 0;

		// 是否是大屏
		if (DeviceUtils.isTablet(context.getApplicationContext())) {
			// 40 books per request on tablets and 24 on phones; the same count is used for both
			// the limited and the free lists, each starting at offset 0.
			perNum = 40;
		} else {
			perNum = 24;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("offset_lim", "0");
		params.put("limit_lim", perNum + "");
		params.put("offset_fre", "0");
		params.put("limit_fre", perNum + "");
		params.put("queyFlg", "1");
		
		// 添加时区参数
		params.put("key_param_time_zone", DeviceUtils.getTimeZone());
		
		// 添加渠道参数
		params.put("key_param_osl", DeviceUtils
				.getChannel(context));
		// Replaces limitedFree with the server result, then posts ShowFreeTask to handler so the
		// display step runs on that handler's thread.
		limitedFree = serverApi.getLimitedFree(params);
		handler.post(new ShowFreeTask(this));
	}

	/** Prepare to request advertisement data */
	final void requestAdverts() {
		adverts = serverApi.getAdvertisements("2");
		// A null or empty result posts nothing, so the banner stays as it was.
		if (adverts != null && !adverts.isEmpty()) {
			handler.post(new ShowFreeAdsTask(this));
		}
	}

	/** 恢复界面 */
	@Override
	public void I() {
		super.I();
		// Must use the same tablet or phone handler as J(), so that each runnable is removed from
		// the handler that queued it.
		if ((adIndex > 1)) {
			if (isTablet) {
				delayHandler.postDelayed(delayedScrollTask,
						5000L);
			} else {
				scrollHandler.postDelayed(scrollRunnable,
						5000L);
			}
		}
	}

	/** 暂停界面 */
	@Override
	public void J() {
		super.J();
		if (adIndex > 1) {
			if (isTablet) {
				delayHandler.removeCallbacks(delayedScrollTask);
			} else {
				scrollHandler.removeCallbacks(scrollRunnable);
			}
		}
	}

	/**
	 * Posting to AppUtils.uiHandler lets this be called from worker threads.
	 */
	@Override
	public void onDataChanged() {
		// 变更数据要求到UI线程进行
		AppUtils.uiHandler.post(new FreeDataChangedTask(this));
	}

	public FreeBookAdapter getFreeAdapter() {
		return freeAdapter;
	}

	/** 显示最上面 */
	@Override
	public void scrollToTop() {
		DeviceUtils.smoothScrollToTop(listView, 300);
	}
}
