/*
 * Activity that shows one page fragment under a title bar. onCreate inflates the layout, lets
 * subclasses set up the bar, then fills the content. The default content is the fragment class
 * named in extra "fragment_name", given all the Intent extras as arguments.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.BaseFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 手机上承载单个学堂页面的界面：标题栏 + 页面。
 * 默认显示 Intent 中 fragment_name 指定的页面，参数为 Intent 的 extras。
 */
public abstract class AbsFragmentContainerActivity extends Activity {
    protected XtActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_fragment_container);
        actionBar = (XtActionBar) findViewById(R.id.xtactionbar);
        setupActionBar(actionBar);
        initContent(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 页面有自己的标题栏时不再显示宿主的
        Fragment page = getFragmentManager().findFragmentById(R.id.xt_fragment_container);
        // Hidden when the page supplies a title bar other than the host's; checked here, after the
        // page was added in onCreate.
        if (page instanceof BaseFragment && ((BaseFragment) page).getXtActionBar() != actionBar) {
            actionBar.setVisibility(View.GONE);
        }
    }

    protected void setupActionBar(XtActionBar actionBar) {
    }

    protected void initContent(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // No extras or no name leaves the container empty.
        String name = extras == null ? null : extras.getString("fragment_name");
        if (name != null) {
            setFragment(Fragment.instantiate(this, name), extras);
        }
    }

    protected void setFragment(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.xt_fragment_container, fragment).commit();
        // Runs the replace at once so the fragment is attached before its title is read.
        getFragmentManager().executePendingTransactions();
        // A page without a title keeps whatever title setupActionBar set.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).getTitle() != null) {
            actionBar.setTitle(((BaseFragment) fragment).getTitle());
        }
    }
}
