/*
 * Opens BookDetailActivity for a tapped VIP list item, passing its id, its VIP state and the list
 * page's title as its origin.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.neusoft.neuchild.data.Goods;

/**
 * 点击VIP书籍打开详情
 */
class BookItemClickListener implements AdapterView.OnItemClickListener {
    private final MoreVipBookActivity activity;

    BookItemClickListener(MoreVipBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions beyond the loaded books, such as a footer row, are ignored.
        if (position >= activity.books.size()) {
            return;
        }
        Goods goods = activity.books.get(position);
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra("book_id", goods.getId());
        intent.putExtra("is_vip_goods", goods.getBookVipState());
        intent.putExtra("BOOK_DETAIL_FROM", activity.getPageTitle());
        activity.startActivity(intent);
    }
}
