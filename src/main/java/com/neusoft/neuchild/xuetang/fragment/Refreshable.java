/*
 * Declares a single refresh call for components that can reload their content.
 */
package com.neusoft.neuchild.xuetang.fragment;

public interface Refreshable {
    void refresh();
}
