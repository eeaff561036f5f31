/*
 * Pager adapter that shows one centre-cropped image per URL, loading each through ImageLoader, and
 * reports taps with the page position to an optional listener. The list is held by reference, so
 * changing its size needs a pager notify.
 */
package com.neusoft.neuchild.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.neusoft.neuchild.utils.ImageLoader;

import java.util.List;

/**
 * 广告栏图片页
 */
public class BannerPagerAdapter extends PagerAdapter {
    private final List<String> imageUrls;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BannerPagerAdapter(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance(container.getContext()).display(imageView, imageUrls.get(position));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting it after pages exist still takes
                // effect; with none set, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem added.
        container.removeView((View) object);
    }
}
