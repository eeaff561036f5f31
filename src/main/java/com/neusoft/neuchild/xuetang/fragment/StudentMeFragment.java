/*
 * Shows the logged-in student's profile page (name, age, gender, class, avatar and partner
 * student). On pads most rows swap a fragment into the split pane; on phones they start an
 * activity. refreshStudentInfo reads the login student from XtUserDataControl and fills the views.
 * It runs on every resume, after a phone edit returns RESULT_CHANGED, and after a successful
 * student switch. A local broadcast receiver, registered in onResume and unregistered in onPause,
 * patches the name and age text in place. currentTab holds the last chosen row, so repeat taps on
 * some rows are ignored until the page pauses.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.AlbumActivity;
import com.neusoft.neuchild.xuetang.activity.AvatarViewActivity;
import com.neusoft.neuchild.xuetang.activity.ChangeInfoActivity;
import com.neusoft.neuchild.xuetang.activity.CollectionMomentActivity;
import com.neusoft.neuchild.xuetang.activity.StudentCreateInfoa;
import com.neusoft.neuchild.xuetang.common.Gender;
import com.neusoft.neuchild.xuetang.common.MainCallback;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StudentMeFragment extends SplitPaneFragment {

    /**
     * The request codes travel both as the ChangeInfoActivity extra and as the
     * startActivityForResult code. onActivityResult ignores the request code and refreshes
     * whenever the result equals RESULT_CHANGED.
     */
    public static int REQUEST_NAME = 0;
    public static int REQUEST_AGE = 1;
    public static int REQUEST_COLLECTION = 2;
    public static int RESULT_CHANGED = 3;

    private StudentInfo student;
    private TextView nameText, ageText, classText, sexText, partnerName, changeOrAddText;
    private LinearLayout nameLayout, ageLayout, sexLayout, albumLayout, collectionLayout, changeStudentLayout;
    /**
     * Holds "男" or "女" for the gender currently shown. The sex dialog and its request read it to
     * pick the opposite value, and the success callback flips it.
     */
    private String sexText2;
    private StudentInfoReceiver receiver;

    private CircleImageView avatar;
    private ImageView nameArrow, ageArrow, collectionArrow, albumArrow;

    /**
     * The rows highlightTab switches between selected and unselected backgrounds; the sex and
     * change-student rows are not included, so highlighting never alters them.
     */
    private List<LinearLayout> tabLayouts;
    /**
     * Stored in a different order from tabLayouts; highlightTab matches by equality, so the order
     * does not matter.
     */
    private List<ImageView> tabArrows;
    private LocalBroadcastManager broadcastManager;

    private XtUserDataControl userData;
    private MainCallback activityCallback;
    private RemoteApi requestManager;

    private ImageView sexIcon, sexIconShow;
    /**
     * 6 matches none of the codes 0 to 5 assigned in onClick and openAlbum, so while it holds 6,
     * isTabAvailable returns true for every row.
     */
    private int currentTab = 6;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host activity does not implement MainCallback the field stays null, and
        // changeStudent then skips the onStudentChanged notification.
        try {
            activityCallback = (MainCallback)activity;
        } catch (ClassCastException e) {
            activityCallback = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container) {
        return layoutInflater.inflate(R.layout.xt_fragment_student_me, container, false);
    }

    @Override
    public void onResume() {
        // Reloaded on every resume so changes made in other screens, such as a newly created
        // student, appear on return.
        refreshStudentInfo();

        // A new receiver is made each resume. broadcastManager is assigned in setupViews, so
        // setupViews must have run before the first onResume.
        receiver = new StudentInfoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xt_action_student_change_info");
        broadcastManager.registerReceiver(receiver, intentFilter);

        super.onResume();
    }

    @Override
    public void findViews(View view) {
        sexIcon = (ImageView) view.findViewById(R.id.img_student_sex);
        sexIconShow = (ImageView) view.findViewById(R.id.img_student_sex_show);
        sexText = (TextView) view.findViewById(R.id.tv_student_sex);
        nameText = (TextView) view.findViewById(R.id.tv_student_name_show);
        ageText = (TextView) view.findViewById(R.id.tv_student_age);
        classText = (TextView) view.findViewById(R.id.tv_student_class_show);

        partnerName = (TextView) view.findViewById(R.id.tv_other_student_name);
        changeOrAddText = (TextView) view.findViewById(R.id.tv_change_or_add);

        nameLayout = (LinearLayout) view.findViewById(R.id.xt_me_student_name);
        ageLayout = (LinearLayout) view.findViewById(R.id.xt_me_student_age);
        albumLayout = (LinearLayout) view.findViewById(R.id.xt_me_student_album);
        collectionLayout = (LinearLayout) view.findViewById(R.id.xt_me_student_collection);
        changeStudentLayout = (LinearLayout) view.findViewById(R.id.xt_me_change_student);
        avatar = (CircleImageView) view.findViewById(R.id.img_student_me_ico);
        sexLayout = (LinearLayout) view.findViewById(R.id.xt_me_student_sex);
        nameArrow = (ImageView) view.findViewById(R.id.img_goto_name);
        ageArrow = (ImageView) view.findViewById(R.id.img_goto_age);
        collectionArrow = (ImageView) view.findViewById(R.id.img_goto_collection);
        albumArrow = (ImageView) view.findViewById(R.id.img_goto_album);
    }

    @Override
    public void setupViews(View view) {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        XtUtils.initAvatar(getActivity(), avatar);

        // On pads the rows act as tabs, so they start with the folded-paper backgrounds (name
        // selected to match the default fragment below); phones use a plain click background.
        if (DeviceUtils.isPad(getActivity())) {
            nameLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
            ageLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            changeStudentLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            sexLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            albumLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            collectionLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
        } else {
            changeStudentLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            nameLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            ageLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            sexLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            albumLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            collectionLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
        }

        tabLayouts = new ArrayList<>();
        tabArrows = new ArrayList<>();

        requestManager = new RemoteApi(getActivity(), this);
        MeClickListener clickListener = new MeClickListener();
        tabLayouts.add(nameLayout);
        tabLayouts.add(ageLayout);
        tabLayouts.add(albumLayout);
        tabLayouts.add(collectionLayout);

        tabArrows.add(nameArrow);
        tabArrows.add(ageArrow);
        tabArrows.add(collectionArrow);
        tabArrows.add(albumArrow);

        nameLayout.setOnClickListener(clickListener);
        ageLayout.setOnClickListener(clickListener);
        albumLayout.setOnClickListener(clickListener);
        collectionLayout.setOnClickListener(clickListener);
        changeStudentLayout.setOnClickListener(clickListener);
        sexLayout.setOnClickListener(clickListener);

        avatar.setOnClickListener(clickListener);

        /* pad default select */
        if (DeviceUtils.isPad(getActivity())) {
            // Loads the name fragment and highlights its row without setting currentTab, so the
            // first tap on the name row still passes isTabAvailable and reloads it.
            getCallback().replaceFragment(StudentNameFragment.class.getName(), null);
            highlightTab(nameLayout, nameArrow);
        }
    }

    private void refreshStudentInfo() {
        // A new XtUserDataControl is built on each call and the stored login student is re-read;
        // changeStudent calls this after a switch so the page redraws from stored data.
        userData = new XtUserDataControl(getActivity());
        student = userData.getLoginStudent();

        refreshPartnerName();

        // Only Gender.GIRL's value maps to "女"; any other gender value is shown as a boy, with the
        // boy icons and text.
        sexText2 = student.getGender() == Gender.GIRL.getValue() ? "女" : "男";
        if (sexText2.equals("男")) {
            ImageLoader.getInstance().displayImage(student.getIco(), avatar, ImageLoader.ImageType.XT_AVATAR_BOY);
            sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_male);
            sexIconShow.setImageResource(R.drawable.xt_img_student_info_sex_male);
            sexText.setText(getResources().getString(R.string.xt_im_boy));
        } else {
            ImageLoader.getInstance().displayImage(student.getIco(), avatar, ImageLoader.ImageType.XT_AVATAR_GIRL);
            sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_female);
            sexIconShow.setImageResource(R.drawable.xt_img_student_info_sex_female);
            sexText.setText(getResources().getString(R.string.xt_im_girl));
        }
        // A class id of -1 shows the no-class string instead of a class name.
        classText.setText(student.getClass_id() == -1 ? getResources().getString(R.string.xt_no_class) : student.getClassNameInChinese());

        // Only the text before the first "-" is used, as the birth year. A birthday without "-"
        // passes the whole string, and a non-numeric year makes parseInt throw.
        String[] s = student.getBirthday().split("-");
        ageText.setText(getResources().getString(R.string.xt_age_single, calcAge(s[0])));
        nameText.setText(student.getName());
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; each resume/pause cycle registers and removes
        // exactly one receiver.
        broadcastManager.unregisterReceiver(receiver);
        // 每次onResume()时，默认为非Tab的状态
        currentTab = 6;
        super.onPause();

        // Outstanding RemoteApi requests started by this page are cancelled on every pause, as
        // well as on destroy.
        requestManager.cancelAll();
    }

    class StudentInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is optional, and a missing one leaves its text unchanged. The age extra
            // is treated as a birth year, because calcAge subtracts it from the current year.
            String name = intent.getStringExtra("xt_intent_name");
            if (name != null) {
                nameText.setText(name);
            }

            String age = intent.getStringExtra("xt_intent_age");
            if (age != null) {
                ageText.setText(getResources().getString(R.string.xt_age_single, calcAge(age)));
            }
        }
    }

    class MeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Prepared up front for the phone name and age paths. The phone collection path
            // retargets it with setClass; the other branches do not use it.
            Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);

            DeviceUtils.hideSoftInput(getActivity());
            switch (view.getId()) {
                case R.id.img_student_me_ico:
                    Intent imageIntent = new Intent(getActivity(), AvatarViewActivity.class);
                    Bundle imageBundle = new Bundle();
                    imageBundle.putSerializable("xt_intent_role_type", RoleType.STUDENT);
                    imageIntent.putExtras(imageBundle);
                    startActivity(imageIntent);
                    break;

                case R.id.xt_me_student_name:
                    // Returns false when name is already the current tab, so a repeat tap does
                    // nothing until another row is chosen or the page pauses.
                    if (isTabAvailable(0)) {
                        // 0 is name code
                        currentTab = 0;
                        if (DeviceUtils.isPad(getActivity())) {
                            highlightTab(nameLayout, nameArrow);
                            getCallback().replaceFragment(StudentNameFragment.class.getName(), null);
                        } else {
                            intent.putExtra("xt_intent_student_info", REQUEST_NAME);
                            startActivityForResult(intent, REQUEST_NAME);
                        }
                    }
                    break;

                case R.id.xt_me_student_age:
                    if (isTabAvailable(1)) {
                        // 1 is age code
                        currentTab = 1;
                        if (DeviceUtils.isPad(getActivity())) {
                            highlightTab(ageLayout, ageArrow);
                            getCallback().replaceFragment(ChangeAgeFragment.class.getName(), null);
                        } else {
                            intent.putExtra("xt_intent_student_info", REQUEST_AGE);
                            startActivityForResult(intent, REQUEST_AGE);
                        }
                    }
                    break;

                case R.id.xt_me_student_album:
                    // Album is code 3, the value openAlbum assigns to currentTab.
                    if (isTabAvailable(3)) {
                        openAlbum();
                    }
                    break;

                case R.id.xt_me_student_sex:
                    // The sex row sets its code without checking isTabAvailable, so every tap
                    // opens the confirm dialog; it never highlights a row.
                    currentTab = 2;
                    DialogUtils.showConfirmDialog((Context) getActivity(), getResources().getString(R.string.xt_sure_to_change_sex,
                            sexText2.equals("男") ? "女" : "男"), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeviceUtils.hideSoftInput(getActivity());
                            try {
                                // Sends two empty strings and a gender code: 1 when the label is
                                // "男" and 2 otherwise, so the request always asks for the opposite
                                // of the gender shown.
                                requestManager.updateStudentProfile(student.getStudent_id(), "", "",
                                        sexText2.equals("男") ? 1 : 2, new ApiCallbacks.ResultCallback() {
                                    @Override
                                    public void onResult(int code, String msg) {
                                        if (code == 0) {
                                            ToastUtils.show(getActivity(),
                                                    getResources().getString(R.string.xt_change_success), 0);
                                            // sexText2 still holds the old label here. The branch
                                            // stores the new gender (1 when switching to girl, 2
                                            // to boy), saves the student, and flips the label last
                                            // so the next tap toggles back. The default avatar is
                                            // replaced only when the student has no icon.
                                            if (sexText2.equals("男")) {
                                                sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_female);
                                                sexIconShow.setImageResource(R.drawable.xt_img_student_info_sex_female);
                                                student.setGender(1);
                                                userData.saveStudentInfo(student);
                                                sexText.setText(getResources().getString(R.string.xt_im_girl));
                                                if (student.getIco() == null || student.getIco().length() <= 0) {
                                                    avatar.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                                                }
                                                sexText2 = "女";
                                            } else {
                                                sexIconShow.setImageResource(R.drawable.xt_img_student_info_sex_male);
                                                sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_male);
                                                student.setGender(2);
                                                userData.saveStudentInfo(student);
                                                sexText.setText(getResources().getString(R.string.xt_im_boy));
                                                if (student.getIco() == null || student.getIco().length() <= 0) {
                                                    avatar.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                                                }
                                                sexText2 = "男";
                                            }

                                            // On pads, a sex-change broadcast is sent only after
                                            // the local views and stored student are updated.
                                            if (DeviceUtils.isPad(getActivity())) {
                                                Intent refreshSexIntent = new Intent("xt_action_student_change_sex");
                                                LocalBroadcastManager.getInstance(getActivity())
                                                        .sendBroadcast(refreshSexIntent);
                                            }
                                        } else {
                                            ToastUtils.show(getActivity(), getResources().getString(R.string.xt_update_fail));
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    });
                    break;

                case R.id.xt_me_student_collection:
                    if (isTabAvailable(4)) {
                        // 4 is collection code
                        currentTab = 4;
                        Intent collectionIntent = new Intent();
                        Bundle collectionBundle = new Bundle();
                        // On pads the role bundle goes to the collection fragment, named by
                        // class-name string. On phones the prepared intent is retargeted to
                        // CollectionMomentActivity and started without waiting for a result.
                        collectionBundle.putSerializable("xt_intent_role_type", RoleType.STUDENT);
                        if (DeviceUtils.isPad(getActivity())) {
                            highlightTab(collectionLayout, collectionArrow);
                            getCallback().replaceFragment("com.neusoft.neuchild.xuetang.fragment.CollectionMomentFragment", collectionBundle);
                        } else {
                            intent.putExtras(collectionBundle);
                            intent.setClass(getActivity(), CollectionMomentActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;

                case R.id.xt_me_change_student:
                    // No availability check is made. With a partner the dialog offers a switch,
                    // otherwise it offers to add one. The statistics event records which label
                    // applied and is sent on the tap, whatever the dialog outcome.
                    currentTab = 5;
                    String state = "";
                    if (hasPartner()) {
                        state = "切换学生";
                        confirmChangeStudent();
                    } else {
                        state = "添加学生";
                        confirmAddStudent();
                    }
                    // 学生端我的页面：【添加学生/切换学生】点击
                    Map<String, String> changeStudentEvent = new HashMap<String, String>();
                    changeStudentEvent.put("状态", state);
                    StatisticsUtils.onEvent(view.getContext(), "我的页面切换学生功能", "【添加学生/切换学生】点击",
                            changeStudentEvent);
                    break;
            }
        }

    }

    public void openAlbum() {
        // Public and sets currentTab itself, so a call from outside also marks album as the
        // current row and blocks the next album tap.
        currentTab = 3;

        if (DeviceUtils.isPad(getActivity())) {
            highlightTab(albumLayout, albumArrow);

            Bundle bundle = new Bundle();
            bundle.putSerializable("xt_intent_role_type", RoleType.STUDENT);

            getCallback().replaceFragment("com.neusoft.neuchild.xuetang.fragment.AlbumFragment", bundle);
        } else {
            Intent intent = new Intent(getActivity(), AlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("xt_intent_role_type", RoleType.STUDENT);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code qualifies; e.g. returning from the name editor with RESULT_CHANGED (3)
        // reloads every field, not just the name.
        if (resultCode == RESULT_CHANGED) {
            refreshStudentInfo();
        }
    }

    // 由指定的生日得到当前的age
    private int calcAge(String birth){
        // Subtracts years only, ignoring month and day: a birth year 5 below the current year
        // gives 5 even if the birthday has not yet come this year.
        int currentYear = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);
        int age = 0;

        int birthyear = Integer.parseInt(birth);
        age = currentYear - birthyear;

        return age;
    }

    @Override
    public String getPageName() {
        return "学生端我的主页";
    }

    private void highlightTab(LinearLayout layout, ImageView arrow) {
        // Each listed row gets the selected or unselected background; rows outside tabLayouts keep
        // whatever they had.
        for (int i = 0; i < tabLayouts.size(); i++) {
            if (tabLayouts.get(i).equals(layout)) {
                layout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
            } else {
                tabLayouts.get(i).setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            }
        }
        for (int i = 0; i < tabArrows.size(); i++) {
            // The chosen row's arrow is hidden and all other listed arrows are shown.
            if (tabArrows.get(i).equals(arrow)) {
                arrow.setVisibility(View.INVISIBLE);
            } else {
                tabArrows.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshPartnerName() {
        // The S2 fields describe the partner student; with one, its name is shown and the row
        // offers a switch, otherwise the name is blanked and the row offers to add.
        if (hasPartner()) {
            partnerName.setText(student.getS2_name());
            changeOrAddText.setText(getResources().getString(R.string.xt_change_student));
        } else {
            partnerName.setText("");
            changeOrAddText.setText(getResources().getString(R.string.xt_add_student));
        }
    }

    private boolean hasPartner() {
        String studentId = student.getS2_stuid();
        // A partner exists only when the S2 student id is non-null and non-empty.
        return studentId != null && studentId.length() > 0;
    }

    private void confirmChangeStudent() {
        // The prompt uses partnerName's displayed text, which refreshPartnerName filled from
        // S2_name.
        DialogUtils.showConfirmDialog((Context) getActivity(), getResources().getString(R.string.xt_sure_to_change_student,
                partnerName.getText().toString()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStudent();
            }
        });
    }

    private void changeStudent() {
        // Passes a fresh XtUserDataControl, the literal "s", the current user's id as a string and
        // the partner's student id. Any non-zero code produces no visible change.
        requestManager.fetchUserData(new XtUserDataControl(getActivity()), "s", "" + new UserDao(getActivity()).getCurrentUser().getUserId(),
                student.getS2_stuid(), new ApiCallbacks.ResultCallback() {
            @Override
            public void onResult(int code, String msg) {

                if (code == 0) {

                    // 切换学生
                    StatisticsUtils.onEvent(getActivity(), "我的页面切换学生功能", "切换成功");


                    // On code 0 the page reloads from stored data. Pads then set the title bubble
                    // from the news count of a freshly read login student and broadcast the
                    // change, and the host activity is notified last if it implements
                    // MainCallback.
                    refreshStudentInfo();
                    if (DeviceUtils.isPad(getActivity())) {
                        getTitleBar().setRightBubble(XtUtils.countNews(new XtUserDataControl(
                                getActivity()).getLoginStudent().getNews()));

                        Intent intent = new Intent("xt_action_change_student");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }

                    if (activityCallback != null) {
                        activityCallback.onStudentChanged();
                    }
                }
            }
        });
    }

    private void confirmAddStudent() {
        DialogUtils.showConfirmDialog((Context) getActivity(), getResources().getString(R.string.xt_continue_to_add_another_student),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCreateStudent();
                    }
                });
    }

    private void openCreateStudent() {
        // Started without waiting for a result; the page still refreshes on return because
        // onResume calls refreshStudentInfo.
        Intent intent = new Intent(getActivity(), StudentCreateInfoa.class);
        startActivity(intent);
    }

    private boolean isTabAvailable(int code) {
        // True for every code except the one currently held, so only an immediate repeat of the
        // same row is blocked.
        if (currentTab != code) {
            return true;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        requestManager.cancelAll();
        super.onDestroy();
    }
}
