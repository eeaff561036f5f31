/*
 * Share dialog for a single book or a whole series. The link is the book id appended to one of two
 * base addresses chosen by the series flag. Picking a platform sends a statistics event and, for a
 * signed-in user, an XApiStatements share record. For a single book, the weibo text is cut to a
 * length limit and the link is appended.
 */
package com.neusoft.neuchild.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.net.XApiStatements;
import com.neusoft.neuchild.utils.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 系列书分享的对话框
 */
public class ShareSeriesFragment extends ShareDialogFragment {
    public static final String SERIES_KEY = "share_series";
    public static final String BOOK_ID_KEY = "share_book_id";
    public static final String SHARE_BOOK_URL = "http://www.storybooks.example/store/web/active/books/sharepage.php#";
    public static final String SERIES_URL = "http://www.storybooks.example/intro/products.html?series=";
    private boolean series;
    private int bookId;

    /**
     * No url argument is stored; getShareUrl builds the link from bookId instead.
     */
    public static ShareSeriesFragment newInstance(boolean series, int bookId,
                                                  String imageUrl, String title, String content) {
        ShareSeriesFragment shareFragment = new ShareSeriesFragment();
        Bundle args = new Bundle();
        args.putBoolean(SERIES_KEY, series);
        args.putInt(BOOK_ID_KEY, bookId);
        args.putString(ShareDialogFragment.KEY_SHARE_IMAGE, imageUrl);
        args.putString(ShareDialogFragment.KEY_SHARE_TITLE, title);
        args.putString(ShareDialogFragment.KEY_SHARE_CONTENT, content);
        shareFragment.setArguments(args);
        return shareFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // These are read in onStart, so series and bookId keep their defaults, false and 0, until
        // the dialog has started.
        series = getArguments().getBoolean(SERIES_KEY, false);
        bookId = getArguments().getInt(BOOK_ID_KEY, 0);
    }

    @Override
    public void onPlatformSelected(@IdRes int id) {
        // 统计
        Map<String, String> eventValueMap = new HashMap();
        eventValueMap.put("platform", platformNames.get(id));
        eventValueMap.put("bookName", getShareTitle(id));

        // 统计
        StatisticsUtils.onEvent(getSafeContext(), "", series ? "" : "", eventValueMap);

        // XAPI分享记录
        User defaultUser = new UserDao(getSafeContext()).getCurrentUser();
        // The share record needs a signed-in user; without one only the statistics event is sent.
        if (defaultUser != null) {
            XApiStatements.reportShared(defaultUser.getShowName(), defaultUser.getUserId(), getShareTitle(id), bookId);
        }

    }

    @Override
    public String getShareUrl(@IdRes int id) {
        // E.g. bookId 42 is appended as "42" after the series or single-book base address.
        return (series ? SERIES_URL : SHARE_BOOK_URL) + bookId;
    }

    @Override
    public String getShareTitle(@IdRes int id) {
        return super.getShareTitle(id);
    }

    @Override
    public String getShareContent(@IdRes int id) {

        switch (id) {
            case R.id.weibo:
                if (!series) {
                    // Joins the title and the argument content.
                    String content = (new StringBuilder()).append("").append(getShareTitle(id)).append("").append(super.getShareContent(id)).toString();
                    content = content.replace("", "");
                    content = content.replace(" ", "");
                    // Half the link's length counts toward the 140 limit. E.g. a 60-character link
                    // counts as 30; 130 characters of text gives 160, which is over 140, so the
                    // text is cut to 139 - 30 = 109 characters plus "..." (112). The full link is
                    // then added.
                    content = getShareUrl(id).length() / 2 + content.length() > 140 ?
                            content.substring(0, 139 - getShareUrl(id).length() / 2) + "..." : content;
                    return content + getShareUrl(id);
                }
        }
        return super.getShareContent(id);
    }

}
