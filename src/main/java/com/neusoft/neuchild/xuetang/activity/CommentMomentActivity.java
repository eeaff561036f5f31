/*
 * Phone screen for commenting on a moment. The action bar's send control depends on the caller's
 * role, and the intent extras go unchanged to a CommentMomentFragment.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.fragment.CommentMomentFragment;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 评论动态（手机）：老师右上角为发送图标，学生为“发送”文字
 */
public class CommentMomentActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_moment_comment);
        // Teachers get an image send button. A missing role extra, or any role other than TEACHER,
        // falls through to the text send button.
        if (getIntent().getSerializableExtra("xt_intent_role_type") == RoleType.TEACHER) {
            actionBar.showExtraImage(R.drawable.xt_img_btn_send_teacher);
        } else {
            actionBar.showExtraText(R.string.xt_moment_send);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setFragment(new CommentMomentFragment(), getIntent().getExtras());
    }
}
