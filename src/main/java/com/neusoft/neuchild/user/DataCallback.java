/*
 * Single-method callback that receives a loaded value, possibly null, once loading finishes.
 */
package com.neusoft.neuchild.user;

import android.support.annotation.Nullable;

/**
 * 数据读取完成的回调（主线程）
 */
public interface DataCallback<T> {
    void onResult(@Nullable T data);
}
