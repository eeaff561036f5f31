/*
 * Popular-books tab. onCreateView inflates the layout, builds a header/footer grid whose
 * HotBookAdapter shares the base goodsList, then wires the pull-to-refresh and item-click
 * listeners. The grid's scroll listener wraps HotScrollListener in a PauseOnScrollListener, so
 * image loading pauses while scrolling and flinging. loadIfEmpty and onGoodsLoaded set needRefresh
 * and start LoadHotThread.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.GridViewWithHeaderAndFooter;
import com.neusoft.neuchild.customerview.HotBookAdapter;
import com.neusoft.neuchild.customerview.PullToRefreshView;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * "本店"的人气书区域
 *
 */
public class BookStore_Hot_Fragment extends BookStoreBaseFragment {

	private View rootView;
	View footerView;
	GridViewWithHeaderAndFooter gridView2;
	protected HotBookAdapter hotAdapter = null;

	/** 一页显示的商品数量 */
	int pageSizeHot;

	/**
	 * 初始化画面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_view_bs_hot, container,
				false);
		initGrid();
		setupListeners();
		return rootView;
	}

	/**
	 * 初始化GridView
	 */
	private void initGrid() {
		// 大屏显示及其他的显示不同
		pageSizeHot = DeviceUtils.isTablet(context) ? 40 : 24;
		// 2 marks the hot grid; I() resets it, so the value holds after the tab resumes.
		viewType = 2;
		footerView = View.inflate(context, R.layout.refresh_footer_layout, null);
		gridView2 = (GridViewWithHeaderAndFooter) rootView
				.findViewById(R.id.gridview_store);
		// Shares goodsList with the base fragment, so clearing that list in K() empties the grid's
		// data too.
		hotAdapter = new HotBookAdapter(goodsList, context, gridView2);

		gridView2.addFooterView(footerView);
		gridView2.setAdapter(hotAdapter);

		gridView2.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
				true, true, new HotScrollListener(this)));
	}

	/** 设置刷新监听器 */
	@Override
	public void initRefreshView() {
		// Unlike the base version, this looks the view up itself and uses it without a null check,
		// so the layout must contain grid_pull_to_refresh.
		pullToRefreshView = (PullToRefreshView) rootView
				.findViewById(R.id.grid_pull_to_refresh);

		pullToRefreshView.setLastUpdated(DeviceUtils.getCurrentTime());
		pullToRefreshView.setRefreshState(0);
		pullToRefreshView.setRefreshListener(new HotRefreshListener(this));
	}

	/**
	 * 设置监听器
	 */
	@Override
	public void setupListeners() {
		initRefreshView();
		if (gridView2 != null) {
			gridView2.setOnItemClickListener(new HotItemClickListener(this));
		}
	}

	/**
	 * 没有图书时加载
	 */
	public void loadIfEmpty() {
		// 加载部分书籍
		// 如果没有图书
		if (goodsList.size() == 0) {
			// The override of onGoodsLoaded does not read the list it is passed.
			onGoodsLoaded(goodsList);
		}
	}

	/**
	 * 恢复画面
	 */
	@Override
	public void I() {
		super.I();
		viewType = 2;
	}

	@Override
	public void onDataChanged() {
		// 变更数据要求到UI线程进行
		 AppUtils.uiHandler.post(new HotDataChangedTask(this));
	}

	/**
	 * the first load
	 **/
	@Override
	protected void onGoodsLoaded(List<Goods> goodsArray) {

		needRefresh = true;

		// false marks a load that did not come from a pull-down.
		loadHotGoods(false);
	}

	/** 读取人气图书 */
	private void loadHotGoods(final boolean usePullDown) {
		new LoadHotThread(this, usePullDown).start();
	}

	public HotBookAdapter getHotAdapter() {
		return hotAdapter;
	}

	/** 移动到最上面 */
	@Override
	public void scrollToTop() {
		DeviceUtils.smoothScrollToTop(gridView2, 300);
	}
}
