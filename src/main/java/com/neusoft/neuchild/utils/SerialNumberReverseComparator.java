/*
 * Sorts books by serial number as text in descending order and treats null as "", so null sorts
 * last; as text, "9" comes before "10".
 */
package com.neusoft.neuchild.utils;

import com.neusoft.neuchild.data.Book;

import java.util.Comparator;

/**
 * 序号不是数字时按文字倒序
 */
public class SerialNumberReverseComparator implements Comparator<Book> {

    @Override
    public int compare(Book lhs, Book rhs) {
        String l = lhs.getSerial_number() == null ? "" : lhs.getSerial_number();
        String r = rhs.getSerial_number() == null ? "" : rhs.getSerial_number();
        return r.compareTo(l);
    }
}
