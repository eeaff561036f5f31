/*
 * Handles a tap on a bundle in the store: it clears the current content, switches the store to
 * that bundle's book list and starts loading its first page.
 */
package com.neusoft.neuchild.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.BorderScrollView;
import com.neusoft.neuchild.data.BookPackage;

/**
 * 点击套书：显示套书中的读物
 */
class PackageItemClickListener implements AdapterView.OnItemClickListener {
    private final BookStoreActivity activity;

    PackageItemClickListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookPackage bookPackage = (BookPackage) parent.getItemAtPosition(position);
        // Clearing comes first, so the old content is gone before the new list loads.
        BookStoreActivity.clearContent(activity);
        activity.handler.sendEmptyMessage(13);
        // The bundle id is kept in publisherId as a string for the load below.
        activity.publisherId = String.valueOf(bookPackage.getId());
        // firstLoad is set to true and then passed in, so this load starts a fresh list.
        activity.firstLoad = true;
        activity.loadBooks(activity.firstLoad, false, 3);
        activity.findViewById(R.id.ad_title_parent).setVisibility(View.VISIBLE);
        BorderScrollView scrollView = (BorderScrollView) activity.findViewById(R.id.store_scroll_view);
        scrollView.setVisibility(View.VISIBLE);
        // Scrolling to the top makes the new list start at its first item.
        scrollView.scrollTo(0, 0);
        View returnView = activity.findViewById(R.id.recommand_return);
        returnView.setVisibility(View.VISIBLE);
        // The back arrow and the title share the activity's click listener.
        returnView.setOnClickListener(activity.clickListener);
        TextView titleView = (TextView) activity.findViewById(R.id.tv_title);
        titleView.setText(bookPackage.getName());
        titleView.setOnClickListener(activity.clickListener);
        activity.contentState = 1;
    }
}
