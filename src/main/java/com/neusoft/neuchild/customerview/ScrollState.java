/*
 * Callback for a list whose last item has been reached.
 */
package com.neusoft.neuchild.customerview;

/**
 * 列表滚动到底部的回调
 */
public interface ScrollState {
    void onScrollToBottom();
}
