/*
 * Null-safe emptiness checks: null and zero length both count as empty, for lists and for strings.
 */
package com.neusoft.neuchild.utils;

import java.util.List;

/**
 * 列表工具
 */
public class ListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
