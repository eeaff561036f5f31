/*
 * Orders books by serial number parsed as a decimal, so "2" comes before "10" and "1.5" falls
 * between "1" and "2"; a null or non-numeric serial number throws during sorting.
 */
package com.neusoft.neuchild.utils;

import com.neusoft.neuchild.data.Book;

import java.util.Comparator;

/**
 * 按系列内序号（数字）升序
 */
public class SerialNumberComparator implements Comparator<Book> {

    @Override
    public int compare(Book lhs, Book rhs) {
        return Double.compare(Double.parseDouble(lhs.getSerial_number()), Double.parseDouble(rhs.getSerial_number()));
    }
}
