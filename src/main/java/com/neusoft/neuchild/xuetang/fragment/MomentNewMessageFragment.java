/*
 * Shows the new comments and likes on class moments for a teacher or a student, loads them once
 * from the server, and opens a moment's detail when a row is tapped. setupViews reads the role
 * from the arguments, styles the list for teachers, attaches the adapter and calls loadMoments
 * while the list is empty. loadMoments sends the user id and the last saved timestamp for that
 * role. On success it stores the new timestamp, zeroes the unread badge count, asks the host to
 * refresh its icon and appends the results. The fragment and its adapter hold the same newMessages
 * list, so appending and then calling notifyDataSetChanged is enough to show the new rows.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.adapter.BaseListAdapter;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.xuetang.activity.ClassMomentDetailActivity;
import com.neusoft.neuchild.xuetang.data.MomentNewMessage;
import com.neusoft.neuchild.xuetang.data.MomentNewMessageList;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.ApiBuilder;
import com.neusoft.neuchild.xuetang.response.ApiUrls;
import com.neusoft.neuchild.xuetang.common.Gender;
import com.neusoft.neuchild.xuetang.common.MainCallback;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.common.XtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新消息
 */
public class MomentNewMessageFragment extends SplitPaneFragment {

    private ListView listView;
    private MomentNewMessageAdapter adapter;
    /**
     * The adapter reads its rows from this same list object; loadMoments appends to it and then
     * calls notifyDataSetChanged so the list view picks up the new rows.
     */
    private List<MomentNewMessage> newMessages = new ArrayList<>();
    /**
     * Stays NONE until setupViews reads it from the arguments, and NONE makes setupViews throw.
     */
    private RoleType roleType = RoleType.NONE; // 角色类型
    /**
     * The host activity as a MainCallback, or null when the host does not implement it; it is used
     * only to refresh the new-message icon.
     */
    private MainCallback callback2;
    /**
     * A new instance is created on every getCurrentUserId call.
     */
    private XtUserDataControl userDataControl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a MainCallback is allowed: the failed cast leaves callback2 null, and
        // loadMoments then skips the icon update.
        try {
            callback2 = (MainCallback) activity;
        }catch (ClassCastException e) {
            callback2 = null;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_moment_new_message, container, false);
    }

    @Override
    protected void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.xtmomentnewmessageListView);
    }

    @Override
    protected void setupViews(View view) {
        // Without arguments roleType stays NONE, and the check below rejects it.
        if (getArguments() != null) {
            roleType = (RoleType) getArguments().getSerializable("xt_intent_role_type");
        }

        // The role drives the styling, the user id lookup and the request, so the fragment refuses
        // to run without one.
        if (RoleType.NONE == roleType) {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }

        adapter = new MomentNewMessageAdapter(newMessages, roleType);

        // Teacher-only styling adds spacing between rows, picks a different background on tablets
        // and zeroes the list's side margins; the title bar text is set only on tablets.
        if (roleType == RoleType.TEACHER) {
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.xt_moment_new_message_line_margin_top));
            listView.setBackgroundColor(getResources().getColor(DeviceUtils.isTablet(getActivity())
                ? R.color.xt_teacher_bg : R.color.xt_everyday_homework_list_bg));
            // Margins are reset through whichever of these two LayoutParams types the parent
            // supplies; any other parent type keeps its margins.
            if(listView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = 0;
            } else if(listView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = 0;
            }
            if(DeviceUtils.isTablet(getActivity())) {
                getTitleBar().setTitle(R.string.xt_moment_new_message);
            }
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle intentData = new Bundle();
                intentData.putSerializable("xt_intent_role_type", roleType);
                // The detail screen receives the role plus the moment id of the tapped message.
                intentData.putInt("xt_intent_moment_id", newMessages.get(i).getMomentId());
                // A teacher on a tablet gets the detail as a fragment pushed onto the back stack.
                // Every other case, including a teacher on a phone, starts
                // ClassMomentDetailActivity with the same extras.
                if(roleType == RoleType.TEACHER && DeviceUtils.isTablet(getActivity())) {
                    getCallback().pushFragmentWithMode(MomentDetailFragment.class.getName(), intentData, TransitionMode.BackStack);
                } else {
                    Intent intent = new Intent(getActivity(), ClassMomentDetailActivity.class);
                    intent.putExtras(intentData);
                    startActivity(intent);
                }
            }
        });

        // Loads only when nothing is held yet. The success callback appends with addAll, so
        // loading again into a filled list would add the same rows twice.
        if (null == newMessages || newMessages.isEmpty()) {
            loadMoments();
        }
    }

    /**
     * 获取当前用户id
     */
    private int getCurrentUserId() {
        // -1 means no user is logged in for the role, and loadMoments then sends no request.
        int userId = -1;
        userDataControl = new XtUserDataControl(getActivity());

        // A teacher id is converted through DeviceUtils.toInt, while a student id is already an
        // int. Roles other than TEACHER and STUDENT leave the result at -1.
        if (roleType == RoleType.TEACHER) {
            TeacherInfo currentTeacher = userDataControl.getLoginTeacher();
            if (null != currentTeacher) {
                userId = DeviceUtils.toInt(currentTeacher.getTeacher_id());
            }
        } else if (roleType == RoleType.STUDENT) {
            StudentInfo currentStudent = userDataControl.getLoginStudent();
            if (null != currentStudent) {
                userId = currentStudent.getStudent_id();
            }
        }

        return userId;
    }

    /**
     * 加载新消息列表
     */
    private void loadMoments() {

        final int currentUserId = getCurrentUserId();
        if (currentUserId != -1) {
            // The timestamp stored by the previous successful load for this role goes into the
            // request parameters together with the user id and the role.
            String timeStamp = XtUtils.getMomentTimestamp(getActivity(), roleType);
            Map<String, String> params = ApiBuilder.getInstance().buildMomentNewMessageParams(currentUserId, roleType, timeStamp);
            // The JsonCallback base receives the loading view. onSuccess calls super first, so
            // that base handling runs before the saved state and the list change.
            new NetRequest2(getActivity(), this).request(
                1,
                ApiUrls.MOMENT_NEW_MESSAGE,
                params,
                MomentNewMessageList.class,
                new JsonCallback<MomentNewMessageList>(getLoadingView()) {
                    @Override
                    public void onSuccess(MomentNewMessageList messageList) {
                        super.onSuccess(messageList);

                        // 保存最新消息时间戳
                        XtUtils.saveMomentTimestamp(getActivity(), roleType, messageList.getTimestamp());
                        // 将消息角标数目清0
                        XtUtils.saveNewMessageCount(getActivity(), roleType, 0);
                        // 更新新消息图标
                        if (callback2 != null) {
                            callback2.updateNewMessageIcon();
                        }

                        // Appends after any rows already held; nothing is cleared first.
                        newMessages.addAll(messageList.getNewsInfo());

                        adapter.notifyDataSetChanged();
                    }
                });
        }
    }

    /**
     * Returns no title; the teacher's tablet title is set directly on the title bar in setupViews.
     */
    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Turns each MomentNewMessage into a row with an avatar, a name, a formatted time, and either
     * the comment text or a fixed like line. Teacher mode changes the colors and the like icon.
     */
    private static class MomentNewMessageAdapter extends BaseListAdapter<MomentNewMessageViewHolder> {

        private List<MomentNewMessage> newMessages;
        private RoleType roleType;

        /**
         * Passes the list to BaseListAdapter and keeps its own reference to the same list for
         * bindItem.
         */
        public MomentNewMessageAdapter(List<MomentNewMessage> newMessages, RoleType roleType) {
            super(newMessages);
            this.newMessages = newMessages;
            this.roleType = roleType;
        }

        @Override
        public MomentNewMessageViewHolder inflateItemView(ViewGroup parent) {
            return new MomentNewMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_moment_new_message, parent, false));
        }

        @Override
        public void bindItem(MomentNewMessageViewHolder holder, int position) {

            // Teacher rows get their own background and time color; student rows keep the layout's
            // defaults.
            if(roleType == RoleType.TEACHER) {
                holder.layout.setBackgroundColor(holder.layout.getContext().getResources().getColor(R.color.xt_moment_teacher_item_bg));
                holder.timeText.setTextColor(holder.timeText.getContext().getResources().getColor(R.color.xt_moment_student_time_text));
            }

                // The avatar placeholder type follows who acted: the teacher type for teachers,
                // and boy or girl for students, where any gender value other than BOY counts as
                // girl. Other user types set no image here.
                switch (newMessages.get(position).getOperatorUserType()) {
                    case TEACHER:
                        ImageLoader.getInstance().displayImage(newMessages.get(position).getAvatar(), holder.avatarView,
                            ImageLoader.ImageType.XT_AVATAR_TEACHER);
                        break;
                    case STUDENT:
                        ImageLoader.getInstance().displayImage(newMessages.get(position).getAvatar(), holder.avatarView,
                            newMessages.get(position).getOperatorUserGender() == Gender.BOY.getValue()
                                ? ImageLoader.ImageType.XT_AVATAR_BOY : ImageLoader.ImageType.XT_AVATAR_GIRL);
                        break;
                }
            holder.nameText.setText(newMessages.get(position).getUserName());
            holder.timeText.setText(XtUtils.formatTime(newMessages.get(position).getTime(), true));

            // 消息类型（0：评论。1：赞）
            switch (newMessages.get(position).getType()) {
                // A comment row (0) clears any like icon a recycled view may still carry, then
                // shows the comment. A like row (1) shows an icon and fixed text. Any other type
                // value leaves the text and icon as they were.
                case 0:
                    holder.commentText.setCompoundDrawables(null, null, null, null);
                    holder.commentText.setText(newMessages.get(position).getComment());
                    break;
                case 1:
                    // The like icon matches the viewer's role, not the role of whoever liked.
                    Drawable likeDrawable = holder.commentText.getContext().getResources().getDrawable(
                        roleType == RoleType.TEACHER ? R.drawable.xt_img_liked_teacher_normal : R.drawable.xt_img_liked_student_normal);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first; otherwise the icon would draw at zero size.
                    likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
                    holder.commentText.setCompoundDrawables(likeDrawable, null, null, null);
                    holder.commentText.setText("赞了你的班级圈");
                    break;
            }
        }
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated.
     */
    private static class MomentNewMessageViewHolder extends BaseListAdapter.BaseViewHolder {

        public LinearLayout layout; // 根布局
        public View divider; // 分割线
        public CircleImageView avatarView; // 头像
        public TextView nameText; // 称呼
        public TextView timeText; // 时间
        public TextView commentText; // 评论正文

        public MomentNewMessageViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.xtcellmomentnewmessageLayout);
            divider = itemView.findViewById(R.id.xtcellmomentnewmessageLineView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.xtcellmomentnewmessageAvatarImgView);
            nameText = (TextView) itemView.findViewById(R.id.xtcellmomentnewmessageNameTxtView);
            timeText = (TextView) itemView.findViewById(R.id.xtcellmomentnewmessageTimeTxtView);
            commentText = (TextView) itemView.findViewById(R.id.xtcellmomentnewmessageCommentTxtView);
        }
    }
}
