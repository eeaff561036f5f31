/*
 * Same behaviour as OpenBookClickListener; only the type differs.
 */
package com.neusoft.neuchild.activity;

/**
 * 打开已购买并下载的读物
 */
class OpenBoughtBookClickListener extends OpenBookClickListener {

    OpenBoughtBookClickListener(BookDetailActivity activity) {
        super(activity);
    }
}
