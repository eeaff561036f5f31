package com.neusoft.neuchild.xuetang.adapter;

/**
 * 课程列表的选择状态：NONE 普通浏览，DELETE 批量删除，DOWNLOAD 批量下载
 */
public enum SelectionMode {
    /**
     * NONE is the starting mode in ChildAdapter.
     */
    NONE, DELETE, DOWNLOAD
}
