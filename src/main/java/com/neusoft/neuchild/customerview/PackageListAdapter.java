/*
 * Binds a list of BookPackage to rows inflated from item_store_package. Each row shows the name, a
 * formatted count-and-price line, and a cover loaded through AppUtils, with book_bg as the
 * fallback drawable. Rows are recycled through convertView, so every field is set again on each
 * bind. Item ids are the packages' own ids.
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
import com.neusoft.neuchild.data.BookPackage;
import com.neusoft.neuchild.utils.AppUtils;

import java.util.List;

/**
 * 书城套书列表：封面、名称、册数和价格
 */
public class PackageListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<BookPackage> packages;

    public PackageListAdapter(Activity activity, List<BookPackage> packages) {
        this.activity = activity;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public BookPackage getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return packages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is offered. Passing parent with false applies its
            // layout params without attaching the row.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_store_package, parent, false);
        }
        // store_package_info is formatted with the book count first and the price second, in that
        // order.
        BookPackage bookPackage = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_package_name)).setText(bookPackage.getName());
        ((TextView) convertView.findViewById(R.id.tv_package_info)).setText(
                activity.getString(R.string.store_package_info, bookPackage.getBookCount(), bookPackage.getPrice()));
        AppUtils.loadImage(activity.getApplication(), (ImageView) convertView.findViewById(R.id.img_package_cover),
                bookPackage.getImagePathLocal(), R.drawable.book_bg);
        return convertView;
    }
}
