/*
 * Base class for user pages. It sets the window title from the subclass and shows one fragment at
 * a time inside the shared user layout.
 */
package com.neusoft.neuchild.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.neusoft.neuchild.R;

/**
 * 用户相关界面（登录、第三方账号）的基类：页面标题与承载Fragment
 */
public abstract class BaseUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getPageTitle is abstract here, so every user page must decide its title; its result also
        // feeds the inherited getPageName.
        String title = getPageTitle();
        if (title != null) {
            setTitle(title);
        }
    }

    /**
     * @return 页面标题，为null时不设置
     */
    protected abstract String getPageTitle();

    /**
     * 以参数显示Fragment，占满整个页面
     */
    protected void addFragment(Fragment fragment, Bundle args) {
        // The shared layout is inflated only when its container is missing, so repeated calls
        // reuse it.
        if (findViewById(R.id.user_fragment_container) == null) {
            setContentView(R.layout.activity_user);
        }
        fragment.setArguments(args);
        // replace removes any fragment already in the container; the arguments are set before the
        // commit.
        getFragmentManager().beginTransaction().replace(R.id.user_fragment_container, fragment).commit();
    }
}
