/*
 * Builds request parameter maps for the check-in and lottery endpoints. The user-based builders
 * start from ApiUrls.buildUserParams, and byUserIdAndDate adds date to that map, so that map must
 * accept put.
 */
package com.neusoft.neuchild.net;

import java.util.Map;

/**
 * 签到抽奖各接口的请求参数
 */
public class RequestParams {

    public static Map<String, String> byUserId(int userId) {
        return ApiUrls.buildUserParams(userId);
    }

    public static Map<String, String> byUserIdAndDate(int userId, String date) {
        Map<String, String> params = ApiUrls.buildUserParams(userId);
        params.put("date", date);
        return params;
    }

    /** 任务规则页：_comment、_share、_buy、_invite */
    public static Map<String, String> forRulePage(String page) {
        // A fresh map holding only page, with no user parameters.
        Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("page", page);
        return params;
    }
}
