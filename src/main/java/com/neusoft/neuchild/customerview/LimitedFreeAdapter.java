/*
 * Flattens a LimitedFree into one list: the limited-time group comes first and the free group
 * second, each with a title row followed by its goods. Title rows are stored as Integer string
 * resource ids and goods as GoodsLimitFree, and getView tells them apart by type. Clicking a goods
 * row passes that goods to the optional book-click listener.
 */
package com.neusoft.neuchild.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.GoodsLimitFree;
import com.neusoft.neuchild.data.LimitedFree;

import java.util.ArrayList;
import java.util.List;

/**
 * 免费页列表：“限时免费”与“免费”两组读物，每组前有组名
 */
public class LimitedFreeAdapter extends BaseAdapter {
    private final Context context;
    /** 组名（Integer字符串资源）或读物 */
    private final List<Object> rows = new ArrayList<>();
    private OnBookClickListener listener;

    public interface OnBookClickListener {
        void onBookClick(GoodsLimitFree goodsFree);
    }

    public LimitedFreeAdapter(Context context, LimitedFree limitedFree) {
        this.context = context;
        addGroup(R.string.free_limited, limitedFree.getGoodsLimits());
        addGroup(R.string.free_forever, limitedFree.getGoodsFrees());
    }

    private void addGroup(int titleRes, List<GoodsLimitFree> goods) {
        // A null or empty list adds nothing, not even its title. For example, 2 limited and 3 free
        // goods give 7 rows: title, 2 goods, title, 3 goods. With both lists empty, getCount is 0.
        if (goods != null && !goods.isEmpty()) {
            rows.add(titleRes);
            rows.addAll(goods);
        }
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Creates a new TextView on every call and ignores convertView. Title rows get no click
        // listener.
        TextView view = new TextView(context);
        Object row = rows.get(position);
        if (row instanceof Integer) {
            view.setText((Integer) row);
            view.setTextSize(16);
        } else {
            final GoodsLimitFree goods = (GoodsLimitFree) row;
            view.setText(goods.getName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding still receives
                    // clicks.
                    if (listener != null) {
                        listener.onBookClick(goods);
                    }
                }
            });
        }
        return view;
    }
}
