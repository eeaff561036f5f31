/*
 * Shows one student message by copying three string extras into the title, time and body labels.
 * The time label is filled from the xt_intent_message_title extra. A missing extra leaves its
 * label empty.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.neusoft.neuchild.R;

/**
 * 学生消息（通知）详情：标题、时间、内容
 */
public class StudentMessageDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_activity_student_message_detail);
        ((TextView) findViewById(R.id.xtmessagedetailTitleTxtView)).setText(getIntent().getStringExtra("xt_intent_title"));
        ((TextView) findViewById(R.id.xtmessagedetailTimeTxtView)).setText(getIntent().getStringExtra("xt_intent_message_title"));
        ((TextView) findViewById(R.id.xtmessagedetailTextTxtView)).setText(getIntent().getStringExtra("xt_intent_message_text"));
    }
}
