/*
 * A list header that carries its display name and an expanded flag, which callers switch through
 * setExpanded.
 */
package com.neusoft.neuchild.data;

/**
 * 列表中的分组标题（可展开显示全部）
 */
public class ListTitle {
    private String name;
    /**
     * Starts false, so a new title begins collapsed.
     */
    private boolean expanded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
