/*
 * Fragment showing the full series list in a grid, with age, screening and reset filter controls.
 * The inflated view is cached in rootView, so defaults and views are set up only on the first
 * onCreateView. Data loads lazily: ensureLoaded builds the list, adapter and scroll listener once
 * a context exists, and requestData starts a DataLoadTask thread. The filter, item, load-more and
 * data listeners all receive this fragment.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.b.a.a.e;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.BookStoreGridView;
import com.neusoft.neuchild.customerview.SeriesGridAdapter;
import com.neusoft.neuchild.customerview.SeriesItemView;
import com.neusoft.neuchild.data.SeriesInfo;
import com.neusoft.neuchild.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class BookStore_All_Fragment extends BookStoreBaseFragment {

	// 适宜年龄的最小/最大值
	int minAge = 0;
	int maxAge = 99;
	int selectedFilter = -1;

	/**
	 * 筛选的监听器
	 */
	View.OnClickListener clickListener = new FilterClickListener(this);

	/**
	 * needLoad is cleared when a load starts, so later requestData calls start no thread until
	 * something sets it true again.
	 */
	boolean needLoad = true;
	boolean hasMore = true;
	/**
	 * 书籍的list
	 */
	List<SeriesInfo> seriesList;
	/**
	 * 适配器
	 */
	SeriesGridAdapter adapter;
	
	/**
	 *	选择的分类集合
	 * */
	ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	TextView selectedText;

	View rootView;

	@Override 
	public View onCreateView(LayoutInflater inflater,
					   ViewGroup container, Bundle savedInstanceState) {
		// A re-created fragment view returns the same rootView, skipping inflation and setup.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_view_bs_all, container, false);
			initDefaults();
			initViews();
		}
		return rootView;
	}

	/**
	 * 初始化数据
	 */
	private void initDefaults() {
		storeType = 9;
	}

	private void initViews() {
		// Looked up in the hosting activity's layout rather than rootView, so they are null unless
		// that activity contains them.
		ageRootView = getActivity().findViewById(R.id.root_age);
		screeningRootView = getActivity().findViewById(R.id.root_screening);

		selectedText = (TextView) rootView.findViewById(R.id.tv_selected);

		rootView.findViewById(R.id.all_title_parent).setVisibility(View.VISIBLE);
		
		Button btn_reset = (Button) rootView.findViewById(R.id.btn_reset);
		btn_reset.setOnClickListener(clickListener);
		rootView.findViewById(R.id.age_parent).setOnClickListener(
				clickListener);
		rootView.findViewById(R.id.screening_parent)
				.setOnClickListener(clickListener);
		gridView = (BookStoreGridView) rootView.findViewById(R.id.gridview_store);
		gridView.setOnItemClickListener(new GridItemClickListener(this));

		UiUtils.applyFont(selectedText);
		UiUtils.applyFont((TextView) rootView.findViewById(R.id.text_screening));
		UiUtils.applyFont((TextView) rootView.findViewById(R.id.text_age));
		UiUtils.applyFont(btn_reset);
	}

	/**
	 * 数据加载
	 */
	public void ensureLoaded() {
		// While skipLoad is set, nothing is built or requested.
		if (!skipLoad) {
			if (seriesList == null || adapter == null) {
				if (seriesList == null) seriesList = new ArrayList<SeriesInfo>();
				// Without a context nothing is built, so a later call takes this branch again.
				if (context != null) {
					adapter = new SeriesGridAdapter(context, seriesList);
					gridView.setAdapter(adapter);
					gridView.setOnScrollListener(new e(adapter.imageLoader, false, true, new LoadMoreListener(this)));
					requestData();
				}
			} else {
				// Once built, a reload is requested only when the adapter holds no data.
				if (adapter != null && (adapter.getData() == null || adapter.getData().isEmpty())) {
					requestData();
				}
			}
		}
	}


	final synchronized void requestData() {
		// The loading indicator appears on every call, even when no thread starts.
		UiUtils.showLoading(context);

		// Being synchronized and clearing needLoad before the start means overlapping calls start
		// at most one DataLoadTask.
		if (needLoad) {
			needLoad = false;
			new Thread(new DataLoadTask(this)).start();
		}
	}

	/**
	 * Resets only the views: the reset button is disabled and the selection label emptied and
	 * hidden.
	 */
	final void resetSelection() {
		rootView.findViewById(R.id.btn_reset).setEnabled(false);
		selectedText.setVisibility(View.GONE);
		selectedText.setText("");
	}

	public final SeriesItemView.ItemCallback itemCallback = new ItemCallbackImpl(this);
}
