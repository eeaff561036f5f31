/*
 * Base class for bottom dialogs that build their own content and handle their own clicks. onCreate
 * switches to a title-less window with the XtBottomDialogFragment style, and onCreateView builds
 * the content through three subclass hooks called in a fixed order.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.R;

/**
 * 自定义的底部弹出框
 */
public abstract class BaseBottomDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,R.style.XtBottomDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createContentView returns the inflated root, initViews then finds widgets in it, and
        // setupViews wires them, so fields set in initViews are ready by setupViews.
        View view = createContentView(inflater, container, savedInstanceState);
        initViews(view);
        setupViews(view);
        return view;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initViews(View view);

    protected abstract void setupViews(View view);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
