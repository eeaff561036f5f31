/*
 * Shows the logged-in student's class as a list: a header with the head teacher's name, avatar and
 * classmate count, then one row per classmate. setupViews reads the login student, then fills
 * studentList in one of two ways. On phones it fetches the class from the server. On tablets it
 * takes a list already passed in the fragment arguments. Both paths reach bindHeader once data is
 * there; bindHeader fills the header and attaches the adapter. The header, the adapter and both
 * click handlers all read element 0 of studentList, whose teacher info and member list hold the
 * class. Pending requests are cancelled in onDestroy.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.NetworkUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.StudentStudentDetailActivity;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.StudentListInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.common.Gender;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.view.actionbar.ActionBarStyles;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级窗口
 *
 */
public class MyClassFragment extends SplitPaneFragment {

    /**
     * Looked up in setupViews rather than initViews, and only when a login student exists.
     */
    private ListView listView;
    /**
     * Replaced by a new instance on every bindHeader call, so the rows are rebuilt from the
     * current studentList.
     */
    private ClassmateAdapter adapter;
    /**
     * Inflated on its own and attached to listView as its header, so the teacher and count views
     * are found here, not in the fragment layout.
     */
    private View headerView;

    /**
     * Read from XtUserDataControl; when it is null, setupViews stops before creating
     * requestControl, the list or any listener.
     */
    private StudentInfo loginStudent;
    /**
     * Stays null when no student is logged in, which is why onDestroy checks it.
     */
    private RemoteApi requestControl;
    /**
     * Only element 0 is ever read; it carries the teacher info and the classmate list. On phones
     * it starts empty and the request fills it in place; on tablets it is the list passed in the
     * arguments.
     */
    private List<StudentListInfo> studentList;
    private XtUserDataControl userData;

    private TextView teacherNameView;
    private TextView classmateCountView;
    private CircleImageView teacherAvatarView;

    /**
     * Hidden on tablets, where the host's action bar carries the title instead.
     */
    private XtActionBar actionBar;

    /**
     * Tappable area inside the header that opens the teacher's detail screen.
     */
    private LinearLayout classmateHeader;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Not attached to container here; container only supplies layout parameters.
        return inflater.inflate(R.layout.xt_fragment_student_my_class, container, false);
    }

    @Override
    public void initViews(View fragmentView) {
        // Inflated with no parent because addHeaderView attaches it to listView later in
        // setupViews.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.xt_fragment_student_list_header, null);

        teacherNameView = (TextView) headerView.findViewById(R.id.tv_class_teacher_name);
        classmateCountView = (TextView) headerView.findViewById(R.id.tv_classmate);
        teacherAvatarView = (CircleImageView) headerView.findViewById(R.id.iv_teacher_avatar);

        actionBar = (XtActionBar) fragmentView.findViewById(R.id.xtactionbar);
        classmateHeader = (LinearLayout) headerView.findViewById(R.id.ll_classmate_item_header);
    }

    @Override
    public void setupViews(View fragmentView) {
        userData = new XtUserDataControl(this.getActivity());
        loginStudent = userData.getLoginStudent();

        if (loginStudent == null) {
            return;
        }
        requestControl = new RemoteApi(this.getActivity(), this);

        // Tablets set the shorter class title on the host's action bar and hide this fragment's
        // bar; phones style this fragment's own bar and show the "my class" title.
        if (DeviceUtils.isTablet(this.getActivity())) {
            getXtActionBar().setTitle(getResources().getString(R.string.xt_class));
            actionBar.setVisibility(View.GONE);
        } else {
            ActionBarStyles.applyDefaultStyle(actionBar);
            actionBar.setTitle(getResources().getString(R.string.xt_my_class));
        }

        listView = (ListView) fragmentView.findViewById(R.id.lv_classmate);
        // Added as a header that is not selectable and has no data, so item-click positions start
        // at 1 for the first classmate.
        listView.addHeaderView(headerView, null, false);

        // Phones start with an empty list and load it. Without a network only a toast appears, and
        // the header stays blank with no adapter set.
        if (!DeviceUtils.isTablet(this.getActivity())) {
            studentList = new ArrayList<StudentListInfo>();
            if (!NetworkUtils.isNetworkAvailable(this.getActivity())) {
                ToastUtils.showToast(this.getActivity(), getResources().getString(R.string.xt_can_not_update_class_info), Toast.LENGTH_SHORT);
            } else {
                loadClassmates();
            }
        } else {
            // Tablets get a list that was fetched elsewhere. If there are no arguments,
            // studentList stays null and nothing is bound.
            Bundle arguments = getArguments();
            if (arguments != null) {
                studentList = (List<StudentListInfo>) arguments.getSerializable("xt_intent_student_list");
                setStudentList(studentList);
            }

        }

        // Opens the detail activity in the teacher role. The fragment_name extra names the screen
        // to show, and the teacher info comes from element 0.
        classmateHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StudentStudentDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("xt_intent_role_type", RoleType.TEACHER);
                bundle.putString("fragment_name", StudentDetailFragment.class.getName());
                bundle.putSerializable("xt_intent_student_info", studentList.get(0).getmTeacherInfo());
                intent.putExtras(bundle);
                v.getContext().startActivity(intent);
            }
        });

        // Same detail activity in the student role, passing the tapped classmate.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), StudentStudentDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("xt_intent_role_type", RoleType.STUDENT);
                bundle.putString("fragment_name", StudentDetailFragment.class.getName());
                // position - 1 skips the list header
                bundle.putSerializable("xt_intent_student_info", (Serializable) studentList.get(0).getmList().get(position - 1));
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Stores the list and fills the header only when it has at least one element. Binding needs
     * the header views and listView that initViews and setupViews set up.
     */
    public void setStudentList(List<StudentListInfo> studentList) {
        this.studentList = studentList;
        if (this.studentList != null && this.studentList.size() > 0) {
            bindHeader();
        }
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    /**
     * Passes studentList as the list the request fills. The other arguments are passed as they
     * stand. On errorCode 0 the header is bound; any other code leaves it blank.
     */
    private void loadClassmates() {
        requestControl.fetchStudentList("s", loginStudent.getClass_id(), 0, studentList, new ApiCallbacks.ResultCallback() {
            @Override
            public void onResult(int errorCode, String errorMessage) {
                if (errorCode == 0) {
                    bindHeader();
                }
            }
        });
    }

    /**
     * The name gets the "老师" suffix, or the suffix alone when the name is empty. The count reads,
     * for example, "同学(3人)" for three classmates. A new adapter is set on every call.
     */
    private void bindHeader() {
        if (studentList.get(0).getmTeacherInfo().getName().length() > 0) {
            teacherNameView.setText(studentList.get(0).getmTeacherInfo().getName() + "老师");
        } else {
            teacherNameView.setText("老师");
        }

        ImageLoader.getInstance().displayImage(studentList.get(0).getmTeacherInfo().getIco(), teacherAvatarView, ImageLoader.ImageType.XT_AVATAR_TEACHER);
        classmateCountView.setText("同学(" + studentList.get(0).getmList().size() + "人)");

        adapter = new ClassmateAdapter();
        listView.setAdapter(adapter);
    }

    /**********************************************************************************************
     ***************************************班级成员列表相关****************************************
     **********************************************************************************************/

    class ClassmateAdapter extends BaseAdapter {

        /**
         * Counts only the classmates of element 0; the header row is not part of this count. An
         * empty outer list or an empty member list both give 0.
         */
        @Override
        public int getCount() {
            if (studentList.isEmpty()) {
                return 0;
            } else {
                if (studentList.get(0).getmList().isEmpty()) {
                    return 0;
                } else {
                    return studentList.get(0).getmList().size();
                }
            }
        }

        /**
         * Returns the position itself, not a student; the click handler reads the student from
         * studentList instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassmateViewHolder classmateViewHolder;

            // Rows are inflated once and their views kept in a holder stored as the tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                classmateViewHolder = new ClassmateViewHolder();

                convertView = getActivity().getLayoutInflater().inflate(R.layout.xt_fragment_student_classmate_list_item, parent, false);

                classmateViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_classmate_name);
                classmateViewHolder.numberView = (TextView) convertView.findViewById(R.id.tv_classmate_num);
                classmateViewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.img_classmate_ico);
                classmateViewHolder.dividerView = convertView.findViewById(R.id.v_line);
                classmateViewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_classmate_item);

                convertView.setTag(classmateViewHolder);
            } else {
                classmateViewHolder = (ClassmateViewHolder) convertView.getTag();
            }

            // The backgrounds form one grouped card. With 3 classmates, position 0 gets the top
            // background, 1 the middle and 2 the bottom one without a divider.
            if (position == 0) {
                classmateViewHolder.itemLayout.setBackgroundResource(R.drawable.xt_img_head_bg);
                classmateViewHolder.dividerView.setVisibility(View.VISIBLE);
            } else if (position == studentList.get(0).getmList().size() - 1) {
                classmateViewHolder.itemLayout.setBackgroundResource(R.drawable.xt_img_bottom_bg);
                classmateViewHolder.dividerView.setVisibility(View.GONE);
            } else {
                classmateViewHolder.dividerView.setVisibility(View.VISIBLE);
                classmateViewHolder.itemLayout.setBackgroundResource(R.drawable.xt_img_mid_bg);
            }

            // Checked after the position branches because a lone row first matches position 0 and
            // gets the top background and divider; this replaces both.
            if (studentList.get(0).getmList().size() == 1) {
                classmateViewHolder.itemLayout.setBackgroundResource(R.drawable.xt_img_single_bg);
                classmateViewHolder.dividerView.setVisibility(View.GONE);
            }

            StudentInfo studentInfo = studentList.get(0).getmList().get(position);
            classmateViewHolder.nameView.setText(studentInfo.getName());
            classmateViewHolder.numberView.setText(studentInfo.getStudentNumber());
            // Any gender value other than BOY's gets the girl placeholder. The placeholder is set
            // before displayImage is asked for the photo.
            if (studentInfo.getGender() == Gender.BOY.getValue()) {
                classmateViewHolder.avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                ImageLoader.getInstance().displayImage(studentInfo.getIco(), classmateViewHolder.avatarView, ImageLoader.ImageType.PHOTO_VIEW);
            } else {
                classmateViewHolder.avatarView.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                ImageLoader.getInstance().displayImage(studentInfo.getIco(), classmateViewHolder.avatarView, ImageLoader.ImageType.PHOTO_VIEW);
            }
            return convertView;
        }
    }

    class ClassmateViewHolder {
        private RelativeLayout itemLayout;
        private View dividerView;
        private TextView nameView;
        private TextView numberView;
        private CircleImageView avatarView;
    }
    /**********************************************************************************************
     ***********************************以下为学生Fragment基本功能********************************
     **********************************************************************************************/

    @Override
    public void onDestroy() {
        // Stops outstanding requests so their callbacks do not touch views after the fragment is
        // gone.
        if (requestControl != null) {
            requestControl.cancelAll();
        }
        super.onDestroy();
    }

    /**
     * Finishes the host activity only when the clicked view is the top bar back button; other ids
     * are ignored.
     */
    class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.xttopbarBackImageButton:
                getActivity().finish();
                break;
            default:
                break;
            }
        }
    }
}
