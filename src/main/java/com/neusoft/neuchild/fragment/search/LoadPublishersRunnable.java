/*
 * Asks the server to update the publisher list, then reads the stored publisher logos. On the
 * DialogUtils handler it hides the loading dialog, appends the logos to the fragment's list and
 * hands that list to the adapter.
 */
package com.neusoft.neuchild.fragment.search;

import com.neusoft.neuchild.data.PublisherLogo;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.utils.DialogUtils;

import java.util.List;

/**
 * 从服务器更新品牌，再从本地读出显示
 */
class LoadPublishersRunnable implements Runnable {
    private final Search_Publisher_Fragment fragment;

    LoadPublishersRunnable(Search_Publisher_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new OnlineService(fragment.context).updatePublishers(fragment.userId);
        final List<PublisherLogo> loaded = fragment.bookLabelDao.getPublisherLogos();
        // The list and adapter are changed through DialogUtils.handler, so they are touched on
        // that handler's thread, not on the one running this.
        DialogUtils.handler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissLoading();
                // Adds to the existing entries rather than replacing them.
                fragment.logos.addAll(loaded);
                fragment.adapter.setData(fragment.logos);
            }
        });
    }
}
