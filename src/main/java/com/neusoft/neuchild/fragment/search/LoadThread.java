/*
 * Reloads the first page for the fragment's current keyword through loadGoods. With no keyword, it
 * reports success and ends loading at once.
 */
package com.neusoft.neuchild.fragment.search;

/**
 * 从第一页重新加载当前关键字的书籍
 */
class LoadThread extends Thread {
    private final SearchBaseFragment fragment;
    private final boolean forceAll;
    private final boolean forceLabel;

    LoadThread(SearchBaseFragment fragment, boolean forceAll, boolean forceLabel) {
        this.fragment = fragment;
        this.forceAll = forceAll;
        this.forceLabel = forceLabel;
    }

    @Override
    public void run() {
        // A null or empty keyword gets status "0", so no failure toast is shown, and message 14
        // still closes the refresh header.
        if (fragment.keyword == null || fragment.keyword.length() == 0) {
            fragment.result.setStatuscode("0");
            fragment.handler.sendEmptyMessage(14);
            return;
        }
        // Offset is 0 and load-more is false. For example, forceAll false passes true as the
        // second flag, whatever forceLabel is.
        fragment.loadGoods(forceAll, !forceAll || forceLabel, false, 0, fragment.keyword, fragment.goodsList, null);
    }
}
