/*
 * Lazily builds one shared converter that turns Han text into ASCII Latin with the ICU
 * transliterator. If the transliterator cannot be created, the input is returned unchanged. Spaces
 * are removed from the result, and null or empty text yields "#".
 */
package com.neusoft.neuchild.customerview.softlistview;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音（ICU 汉字-拉丁转写）
 */
public class PinyinConverter {
    private static PinyinConverter instance;
    private Transliterator transliterator;

    private PinyinConverter() {
        try {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (Exception e) {
            transliterator = null;
        }
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    public String toPinyin(String text) {
        if (text == null || text.length() == 0) {
            return "#";
        }
        String pinyin = transliterator == null ? text : transliterator.transliterate(text);
        return pinyin.replace(" ", "");
    }

    public String getPinyin(String text) {
        return toPinyin(text);
    }
}
