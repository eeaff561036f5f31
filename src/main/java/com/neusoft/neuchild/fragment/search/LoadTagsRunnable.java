/*
 * Fills the tag grid. It optionally refreshes tags from the server and reads the stored tags into
 * the caller-supplied list. Then, on the DialogUtils handler, it hides the loading dialog, appends
 * the tags to fragment.tags, rebinds the adapter and enables the grid.
 */
package com.neusoft.neuchild.fragment.search;

import com.neusoft.neuchild.data.BookTag;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.utils.DialogUtils;

import java.util.List;

/**
 * 从服务器更新标签，再从本地读出显示
 */
class LoadTagsRunnable implements Runnable {
    private final Search_Tag_Fragment fragment;
    private final boolean refresh;
    private final List<BookTag> loaded;

    LoadTagsRunnable(Search_Tag_Fragment fragment, List<Integer> ids, int test, int filterId, int subFilterId,
                     boolean refresh, List<BookTag> loaded) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.loaded = loaded;
    }

    @Override
    public void run() {
        // With refresh false, only the tags already stored locally are shown.
        if (refresh) {
            new OnlineService(fragment.context).updateTags(fragment.userId);
        }
        // The loaded list belongs to the caller and is added to, not cleared first.
        loaded.addAll(fragment.bookLabelDao.getTags());
        DialogUtils.handler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.dismissLoading();
                fragment.tags.addAll(loaded);
                fragment.adapter.setData(fragment.tags);
                // The grid is enabled only after the adapter has the new tags, so clicks look up
                // positions in the filled list.
                fragment.tagGridView.setEnabled(true);
            }
        });
    }
}
