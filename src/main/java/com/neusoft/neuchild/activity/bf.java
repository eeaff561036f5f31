package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.utils.DeviceUtils;

/**
 * 下载/购买按钮：免费或已购的读物直接下载，否则返回调用界面进行购买
 */
class bf implements View.OnClickListener {
    private final BookDetailActivity activity;

    bf(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Book book = activity.book;
        if (book == null) {
            return;
        }
        DeviceUtils.preventDoubleClick(v);
        boolean isFree = "0.00".equals(book.getPrice()) || "0".equals(book.getPrice());
        boolean isBought = book.getPay_status() == 1 || (activity.user != null
                && new UserDao(activity).isBought(activity.user.getUserId(), book.getId()));
        if (isFree || isBought) {
            activity.downloadListener.onDownloadStart(book.getId(), 0);
        } else {
            // 由调用界面（请求码6）完成购买
            Intent data = new Intent();
            data.putExtra("isBuy", true);
            data.putExtra("book_id", book.getId());
            data.putExtra("shop_id", -1);
            data.putExtra("series_id", book.getSeries() != null ? book.getSeries().getId() : -1);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
