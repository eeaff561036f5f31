/*
 * Flow for posting a moment. A picture URL extra skips straight to the editor; otherwise a
 * photo-source dialog appears, and the camera or gallery result opens PostMomentFragment with or
 * without a picture. The editor gets a copy of the Intent extras plus the picture path.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.Intent;
import android.os.Bundle;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.fragment.PostMomentFragment;
import com.neusoft.neuchild.xuetang.util.PhotoPicker;
import com.neusoft.neuchild.xuetang.util.PictureUtils;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

/**
 * 发表动态（手机）：先选择拍照或相册，得到照片后编辑图文动态；取消选择则只发文字。
 * 结果为新动态的 id（xt_intent_moment_id）。
 */
public class AddMomentActivity extends AbsFragmentContainerActivity {

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        actionBar.setTitle(R.string.xt_moment_post);
        // Teachers get an image send button; everyone else gets a text publish label.
        if (getIntent().getSerializableExtra("xt_intent_role_type") == RoleType.TEACHER) {
            actionBar.showExtraImage(R.drawable.xt_img_btn_send_teacher);
        } else {
            actionBar.showExtraText(R.string.xt_moment_publish);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("xt_intent_picture_url") != null) {
            showPost(getIntent().getStringExtra("xt_intent_picture_url"));
        } else if (savedInstanceState == null) {
            new AddMomentPhotoDialog().show(getFragmentManager(), "select_photo");
        }
    }

    /** 编辑动态：有照片时为图文动态，否则只有文字 */
    void showPost(String picturePath) {
        // A copy, so adding the picture path never changes the Intent's own extras.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        if (picturePath != null) {
            args.putString("xt_intent_picture_url", picturePath);
        }
        setFragment(new PostMomentFragment(), args);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhotoPicker.REQUEST_PICK_PHOTO) {
            // A cancelled pick passes null, which gives a text-only moment.
            showPost(resultCode == RESULT_OK ? PictureUtils.getPathFromIntent(this, data) : null);
        } else if (requestCode == PhotoPicker.REQUEST_TAKE_PHOTO) {
            // Whatever path PictureUtils derives, null included, goes to the editor.
            showPost(PictureUtils.getCapturedPhotoPath(this, resultCode));
        }
    }
}
