/*
 * A bottom dialog that shows one message with two buttons, reports the pressed button to a
 * caller-supplied listener, then closes. showConfirmation stores the message and listener before
 * showing. setupViews can then put the text in place and send both buttons to onClick.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.utils.DeviceUtils;

/**
 * 确认对话框
 */
public class ConfirmationDialog extends BaseBottomDialogFragment {
    private Button confirmButton;
    private Button cancelButton;
    private TextView messageView;

    private String message;
    private ConfirmationListener listener;

    public interface ConfirmationListener {
        void onConfirm();

        void onCancel();
    }

    public void showConfirmation(FragmentManager fragmentManager, String tag, String message,
            ConfirmationListener listener) {
        // Both fields must be set before show, since the views read them only when they are set
        // up; a later call replaces them.
        this.message = message;
        this.listener = listener;
        super.show(fragmentManager, tag);
    }

    @Override
    public void onClick(View view) {
        DeviceUtils.playClickSound(view.getContext());
        // The dialog is dismissed after either button even when no listener was given; an id other
        // than the two buttons calls neither listener method.
        if (listener != null) {
            switch (view.getId()) {
                case R.id.xtalertdialogBtn1:
                    listener.onCancel();
                    break;
                case R.id.xtalertdialogBtn2:
                    listener.onConfirm();
                    break;
            }
        }
        dismiss();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xt_dialog_confirmation, container, false);
    }

    @Override
    protected void initViews(View view) {
        messageView = (TextView) view.findViewById(R.id.xtdialogconfirmationTxtView);
        confirmButton = (Button) view.findViewById(R.id.xtalertdialogBtn1);
        cancelButton = (Button) view.findViewById(R.id.xtalertdialogBtn2);
    }

    @Override
    protected void setupViews(View view) {
        messageView.setText(message);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
