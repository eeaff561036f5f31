/*
 * Feeds ad images to a ViewPager, creating a new ImageView per page and mapping any page position
 * onto the ad list by remainder, so two or more ads scroll without end. Taps go to a
 * BannerClickListener built from the same list.
 */
package com.neusoft.neuchild.customerview;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.neuchild.data.AdvertisementList;
import com.neusoft.neuchild.listener.BannerClickListener;
import com.neusoft.neuchild.utils.ImageLoader;

import java.util.List;

/**
 * 手机广告栏（ViewPager）：循环显示广告图片，点击打开广告指向的内容
 */
public class AdvertisementPagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final List<AdvertisementList.Advertisement> ads;
    /** 所在页面，如 "Recommend" */
    private final String from;

    public AdvertisementPagerAdapter(Activity activity, List<AdvertisementList.Advertisement> ads, String from) {
        this.activity = activity;
        this.ads = ads;
        this.from = from;
    }

    @Override
    public int getCount() {
        // No ads give no pages, one ad a single page, and two or more a count of Integer.MAX_VALUE
        // so the pager appears endless.
        return ads.isEmpty() ? 0 : ads.size() < 2 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so an identity check is enough to match
        // page and view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance(activity).display(imageView, ads.get(position % ads.size()).getImageUrl());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position % ads.size() maps back to a real ad: with 3 ads, page 7 opens ad 1. The
                // second argument is 0 only when from equals Recommend.
                new BannerClickListener(ads, "Recommend".equals(from) ? 0 : 1).onItemClick(v, position % ads.size());
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
