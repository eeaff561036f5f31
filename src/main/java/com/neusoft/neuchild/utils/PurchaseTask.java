package com.neusoft.neuchild.utils;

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
}
