package com.neusoft.neuchild.customerview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

/**
 * 列表（AdapterView）的下拉刷新容器
 */
public class PullToRefreshAdapterView extends PullToRefreshView<AdapterView<?>> {

    public PullToRefreshAdapterView(Context context) {
        super(context);
    }

    public PullToRefreshAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
