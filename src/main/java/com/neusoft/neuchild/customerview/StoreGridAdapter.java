/*
 * Builds the store's recommendation list. When the ad list is non-empty, row 0 is a strip of ad
 * images and every later row is one recommendation section; otherwise every row is a section.
 * getCount, getItem and getItemViewType all depend on hasAds, so adding or clearing ads shifts
 * every section row by one. getView rebuilds each row's children on every call. Its click handlers
 * read the book, ad and more listeners when the click happens, so the setters can be called after
 * rows are bound.
 */
package com.neusoft.neuchild.customerview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Advertisement;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.Recommend;
import com.neusoft.neuchild.utils.AppUtils;

import java.util.List;

/**
 * 书城推荐页：第一行为广告，其后每行一个推荐栏目（标题、更多、读物）
 */
public class StoreGridAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<Recommend> recommends;
    private final List<Advertisement> advertisements;
    /**
     * Each listener may stay null; every click handler checks for null before calling it.
     */
    private OnBookClickListener bookListener;
    private OnAdClickListener adListener;
    private OnMoreClickListener moreListener;

    public StoreGridAdapter(Activity activity, List<Recommend> recommends, List<Advertisement> advertisements) {
        this.activity = activity;
        this.recommends = recommends;
        this.advertisements = advertisements;
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.bookListener = listener;
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        this.adListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.moreListener = listener;
    }

    /**
     * 封面或广告图下载完成后重新显示
     */
    public void reloadImages() {
        // A rebind redraws every visible row, which reloads the ad images from their local paths
        // and rebinds each book cell.
        notifyDataSetChanged();
    }

    private boolean hasAds() {
        return advertisements != null && !advertisements.isEmpty();
    }

    @Override
    public int getCount() {
        // Adds one row for the ad strip: 5 sections with ads give 6 rows, and without ads they
        // give 5.
        return recommends.size() + (hasAds() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (hasAds()) {
            // Row 0 returns the whole ad list, not a single ad. Later rows are shifted by one, so
            // position 3 maps to section 2.
            return position == 0 ? advertisements : recommends.get(position - 1);
        }
        return recommends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is the ad strip and type 1 is a section row, so a recycled view is only reused
        // for a row of its own kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return hasAds() && position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_store_ads, parent, false);
            }
            LinearLayout adsLayout = (LinearLayout) convertView.findViewById(R.id.layout_ads);
            // The strip is cleared first because a recycled view still holds the image views from
            // the previous bind; without this they would pile up.
            adsLayout.removeAllViews();
            for (final Advertisement ad : advertisements) {
                ImageView adView = new ImageView(activity);
                // Zero width with weight 1 splits the strip evenly, so three ads each take a
                // third.
                adView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                adView.setScaleType(ImageView.ScaleType.FIT_XY);
                adView.setContentDescription(ad.getDescription());
                // Loads the picture from the ad's local path and passes the default ad drawable
                // along with it.
                AppUtils.loadImage(activity.getApplication(), adView, ad.getImagePathLocal(), R.drawable.img_ad_default);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adListener != null) {
                            adListener.onAdClick(ad);
                        }
                    }
                });
                adsLayout.addView(adView);
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_store_recommend, parent, false);
        }
        // getItem already applies the ad offset, so the same position works with or without ads.
        final Recommend recommend = (Recommend) getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_recommend_title)).setText(recommend.getTitle());
        // The listener is replaced on every bind, so a recycled button reports the section now
        // shown, not the one it was first bound to.
        convertView.findViewById(R.id.btn_recommend_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onMoreClick(recommend);
                }
            }
        });
        LinearLayout booksLayout = (LinearLayout) convertView.findViewById(R.id.layout_recommend_books);
        // Cleared for the same reason as the ad strip: a recycled row keeps its old book views.
        booksLayout.removeAllViews();
        for (final Book book : recommend.getBooks()) {
            // Inflated against the books layout without attaching, so the layout params come from
            // that parent; the view is added explicitly below.
            View bookView = inflater.inflate(R.layout.item_store_book, booksLayout, false);
            BookGridController.bindBook(activity, bookView, book);
            bookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bookListener != null) {
                        bookListener.onBookClick(book);
                    }
                }
            });
            booksLayout.addView(bookView);
        }
        return convertView;
    }
}
