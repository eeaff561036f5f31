/*
 * A PopupWindow base for the book store's pop-ups. Its callback interface covers book taps, series
 * taps and a result delivered as an Intent.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.neusoft.neuchild.data.SeriesInfo;

/**
 * 书城弹出框（筛选、读物、系列）
 */
public class BookStorePopup extends PopupWindow {

    public interface ItemListener {
        void onBookClick(int id);

        void onSeriesClick(SeriesInfo series);

        /** 弹出框中选择了某项 */
        void onPopupResult(Intent intent);
    }

    public BookStorePopup(Context context) {
        super(context);
    }
}
