package com.neusoft.neuchild.utils;

/**
 * 下载进度回调
 */
public interface ProgressCallback {

    /**
     * @param percent 完成百分比 0~100
     */
    void onProgress(int percent);
}
