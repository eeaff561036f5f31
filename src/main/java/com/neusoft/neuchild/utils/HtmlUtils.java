/*
 * Escapes text for HTML and turns HTML back into its visible text, passing null through unchanged.
 */
package com.neusoft.neuchild.utils;

import android.text.Html;
import android.text.TextUtils;

/**
 * HTML转义
 */
public class HtmlUtils {

    public static String encode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public static String decode(String text) {
        // fromHtml drops tags and decodes entities, so only the rendered text remains.
        return text == null ? null : Html.fromHtml(text).toString();
    }
}
