/*
 * Page that shows a task or event in a web view under a title bar, with a back button that pops
 * the fragment. The title and address come from the "title" and "url" arguments. The web view is
 * made in code, sized from the window width, loaded again on each resume, paused and resumed with
 * the fragment, and destroyed with it.
 */
package com.neusoft.neuchild.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.widget.ClickCallback;
import com.neusoft.neuchild.widget.TextView;

/**
 * 任务或者活动的展示页面
 */
public class TaskWebFragment extends BaseFragment {
    private WebView webView;
    private ImageButton backButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getSafeContext()).inflate(R.layout.fragment_task_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = (ImageButton) view.findViewById(R.id.ftwBackBtn);
        backButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onViewClick(View v) {
                popFragment();
            }
        });

        TextView title = (TextView) view.findViewById(R.id.ftwTitleView);

        FrameLayout layout = (FrameLayout) view.findViewById(R.id.ftwWebViewContainer);
        // A "window_width" argument, when present, replaces the window's own width.
        int realWidth = getActivity().getWindow().getAttributes().width;
        if (getArguments() != null) {
            realWidth = getArguments().getInt("window_width", realWidth);
        }
        layout.getLayoutParams().width = realWidth;
        // Height follows a fixed ratio to the width: on a pad, 1095 wide gives 889 high; on a
        // phone, 729 wide gives 1095 high.
        if (AppConfig.getInstance().isPad()) {
            layout.getLayoutParams().height = (int) ((float) realWidth / 1095.0F * 889.0f);
        } else {
            layout.getLayoutParams().height = (int) ((float) realWidth / 729.0f * 1095.0f);
        }
        // The web view is made with the fragment's context and placed in the sized container;
        // JavaScript is turned on for the page.
        webView = new WebView(getSafeContext());
        layout.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        if (getArguments() != null) {
            title.setText(getArguments().getString("title"));
        }
    }

    @Override
    public void onResume() {
        webView.onResume();
        if (getArguments() != null) {
            // Loads the url again on every resume, so the page starts over each time the fragment
            // comes back.
            webView.loadUrl(getArguments().getString("url"));
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the web view and clears the field; the null check covers a fragment destroyed
        // before its view was ever created.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
