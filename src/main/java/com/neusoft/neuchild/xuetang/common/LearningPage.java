/*
 * Two fixed course pages, each pairing a category key with a Chinese display name; the getters
 * only return these constants, and nothing here maps a key back to a page.
 */
package com.neusoft.neuchild.xuetang.common;

/**
 * 课程页面：朗读、积累（category 为服务器的课程分类）
 */
public enum LearningPage {
    READING("reading", "朗读"), ACCUMULATE("accumulate", "积累");

    private final String category;
    private final String pageName;

    LearningPage(String category, String pageName) {
        this.category = category;
        this.pageName = pageName;
    }

    public String getCategory() {
        return category;
    }

    public String getPageName() {
        return pageName;
    }
}
