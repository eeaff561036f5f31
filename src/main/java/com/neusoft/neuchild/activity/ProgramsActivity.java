/*
 * Lists the titles of all programs in a plain one-line-per-row list, fetched once in onCreate
 * through NetRequest2 for the current user. The request manager belongs to this activity, and
 * onDestroy cancels whatever it still has pending.
 */
package com.neusoft.neuchild.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Program;
import com.neusoft.neuchild.data.ProgramList;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.net.NetRequest2;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部节目（含往期）
 */
public class ProgramsActivity extends BaseActivity {
    /**
     * Created in onCreate and used again in onDestroy to cancel pending requests.
     */
    private NetRequest2 requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_book_list);
        ((TextView) findViewById(R.id.book_list_title)).setText(R.string.recommend_programs);
        final ListView listView = (ListView) findViewById(R.id.book_list);
        // With no logged-in user the request is sent with user id 0.
        User user = new UserDao(this).getCurrentUser();
        requestManager = new NetRequest2(this, this);
        requestManager.request(1, ApiUrls.PROGRAM_LIST, ApiUrls.getProgramListParams(user == null ? 0 : user.getUserId()),
                ProgramList.class, new JsonCallback<ProgramList>(this) {
                    @Override
                    public void onSuccess(ProgramList data) {
                        super.onSuccess(data);
                        List<String> titles = new ArrayList<String>();
                        // A null program list shows an empty list instead of failing.
                        if (data.getPrograms() != null) {
                            for (Program program : data.getPrograms()) {
                                titles.add(program.getTitle());
                            }
                        }
                        // Each success replaces the adapter, e.g. three programs give three rows
                        // with their titles.
                        listView.setAdapter(new ArrayAdapter<String>(ProgramsActivity.this,
                                android.R.layout.simple_list_item_1, titles));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling comes before super.onDestroy, while the activity still exists.
        requestManager.cancelAll();
        super.onDestroy();
    }
}
