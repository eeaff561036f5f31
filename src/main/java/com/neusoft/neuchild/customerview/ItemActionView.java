/*
 * Frame layout that stores an ItemActionCallback, whose three methods report an action id, a
 * result Intent and a clicked SeriesInfo.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.neusoft.neuchild.data.SeriesInfo;

/**
 * 书籍操作浮层：操作结果交给ItemActionCallback
 */
public class ItemActionView extends FrameLayout {

    public interface ItemActionCallback {
        void onAction(int itemActionId);

        void onResult(Intent data);

        void onSeriesClick(SeriesInfo seriesInfo);
    }

    private ItemActionCallback callback;

    public ItemActionView(Context context) {
        super(context);
    }

    public ItemActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(ItemActionCallback callback) {
        // Replaces any earlier callback; null clears it.
        this.callback = callback;
    }
}
