/*
 * Click handler for store banner ads that chooses a screen by the ad's type code. Type 1 opens
 * book detail with the target id and a source label; type 4 opens a recommendation page with the
 * target id and description. Any other type does nothing.
 */
package com.neusoft.neuchild.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.RecommendDetailActivity;
import com.neusoft.neuchild.data.AdvertisementList;
import com.neusoft.neuchild.widget.BannerPagerAdapter;

import java.util.List;

/**
 * 点击书城广告：打开广告指向的读物（1）或推荐栏目（4）
 */
public class BannerClickListener implements BannerPagerAdapter.OnItemClickListener {
    /**
     * The list the banner pager shows; click positions index into it.
     */
    private final List<AdvertisementList.Advertisement> ads;
    /** 0 推荐页，1 免费页 */
    private final int from;

    public BannerClickListener(List<AdvertisementList.Advertisement> ads, int from) {
        this.ads = ads;
        this.from = from;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position must be inside ads, or get() throws.
        AdvertisementList.Advertisement ad = ads.get(position);
        Context context = view.getContext();
        Intent intent = new Intent();
        switch (ad.getTypeCode()) {
            case 1:
                intent.setClass(context, BookDetailActivity.class);
                intent.putExtra("book_id", ad.getTargetId());
                // The source label follows from: 0 gives the recommend-page label, and any other
                // value gives the free-page label.
                intent.putExtra("BOOK_DETAIL_FROM", from == 0 ? "书城推荐页" : "书城免费页");
                break;
            case 4:
                intent.setClass(context, RecommendDetailActivity.class);
                intent.putExtra("recommend", ad.getTargetId());
                intent.putExtra("recommendName", ad.getDescription());
                break;
            default:
                // Unknown type codes return before startActivity, so the empty Intent is never
                // launched.
                return;
        }
        context.startActivity(intent);
    }
}
