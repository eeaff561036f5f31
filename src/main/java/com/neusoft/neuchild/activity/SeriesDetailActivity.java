package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.neuchild.R;

/**
 * 系列详情：系列名称、出版社、适读年龄与简介
 */
public class SeriesDetailActivity extends BaseActivity {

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
    }
}
