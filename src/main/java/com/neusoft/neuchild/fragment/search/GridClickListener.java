/*
 * Opens the detail screen for the tapped book, passing its id and VIP state. It starts that screen
 * for a result with request code 3.
 */
package com.neusoft.neuchild.fragment.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.data.Goods;

/**
 * 点击书籍打开详情
 */
class GridClickListener implements AdapterView.OnItemClickListener {
    private final SearchBaseFragment fragment;

    GridClickListener(SearchBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps at or beyond the end of goodsList are ignored, so get() below cannot go out of
        // range.
        if (position >= fragment.goodsList.size()) {
            return;
        }
        Goods goods = fragment.goodsList.get(position);
        Intent intent = new Intent(fragment.context, BookDetailActivity.class);
        intent.putExtra("book_id", goods.getId());
        intent.putExtra("is_vip_goods", goods.getBookVipState());
        // It is started from the fragment rather than the activity, so the fragment's own
        // onActivityResult receives the result.
        fragment.startActivityForResult(intent, 3);
    }
}
