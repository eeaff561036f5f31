/*
 * Click listener that hands the scanned text back to whichever screen started the scan activity,
 * then finishes it.
 */
package com.neusoft.neuchild.utils.zxing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.zxing.Result;

/**
 * 扫码结果的确认按钮：把扫到的文字返回给调用的界面
 */
class ConfirmClickListener implements View.OnClickListener {

    private final Activity activity;
    private final Result result;

    ConfirmClickListener(Activity activity, Result result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("CODE", result.getText());
        // Result code 4, not RESULT_OK, carries the text under extra "CODE", so the caller must
        // test for 4.
        activity.setResult(4, intent);
        activity.finish();
    }
}
