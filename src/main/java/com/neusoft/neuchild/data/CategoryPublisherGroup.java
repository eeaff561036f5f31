/*
 * Declares no members of its own; all state comes from CategoryGroupBase.
 */
package com.neusoft.neuchild.data;

/**
 * 分类页的“合作方”行（出版社、图书馆专区入口）
 */
public class CategoryPublisherGroup extends CategoryGroupBase {

    public CategoryPublisherGroup() {
    }
}
