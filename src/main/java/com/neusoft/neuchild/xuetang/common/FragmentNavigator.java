/*
 * Lets a host open another page described by a bundle.
 */
package com.neusoft.neuchild.xuetang.common;

import android.os.Bundle;

/**
 * 打开另一个页面（bundle 中含页面参数）
 */
public interface FragmentNavigator {
    void openFragment(Bundle bundle);
}
