/*
 * Builds the share title and body for one composition and passes them to ShareSdk for the chosen
 * platform.
 */
package com.neusoft.neuchild.xuetang.helper;

import android.app.Activity;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.ShareSdk;
import com.neusoft.neuchild.xuetang.data.CompositionInfo;

/**
 * 作文的分享内容：标题为“某某的作文《题目》”，图片作文带第一张图片
 */
public class ShareContentDialog {
    private final Activity activity;
    private final String studentName;
    private final CompositionInfo composition;
    private final String type;

    public ShareContentDialog(Activity activity, String studentName, CompositionInfo composition, String type) {
        this.activity = activity;
        this.studentName = studentName;
        this.composition = composition;
        this.type = type;
    }

    public void share(ShareSdk.SharePlatform platform) {
        // With name N and title T the title is N的作文《T》; a null name leaves only 《T》, and a null
        // title leaves empty brackets.
        String title = (studentName == null ? "" : studentName + "的作文") + "《"
                + (composition.getTitle() == null ? "" : composition.getTitle()) + "》";
        // Only the _image type with at least one picture URL shares the first picture, using the
        // title as the text as well; otherwise a bundled default image is shared together with the
        // composition text.
        if ("_image".equals(type) && composition.getPicture_url() != null && !composition.getPicture_url().isEmpty()) {
            ShareSdk.share(activity, platform, composition.getPicture_url().get(0), null, title, title, null);
        } else {
            ShareSdk.share(activity, platform, R.drawable.xt_img_teacher_me_avatar_default, null, title,
                    composition.getText(), null);
        }
    }
}
