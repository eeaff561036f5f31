/*
 * Supplies ad images to a Gallery, sizing each so visibleCount of them fill the gallery's width
 * and mapping every position onto the ad list by remainder. Any non-empty list, even a single ad,
 * reports Integer.MAX_VALUE items.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.neusoft.neuchild.data.AdvertisementList;
import com.neusoft.neuchild.utils.ImageLoader;

import java.util.List;

/**
 * 平板广告栏（Gallery）：循环显示广告图片
 */
public class BannerGalleryAdapter extends BaseAdapter {
    private final Context context;
    private final List<AdvertisementList.Advertisement> ads;
    /** 每屏显示的广告数 */
    private final int visibleCount;

    public BannerGalleryAdapter(Context context, List<AdvertisementList.Advertisement> ads, int visibleCount) {
        this.context = context;
        this.ads = ads;
        this.visibleCount = visibleCount;
    }

    public AdvertisementList.Advertisement getAdvertisement(int position) {
        return ads.get(position % ads.size());
    }

    /** 不再显示时清空图片 */
    public void release() {
        // Clears the very list passed to the constructor, then refreshes so the count drops to 0.
        ads.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ads.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return getAdvertisement(position);
    }

    /** 广告指向的id（推荐栏目等） */
    @Override
    public long getItemId(int position) {
        // Ids repeat every ads.size() positions, since they come from the ad and not the position.
        return getAdvertisement(position).getTargetId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an ImageView.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Integer division: a 900-pixel-wide gallery with visibleCount 3 gives 300-pixel cells.
        imageView.setLayoutParams(new Gallery.LayoutParams(parent.getWidth() / visibleCount, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.getInstance(context).display(imageView, getAdvertisement(position).getImageUrl());
        return imageView;
    }
}
