/*
 * Phone screen for the album. It titles the action bar and hosts an AlbumFragment whose arguments
 * are the launching intent's extras, passed on unchanged.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.fragment.AlbumFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 相册（手机）
 */
public class AlbumActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_album);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(new AlbumFragment(), getIntent().getExtras());
    }
}
