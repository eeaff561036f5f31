/*
 * Told the list position of a moment after its deletion succeeds.
 */
package com.neusoft.neuchild.xuetang.common;

/**
 * 动态被删除（或取消收藏）时通知页面
 */
public interface MomentActionListener {
    void onMomentDeleted(int position);
}
