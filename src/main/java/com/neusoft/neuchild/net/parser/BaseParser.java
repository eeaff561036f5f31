/*
 * Base for response parsers: a subclass calls getResultCode first and stops on a non-zero code,
 * which has already been reported to the callback. It then reads fields through thin opt wrappers
 * that give 0 or null instead of throwing when a key is missing.
 */
package com.neusoft.neuchild.net.parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON解析基类：先检查返回码（code，0为成功），再取各字段
 */
public class BaseParser {

    public interface ParseCallback {
        void onResult(int error, String msg);
    }

    /** 返回码：0成功；其他为服务器错误码，已通知回调 */
    public int getResultCode(JSONObject json, ParseCallback callback) {
        // A missing code, or a non-numeric one such as "abc", reads as 0 (success); the message
        // prefers "error" and falls back to "msg".
        int code = json == null ? 1 : json.optInt("code", 0);
        if (code != 0 && callback != null) {
            callback.onResult(code, json.optString("error", json.optString("msg")));
        }
        return code;
    }

    public int getInt(JSONObject json, String key) {
        return json.optInt(key);
    }

    /**
     * Unlike JsonUtils.optString, this returns null, not "", for a missing key or a JSON-null
     * value.
     */
    public String getString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public JSONArray getArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    public JSONObject getArrayItem(JSONArray array, int index) {
        return array.optJSONObject(index);
    }

    public JSONObject getObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }
}
