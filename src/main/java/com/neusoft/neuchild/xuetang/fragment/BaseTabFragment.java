/*
 * Base for tabbed pages: subclasses supply their tab fragments, and both manager getters return
 * the child fragment manager, so the tab pages are nested under this fragment.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * 标签页页面基类：各标签页面为本页面的子页面
 */
public abstract class BaseTabFragment extends SplitPaneFragment {

    protected abstract Fragment[] getFragments();

    public FragmentManager getPagerFragmentManager() {
        return getChildFragmentManager();
    }

    public FragmentManager getTabFragmentManager() {
        return getPagerFragmentManager();
    }
}
