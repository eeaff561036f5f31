/*
 * Base fragment for the xuetang pages that turns the platform onCreateView into a fixed chain of
 * overridable hooks and offers helpers shared by subclasses. The view comes from
 * createContentView, which delegates to createView and then to the two-argument onCreateView, so a
 * subclass overrides any one of these to inflate its layout. When that yields a view, seven hooks
 * run on it in a set order, and all of them are empty here. The title and title-bar getters are
 * chains of aliases that each end in one real implementation, and the response handler and loading
 * dialog are built on first request and then reused.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
    /**
     * Created on the first call to getResponseHandler and reused after that; it is bound to the
     * main looper, so posted work runs on the UI thread.
     */
    private Handler responseHandler;

    /**
     * Created only once an activity is attached, so it stays null while getLoadingDialog is called
     * on a detached fragment.
     */
    private Dialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null view skips every hook below, so a subclass that inflates nothing gets no
        // findViews or setupViews calls.
        View view = createContentView(inflater, container);
        if (view != null) {
            // findViews runs first so later hooks can use the fields it assigns; both initView and
            // initViews, and both setupView and setupViews, are called, so a subclass may override
            // either spelling.
            findViews(view);
            bindViews(view);
            initView(view);
            initViews(view);
            bindData(view);
            setupView(view);
            setupViews(view);
        }
        return view;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return createView(inflater, container);
    }

    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Delegates to the two-argument overload, not the platform's three-argument one, so
        // overriding either createView or onCreateView(inflater, container) supplies the layout.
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

    protected void bindData(View view) {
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
        // Looks in the fragment's own view first and falls back to the activity, so a page without
        // its own bar gets the host's; the result is cast, so the view with this id has to be an
        // XtActionBar.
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

    /** 页面所在的宿主界面 */
    public Context getHostContext() {
        return getActivity();
    }

    /** 网络结果在主线程处理 */
    public Handler getResponseHandler() {
        if (responseHandler == null) {
            responseHandler = new Handler(Looper.getMainLooper());
        }
        return responseHandler;
    }

    /** 网络请求时显示的加载框 */
    public Dialog getLoadingDialog() {
        // Returns null when no activity is attached and no dialog was made earlier; the message is
        // set only once, at creation.
        if (loadingDialog == null && getActivity() != null) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage("加载中...");
            loadingDialog = dialog;
        }
        return loadingDialog;
    }

    public XtActionBar getHostTitleBar() {
        return getXtActionBar();
    }

    /** 网络请求的归属（取消、提示用） */
    public android.content.Context getRequestOwner() {
        return getActivity();
    }

    public com.neusoft.neuchild.xuetang.common.MomentNewsHandler getMomentNewsHandler() {
        // Each call returns a new instance built from the current activity, which is null while
        // the fragment is detached.
        return new com.neusoft.neuchild.xuetang.common.MomentNewsHandler(getActivity());
    }

    /**
     * 页面的加载中视图（id 为 xt_loading_view），没有时为 null
     */
    public View getLoadingView() {
        // Null before the view is created or after it is destroyed, and also when the layout has
        // no view with this id.
        return getView() == null ? null : getView().findViewById(R.id.xt_loading_view);
    }
}
