/*
 * Marks the tapped publisher as selected in the adapter. When the host is BookFilterActivity, it
 * also passes the publisher's name and id on as the publisher filter; other hosts only get the
 * highlight.
 */
package com.neusoft.neuchild.fragment.search;

import android.view.View;
import android.widget.AdapterView;

import com.neusoft.neuchild.activity.BookFilterActivity;
import com.neusoft.neuchild.data.PublisherLogo;

/**
 * 点击品牌：选中它作为版权方条件（"全部"为-1）
 */
class PublisherItemClickListener implements AdapterView.OnItemClickListener {
    private final Search_Publisher_Fragment fragment;

    PublisherItemClickListener(Search_Publisher_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PublisherLogo logo = fragment.logos.get(position);
        fragment.adapter.setSelectedPosition(position);
        // The instance check lets the fragment sit under hosts other than BookFilterActivity
        // without a cast failure.
        if (fragment.activity instanceof BookFilterActivity) {
            ((BookFilterActivity) fragment.activity).setPublisherFilter(logo.getName(), logo.getId());
        }
    }
}
