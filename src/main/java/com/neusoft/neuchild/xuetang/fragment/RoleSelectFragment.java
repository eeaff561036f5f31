/*
 * Shows a teacher image and a student image and routes the tapped role to its next screen. A guest
 * is first sent to sign in with request code 17 (teacher) or 18 (student), and onActivityResult
 * resumes that role after sign-in or registration. verifyRole requires a bound phone, fetches the
 * role's data through RemoteApi, and checks whether the stored login record belongs to the current
 * user. navigateAfterCheck then opens the school picker, student profile creation, or the teacher
 * or student main screen. Both images stay disabled while a choice is processed and are re-enabled
 * whenever the flow stops on this screen.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.fragment.BaseFragment;
import com.neusoft.neuchild.net.RankRequest;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.utils.CityLocationListener;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.SearchCity;
import com.neusoft.neuchild.xuetang.activity.StudentCreateInfoa;
import com.neusoft.neuchild.xuetang.activity.StudentMainActivity;
import com.neusoft.neuchild.xuetang.activity.SwitchSchool;
import com.neusoft.neuchild.xuetang.activity.TeacherMainActivity;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.fragment.user.SignInFragment;

public class RoleSelectFragment extends BaseFragment implements View.OnClickListener {

	private Context context;
	private ImageView teacherImage;
	private ImageView studentImage;
    private RemoteApi api;
    private UserDao userStore;
    /**
     * Signed-in user read from UserDao; read again after a sign-in result.
     */
    public User user;
    private XtUserDataControl dataControl;
    /**
     * Created by openSchoolPicker to find the current city.
     */
    private com.amap.api.location.AMapLocationClient locationClient = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.xt_fragment_select_role, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // In landscape the two role images sit side by side instead of stacked.
        if (AppConfig.getInstance().isLandscape()) {
            LinearLayout roleSelectLayout = (LinearLayout) rootView.findViewById(R.id.xtselectroleSelectRoleLayout);
            roleSelectLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

        teacherImage = (ImageView) rootView.findViewById(R.id.xtselectroleTeacherImageView);
        studentImage = (ImageView) rootView.findViewById(R.id.xtselectroleStudentImageView);

        userStore = new UserDao(context);
        dataControl = new XtUserDataControl(context);
        user = userStore.getUser();

        teacherImage.setOnClickListener(this);
        studentImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        DeviceUtils.beforeClick(view.getContext());
        // Both images are disabled before handling so a second tap cannot start a parallel
        // request.
        studentImage.setEnabled(false);
        teacherImage.setEnabled(false);
        switch (view.getId()) {
            case R.id.xtselectroleTeacherImageView: {
                DeviceUtils.beforeClick(getActivity());
                StatisticsUtils.onEvent(getActivity(), "学堂主页", "【我是老师】点击"); // 统计：点击老师图片
                // Guests are asked to sign in instead; request code 17 tells onActivityResult to
                // resume the teacher path, and the images become tappable again.
                if (!DeviceUtils.isGuest(context, user)) {
                    verifyRole("t");
                } else {
                    showLoginRequired(17, 1);
                    studentImage.setEnabled(true);
                    teacherImage.setEnabled(true);
                }
            }
            break;

            case R.id.xtselectroleStudentImageView: {
                DeviceUtils.beforeClick(getActivity());
                StatisticsUtils.onEvent(getActivity(), "学堂主页", "【我是学生】点击"); // 统计：点击学生图片
                if (!DeviceUtils.isGuest(context, user)) {
                    verifyRole("s");
                } else {
                    showLoginRequired(18, 2);
                    studentImage.setEnabled(true);
                    teacherImage.setEnabled(true);
                }
            }
            break;

            default:
                // Only the two role images use this listener; any other view id throws.
                throw new UnsupportedOperationException(
                        "XuetangMainFragment.onClick:未处理View ID!!!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode: only the three SignInFragment sign-in or
        // register results continue, and the request code then picks which role to verify.
        switch (resultCode) {
            case SignInFragment.RESULT_SIGN_IN:
            case SignInFragment.RESULT_SIGN_IN_BY_OTHER:
            case SignInFragment.RESULT_REGISTER:
                // Re-reads the user and data store because the sign-in changed who is stored
                // locally.
                userStore = new UserDao(context);
                dataControl = new XtUserDataControl(context);
                user = userStore.getUser();
                switch (requestCode) {
                    case 17:
                        verifyRole("t");
                        break;
                    case 18:
                        verifyRole("s");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void showLoginRequired(final int requestcode, int type) {
        DialogUtils.showConfirmDialog(getActivity(), "未登录无法保存您的信息，\n请登录后继续", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sign-in activity by class name and passes requestcode through so the
                // result comes back to onActivityResult.
                Intent it = new Intent().setClassName(getActivity(), "com.neusoft.neuchild.activity.UserSignInActivity");
                it.putExtra("open_from", "学堂页面");
                startActivityForResult(it, requestcode);
            }
        });
    }

    /**
     * currenUser is true when the fetched login record belongs to the signed-in user. Without one,
     * a teacher goes to the school picker with the register flag false and a student to profile
     * creation with userId; an existing teacher whose school id is not above 0 goes to the picker
     * with the flag true; otherwise the main screen opens.
     */
    private void navigateAfterCheck(boolean currenUser, boolean forTeacher, int userId) {
        if (!currenUser) {
            if (forTeacher) {
                openSchoolPicker(false);
            } else {
                startActivity(new Intent(getActivity(), StudentCreateInfoa.class).putExtra("userId", userId));
            }
            return;
        }

        if (forTeacher) {
            XtUserDataControl dc = new XtUserDataControl(getActivity());
            TeacherInfo info = dc.getLoginTeacher();
            if (info.getSch_id() <= 0) {
                openSchoolPicker(true);
            } else {
                startActivity(new Intent(getActivity(), TeacherMainActivity.class));
            }
        } else {
            startActivity(new Intent(getActivity(), StudentMainActivity.class));
        }
    }

    private void verifyRole(final String role) {
        // A bindPhoneState other than 1 stops here with a toast asking the user to bind the
        // account, and the images become usable again.
        if (user.getBindPhoneState() != 1) {
            ToastUtils.show(getActivity(), "该账号未绑定，请前往\n'我的'—'账号安全'\n页面完成绑定后继续操作", 0);
            studentImage.setEnabled(true);
            teacherImage.setEnabled(true);
        } else {
            studentImage.setEnabled(false);
            teacherImage.setEnabled(false);
            api = new RemoteApi(getActivity(), this);
            DialogUtils.showLoading(getActivity());
            try {
                api.fetchUserData(dataControl, role, user.getUserId() + "", null, new RankRequest.RankCallback() {
                    @Override
                    public void onResult(int resultCode, String msg) {
                        // On success the stored login record for the role is reloaded and its user
                        // id compared with the freshly read user; any null makes the check false.
                        // The loading dialog is dismissed and the images re-enabled whatever the
                        // result code.
                        if (resultCode == 0) {

                            User user = new UserDao(getActivity()).getUser();
                            if (role.equals("t")) {
                                TeacherInfo info = new XtUserDataControl(getActivity()).getLoginTeacher();
                                navigateAfterCheck(info != null && user != null && info.getUserId() == user.getUserId(), role.equals("t"), RoleSelectFragment.this.user.getUserId());
                            } else {
                                StudentInfo info = new XtUserDataControl(getActivity()).getLoginStudent();
                                navigateAfterCheck(info != null && user != null && info.getUserId() == user.getUserId(), role.equals("t"), RoleSelectFragment.this.user.getUserId());
                            }
                        }
                        DialogUtils.dismissLoading();
                        studentImage.setEnabled(true);
                        teacherImage.setEnabled(true);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private void openSchoolPicker(final boolean isTeacherRegister) {
        // A located city opens SwitchSchool with the city, the register flag and the user id; a
        // failed location opens SearchCity with only the register flag.
        locationClient = new com.amap.api.location.AMapLocationClient(getActivity());
        CityLocationListener listener = new CityLocationListener(locationClient) {
            @Override
            public void onCityLocated(String city) {
                Intent cityIntent = new Intent(getActivity(), SwitchSchool.class);
                cityIntent.putExtra("xt_teacher_is_register", isTeacherRegister);
                cityIntent.putExtra("xt_intent_locol_city", city);
                cityIntent.putExtra("userId", user.getUserId());
                startActivity(cityIntent);
            }

            @Override
            public void onLocationFailed() {
                Intent cityIntent = new Intent(getActivity(), SearchCity.class);
                cityIntent.putExtra("xt_teacher_is_register", isTeacherRegister);
                startActivity(cityIntent);
            }
        };
        locationClient.setLocationListener(listener);
        locationClient.startLocation();
    }

    @Override
	public String getPageName() {
		return null;
	}

    public ImageView getCallback() {
        return teacherImage;
    }

}
