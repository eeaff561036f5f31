package com.neusoft.neuchild.xuetang.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 学堂页面基类（BaseFragment2、XtBaseFragment 为其他名字）。
 * 页面先创建视图（createContentView / createView / onCreateView 三个名字为同一步），
 * 再依次 findViews、bindViews、initView(s)、setupView(s)；标题为 getTitle / getPageName / getPageTitle，
 * 标题栏为 getXtActionBar / getActionBar / getTitleBar / getTopBar。
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container);
        if (view != null) {
            findViews(view);
            bindViews(view);
            initView(view);
            initViews(view);
            setupView(view);
            setupViews(view);
        }
        return view;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return createView(inflater, container);
    }

    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container);
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected void findViews(View view) {
    }

    protected void bindViews(View view) {
    }

    protected void initView(View view) {
    }

    protected void initViews(View view) {
    }

    protected void setupView(View view) {
    }

    protected void setupViews(View view) {
    }

    public String getTitle() {
        return getPageName();
    }

    public String getPageName() {
        return getPageTitle();
    }

    public String getPageTitle() {
        return null;
    }

    /**
     * 页面自己的标题栏，没有时为宿主界面的标题栏（id 均为 xtactionbar）
     */
    public XtActionBar getXtActionBar() {
        View bar = getView() == null ? null : getView().findViewById(R.id.xtactionbar);
        if (bar == null && getActivity() != null) {
            bar = getActivity().findViewById(R.id.xtactionbar);
        }
        return (XtActionBar) bar;
    }

    public XtActionBar getActionBar() {
        return getXtActionBar();
    }

    public XtActionBar getTitleBar() {
        return getXtActionBar();
    }

    public XtActionBar getTopBar() {
        return getXtActionBar();
    }

    /**
     * 页面的加载中视图（id 为 xt_loading_view），没有时为 null
     */
    public View getLoadingView() {
        return getView() == null ? null : getView().findViewById(R.id.xt_loading_view);
    }
}
