package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.view.View;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.utils.ToastUtils;

import java.io.File;

/**
 * 打开已下载的免费读物
 */
class az implements View.OnClickListener {
    private final BookDetailActivity activity;

    az(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        openBook(activity, 0);
    }

    /**
     * 用阅读器打开本地读物
     *
     * @param type 下载类型，12为试读文件
     */
    static void openBook(BookDetailActivity activity, int type) {
        Book book = activity.dataManager.getBook(activity.bookId);
        String path = book == null ? null : book.getFilePathByType(type);
        if (path == null || !new File(path).exists()) {
            ToastUtils.show(activity.getApplicationContext(),
                    activity.getString(R.string.bookdetail_file_not_found), 1);
            return;
        }
        book.setOperatetime(System.currentTimeMillis());
        activity.dataManager.saveBook(book);
        Intent intent = new Intent();
        intent.setClassName(activity, "com.neusoft.bookengine.engine.BookEngine");
        intent.putExtra("isDownloadSee", false);
        intent.putExtra("bookRootPath", path + "/");
        intent.putExtra("bookId", book.getId());
        intent.putExtra("seriesId", book.getSeries() != null ? book.getSeries().getId() : 0);
        intent.putExtra("probation", type == 12);
        activity.startActivity(intent);
    }
}
