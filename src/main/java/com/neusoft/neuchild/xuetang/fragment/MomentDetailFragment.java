/*
 * Shows the detail of one class moment in a vertical RecyclerView. onCreate reads the moment id
 * and role from the arguments, and bindViews styles the action bar for that role. setupView builds
 * a UserInfoInMoment for the logged-in teacher or student, wires a MomentAdapter over the shared
 * moments list and starts the first load. loadMoments fills albumRequest through RemoteApi and
 * copies its moment list into moments. The fragment is also the adapter's action, navigation and
 * open listener; it reloads when an activity launched with request code 5 returns RESULT_OK and
 * cancels pending requests when its view is destroyed.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks.ResultCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.adapter.moment.MomentAdapter;
import com.neusoft.neuchild.xuetang.common.FragmentNavigator;
import com.neusoft.neuchild.xuetang.common.MomentActionListener;
import com.neusoft.neuchild.xuetang.common.MomentOpenListener;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.CommonMoment;
import com.neusoft.neuchild.xuetang.data.Moment;
import com.neusoft.neuchild.xuetang.data.MomentAlbumRequestInfo;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.UserInfoInMoment;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.view.actionbar.ActionBarStyles;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情页面
 */
public class MomentDetailFragment extends SplitPaneFragment implements MomentActionListener, FragmentNavigator,
        MomentOpenListener {
    public final String TAG = MomentDetailFragment.class.getSimpleName();
    private RecyclerView momentList;
    private MomentAdapter momentAdapter;
    /**
     * Backing list handed by reference to momentAdapter; it is cleared and refilled in place so
     * the adapter keeps reading the same list object.
     */
    private List<Moment> moments;
    private RemoteApi requestHelper;
    private UserInfoInMoment userInfo;
    private RoleType roleType;
    private int momentId;
    private TeacherInfo teacherInfo;
    private StudentInfo studentInfo;
    /**
     * Passed to each fetchCommunityAlbum call and read back in the callback to get the loaded
     * moments.
     */
    private MomentAlbumRequestInfo albumRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 动态id
        momentId = getArguments().getInt("xt_intent_moment_id", 0);
        // 类型
        roleType = (RoleType) getArguments().getSerializable("xt_intent_role_type");
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_class_moment_detail, container, false);
    }

    @Override
    public void bindViews(View view) {
        momentList = (RecyclerView) view.findViewById(R.id.rv_moment);
        XtActionBar actionBar = getActionBar();

        // Teachers get the teacher background only on phones; on a pad the bar keeps the
        // background it already has.
        if (roleType == RoleType.TEACHER) {
            if (!DeviceUtils.isPad(getActivity())) {
                getActionBar().setBackgroundResource(ActionBarStyles.TEACHER_BACKGROUND);
            }
        } else if (roleType == RoleType.STUDENT) {
            ActionBarStyles.applyStudentStyle(actionBar);
        }
        actionBar.setTitle(R.string.xt_class_moment_detail);
    }

    @Override
    public void setupView(View view) {
        this.userInfo = new UserInfoInMoment();
        this.albumRequest = new MomentAlbumRequestInfo();
        if (roleType == RoleType.TEACHER) {
            teacherInfo = new XtUserDataControl(getActivity()).getLoginTeacher();
            // Teacher ids go through XtUtils.toUserId, while student ids are used as stored.
            userInfo.setId(XtUtils.toUserId(teacherInfo.getTeacher_id()));
            userInfo.setUserName(teacherInfo.getName());
            userInfo.setTeacher(true);
        } else if (roleType == RoleType.STUDENT) {
            studentInfo = new XtUserDataControl(getActivity()).getLoginStudent();
            userInfo.setId(studentInfo.getStudent_id());
            userInfo.setUserName(studentInfo.getName());
            userInfo.setTeacher(false);
        } else {
            // Any role other than TEACHER or STUDENT, including a missing argument, stops setup
            // here, so userInfo has an id and name before the adapter is built.
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }

        if (momentId == 0) {
            throw new IllegalArgumentException("必须传递MomentId!!!");
        }

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        momentList.setLayoutManager(linearLayoutManager);

        moments = new ArrayList<Moment>();
        // The fragment is passed three times, once for each listener interface it implements; the
        // two trailing arguments are null.
        momentAdapter = new MomentAdapter(getActivity(), this.moments, roleType, userInfo, this, this, this, null, null);
        momentList.setAdapter(momentAdapter);

        requestHelper = new RemoteApi(getActivity(), this);
        loadMoments();
    }

    /**
     * <读取动态>
     */
    private void loadMoments() {
        requestHelper.fetchCommunityAlbum(momentId, userInfo.getId(),
                userInfo.isTeacher() ? RoleType.TEACHER.getValue() : RoleType.STUDENT.getValue(), albumRequest,
                new ResultCallback() {
                    @Override
                    public void onResult(int resultCode, String failReason) {
                        if (resultCode == 0) {
                            List<CommonMoment> recipes = albumRequest.getCommonMomentList();
                            moments.clear();
                            moments.addAll(recipes);
                            // After the list is replaced, only position 0 is reported as changed.
                            momentAdapter.notifyItemChanged(0);
                        }
                    }
                });
    }

    @Override
    public void openFragment(Bundle bundle) {
        // The target fragment class name comes from the bundle's fragment_name entry and is pushed
        // in SingleTask mode.
        getCallback().pushFragmentWithMode(bundle.getString("fragment_name"), bundle, TransitionMode.SingleTask);
    }

    @Override
    public void onMomentDeleted(int position) {
        // position must be the moment's index in moments, because the same index is removed from
        // the list and reported to the adapter.
        moments.remove(position);
        momentAdapter.notifyItemRemoved(position);
    }

    @Override
    public void launchForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5 with RESULT_OK triggers a reload; every result is still passed on to
        // the superclass.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            loadMoments();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * < 销毁>
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消之前的请求
        requestHelper.cancelAll();
    }

    @Override
    public String getTitle() {
        // Returns no title; bindViews sets the action bar title directly.
        return null;
    }

}
