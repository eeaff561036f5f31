/*
 * Pages filtered goods into a grid. onCreate reads the criteria, picks a page size of 42 on
 * tablets or 24 otherwise, and requests the first page. Scrolling to the end asks for more until a
 * short page arrives. loadResults fetches on a new thread, using the current result count as the
 * offset, then applies the page and clears isLoading in a runnable posted to DialogUtils.handler.
 * Subclasses change the criteria and the fetch by overriding readExtras and loadPage.
 */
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
 * 筛选结果：符合年龄段、标签与版权方全部条件的书籍，滚动到底部时加载下一页。
 * 子类换掉 readExtras 与 loadPage 即为其他条件的结果页（BookSearchDetailActivity）
 */
public class FilterResultActivity extends BaseActivity {

    /**
     * The grid adapter is built on this list. It is only changed inside the posted result
     * runnable.
     */
    private final List<Goods> results = new ArrayList<Goods>();
    private GridViewWithHeaderAndFooter resultGridView;
    private GoodsGridAdapter goodsAdapter;
    private TextView noResultText;
    private View footerView;
    protected ServerApi serverApi;
    private int agesFrom;
    private int agesTo;
    /**
     * Null when the intent has no tags extra.
     */
    private ArrayList<Integer> tagIds;
    private int publisherId;
    private int pageSize;
    /**
     * Set before a fetch and cleared when its result is handled, so overlapping requests never
     * reuse the same offset.
     */
    private boolean isLoading;
    /**
     * Set once a page comes back shorter than pageSize, after which scrolling no longer loads.
     */
    private boolean noMoreData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_result);
        // Runs before pageSize and serverApi are set, so an override must not rely on them.
        readExtras();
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
                // Footer positions lie past the result list and are ignored.
                if (position >= results.size()) {
                    return;
                }
                Intent intent = new Intent(view.getContext(), BookDetailActivity.class);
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

    /** 读取筛选条件 */
    protected void readExtras() {
        agesFrom = getIntent().getIntExtra("ages_from", 0);
        // Defaults when extras are absent: ages 0 to 99, and -1 for publisher.
        agesTo = getIntent().getIntExtra("ages_to", 99);
        tagIds = getIntent().getIntegerArrayListExtra("tags");
        publisherId = getIntent().getIntExtra("publisher", -1);
    }

    /**
     * 在工作线程中取一页结果放入page
     *
     * @return 0 成功
     */
    protected int loadPage(int offset, int size, List<Goods> page) {
        // Runs on the loader thread and fills page with up to size goods starting at offset.
        return serverApi.filterGoods(agesFrom, agesTo, tagIds, publisherId, offset, size, page);
    }

    /**
     * 加载下一页结果
     */
    private void loadResults() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The offset is read on the UI thread before the worker starts. With 24 results and page
        // size 24, the next request starts at 24.
        final int offset = results.size();
        new Thread() {
            @Override
            public void run() {
                final List<Goods> page = new ArrayList<Goods>();
                final int code = loadPage(offset, pageSize, page);
                DialogUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        // On failure the page is dropped and noMoreData stays false, so the next
                        // scroll retries the same offset. The toast says the update failed when
                        // the network is up, and shows a network error otherwise.
                        if (code != 0) {
                            ToastUtils.show(FilterResultActivity.this, getString(
                                    ActivityUtils.isNetworkAvailable(FilterResultActivity.this)
                                            ? R.string.update_failed : R.string.net_error), 1000);
                            return;
                        }
                        results.addAll(page);
                        // With page size 24, a page of 10 ends loading. A full last page leaves
                        // one more request, which returns empty and ends it then.
                        if (page.size() < pageSize) {
                            noMoreData = true;
                            resultGridView.removeFooterView(footerView);
                        }
                        // The empty message shows only when a successful load leaves no results at
                        // all.
                        noResultText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                        goodsAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    @Override
    protected String getPageName() {
        return "筛选结果页面";
    }
}
