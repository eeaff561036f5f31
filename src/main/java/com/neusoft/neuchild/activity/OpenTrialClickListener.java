/*
 * Opens the book exactly as OpenBookClickListener does; only the class differs.
 */
package com.neusoft.neuchild.activity;

/**
 * 打开已下载的试读文件
 */
class OpenTrialClickListener extends OpenBookClickListener {

    OpenTrialClickListener(BookDetailActivity activity) {
        super(activity);
    }
}
