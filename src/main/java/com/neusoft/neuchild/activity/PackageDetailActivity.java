/*
 * Shows a bundle's books through the recommend list screen. It sets the type to "package", uses
 * the bundle_id extra as the recommend id and gives a fixed title, all before the parent's
 * onCreate reads them.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;

/**
 * 套书包含的读物：与推荐栏目同一列表页，标题“套书”，套书 bundle_id
 */
public class PackageDetailActivity extends RecommendDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        type = "package";
        getIntent().putExtra("recommendName", getString(R.string.package_books));
        getIntent().putExtra("recommend", getIntent().getIntExtra("bundle_id", -1));
        super.onCreate(savedInstanceState);
    }
}
