/*
 * Settings page for one teacher class: it shows the class name and lets the teacher edit the
 * class, transfer it, open or close student registration, or cancel it. The class comes from
 * setClassInfo, which TeacherClassTabFragment calls, or from the "xt_intent_class_info" argument
 * read in onResume. Registration state lives in registerOpen. It starts from a cached preference,
 * is reloaded from the server on each resume, and flips only after a toggle request succeeds,
 * which also writes it to the cache. Cancelling a class either returns to DiscoveryActivity when
 * it was the last class or reports the deleted id to the ClassDeletedListener.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.DiscoveryActivity;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.TeacherAddClassActivity;
import com.neusoft.neuchild.xuetang.activity.TeacherTransferClassActivity;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.ClassRegistStatus;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.ApiBuilder;
import com.neusoft.neuchild.xuetang.response.ApiUrls;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

import java.util.Map;

public class TeacherClassSettingFragment extends SplitPaneFragment {
    private TeacherInfo teacherInfo;
    private ClassInfo classInfo;
    private XtUserDataControl userDataControl;
    private RemoteApi classApi;
    private TextView logoffText, classNumText;
    private LinearLayout changeClassLayout, transferClassLayout;
    private ImageView registerSwitch;
    private ClassClickListener clickListener;
    /**
     * Holds getArguments() once setupViews has run; onResume reads the class from it. While it is
     * null, onResume keeps whatever setClassInfo stored.
     */
    private Bundle arguments;
    /**
     * Set by the parent tab page through setLastClass; it decides where cancelling the class
     * leads.
     */
    private boolean lastClass; // 是否是最后一个班级
    // 注册按钮的开关, 默认为开
    private boolean registerOpen = true;
    /**
     * Cache that keeps the last known registration state under "isOpenRegist" across page
     * instances.
     */
    private CacheManager prefs;
    /**
     * Confirmation dialog for closing registration, built once in setupViews and shown only from
     * the switch.
     */
    private Dialog reloadDialog;
    /**
     * Set by the parent tab page so it can reload its tabs after this class is cancelled.
     */
    private ClassDeletedListener callback;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view;
        if (DeviceUtils.isPad(getActivity())) { // 横屏时
            view = inflater.inflate(R.layout.xt_fragment_teacher_class_setting_main, container, false);
            // Both branches inflate the same layout; on a pad the background is also made
            // transparent.
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            view = inflater.inflate(R.layout.xt_fragment_teacher_class_setting_main, container, false);
        }

        return view;
    }

    @Override
    public void initViews(View view) {
        // This RemoteApi is bound to the fragment, and its requests are cancelled in onDestroy.
        classApi = new RemoteApi(getActivity(), this);
        userDataControl = new XtUserDataControl(getActivity());
        teacherInfo = userDataControl.getLoginTeacher();
        logoffText = (TextView) view.findViewById(R.id.ll_logoff_class);
        changeClassLayout = (LinearLayout) view.findViewById(R.id.ll_change_class_num);
        transferClassLayout = (LinearLayout) view.findViewById(R.id.ll_transfer_class);
        registerSwitch = (ImageView) view.findViewById(R.id.img_register_setting);
        classNumText = (TextView) view.findViewById(R.id.tv_classnum);
    }

    @Override
    public void onResume() {
        // A class passed as an argument overrides one set earlier through setClassInfo. With no
        // such argument, classInfo must already be set, because the next line dereferences it.
        if (arguments != null && arguments.getSerializable("xt_intent_class_info") != null) {
            classInfo = (ClassInfo) arguments.getSerializable("xt_intent_class_info");
        }
        classNumText.setText(classInfo.getClassNameInChinese());
        // The server status is requested on each resume, so the switch image follows the server
        // rather than only the cached value.
        loadRegistStatus();
        super.onResume();

    }

    @Override
    public void setupViews(View view) {
        prefs = CacheManager.getInstance(getActivity());
        arguments = getArguments();
        // The cached value is only a starting state until loadRegistStatus answers. The cast
        // expects the Boolean that toggleRegist stores under this key.
        if (prefs.get("isOpenRegist") != null) {
            registerOpen = ((Boolean) prefs.get("isOpenRegist")).booleanValue();
        }
        if (registerOpen) {
            registerSwitch.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
        } else {
            registerSwitch.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
        }
        // The listener must exist before showReloadDialog, which gives it to the dialog's buttons.
        clickListener = new ClassClickListener();
        logoffText.setOnClickListener(clickListener);
        changeClassLayout.setOnClickListener(clickListener);
        registerSwitch.setOnClickListener(clickListener);
        transferClassLayout.setOnClickListener(clickListener);
        // Only builds the confirmation dialog; it is shown later when the switch is tapped while
        // registration is open.
        showReloadDialog();
    }

    private void showReloadDialog() {
        reloadDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        reloadDialog.setContentView(R.layout.dialog_reload);
        // The sure and cancel buttons share ClassClickListener, which tells them apart by the ids
        // btn_sure and btn_cancel.
        Button sure = (Button) reloadDialog.findViewById(R.id.btn_sure);
        Button cancel = (Button) reloadDialog.findViewById(R.id.btn_cancel);
        TextView showwords = (TextView) reloadDialog.findViewById(R.id.tv_content);
        sure.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        showwords.setText(R.string.xt_close_regist_note);
        sure.setBackgroundResource(R.drawable.btn_green);
        cancel.setBackgroundResource(R.drawable.btn_red);
        sure.setText(R.string.xt_confirm);
        cancel.setText(R.string.xt_cancle);

    }

    /**
     * Opens AddClassFragment with intentFlag and the current class. The edit row here passes 1;
     * the tab page's add button passes 2. On a pad the bundle becomes the pushed fragment's
     * arguments. On phones the flag is a separate extra, and the class-info extra holds the whole
     * Bundle rather than the ClassInfo itself.
     */
    public void openAddClass(int intentFlag) {
        Bundle argument = new Bundle();
        argument.putInt("xt_intent_add_class_intent", intentFlag);
        argument.putSerializable("xt_intent_class_info", classInfo);

        if (DeviceUtils.isPad(getActivity())) {
            getCallback().pushFragment(AddClassFragment.class.getName(), argument);
        } else {
            Intent intent = new Intent(getActivity(), TeacherAddClassActivity.class);
            intent.putExtra("xt_intent_add_class_intent", intentFlag);
            intent.putExtra("xt_intent_class_info", argument);
            intent.putExtra("fragment_name", AddClassFragment.class.getName());
            startActivity(intent);
        }

    }

    public void setCallback(ClassDeletedListener callback) {
        this.callback = callback;
    }

    /**
     * Takes a boxed Boolean, so passing null throws on unboxing.
     */
    public void setLastClass(Boolean lclass) {
        lastClass = lclass;
    }

    public Boolean getLastClass() {
        return lastClass;
    }

    /**
     * May be called before initViews; the label is updated only once it exists, and otherwise
     * onResume fills it in.
     */
    public void setClassInfo(ClassInfo classInfo) {
        this.classInfo = classInfo;
        if (classNumText != null) {
            classNumText.setText(this.classInfo.getClassNameInChinese());
        }
    }

    class ClassClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.ll_change_class_num:
                DeviceUtils.hideKeyboard(getActivity());
                openAddClass(1);
                break;

            case R.id.ll_transfer_class:
                // 转让班级
                DeviceUtils.hideKeyboard(getActivity());
                Intent transferClass = new Intent(getActivity(), TeacherTransferClassActivity.class);
                // One bundle carries the class and the last-class flag. It is given to the pushed
                // fragment on a pad and to the activity as extras on phones; the intent is built
                // in both cases but started only on phones.
                Bundle bundle = new Bundle();
                bundle.putSerializable("xt_intent_class_info", classInfo);
                bundle.putBoolean("xt_teacher_is_last_class", getLastClass());
                transferClass.putExtras(bundle);
                if (DeviceUtils.isPad(getActivity())) {
                    getCallback().pushFragment(TransferClassFragment.class.getName(), bundle);
                } else {
                    startActivity(transferClass);
                }
                break;
            case R.id.img_register_setting:
                DeviceUtils.hideKeyboard(getActivity());
                // Closing registration asks for confirmation first; opening it sends the request
                // straight away.
                if (registerOpen) {
                    reloadDialog.show();
                } else
                    toggleRegist();
                break;

            case R.id.btn_sure:
                DeviceUtils.hideKeyboard(getActivity());
                // The dialog closes at once; registerOpen and the image change only when the
                // request succeeds.
                toggleRegist();
                reloadDialog.dismiss();
                break;

            case R.id.btn_cancel:
                DeviceUtils.hideKeyboard(getActivity());
                reloadDialog.dismiss();
                break;
            case R.id.ll_logoff_class:
                DeviceUtils.hideKeyboard(getActivity());
                DialogUtils.showConfirmDialog(getActivity(), "确定要注销该班级吗?\n注销后所有学生将自动退出班级！",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // This request cancels the class. Status 0 counts as success, and
                                // any other status leaves the page as it is.
                                classApi.fetchTeacherClass(teacherInfo.getTeacher_id(),
                                        String.valueOf(classInfo.getClass_id()), new ApiCallbacks.ResultCallback() {
                                            @Override
                                            public void onResult(int status, String message) {
                                                if (status == 0) { // 注销成功
                                                    ToastUtils.show(getActivity(), "成功注销" + classInfo.getClassNameInChinese(),
                                                            Toast.LENGTH_SHORT);
                                                    // The last class sends the user to DiscoveryActivity
                                                    // with the register flag set. Otherwise the parent
                                                    // reloads its tabs through the callback, and with no
                                                    // callback nothing further happens.
                                                    if (lastClass) {
                                                        // 如果只剩下最后一个班级时，注销后回到注册界面
                                                        Intent intent = new Intent(getActivity(), DiscoveryActivity.class);
                                                        intent.putExtra("xt_teacher_is_register", true);
                                                        startActivity(intent);
                                                    } else if (callback != null) {
                                                        callback.onClassDeleted(classInfo.getClass_id());
                                                    }

                                                }
                                            }
                                        });
                            }
                        });
                break;
            default:
                break;
            }

        }
    }

    @Override
    public void onDestroy() {
        // Cancels requests still pending on this fragment's RemoteApi so their callbacks do not
        // run after destruction.
        classApi.cancelAll();
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return null;
    }

    // 获取班级注册状态
    private void loadRegistStatus() {
        // The request carries only the class id; classInfo must be set before this runs.
        Map<String, String> params = ApiBuilder.getInstance().classParams(classInfo.getClass_id());
        NetRequest2 request = new NetRequest2(getActivity(), this);
        request.request(1, ApiUrls.REGIST_STATUS, params, ClassRegistStatus.class,
                new JsonCallback<ClassRegistStatus>(getHostContext()) {

                    @Override
                    public void onSuccess(ClassRegistStatus data) {
                        super.onSuccess(data);
                        // Any non-zero status means registration is closed and 0 means open.
                        // Unlike toggleRegist, this result is not written to the cache.
                        if (data.getRegistStatus() != 0) {
                            registerOpen = false;
                        } else
                            registerOpen = true;
                        if (registerOpen) {
                            registerSwitch.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                        } else {
                            registerSwitch.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                        }
                    }
                }.setShowLoading(false));
    }

    // 切换班级注册开关
    private void toggleRegist() {
        // The current state is sent before it is flipped: 1 while open and 0 while closed. For
        // example, confirming while open sends 1, and on success registerOpen becomes false, false
        // is cached and the off image is shown.
        Map<String, String> params = ApiBuilder.getInstance().classParams(classInfo.getClass_id(), registerOpen ? 1 : 0);
        NetRequest2 request = new NetRequest2(getActivity(), this);
        request.request(1, ApiUrls.TOGGLE_REGIST, params, Model.class, new JsonCallback<Model>(getHostContext()) {

            @Override
            public void onSuccess(Model data) {
                super.onSuccess(data);
                registerOpen = !registerOpen;
                prefs.put("isOpenRegist", registerOpen);
                if (registerOpen) {
                    registerSwitch.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                } else {
                    registerSwitch.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                }
            }
        }.setShowLoading(false));

    }

    /**
     * Implemented by TeacherClassTabFragment, which resets to the first tab and reloads the class
     * list.
     */
    public interface ClassDeletedListener {
        /**
         * 班级注销后回调
         * 
         * @param classID 被注销的班级的id
         */
        void onClassDeleted(int classID);
    }
}
