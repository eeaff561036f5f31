/*
 * Lets the user write a comment and rating for a book and submit them. send checks the text,
 * disables the button, posts the comment from a background thread and then returns to the UI
 * thread. On a "0" reply it reports an xAPI commented statement, broadcasts "RefreshData", sets
 * RESULT_OK and closes; otherwise it re-enables the button and shows a failure toast. The user and
 * book ids are parsed once in onCreate from the "user" and "goods" extras.
 */
package com.neusoft.neuchild.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.net.XApiStatements;
import com.neusoft.neuchild.onlineupdate.ServerApi;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.ToastUtils;

/**
 * 发表评论：文字和评分提交到服务器，成功后通知详情界面刷新（“RefreshData”）
 */
public class SendCommentActivity extends BaseActivity {
    private EditText contentEdit;
    private RatingBar ratingBar;
    private int userId;
    private int bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_comment);
        userId = AppUtils.parseId(getIntent().getStringExtra("user"));
        bookId = AppUtils.parseId(getIntent().getStringExtra("goods"));
        contentEdit = (EditText) findViewById(R.id.et_comment);
        ratingBar = (RatingBar) findViewById(R.id.rb_send_comment);
        findViewById(R.id.btn_send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(v);
            }
        });
    }

    private void send(final View button) {
        // The text is trimmed, so a comment of only spaces counts as empty and is not sent.
        final String content = contentEdit.getText().toString().trim();
        if (content.length() == 0) {
            ToastUtils.show(getApplicationContext(), getString(R.string.comment_empty), 0);
            return;
        }
        // The rating is rounded and never below 1, e.g. 0 stars sends 1 and 3.5 stars sends 4.
        final int rating = Math.max(1, Math.round(ratingBar.getRating()));
        // The button is disabled during the request so repeated taps send nothing more; it is
        // enabled again when the reply arrives, whatever it is.
        button.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String code = new ServerApi(getApplicationContext()).sendComment(userId, bookId, content,
                        rating);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setEnabled(true);
                        // Only the string "0" counts as success; null or any other code takes the
                        // failure branch.
                        if ("0".equals(code)) {
                            // The report and broadcast happen before finish, while the activity is
                            // still alive.
                            reportCommented();
                            sendBroadcast(new Intent("RefreshData"));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.show(getApplicationContext(), getString(R.string.comment_failed), 0);
                        }
                    }
                });
            }
        }).start();
    }

    /** 评论成功后发送学习记录（xAPI commented） */
    private void reportCommented() {
        // A missing user or book falls back to an empty name; the ids are sent either way.
        User user = new UserDao(getApplicationContext()).getCurrentUser();
        Book book = new BookDao(getApplicationContext()).getBook(bookId);
        XApiStatements.reportCommented(user == null ? "" : user.getShowName(), userId,
                book == null ? "" : book.getName(), bookId);
    }
}
