/*
 * Handles the result of binding an external account on the main thread. Status "0" refreshes the
 * user's coupons, returns RESULT_SIGN_IN_BY_OTHER and closes the page; any other status shows a
 * toast.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.fragment.user.SignInFragment;
import com.neusoft.neuchild.utils.ToastUtils;

/**
 * 京东账号绑定结果（主线程）：成功时以4099结束页面，否则提示错误
 */
class BindJdRunnable implements Runnable {
    private final JdSignInActivity activity;
    private final BaseModel model;

    BindJdRunnable(JdSignInActivity activity, BaseModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void run() {
        if ("0".equals(model.getStatuscode())) {
            ((MainApplication) activity.getApplication()).syncUserCoupons(); // 换成该用户的优惠券
            // An empty Intent is attached, so the caller receives non-null result data.
            activity.setResult(SignInFragment.RESULT_SIGN_IN_BY_OTHER, new Intent());
            activity.finish();
        } else {
            String error = model.getError();
            // A null or empty server error falls back to the generic network-error text.
            ToastUtils.show(activity, TextUtils.isEmpty(error) ? activity.getString(R.string.net_connection_err)
                    : error, 0);
        }
    }
}
