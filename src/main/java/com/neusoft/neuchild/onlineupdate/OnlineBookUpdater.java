package com.neusoft.neuchild.onlineupdate;

import android.content.Context;

import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.Recommend;

import java.util.List;
import java.util.Map;

/**
 * 书城数据更新（阻塞调用，在工作线程中执行）
 */
public class OnlineBookUpdater {
    private final OnlineService service;

    public OnlineBookUpdater(Context context) {
        service = new OnlineService(context);
    }

    /**
     * 取推荐栏目放入recommends
     *
     * @param params key_param_limit 每栏读物数，user 用户id
     */
    public BaseModel update(List<Recommend> recommends, Map<String, String> params) {
        BaseModel result = new BaseModel();
        int limit = parseInt(params.get("key_param_limit"), 7);
        int userId = parseInt(params.get("user"), 0);
        List<Recommend> list = service.getRecommends(limit, userId);
        if (list == null) {
            result.setStatuscode("-1");
            result.setError("网络连接失败");
        } else {
            recommends.addAll(list);
            result.setStatuscode("0");
        }
        return result;
    }

    private static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
