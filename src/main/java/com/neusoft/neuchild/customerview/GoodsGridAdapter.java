/*
 * Shows Goods items in a grid with cover, name and price, reading a list held by reference. Covers
 * load through the Universal Image Loader singleton. The price label depends on whether the whole
 * list or the single item is marked VIP.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Goods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 读物网格：封面、书名、价格
 */
public class GoodsGridAdapter extends BaseAdapter {
    private final List<Goods> goodsList;
    private final Context context;
    /** 是否为VIP书籍列表 */
    private final boolean vipMode;
    private int clickedPosition = -1;

    public GoodsGridAdapter(List<Goods> goodsList, Context context, boolean vipMode) {
        this.goodsList = goodsList;
        this.context = context;
        this.vipMode = vipMode;
    }

    public int getClickedPosition() {
        return clickedPosition;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return goodsList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_grid, parent, false);
        }
        Goods goods = goodsList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(goods.getName());
        TextView priceText = (TextView) convertView.findViewById(R.id.tv_price);
        // Shows "VIP" when this is a VIP list or the item's VIP state is 1. Otherwise the price
        // gets a yuan sign, so a price of 12.5 shows "￥12.5".
        priceText.setText(vipMode || goods.getBookVipState() == 1 ? "VIP" : "￥" + goods.getPrice());
        ImageView cover = (ImageView) convertView.findViewById(R.id.img_cover);
        // Loading is skipped when there is no path or the loader has not been initialised. In that
        // case the ImageView is not touched.
        if (goods.getImagePath() != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(goods.getImagePath(), cover);
        }
        return convertView;
    }
}
