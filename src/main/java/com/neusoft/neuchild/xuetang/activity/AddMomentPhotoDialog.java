/*
 * Photo-source picker used when posting a moment. Cancelling it switches the post to text only by
 * calling showPost(null) on the hosting AddMomentActivity.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.content.DialogInterface;

import com.neusoft.neuchild.xuetang.fragment.SelectPhotoDialogFragment;

/**
 * 发表动态时的照片来源选择：取消时改为只发文字
 */
public class AddMomentPhotoDialog extends SelectPhotoDialogFragment {

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The instanceof check also fails when getActivity() is null, which skips the fallback
        // once the dialog is detached.
        if (getActivity() instanceof AddMomentActivity) {
            ((AddMomentActivity) getActivity()).showPost(null);
        }
    }
}
