/*
 * Lets a teacher hand a class over to another teacher, identified by a phone number typed twice.
 * The fragment watches both fields and enables its confirm control only when both look like phone
 * numbers. That control is the page's own button on a phone and an extra action bar button on a
 * pad, and both share one click path. Matching numbers are posted to the transfer API, while
 * mismatches open a one-button notice dialog. After success the teacher is sent to the discovery
 * screen if this was their last class; otherwise the class change is broadcast and the page is
 * left.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.DiscoveryActivity;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.ApiBuilder;
import com.neusoft.neuchild.xuetang.response.ApiUrls;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

import java.util.Map;

/**
 * 转班页面
 *
 */
public class TransferClassFragment extends SplitPaneFragment implements
        TextWatcher, View.OnClickListener {

    /**
     * The host activity, captured in onCreate and used for device checks, strings and finishing.
     */
    private Context context;

    private EditText phoneNumberView;
    private EditText phoneNumberAgainView;
    private TextView classInfoView;
    private TextView sureView;
    private ImageButton topBarButton;

    private ClassInfo classInfo;

    private XtUserDataControl userDataControl;

    private Dialog confirmDialog;

    /**
     * Read from the arguments in onCreate, and false when the key is absent; it decides where a
     * successful transfer leads.
     */
    private Boolean isLastClass = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The arguments must carry the class, because initViews reads it without a null check.
        classInfo = (ClassInfo) getArguments().getSerializable(
                "xt_intent_class_info");
        isLastClass = getArguments().getBoolean("xt_teacher_is_last_class");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.xt_fragment_teacher_transfer_class, container, false);
        if (DeviceUtils.isPad(context)) {
            // On a pad the background is cleared, letting the host pane's background show.
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        return view;
    }

    @Override
    protected void findViews(View view) {
        phoneNumberView = (EditText) view.findViewById(R.id.ev_phone_number);
        phoneNumberAgainView = (EditText) view
                .findViewById(R.id.ev_phone_number_again);
        classInfoView = (TextView) view.findViewById(R.id.tv_class_info);
        sureView = (TextView) view.findViewById(R.id.tv_sure);
    }

    @Override
    protected void initViews(View view) {
        if (DeviceUtils.isPad(context)) {
            // 如果pad的添加转班的actionbar
            XtActionBar actionBar = getXtActionBar();
            actionBar.setTitle(R.string.xt_transfer_class);
            // The button starts disabled and only onTextChanged enables it, once both numbers pass
            // the check; the page's own sure button is hidden on a pad.
            topBarButton = actionBar.showExtraImage(R.drawable.xt_btn_confirm_selector, true);
            if (topBarButton != null) {
                topBarButton.setEnabled(false);
            }
            sureView.setVisibility(View.GONE);
        } else {
            sureView.setVisibility(View.VISIBLE);
        }
        // Built once here and reused for every mismatch.
        createDialog();
        userDataControl = new XtUserDataControl(context);
        // Shows the grade, class number and class code through a formatted string resource.
        classInfoView.setText(context.getString(R.string.xt_class_with_num,
                classInfo.getGrade(), classInfo.getClass_num(),
                classInfo.getClass_code()));
        phoneNumberView.setFocusable(false);
        phoneNumberView.setFocusableInTouchMode(true);
        phoneNumberAgainView.setFocusable(false);
        phoneNumberAgainView.setFocusableInTouchMode(true);
        // The same watcher serves both fields, and every change rechecks both values.
        phoneNumberView.addTextChangedListener(this);
        phoneNumberAgainView.addTextChangedListener(this);
        sureView.setOnClickListener(this);
        if (DeviceUtils.isPad(context)) {
            if (topBarButton != null) {
                topBarButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the action bar button this page showed, so it is not left on the action bar once
        // the page's view is gone.
        if (DeviceUtils.isPad(context) && topBarButton != null) {
            topBarButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
            // The page's button and the action bar button do the same thing. The comparison uses
            // trimmed text, so "13800000000 " and "13800000000" match and submit; any other
            // difference shows the dialog instead.
            case R.id.xttopbarExtraImageButton:
                if ((phoneNumberAgainView.getText().toString().trim())
                        .equals(phoneNumberView.getText().toString().trim())) {
                    submitTransfer();
                } else {
                    confirmDialog.show();
                }
                break;
            // The dialog's only button is wired to this same listener and just closes it.
            case R.id.btn_sure:
                confirmDialog.dismiss();
                break;
        }
    }

    private void createDialog() {
        confirmDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        confirmDialog.setContentView(R.layout.dialog_reload);
        // Cancel is hidden, leaving a single confirm button.
        confirmDialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        Button button = (Button) confirmDialog.findViewById(R.id.btn_sure);
        button.setOnClickListener(this);
        TextView textView = (TextView) confirmDialog.findViewById(R.id.tv_content);
        textView.setText(R.string.xt_transfer_class_phone_num_not_same);
        button.setBackgroundResource(R.drawable.btn_green);
        button.setText(R.string.xt_confirm);
    }

    private void submitTransfer() {
        int teacher_id = XtUtils.parseInt(userDataControl.getLoginTeacher()
                .getTeacher_id());
        int class_id = classInfo.getClass_id();
        // The second field's trimmed value is sent; it equals the first, because submitTransfer is
        // only reached after that check.
        String telNumber = phoneNumberAgainView.getText().toString().trim();
        Map<String, String> paramsGet = ApiBuilder.getInstance().buildTransferClassParams(
                telNumber, teacher_id, class_id);
        // The JsonCallback is given the loading dialog, and super.onSuccess runs before the page's
        // own handling.
        new NetRequest2(getActivity(), this).request(1,
                ApiUrls.TRANSFER_CLASS, paramsGet,
                Model.class, new JsonCallback<Model>(getLoadingDialog()) {
                    @Override
                    public void onSuccess(Model model) {
                        super.onSuccess(model);
                        if (isLastClass) { //如果是最后一个班， 则进入到发现列表
                            Intent intent = new Intent(context, DiscoveryActivity.class);
                            intent.putExtra("xt_teacher_is_register", true);
                            startActivity(intent);
                        } else { //否则广播班级信息变更
                            Intent intent = new Intent("xt_local_broadcast_action_class_info_changed");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            if (DeviceUtils.isPad(context)) {
                                // On a pad the pane is replaced by TeacherClassTabFragment with no
                                // arguments; on a phone the activity hosting this page finishes.
                                getCallback().replaceFragment(TeacherClassTabFragment.class.getName(), null);
                            } else {
                                ((Activity) context).finish();
                            }
                        }
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phone_number = phoneNumberView.getText().toString().trim();
        String phone_number_again = phoneNumberAgainView.getText().toString()
                .trim();
        // Both trimmed values need at least 11 characters and a leading "1". The lengths are
        // checked first, so substring never runs on a shorter string. For example "1380000" (7
        // characters) keeps the controls disabled, and so does "23800000000".
        if ((phone_number.length() >= 11)
                && (phone_number_again.length() >= 11)
                && ((phone_number.substring(0, 1)).equals("1"))
                && ((phone_number_again.substring(0, 1)).equals("1"))) {
            if (DeviceUtils.isPad(context)) {
                if (null != topBarButton) {
                    topBarButton.setEnabled(true);
                }
            }
            // The enabled state also swaps the button background between the clickable and
            // unclickable shapes.
            sureView.setEnabled(true);
            sureView.setBackgroundResource(R.drawable.xt_shape_teacher_transfer_class_btn_clickable_bg);
        } else {
            if (DeviceUtils.isPad(context)) {
                if (null != topBarButton) {
                    topBarButton.setEnabled(false);
                }
            }
            sureView.setEnabled(false);
            sureView.setBackgroundResource(R.drawable.xt_shape_teacher_transfer_class_btn_unclickable_bg);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public String getTitle() {
        return null;
    }

}
