/*
 * Hands the sign-in activity and the server result straight to BindJdRunnable and adds no
 * behaviour of its own.
 */
package com.neusoft.neuchild.activity;

import com.neusoft.neuchild.data.BaseModel;

/**
 * 京东账号登录结果（主线程）：与绑定结果相同，成功时以4099结束页面，否则提示错误
 */
class TransferJdRunnable extends BindJdRunnable {

    TransferJdRunnable(JdSignInActivity activity, BaseModel model) {
        super(activity, model);
    }
}
