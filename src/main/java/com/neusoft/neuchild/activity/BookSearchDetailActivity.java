package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.GoodsGridAdapter;
import com.neusoft.neuchild.customerview.GridViewWithHeaderAndFooter;
import com.neusoft.neuchild.customerview.ScrollLoadListener;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.onlineupdate.ServerApi;
import com.neusoft.neuchild.utils.ActivityUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.view.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索详情：关键字（fromWhere 0）或年级与标签组（fromWhere 1，params "gid|tid,tid gid|tid"）的搜索结果，
 * 滚动到底部时加载下一页
 */
public class BookSearchDetailActivity extends BaseActivity {

    private final List<Goods> results = new ArrayList<Goods>();
    private GridViewWithHeaderAndFooter resultGridView;
    private GoodsGridAdapter goodsAdapter;
    private TextView noResultText;
    private View footerView;
    private ServerApi serverApi;
    private String params;
    private int fromWhere;
    private int pageSize;
    private boolean isLoading;
    private boolean noMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_result);
        params = getIntent().getStringExtra("params");
        fromWhere = getIntent().getIntExtra("fromWhere", 0);
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            title = getIntent().getStringExtra("tag_group_name");
        }
        ((TextView) findViewById(R.id.top_title)).setText(title != null ? title : fromWhere == 0 ? params : "组合筛选");
        pageSize = ActivityUtils.isTablet(this) ? 42 : 24;
        serverApi = new ServerApi(getApplicationContext());

        noResultText = (TextView) findViewById(R.id.tv_no_search_result);
        resultGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridview_store);
        footerView = View.inflate(this, R.layout.refresh_footer_layout, null);
        resultGridView.addFooterView(footerView);
        goodsAdapter = new GoodsGridAdapter(results, this, false);
        resultGridView.setAdapter(goodsAdapter);
        resultGridView.setOnScrollListener(new ScrollLoadListener(true, true, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!noMoreData) {
                    loadResults();
                }
            }
        }));
        resultGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= results.size()) {
                    return;
                }
                Intent intent = new Intent(BookSearchDetailActivity.this, BookDetailActivity.class);
                intent.putExtra("book_id", results.get(position).getId());
                intent.putExtra("is_vip_goods", results.get(position).getBookVipState());
                intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadResults();
    }

    /**
     * 加载下一页筛选结果
     */
    private void loadResults() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        final int offset = results.size();
        new Thread() {
            @Override
            public void run() {
                final List<Goods> page = new ArrayList<Goods>();
                final int code = fromWhere == 0
                        ? serverApi.searchGoods(null, true, "0", "-1", "-1", offset, pageSize, -1, offset == 0 ? 1 : 0,
                        false, params, page, null)
                        : serverApi.searchGroupGoods(params, offset, pageSize, page);
                DialogUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        if (code != 0) {
                            ToastUtils.show(BookSearchDetailActivity.this, getString(
                                    ActivityUtils.isNetworkAvailable(BookSearchDetailActivity.this)
                                            ? R.string.update_failed : R.string.net_error), 1000);
                            return;
                        }
                        results.addAll(page);
                        if (page.size() < pageSize) {
                            noMoreData = true;
                            resultGridView.removeFooterView(footerView);
                        }
                        noResultText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                        goodsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    @Override
    protected String getPageName() {
        return "搜索详情页面";
    }
}
