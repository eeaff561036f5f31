/*
 * Reuses ContentBorderListener with the fixed type 4; all behaviour lives in the parent.
 */
package com.neusoft.neuchild.activity;

/**
 * 品牌页滚动到底部时加载下一页读物（类型4）
 */
class PublisherBorderListener extends ContentBorderListener {

    PublisherBorderListener(BookStoreActivity activity) {
        super(activity, 4);
    }
}
