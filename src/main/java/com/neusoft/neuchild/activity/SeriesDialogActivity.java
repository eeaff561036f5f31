package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.BoughtBookAdapter;
import com.neusoft.neuchild.data.SeriesDetail;

/**
 * 书架上一个系列的读物（弹窗）；返回hasDeleteBook
 */
public class SeriesDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_series_dialog);
		SeriesDetail series = (SeriesDetail) getIntent().getSerializableExtra("series_infos");
		setTitle(series.getName());
		((GridView) findViewById(R.id.gridview_series_books)).setAdapter(new BoughtBookAdapter(series.getmSeriesBooks(), this));
		setResult(RESULT_OK, new Intent().putExtra("hasDeleteBook", false));
	}
}
