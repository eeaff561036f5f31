/*
 * Shows the publisher ("品牌") grid of the search screen. On the first onCreateView the view is
 * inflated, an adapter is created and the logo list is seeded with an "全部" entry with id -1. The
 * grid is then looked up, given a click listener and bound to the adapter, and
 * LoadPublishersRunnable runs on a new thread behind a progress dialog. Later calls return the
 * cached view.
 */
package com.neusoft.neuchild.fragment.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.PublisherGridAdapter;
import com.neusoft.neuchild.data.PublisherLogo;
import com.neusoft.neuchild.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城的搜索页面中的"品牌"页面
 */
public class Search_Publisher_Fragment extends SearchBaseFragment {

    private View rootView3;

    private GridView gridView5;

    final List<PublisherLogo> logos = new ArrayList<PublisherLogo>();

    /**
     * PublisherLogo
     */
    PublisherGridAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView3 == null) {
            rootView3 = inflater.inflate(R.layout.fragment_view_search_publisher, container, false);
            // showUpdateError must run before bindAdapter, because it assigns gridView5, which
            // bindAdapter uses.
            initData();
            //设置图书品牌网格
            showUpdateError();
            //绑定适配器
            bindAdapter();
        }
        return rootView3;
    }


    private void initData() {
        adapter = new PublisherGridAdapter(context);
        final PublisherLogo logo = new PublisherLogo();
        logo.setId(-1);
        logo.setName("全部");
        // The list holds this entry before any loaded publishers are added.
        logos.add(logo);
    }

    /**
     * 设置图书品牌网格
     */
    private void showUpdateError() {
        gridView5 = (GridView) rootView3.findViewById(R.id.gridview);
        gridView5.setOnItemClickListener(new PublisherItemClickListener(this));
    }

    /**
     * 绑定适配器
     */
    private void bindAdapter() {
        gridView5.setAdapter(adapter);
        loadLogos();
    }

    /**
     * 查询PublisherLogo信息
     */
    private void loadLogos() {
        AppUtils.showProgressDialog(activity);
        // A new thread is started on each call, after the progress dialog is shown.
        new Thread(new LoadPublishersRunnable(this)).start();
    }

}
