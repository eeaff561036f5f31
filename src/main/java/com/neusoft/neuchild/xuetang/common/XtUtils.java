package com.neusoft.neuchild.xuetang.common;

/**
 * 学堂工具
 */
public class XtUtils {

    /** 解析整数，空或非法时为 0 */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 解析数量，空或非法时为 0 */
    public static int parseNumber(String text) {
        return parseInt(text);
    }
}
