/*
 * Callback for the more link of a Recommend.
 */
package com.neusoft.neuchild.customerview;

import com.neusoft.neuchild.data.Recommend;

/**
 * 点击推荐栏目的“更多”
 */
public interface OnMoreClickListener {
    void onMoreClick(Recommend recommend);
}
