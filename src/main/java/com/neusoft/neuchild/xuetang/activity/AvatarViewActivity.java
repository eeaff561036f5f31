package com.neusoft.neuchild.xuetang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

/**
 * 查看当前学生的头像大图，点击关闭
 */
public class AvatarViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView avatar = new ImageView(this);
        avatar.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
        StudentInfo student = new XtUserDataControl(this).getLoginStudent();
        if (student != null) {
            ImageLoader.getInstance().displayImage(student.getIco(), avatar, ImageLoader.ImageType.PHOTO_VIEW);
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(avatar);
    }
}
