package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.view.View;

import com.neusoft.neuchild.R;

/**
 * 分享读物
 */
class at implements View.OnClickListener {
    private final BookDetailActivity activity;

    at(BookDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.book == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.book.getName());
        intent.putExtra(Intent.EXTRA_TEXT, activity.book.getName() + " " + activity.book.getImagePath());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.bookdetail_share)));
    }
}
