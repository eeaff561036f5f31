package com.neusoft.neuchild.activity;

/**
 * 打开已下载的试读文件
 */
class bc extends az {

    bc(BookDetailActivity activity) {
        super(activity);
    }
}
