package com.neusoft.neuchild.xuetang.util;

/**
 * 输入检查
 */
public class LoginChecker {

    /** 去掉输入首尾空白和换行 */
    public static String filterInput(String input) {
        if (input == null) {
            return "";
        }
        return input.replaceAll("[\\r\\n]", "").trim();
    }
}
