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
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索详情：标签组的标签（fromWhere 1，params "gid|tid,tid gid|tid"）下的读物，点击打开详情
 */
public class BookSearchDetailActivity extends BaseActivity {
    private final List<Book> books = new ArrayList<Book>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_book_list);
        ((TextView) findViewById(R.id.book_list_title)).setText(getIntent().getStringExtra("title"));
        final ListView listView = (ListView) findViewById(R.id.book_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BookSearchDetailActivity.this, BookDetailActivity.class);
                intent.putExtra("book_id", books.get(position).getId());
                startActivity(intent);
            }
        });
        if (getIntent().getIntExtra("fromWhere", 0) != 1) {
            // 关键字搜索由搜索页负责
            return;
        }
        final List<String> tagIds = new ArrayList<String>();
        for (String group : getIntent().getStringExtra("params").split(" ")) {
            String[] parts = group.split("\\|");
            if (parts.length == 2) {
                for (String tagId : parts[1].split(",")) {
                    tagIds.add(tagId);
                }
            }
        }
        User user = new UserDao(this).getCurrentUser();
        final int userId = user == null ? 0 : user.getUserId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 各标签的读物，去掉重复
                final Map<Integer, Book> found = new LinkedHashMap<Integer, Book>();
                int code = 0;
                for (String tagId : tagIds) {
                    List<Book> page = new ArrayList<Book>();
                    code = new OnlineService(BookSearchDetailActivity.this).getStoreBooks("tag", tagId, "0", 0, 99, userId, page);
                    if (code != 0) {
                        break;
                    }
                    for (Book book : page) {
                        found.put(book.getId(), book);
                    }
                }
                final boolean ok = code == 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            ToastUtils.show(BookSearchDetailActivity.this, R.string.net_error);
                            return;
                        }
                        books.addAll(found.values());
                        List<String> names = new ArrayList<String>();
                        for (Book book : books) {
                            names.add(book.getName());
                        }
                        if (names.isEmpty()) {
                            ToastUtils.show(BookSearchDetailActivity.this, R.string.search_no_result);
                        }
                        listView.setAdapter(new ArrayAdapter<String>(BookSearchDetailActivity.this,
                                android.R.layout.simple_list_item_1, names));
                    }
                });
            }
        }).start();
    }
}
