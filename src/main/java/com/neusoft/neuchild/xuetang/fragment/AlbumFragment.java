/*
 * Shows the album screen and sets its title from the xt_album_relese_name argument. A name X gives
 * X的相册, while missing arguments or a missing name fall back to the xt_my_album string.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.R;

/**
 * 相册：xt_album_relese_name 的相册（没有时为自己的相册）
 */
public class AlbumFragment extends SplitPaneFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_album, container, false);
    }

    @Override
    protected void setupViews(View view) {
        String name = getArguments() == null ? null : getArguments().getString("xt_album_relese_name");
        ((TextView) view.findViewById(R.id.xtalbumNameTxtView)).setText(name == null ? getString(R.string.xt_my_album)
                : name + "的相册");
    }
}
