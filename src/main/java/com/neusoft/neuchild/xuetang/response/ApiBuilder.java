package com.neusoft.neuchild.xuetang.response;

import com.neusoft.neuchild.xuetang.common.RoleType;

import java.util.HashMap;
import java.util.Map;

/**
 * 学堂接口的请求参数
 */
public class ApiBuilder {
    private static final ApiBuilder instance = new ApiBuilder();

    public static ApiBuilder getInstance() {
        return instance;
    }

    /** 班级圈新消息：用户、身份和上次读取的时间戳 */
    public Map<String, String> buildMomentNewMessageParams(int userId, RoleType roleType, String timestamp) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId + "");
        params.put("identity", roleType.getIdentity() + "");
        params.put("timestamp", timestamp == null ? "" : timestamp);
        return params;
    }
}
