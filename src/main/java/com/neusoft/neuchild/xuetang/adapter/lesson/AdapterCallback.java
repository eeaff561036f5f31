/*
 * Callback that reports how many items are selected during batch selection.
 */
package com.neusoft.neuchild.xuetang.adapter.lesson;

/**
 * 批量选择时选中数量变化
 */
public interface AdapterCallback {
    void onSelectionCountChanged(int count);
}
