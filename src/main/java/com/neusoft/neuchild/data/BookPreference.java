package com.neusoft.neuchild.data;

/**
 * 书籍喜好
 */
public class BookPreference {
}
