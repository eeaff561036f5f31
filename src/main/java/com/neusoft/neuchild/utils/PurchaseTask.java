package com.neusoft.neuchild.utils;

import android.content.Context;

import com.neusoft.neuchild.fragment.bookstore.BookStoreBuyTask;

/**
 * 购买流程
 */
public class PurchaseTask {

    /**
     * 购买（或免费领取）后开始下载的监听
     */
    public interface DownloadStateListener {

        /**
         * @param bookId 读物ID
         * @param type   下载类型，12为试读文件
         */
        void onDownloadStart(int bookId, int type);
    }

    private final Context context;
    private final int bookId;
    private final BookStoreBuyTask buyTask;

    public PurchaseTask(Context context, int bookId, boolean isSeries, int type, String name, String price,
                        int source, BookStoreBuyTask buyTask, int shopId, int seriesId) {
        this.context = context;
        this.bookId = bookId;
        this.buyTask = buyTask;
    }

    /**
     * 开始购买：支付服务不在此处，按未支付返回
     */
    public void start() {
        buyTask.onBuyResult(bookId, false);
    }
}
