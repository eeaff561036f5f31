/*
 * Requests the VIP book page through NetRequest2, sending user id, version and device id. The
 * parsed BookStoreVipBooks is handed to the callback.
 */
package com.neusoft.neuchild.net;

import com.neusoft.neuchild.data.BookStoreVipBooks;

import java.util.HashMap;
import java.util.Map;

/**
 * 书城页面的接口
 */
public class BookStoreApi {
    private final NetRequest2 requestManager;

    public BookStoreApi(NetRequest2 requestManager) {
        this.requestManager = requestManager;
    }

    /** VIP页：用户的VIP状态与各分类的VIP读物 */
    public void getVipBooks(int userId, String version, String deviceId, JsonCallback<BookStoreVipBooks> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(userId));
        params.put("version", version);
        // A null device id is sent as an empty string, so the parameter is always present.
        params.put("device_id", deviceId == null ? "" : deviceId);
        requestManager.request(1, ApiUrls.STORE_VIP_BOOKS, params, BookStoreVipBooks.class, callback);
    }
}
