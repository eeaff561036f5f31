/*
 * Parses login-page responses. isSuccess checks the JSON "code" field, and decrypt Base64-decodes
 * the data field into UTF-8 text. Both return a fallback value for bad input instead of throwing.
 */
package com.neusoft.neuchild.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 第三方登录页（京东）返回数据的解析：结果码与data字段的解码
 */
public class ResponseParser {

    /**
     * @return 返回JSON的code为"0"时为true
     */
    public static boolean isSuccess(String json) {
        try {
            // optString gives "" for a missing code and turns a number into its text, so both
            // {"code":0} and {"code":"0"} count as success.
            return "0".equals(new JSONObject(json).optString("code"));
        } catch (JSONException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * 解码data字段（Base64编码的JSON）
     */
    public static String decrypt(String data) {
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        } catch (IllegalArgumentException e) {
            // Malformed Base64 yields an empty string instead of an exception.
            return "";
        }
    }
}
