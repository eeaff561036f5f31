/*
 * Shows a pull-to-refresh grid of VIP goods for one category. onCreate wires the views and the
 * refresh header, then loads the first batch without refresh. The books list backs the adapter,
 * and helper classes such as LoadBooksThread and the listeners get this activity, so loading,
 * columnCount, catId and books are package-private for them to use. The title and category come
 * from the "vip_book_name" and "cat_id" extras.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.GridViewWithHeaderAndFooter;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.onlineupdate.OnlineRequest;
import com.neusoft.neuchild.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class MoreVipBookActivity extends BaseActivity {
	PullToRefreshView refreshView;
	GridViewWithHeaderAndFooter bookGrid;
	private TextView titleView;
	private ImageView exitButton;
	List<Goods> books = new ArrayList<Goods>();
	com.neusoft.neuchild.customerview.GoodsGridAdapter adapter ;
	OnlineRequest onlineRequest;
	boolean loading = false;
	int columnCount;
	View footerView;
	int catId;
	String vipBookName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_detail);
		initViews();
		initRefreshView();
		loadBooks(false);
	}

	@Override
	protected String getPageTitle() {
		return "更多VIP书籍页";
	}

	private void initViews() {
		// Tablets get 42 and other devices 24.
		columnCount = AppUtils.isTablet(this) ? 42 : 24;
		footerView = View.inflate(this,R.layout.refresh_footer_layout,null);
		onlineRequest = new OnlineRequest(this);

		titleView = (TextView) findViewById(R.id.top_title);
		exitButton = (ImageView) findViewById(R.id.btn_exit);

		bookGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview_store);
		adapter = new com.neusoft.neuchild.customerview.GoodsGridAdapter(books, this,true);
		bookGrid.addFooterView(footerView);
		bookGrid.setAdapter(adapter);
		vipBookName = getIntent().getStringExtra("vip_book_name");
		titleView.setText(vipBookName);
		// A missing "cat_id" extra falls back to 0.
		catId = getIntent().getIntExtra("cat_id",0);
		exitButton.setOnClickListener(new ExitClickListener(this));
		bookGrid.setOnItemClickListener(new BookItemClickListener(this));
		// PauseOnScrollListener pauses image loading during both scroll and fling and forwards
		// scroll events to BookScrollListener.
		bookGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new BookScrollListener(this)));


	}
	public void initRefreshView() {
		refreshView = (PullToRefreshView) findViewById(R.id.swipe_refresh);
		refreshView.setHeaderColor(AppUtils.getRefreshColor());
		refreshView.setPullMode(0);
		refreshView.setOnHeaderRefreshListener(new RefreshListener(this));
	}

	/**
	 * Each call starts a new LoadBooksThread; isRefresh tells the thread whether this is a
	 * pull-down refresh or the initial load.
	 */
	final void loadBooks(final boolean isRefresh) {
		new LoadBooksThread(this,isRefresh).start();
	}

}
