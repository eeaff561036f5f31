package com.neusoft.neuchild.xuetang.fragment;

import android.app.Fragment;

/**
 * 学堂页面基类（BaseFragment2、XtBaseFragment 为其他名字）
 */
public abstract class BaseFragment extends Fragment {
}
