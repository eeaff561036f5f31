/*
 * Shows a paged grid of hot books with pull-to-refresh and endless scrolling, capped at about 120
 * items. fetchGoods runs the query on a worker thread, appending a page at offset goodsList.size()
 * or replacing the list from offset 0 on refresh, then updates goodsList, the footer and hasMore
 * on the main thread. hasMore is used inverted: true means paging has ended, which stops the
 * scroll listener and removes the loading footer. Tapping a cell opens a book, bundle or series
 * detail screen according to the item's type.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.PackageDetailActivity;
import com.neusoft.neuchild.activity.SeriesDetailActivity;
import com.neusoft.neuchild.customerview.BookGridAdapter;
import com.neusoft.neuchild.customerview.EndlessScrollListener;
import com.neusoft.neuchild.customerview.GridViewWithHeaderAndFooter;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.xuetang.view.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotBooksFragment extends BaseBookStoreFragment {
	/**
	 * Items per page: 42 on tablets, 24 on phones.
	 */
	private int pageSize3;
	private View rootView;
	protected BookGridAdapter adapter = null;
	private GridViewWithHeaderAndFooter gridView2;
	private View footerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater
				.inflate(R.layout.fragment_view_bs_hot, container, false);
		initViews();
		showLoadError();

		return rootView;
	}

	private void initViews() {
		pageSize3 = DeviceUtils.isTablet(context) ? 42 : 24;
		storeType = 2;
		footerView = View.inflate(context,
                R.layout.refresh_footer_layout, null);
		gridView2 = (GridViewWithHeaderAndFooter) rootView
				.findViewById(R.id.gridview_store);
		// Built over the inherited goodsList, which fetchGoods fills in place before notifying the
		// adapter.
		adapter = new BookGridAdapter(goodsList, context, false);
		gridView2.addFooterView(footerView);
		gridView2.setAdapter(adapter);
		gridView2.setOnScrollListener(new EndlessScrollListener(true, true,
				new OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Loads the next page only while hasMore is false and fewer than 120 items
						// are shown.
						if (!hasMore && adapter.getItems().size() < 120)
							fetchGoods(false);
					}
				}));
	}

	public void initComponents() {
		refreshView = (PullToRefreshAdapterView) rootView
				.findViewById(R.id.grid_pull_to_refresh);
		refreshView.setLastUpdated(DeviceUtils.getCurrentDate());
		refreshView.setPullMode(0);
		refreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView<?> view) {
						// A pull-down reloads from offset 0 and replaces the grid contents.
						fetchGoods(true);
					}
				});
	}

	public void showLoadError() {

		// Despite its name, this method wires pull-to-refresh and the item click handler;
		// onCreateView calls it once the views exist.
		initComponents();
		if (gridView2 != null) {
			gridView2
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long id) {

							DeviceUtils.dismissKeyboard(context);
							// Ignores further taps for one second so one tap opens one screen.
							if (!loading) {
								loading = true;
								handler.postDelayed(new Runnable() {
									public void run() {
										loading = false;
									}
								}, 1000);

								Goods goods = goodsList.get(position);

								// Row and column assume three columns: position 7 is logged as row
								// 3, column 2.
								StatisticsUtils
										.onEvent(
												context,
												"StoreBookClick",
												"新书页" + (position / 3 + 1)
														+ "行"
														+ (position % 3 + 1)
														+ "列:"
														+ goods.getName());

								String type = goods.getType();

								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								// An empty type or "goods" opens the book detail even if the item
								// is flagged as a bundle, since only the next branch checks
								// getIs_bundle; a type matching no branch opens nothing.
								if (TextUtils.isEmpty(type)
										|| type.equals("goods")) {
									bundle.putInt("book_id", goods.getId());
									intent.putExtras(bundle);
									intent.setClass(context,
											BookDetailActivity.class);
									intent.putExtra("BOOK_DETAIL_FROM",
											getPageName());
									startActivity(intent);
								} else if (type.equals("bundle")
										|| goods.getIs_bundle() == 1) {
									// Bundles pass the same id as both bundle_id and goods_id.
									bundle.putInt("bundle_id", goods.getId());
									bundle.putInt("goods_id", goods.getId());
									intent.setClass(context,
											PackageDetailActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
								} else if (type.equals("series")) {
									bundle.putInt("seriesid", goods.getId());
									bundle.putString("series_logo_url",
											goods.getImage_url());
									bundle.putInt("bundle_id",
											goods.getBundle_id());
									bundle.putString("seriesname",
											goods.getName());
									bundle.putString("content",
											goods.getDescription());
									intent.putExtras(bundle);
									intent.setClass(context,
											SeriesDetailActivity.class);
									intent.putExtra("SERIES_DETAIL_FROM",getPageName());
									startActivity(intent);
								}
							}

						}
					});
		}
	}

	public void loadIfEmpty() {
		if (goodsList.size() == 0) {
			// Triggers the first page only when nothing is loaded yet.
			onGoodsLoaded(goodsList);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores storeType 2 each time the fragment resumes.
		storeType = 2;
	}

	@Override
	protected void onGoodsLoaded(List<Goods> goodsList) {

		loaded = true;
		fetchGoods(false);
	}

	private void fetchGoods(final boolean refresh) {
		new Thread() {
			public void run() {
				final List<Goods> goods = new ArrayList<>();
				try {
					Map<String, String> otherInfo = new HashMap<>();
					otherInfo.put("key_param_time_zone",
							DeviceUtils.getTimeZone());
					otherInfo.put("key_param_osl",
							DeviceUtils.getOsLanguage(context));
					// Blocking query on the worker thread; the page's items are collected into
					// goods and the status into the shared response field.
					response = updateManager.queryGoods(otherInfo, allLabel,
							loggedIn, sortField, "-1", filterValue,
							refresh ? 0 : goodsList.size(), pageSize3, userId,
							1, false, null, goods, "book");

					DialogUtils.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (response.getStatuscode().equals("0")) {
								// On refresh the list is cleared and paging restarts: a short
								// first page ends paging and drops the footer, a full one re-adds
								// the footer if an earlier end removed it.
								if (refresh) {
									goodsList.clear();
									if (goods.size() < pageSize3) {
										hasMore = true;
										gridView2
												.removeFooterView(footerView);
									} else {
										hasMore = false;
										if (gridView2.getFooterViewCount() == 0) {
											gridView2
													.addFooterView(footerView);
										}

									}
								}
								goodsList.addAll(goods);
								adapter.notifyDataSetChanged();
							} else {
								DialogUtils.showToast(context,
										response.getError());
							}
							// Runs even when the status is an error. A short page or exactly 120
							// items ends paging; with 24 per page the fifth full page reaches 120,
							// while with 42 the total goes from 84 to 126, so only the scroll
							// listener's limit stops it.
							if (goods.size() < pageSize3
									|| goodsList.size() == 120) {
								hasMore = true;
								gridView2.removeFooterView(footerView);
							}
							if (refresh)
								refreshView
										.onHeaderRefreshComplete("更新于:"
												+ DeviceUtils.getCurrentDate());
						}
					});
				} catch (Exception e) {
					// Any exception in the query shows a network error and still closes the
					// refresh header.
					DialogUtils.mainHandler.post(new Runnable() {
						public void run() {
							DialogUtils.showToast(context, R.string.net_error);
							if (refresh)
								refreshView
										.onHeaderRefreshComplete("更新于:"
												+ DeviceUtils.getCurrentDate());
						}
					});
				}
			}
		}.start();
	}

	public BookGridAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onLoadMore() {
		// Scrolls the grid back to the top, passing 300 to DeviceUtils.
		DeviceUtils.smoothScrollToTop(gridView2, 300);
	}

	@Override
	public String getPageName() {
		return "新书页";
	}
}
