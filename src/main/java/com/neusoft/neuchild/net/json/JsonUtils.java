/*
 * Reads a string field from JSON that may be null, giving "" when the object is null, the key is
 * absent or its value is JSON null.
 */
package com.neusoft.neuchild.net.json;

import org.json.JSONObject;

/**
 * JSON取值工具
 */
public class JsonUtils {

    public static String optString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        return json.optString(key);
    }
}
