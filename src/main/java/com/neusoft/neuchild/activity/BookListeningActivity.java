/*
 * Shows the book-list layout with its title taken from the "title" extra, or the default listening
 * title when that extra is absent.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.neuchild.R;

/**
 * 听书：一个系列的有声读物
 */
public class BookListeningActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_book_list);
        TextView title = (TextView) findViewById(R.id.book_list_title);
        title.setText(getIntent().getStringExtra("title") != null ? getIntent().getStringExtra("title") : getString(R.string.listening_title));
    }
}
