/*
 * Bottom dialog that shows upload progress as a percentage and may offer a cancel button.
 * setCancelEnabled must be called before the views are set up and the dialog is created, because
 * setupViews and onActivityCreated read the flag at that point. After that, updateProgress
 * rewrites the text as the caller reports progress.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.DeviceUtils;

/**
 * 上传进度对话框
 *
 */
public class UploadingDialogFragment extends BaseBottomDialogFragment {
    private TextView progressView;
    private Button cancelButton;
    private UploadCancelListener cancelListener;
    /**
     * When false, the cancel button is hidden and the back key cannot dismiss the dialog.
     */
    private boolean cancelable = true;

    public interface UploadCancelListener {
        public void onCancel();
    }

    public void setCancelListener(UploadCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setCancelEnabled(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(View view) {
        DeviceUtils.playClickSound(view.getContext());
        switch (view.getId()) {
            case R.id.xtdialoguploadingCancelBtn:
                // Without a listener, a tap only plays the click sound and the dialog stays open.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                    dismiss();
                }
                break;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xt_dialog_uploading, container, false);
    }

    @Override
    protected void initViews(View view) {
        progressView = (TextView) view.findViewById(R.id.xtdialoguploadingProgressTxtView);
        cancelButton = (Button) view.findViewById(R.id.xtdialoguploadingCancelBtn);
    }

    @Override
    protected void setupViews(View view) {
        if (!cancelable) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(this);
        }
        // Starts at "0%" before any progress arrives.
        progressView.setText(getResources().getString(R.string.xt_uploading_with_percentage, "0%"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCancelable(cancelable);
        // Touches outside never dismiss it, whatever the flag says.
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * 更新上传进度
     */
    public void updateProgress(int progress) {
        // Needs the views to exist, because progressView is null before initViews has run. For
        // example, 42 becomes "42%" inside the uploading string.
        progressView.setText(getResources().getString(R.string.xt_uploading_with_percentage, progress + "%"));
    }

}
