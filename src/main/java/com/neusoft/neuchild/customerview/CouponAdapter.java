/*
 * Lists coupons with name and code from a caller-owned list held by reference. Row ids come from
 * each coupon's id.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.CouponInfo;

import java.util.ArrayList;

/**
 * 优惠券列表
 */
public class CouponAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<CouponInfo> coupons;

    public CouponAdapter(Context context, ArrayList<CouponInfo> coupons) {
        this.context = context;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        // The list must not be null.
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return coupons.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are rebound below, and every field they show is overwritten.
            convertView = LayoutInflater.from(context).inflate(R.layout.coupon_item, parent, false);
        }
        CouponInfo coupon = coupons.get(position);
        ((TextView) convertView.findViewById(R.id.tv_coupon_name)).setText(coupon.getName());
        ((TextView) convertView.findViewById(R.id.tv_coupon_code)).setText(coupon.getCoId());
        return convertView;
    }
}
