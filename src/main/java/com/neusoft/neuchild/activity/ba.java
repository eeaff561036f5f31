package com.neusoft.neuchild.activity;

/**
 * 打开已购买并下载的读物
 */
class ba extends az {

    ba(BookDetailActivity activity) {
        super(activity);
    }
}
