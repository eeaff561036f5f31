/*
 * Shows one series: the header is filled at once from the launching intent's extras, then a
 * background thread fetches the series from the server and hands it to showSeries on the UI
 * thread. showSeries replaces the name with the server's value and fills the list. The books list
 * and the adapter's name list are rebuilt together in the same order, so a clicked list position
 * indexes straight into books. The destroyed flag, set in onDestroy, makes a reply that arrives
 * after the screen has closed do nothing.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.SeriesDetail;
import com.neusoft.neuchild.onlineupdate.ServerApi;
import com.neusoft.neuchild.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列详情：系列名称、出版社、适读年龄与简介，以及系列中的读物（点击打开读物详情）
 */
public class SeriesDetailActivity extends BaseActivity {

    /**
     * Parallel to the adapter's rows: entry i is the book whose name is shown at row i.
     */
    private final List<Book> books = new ArrayList<Book>();
    private ArrayAdapter<String> bookAdapter;
    /**
     * Written in onDestroy on the UI thread and read in showSeries, which also runs on the UI
     * thread.
     */
    boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_detail);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ((TextView) findViewById(R.id.series_name)).setText(extras.getString("seriesname"));
            ((TextView) findViewById(R.id.series_publisher)).setText(extras.getString("publisher_name"));
            ((TextView) findViewById(R.id.series_ages)).setText(extras.getString("ages_text"));
            ((TextView) findViewById(R.id.series_content)).setText(extras.getString("content"));
        }
        ListView listView = (ListView) findViewById(R.id.series_books);
        bookAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(bookAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开读物详情
                Intent intent = new Intent(SeriesDetailActivity.this, BookDetailActivity.class);
                // The position is valid for books only because showSeries refills books and the
                // adapter in the same order.
                intent.putExtra("book_id", books.get(position).getId());
                intent.putExtra("CALLER", "SeriesDetailPopup");
                // Passes on the VIP flag this screen was started with, defaulting to false.
                intent.putExtra("is_vip_goods", getIntent().getBooleanExtra("is_vip_goods", false));
                startActivity(intent);
            }
        });
        // Defaults to -1 when the caller gave no series id; that value is still sent to the
        // server.
        final int seriesId = getIntent().getIntExtra("seriesid", -1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network call kept off the UI thread; a null result means the fetch failed.
                final SeriesDetail series = new ServerApi(SeriesDetailActivity.this).getSeriesDetail(seriesId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, so showSeries may touch views and the adapter
                        // directly.
                        showSeries(series);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private void showSeries(SeriesDetail series) {
        if (destroyed) {
            return;
        }
        // A failed fetch leaves the header from the extras and an empty list, and only shows a
        // toast.
        if (series == null) {
            ToastUtils.show(getApplicationContext(), getString(R.string.net_error));
            return;
        }
        ((TextView) findViewById(R.id.series_name)).setText(series.getName());
        books.clear();
        books.addAll(series.getmSeriesBooks());
        // Cleared before refilling so that a repeated call never shows the same books twice.
        bookAdapter.clear();
        for (Book book : books) {
            bookAdapter.add(book.getName());
        }
        bookAdapter.notifyDataSetChanged();
    }
}
