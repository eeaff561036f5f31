/*
 * Bottom dialog with three actions: take a photo, pick one, or save the image cached for photoUrl
 * into the photo directory. The save action shows only when setPhotoUrl supplied a non-empty URL
 * before the views were set up. Every tap plays a click sound and then dismisses the dialog,
 * whatever the action's outcome.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.FileUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.util.PhotoPicker;
import com.neusoft.neuchild.xuetang.util.StorageConfig;

/**
 * 用于选择图片的底部窗口
 */
public class SelectPhotoDialogFragment extends BaseBottomDialogFragment {
    private TextView takeText;
    private TextView selectText;
    private TextView saveText;

    /**
     * Read once in setupViews to show or hide the save row and again when saving, so it must be
     * set before the dialog's view is created.
     */
    private String photoUrl;

    public static SelectPhotoDialogFragment newInstance() {
        return new SelectPhotoDialogFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xt_dialog_select_photo, container, false);
    }

    @Override
    protected void initViews(View view) {
        takeText = (TextView) view.findViewById(R.id.xtdialogselectphotoTake);
        selectText = (TextView) view.findViewById(R.id.xtdialogselectphotoSelect);
        saveText = (TextView) view.findViewById(R.id.xtdialogselectphotoSave);
    }

    @Override
    protected void setupViews(View view) {
        takeText.setOnClickListener(this);
        selectText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        saveText.setVisibility(TextUtils.isEmpty(photoUrl) ? View.GONE : View.VISIBLE);
    }

    public void setPhotoUrl(String url) {
        this.photoUrl = url;
    }

    @Override
    public void onClick(View v) {
        DeviceUtils.playClickSound(v.getContext());
        switch (v.getId()) {
            case R.id.xtdialogselectphotoTake:
                // The picker is started from the target fragment when one was set, otherwise from
                // the host activity.
                if (getTargetFragment() != null) {
                    PhotoPicker.takePhoto(getTargetFragment());
                } else {
                    PhotoPicker.takePhoto(getActivity());
                }
                break;
            case R.id.xtdialogselectphotoSelect:
                if (getTargetFragment() != null) {
                    PhotoPicker.pickPhoto(getTargetFragment());
                } else {
                    PhotoPicker.pickPhoto(getActivity());
                }
                break;
            case R.id.xtdialogselectphotoSave:
                try {
                    String filePath = ImageLoader.getInstance().getCachedPath(photoUrl);
                    // Keeps the text after the last slash; for example, /cache/img/abc123 gives
                    // abc123, and the copy is named neuChildXT_abc123.jpg in PHOTO_DIR. A path
                    // without a slash makes substring(-1) throw, and the catch turns that into the
                    // failure toast.
                    String fileName = filePath.substring(filePath.lastIndexOf("/")).substring(1);
                    FileUtils.copyFile(filePath, StorageConfig.PHOTO_DIR + "neuChildXT_" + fileName + ".jpg");
                    if (getActivity() != null)
                        ToastUtils.showToast(getActivity(), R.string.xt_save_success);
                } catch (Exception e) {
                    // Any exception in the save steps, including one from a null cached path, ends
                    // here and shows the failure toast if the activity is still attached.
                    if (getActivity() != null)
                        ToastUtils.showToast(getActivity(), R.string.xt_save_failure);
                }
                break;
        }
        dismiss();
    }
}
