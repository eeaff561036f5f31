/*
 * Single click handler for the main screen that dispatches on the clicked view's id. It opens
 * login or the scanner for a result, opens the store, shelf or discover screens, or plays an
 * animation on the bird or title image.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.zxing.CaptureActivity;

/**
 * 主页按钮：登录、扫码领券、书城、书架、更多，以及小鸟和标题动画
 */
class MainClickListener implements View.OnClickListener {
    private final MainActivity activity;

    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            // Request codes 1 and 4 let MainActivity tell the login and scan results apart in
            // onActivityResult.
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), 1);
            break;
        case R.id.btn_coupon:
            activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 4);
            break;
        case R.id.btn_stroe:
            activity.startActivity(new Intent(activity, BookStoreActivity.class));
            break;
        case R.id.btn_shelf:
            activity.startActivity(new Intent(activity, BookShelfAndCloudActivity.class));
            break;
        case R.id.btn_more:
            activity.startActivity(new Intent(activity, DiscoverActivity.class));
            break;
        case R.id.imgv_brid:
            // 小鸟跳一下
            TranslateAnimation jump = new TranslateAnimation(0, 0, 0, -v.getHeight() / 2f);
            jump.setDuration(300);
            jump.setRepeatCount(1);
            jump.setRepeatMode(TranslateAnimation.REVERSE);
            v.startAnimation(jump);
            break;
        case R.id.imgv_logo_title:
            // Stopping before starting lets each click replay the title animation.
            activity.titleAnimation.stop();
            activity.titleAnimation.start();
            break;
        }
    }
}
