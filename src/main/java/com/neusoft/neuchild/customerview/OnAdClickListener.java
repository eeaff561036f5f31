/*
 * Callback for a tapped Advertisement.
 */
package com.neusoft.neuchild.customerview;

import com.neusoft.neuchild.data.Advertisement;

/**
 * 点击书城广告
 */
public interface OnAdClickListener {
    void onAdClick(Advertisement advertisement);
}
