/*
 * Binds PublisherLogo rows inflated from item_store_publisher, setting the name and the logo
 * image, with img_publisher_default as the fallback. Only the logo image is clickable; a click
 * passes that row's logo to the optional listener. reloadImages only notifies observers, so
 * visible rows rebind and the loader runs again for each logo's local path.
 */
package com.neusoft.neuchild.customerview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.PublisherLogo;
import com.neusoft.neuchild.utils.AppUtils;

import java.util.List;

/**
 * 书城品牌列表：品牌图标和名称，点击图标进入品牌页
 */
public class PublisherListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<PublisherLogo> logos;
    private OnLogoClickListener logoListener;

    /**
     * 点击品牌图标
     */
    public interface OnLogoClickListener {
        void onLogoClick(PublisherLogo logo);
    }

    public PublisherListAdapter(Activity activity, List<PublisherLogo> logos) {
        this.activity = activity;
        this.logos = logos;
    }

    public void setOnLogoClickListener(OnLogoClickListener listener) {
        this.logoListener = listener;
    }

    /**
     * 图标下载完成后重新显示
     */
    public void reloadImages() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return logos.size();
    }

    @Override
    public PublisherLogo getItem(int position) {
        return logos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return logos.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so the name, image and click listener are all set on each
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_store_publisher, parent, false);
        }
        final PublisherLogo logo = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_publisher_name)).setText(logo.getName());
        ImageView logoView = (ImageView) convertView.findViewById(R.id.img_publisher_logo);
        AppUtils.loadImage(activity.getApplication(), logoView, logo.getCoverPath_local(),
                R.drawable.img_publisher_default);
        // A new listener on each bind replaces the one from the row's earlier position, so a click
        // always reports the logo now shown.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (logoListener != null) {
                    logoListener.onLogoClick(logo);
                }
            }
        });
        return convertView;
    }
}
