/*
 * Base for the app's fragments. At attach it builds an activity helper and a request manager tied
 * to this fragment, and it loads the stored user. At view creation it wraps the subclass content
 * so that a loading image sits on top of it. Requests made through getRequestManager are cancelled
 * in onPause. Page statistics are started and ended around resume, pause and hide whenever
 * getPageName returns a name. Fragments held in a container receive a Navigator and forward
 * openFragment and popFragment to it.
 */
package com.neusoft.neuchild.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.net.BookStoreApi;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.utils.ActivityHelper;
import com.neusoft.neuchild.utils.StatisticsUtils;

/**
 * 提供了一些基本功能，如数据请求，键盘管理，Activity跳转等。
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Inflated from layout_loading in onCreateView and null until then; setLoadingVisibility,
     * getEmptyView and getLoadingView all depend on it.
     */
    private ImageView loadingView;

    private String openFrom;
    private ActivityHelper activityHelper;
    private NetRequest2 requestManager;
    private Context attachedContext;
    /**
     * Set by the containing fragment; while it is null, openFragment and popFragment do nothing.
     */
    private Navigator navigator;
    private User currentUser;

    //父Fragment
    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    public void openFragment(String fragmentClassName, @Nullable Bundle bundle) {
        if (navigator != null) {
            navigator.openFragment(fragmentClassName, bundle);
        }
    }

    public void popFragment() {
        if (navigator != null) {
            navigator.popFragment();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initialize(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initialize(context);
    }

    /**
     * On API 23 and later the framework's onAttach(Context) also calls onAttach(Activity), so this
     * can run twice for one attach and must tolerate being repeated; overrides must call super.
     */
    @CallSuper
    public void initialize(Context context) {
        this.attachedContext = context;
        // The cast requires the host to be an Activity.
        this.activityHelper = new ActivityHelper((Activity) attachedContext);
        this.requestManager = new NetRequest2(attachedContext, this);
        if (attachedContext != null) {
            this.currentUser = new UserDao(attachedContext).getUser();
        }
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * Fragment.getContext exists only from API 23, so older devices get the context stored in
     * initialize.
     */
    public Context getSafeContext() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? this.getContext() : this.attachedContext;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the "open_from" extra of the host's intent; openFrom stays null when the intent
        // lacks that extra.
        if (getActivity() != null && getActivity().getIntent() != null) {
            openFrom = getActivity().getIntent().getStringExtra("open_from");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        if (view != null) {
            // A RelativeLayout root takes the loading image directly as its last child, so the
            // image draws above the content.
            if (view instanceof RelativeLayout) {
                RelativeLayout rootView = (RelativeLayout) view;
                loadingView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading, rootView, false);
                rootView.addView(loadingView);
            } else {
                // Any other root is wrapped in a full-size RelativeLayout. createContentView is
                // called again with the wrapper as its container, so it runs twice for such views.
                // The loading image is added after the content so that it stays on top.
                RelativeLayout rootView = new RelativeLayout(getActivity());
                rootView.setBackgroundResource(R.color.windowBackground);
                rootView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                loadingView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading, rootView, false);
                rootView.addView(createContentView(inflater, rootView, savedInstanceState));
                rootView.addView(loadingView);
                view = rootView;
            }
        }
        // Returns null when the subclass supplies no content, and in that case no loading image is
        // created.
        return view;
    }

    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    /** 同 createContentView（子类覆盖其一） */
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** 无内容时显示的视图（即加载视图） */
    protected EmptyView getEmptyView() {
        return new EmptyView(loadingView);
    }

    /** 书城页面的接口 */
    protected BookStoreApi getApi() {
        return new BookStoreApi(getRequestManager());
    }

    /** 对用户可见且界面已建好时加载内容（书城VIP页） */
    protected void loadVipBooks() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists, so loadVipBooks runs only once the view has
        // been created, and again on each later visible hint.
        if (isVisibleToUser && getView() != null) {
            loadVipBooks();
        }
    }

    public void setLoadingVisibility(int visibility) {
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking happens only when a subclass returns a non-null getPageName; onResume and
        // onHiddenChanged(false) start the page, while onPause and onHiddenChanged(true) end it.
        if (getPageName() != null) {
            StatisticsUtils.onPageStart(this, getPageName());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getPageName() != null) {
            if (!hidden) {
                StatisticsUtils.onPageStart(this, getPageName());
            }else {
                StatisticsUtils.onPageEnd(this, getPageName());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every request still pending on this fragment's request manager whenever the
        // fragment pauses.
        getRequestManager().cancelAll();
        if (getPageName() != null) {
            StatisticsUtils.onPageEnd(this, getPageName());
        }
    }

    protected View getLoadingView() {
        return loadingView;
    }

    protected NetRequest2 getRequestManager() {
        return requestManager;
    }

    @Nullable
    protected String getOpenFrom() {
        return openFrom;
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard() {
        // Uses the decor view's window token; getActivity is not checked, so this needs an
        // attached activity.
        View currentFocus = getActivity().getWindow().peekDecorView();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public String getPageName() {
        return null;
    }

    //Activity跳转
    public ActivityHelper getActivityHelper() {
        return activityHelper;
    }

    //当前用户
    @Nullable
    protected User getCurrentUser() {
        return currentUser;
    }

    @Nullable
    protected User refreshCurrentUser() {
        // Reloads the user from UserDao and replaces the cached user; when the fragment is
        // detached it returns null and leaves the cached user unchanged.
        User user;
        if (getActivity() != null) {
            user = new UserDao(getActivity()).getUser();
            currentUser = user;
        } else {
            user = null;
        }
        return user;
    }

    //状态栏高度
    protected int getStatusBarHeight() {
        // Looks up the framework's status_bar_height dimension by name and returns its size in
        // pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    public Intent createIntent(Class<?> activityClass) {
        // The intent is built from getSafeContext and carries getPageName as an extra.
        Intent intent = new Intent(getSafeContext(), activityClass);
        intent.putExtra("", getPageName());
        return intent;
    }

    /**
     * ContainerFragment implements this and hands itself to each child fragment through
     * setNavigator.
     */
    public interface Navigator {
        void openFragment(String fragmentClassName, @Nullable Bundle bundle);

        void popFragment();
    }
}
