/*
 * Shows one teacher message from three intent extras. The title, a time line taken from the
 * xt_intent_message_title extra, and the body text sit under an action bar whose back button
 * closes the screen.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 老师的消息详情：标题、时间和内容
 */
public class TeacherMessageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_teacher_message_detail);
        XtActionBar actionBar = (XtActionBar) findViewById(R.id.xtactionbar);
        actionBar.setTitle(R.string.xt_message_detail);
        actionBar.setOnBackClickListener(new XtActionBar.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                // Finishing returns to whichever screen started this one.
                finish();
            }
        });
        ((TextView) findViewById(R.id.xtteachermessagedetailTitleTxtView)).setText(getIntent().getStringExtra("xt_intent_title"));
        ((TextView) findViewById(R.id.xtteachermessagedetailTimeTxtView)).setText(getIntent().getStringExtra("xt_intent_message_title"));
        ((TextView) findViewById(R.id.xtteachermessagedetailTxtView)).setText(getIntent().getStringExtra("xt_intent_message_text"));
    }
}
