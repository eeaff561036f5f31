/*
 * Shows every book of one store list by name and opens a book's detail screen when a row is
 * tapped. onCreate reads the title and list id from the intent, fetches the books on a background
 * thread and passes them to the UI thread, which fills books and builds the adapter. The type
 * field picks which kind of list is requested, so a subclass must set it before calling
 * super.onCreate.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐栏目的全部读物：点击读物打开详情
 */
public class RecommendDetailActivity extends BaseActivity {
    /**
     * Filled only on the UI thread and read by list position in the click handler, so its order
     * must match the adapter's rows.
     */
    private final List<Book> books = new ArrayList<Book>();
    /** 栏目类型：recommend 推荐栏目，package 套书 */
    protected String type = "recommend";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_book_list);
        TextView title = (TextView) findViewById(R.id.book_list_title);
        title.setText(getIntent().getStringExtra("recommendName"));
        final ListView listView = (ListView) findViewById(R.id.book_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RecommendDetailActivity.this, BookDetailActivity.class);
                // Positions match this list because the adapter is built from it in the same
                // order.
                intent.putExtra("book_id", books.get(position).getId());
                startActivity(intent);
            }
        });
        // A missing "recommend" extra becomes the id string "-1".
        final String id = String.valueOf(getIntent().getIntExtra("recommend", -1));
        User user = new UserDao(this).getCurrentUser();
        // With no logged-in user the request uses user id 0.
        final int userId = user == null ? 0 : user.getUserId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Book> loaded = new ArrayList<Book>();
                // The request runs off the UI thread; its result code, 0 for success, decides what
                // the UI step does.
                final int code = new OnlineService(RecommendDetailActivity.this).getStoreBooks(type, id, "0", 0, 99, userId, loaded);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any nonzero code shows a network error toast and leaves the list empty.
                        if (code != 0) {
                            ToastUtils.show(RecommendDetailActivity.this, R.string.net_error);
                            return;
                        }
                        books.addAll(loaded);
                        List<String> names = new ArrayList<String>();
                        for (Book book : books) {
                            names.add(book.getName());
                        }
                        // e.g. two books named A and B give two rows, and tapping the second opens
                        // the detail of books.get(1).
                        listView.setAdapter(new ArrayAdapter<String>(RecommendDetailActivity.this,
                                android.R.layout.simple_list_item_1, names));
                    }
                });
            }
        }).start();
    }
}
