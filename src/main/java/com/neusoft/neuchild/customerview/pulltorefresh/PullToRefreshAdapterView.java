package com.neusoft.neuchild.customerview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 下拉刷新的列表容器：显示最后更新时间
 */
public class PullToRefreshAdapterView extends PullToRefreshView<View> {
    private final TextView updatedLabel;

    public PullToRefreshAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updatedLabel = new TextView(context);
        updatedLabel.setVisibility(GONE);
        addView(updatedLabel);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        updatedLabel.setText(label);
        updatedLabel.setVisibility(VISIBLE);
    }
}
