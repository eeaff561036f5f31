/*
 * Looks up a string resource id by its field name through reflection on R.string.
 */
package com.neusoft.neuchild.utils;

import com.neusoft.neuchild.R;

/**
 * 按名称取资源ID
 */
public class ResourceUtils {

    public static Integer getStringId(String name) {
        try {
            return R.string.class.getField(name).getInt(null);
        } catch (Exception e) {
            return null;
        }
    }
}
