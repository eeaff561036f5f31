/*
 * Recommended-books tab. onCreateView picks a 16:9 or 4:3 background by screen type, gives the
 * list a footer and a touch listener, and creates RecommendAdapter over recommends.
 * requestRecommends first fetches banners, then makes a blocking call that fills a local list. The
 * swap into recommends and ApplyRecommendTask are both posted to dataHandler, so the adapter is
 * attached only after the data is replaced. I() posts a 5-second banner scroll once bannerIndex
 * exceeds 1 and registers the download listener; J() cancels the scroll.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.annotation.SuppressLint;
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
import com.neusoft.neuchild.customerview.MyListView;
import com.neusoft.neuchild.customerview.MyViewPager;
import com.neusoft.neuchild.customerview.RecommendAdapter;
import com.neusoft.neuchild.data.Advertisement;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.Recommend;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.onlineupdate.ServerApi;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "本店"的推荐书标签的界面
 *
 */
public class BookStore_Recommend_Fragment extends BookStoreBaseFragment {

	Gallery banner;
	MyViewPager viewPager;
	private View rootView;
	View bannerContainer;
	MyListView recommendList;// 推荐列表

	/**
	 * Shared with the adapter; in this class it is changed only inside a runnable posted to
	 * dataHandler.
	 */
	private final List<Recommend> recommends = new ArrayList<Recommend>();

	// 推荐书区域的轮播图数据
	List<Advertisement> adverts;
	AdPagerAdapter pagerAdapter;
	BannerPagerAdapter bannerPagerAdapter;
	AdGalleryAdapter bannerAdapter;

	int bannerIndex = 0;
	RecommendAdapter recommendAdapter = null;
	LinearLayout indicatorLayout;

	// 平板的自动滑动处理
	Handler bannerHandler = new Handler();

	// 手机的自动滑动处理
	boolean autoScroll = false;
	/**
	 * notifyDataChanged refreshes only while this is 0; initRecommendAdapter and applyAdapter
	 * reset it to 0.
	 */
	int scrollState = 0;
	public Handler autoHandler = new Handler();
	public Runnable autoRunnable = new RecommendPagerScrollRunnable(this);

	Runnable bannerRunnable = new RecommendTabletScrollRunnable(this);

	/**
	 * 消息处理器
	 */
	@SuppressLint("HandlerLeak")
	final Handler dataHandler = new RecommendHandler(this);

	// notify changes
	Runnable notifyRunnable = new RecommendNotifyRunnable(this);

	/**
	 * 下载回调
	 */
	private final DownloadManager.DownloadListener downloadCallback2 = new RecommendDownloadListener(this);

	/**
	 * Init banner area and recommends
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_bs_recommend,
				container, false);
		initBanner();
		initRecommendAdapter();

		return rootView;
	}

	/** 初始化推荐书籍Banner */
	private void initBanner() {
		// 无图的状态下设置背景图片
		if (DeviceUtils.getScreenType() == 0) {
			// Screen type 0 selects the 16:9 background; every other type gets the 4:3 one.
			rootView.findViewById(R.id.linear_store_bg).setBackgroundDrawable(
					r().getDrawable(R.drawable.img_background_16_9));
		} else {
			rootView.findViewById(R.id.linear_store_bg).setBackgroundDrawable(
					r().getDrawable(R.drawable.img_background_4_3));

		}

		// 获取Listview的对象
		recommendList = (MyListView) rootView.findViewById(R.id.new_store_list);

		// footer view
		View footerView = hostActivity.getLayoutInflater().inflate(
				R.layout.grid_store_blank, recommendList, false);
		recommendList.addFooterView(footerView);

		recommendList.setOnTouchListener(new RecommendTouchListener(this));
	}

	/** 设置书架主体 */
	private void initRecommendAdapter() {
		scrollState = 0;
		recommendAdapter = new RecommendAdapter(context, recommends);
		onDataChanged();
		recommendAdapter.setOnGoodsClickListener(new RecommendGoodsClickListener(this));
		recommendAdapter.setOnMoreClickListener(new RecommendMoreClickListener(this));
	}

	/**
	 * Load advertisement
	 */
	private void requestBanners() {

		// Cached adverts skip the request; serverApi is created here if it is still null.
		if (adverts == null || adverts.size() <= 0) {
			if (serverApi == null) {
				serverApi = new ServerApi(context);
			}
			adverts = serverApi.getAdvertisements("1");
			if (adverts != null && !adverts.isEmpty()) {
				dataHandler.post(new ShowRecommendAdsTask(this));
			}
		}
	}

	/** 通知数据变更 */
	public void postNotify() {
		bannerHandler.post(notifyRunnable);
	}

	/**
	 * Load recommends
	 */
	public synchronized void loadRecommends() {
		// Loads start only while the list is empty.
		if (recommends.size() <= 0) {
			new Thread(new RecommendLoadRunnable(this)).start();
			new RecommendLoadThread(this).start();
		}
	}

	/**
	 * Request recommend books from server side
	 */
	final synchronized void requestRecommends() {
		requestBanners();

		int perNum = 0;

		// 标识是否是大屏模式
		if (DeviceUtils.isTablet(context.getApplicationContext())) {
			// Asks for 11 recommend rows on tablets and 7 on phones.
			perNum = 11;
		} else {
			perNum = 7;
		}

		final List<Recommend> loaded = new ArrayList<Recommend>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key_param_limit", "" + perNum);
		// 添加时区参数
		params.put("key_param_time_zone", DeviceUtils.getTimeZone());

		// 添加渠道参数
		params
				.put("key_param_osl", DeviceUtils.getChannel(context));

		// A status other than "0" posts RecommendErrorTask but does not stop the method, so
		// whatever loaded holds still replaces recommends.
		BaseModel response = serverApi.getRecommends(loaded, params);
		if (!response.getStatuscode().equals("0")) {
			AppUtils.uiHandler.post(new RecommendErrorTask(this, response));
		}

		// Handler posts run in order, so the clear and addAll finish before ApplyRecommendTask
		// attaches the adapter.
		dataHandler.post(new Runnable() {
			@Override
			public void run() {
				recommends.clear();
				recommends.addAll(loaded);
			}
		});
		dataHandler.post(new ApplyRecommendTask(this));
	}

	/**
	 * Fill recommends
	 */
	final void applyAdapter() {
		// Attaching the adapter resets the scroll to the top and allows refreshes again.
		recommendList.setAdapter(recommendAdapter);
		recommendList.scrollTo(0, 0);
		scrollState = 0;
	}

	/** release views */
	@Override
	public void K() {
		// The banner adapter is released before the superclass clears the shared state.
		if (bannerAdapter != null) {
			bannerAdapter.release();
		}
		super.K();
	}

	/** resume */
	@Override
	public void I() {

		// 自动的遍历在横版和竖版中开始的节点相差
		if ((bannerIndex > 1)) {
			// The handler chosen here must match the one used in J(), so that removeCallbacks
			// cancels the runnable that was posted.
			if (isTablet) {
				bannerHandler.postDelayed(bannerRunnable,
						5000L);
			} else {
				autoHandler.postDelayed(autoRunnable,
						5000L);
			}
		}

		super.I();
		downloadManager.addDownloadListener(downloadCallback2);
	}

	/** pause */
	@Override
	public void J() {
		if (bannerIndex > 1) {
			if (isTablet) {
				bannerHandler.removeCallbacks(bannerRunnable);
			} else {
				autoHandler.removeCallbacks(autoRunnable);
			}
		}

		super.J();

	}

	/** Override this method to update all changes */
	@Override
	public void notifyDataChanged() {
		// Refreshes only while the list exists and scrollState is 0; notifyAdapter refreshes with
		// no checks.
		if (recommendList != null && scrollState == 0) {
			recommendAdapter.notifyDataSetChanged();
			recommendAdapter.updateViews();
		}
	}

	@Override
	public void notifyAdapter() {
		recommendAdapter.notifyDataSetChanged();
	}

	/** Look up the book in the recommends and read the visible range */
	private void scrollToGoods(int goodsId, int listPos) {
		for (int i = 0; i < recommends.size(); i++) {
			for (int j = 0; j < recommends.get(i).getGoodsList().size()
					&& ((Goods) recommends.get(i).getGoodsList().get(j)).getId() != goodsId; j++) {
			}
		}

		recommendList.getFirstVisiblePosition();
		recommendList.getLastVisiblePosition();
	}

	/**
	 * Posting to AppUtils.uiHandler lets worker threads request a refresh.
	 */
	@Override
	public void onDataChanged() {
		// 变更数据要求到UI线程进行
		 AppUtils.uiHandler.post(new RecommendDataChangedTask(this));
	}

	public RecommendAdapter getRecommendAdapter() {
		return recommendAdapter;
	}

	/** scroll to top */
	@Override
	public void scrollToTop() {
		DeviceUtils.smoothScrollToTop(recommendList, 300);
	}
}
