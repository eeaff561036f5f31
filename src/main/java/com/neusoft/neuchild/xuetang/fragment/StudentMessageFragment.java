/*
 * Lists the logged-in student's class messages in a pull-to-refresh list. onCreateView reads the
 * student and class ids, then starts a header refresh. Refreshing calls loadMessages, which
 * fetches into a temporary list and on success copies it into the shared messages list. The
 * fragment and the adapter hold that same list object, so it is refilled in place and never
 * reassigned. Tapping a type 3 message opens its detail. Types 1 and 2 open the homework hand-in
 * screen with request code 8211, and onActivityResult then marks the matching homework completed.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.adapter.BaseListAdapter;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.StudentHomeworkHandInActivity;
import com.neusoft.neuchild.xuetang.activity.StudentMessageDetailActivity;
import com.neusoft.neuchild.xuetang.data.Message;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.view.XtActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生端消息列表主页
 */
public class StudentMessageFragment extends BaseFragment {

    /**
     * Shared with the adapter, which uses it to mark messages read.
     */
    private RemoteApi requestControl;
    private int studentId;
    private int classId;
    /**
     * The same instance is handed to the adapter in setupViews; loadMessages clears and refills it
     * instead of replacing it.
     */
    private List<Message> messages;
    private PullToRefreshAdapterView refreshView;
    private ListView messageListView;
    /**
     * Hidden at setup; shown after a failed load or a load that returns no messages.
     */
    private TextView emptyView;
    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestControl and the ids are set before the refresh below, because loadMessages uses
        // all three.
        requestControl = new RemoteApi(this.getActivity(), this);

        XtUserDataControl userDataControl = new XtUserDataControl(getActivity());
        StudentInfo loginStudent = userDataControl.getLoginStudent();
        studentId = loginStudent.getStudent_id();
        classId = loginStudent.getClass_id();

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Starts the header refresh as soon as the view exists. Loading itself happens in the
        // header refresh listener set in setupViews.
        refreshView.startHeaderRefresh();
        return view;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_student_message_list, container, false);
    }

    @Override
    public void initViews(View fragmentView) {
        refreshView = (PullToRefreshAdapterView) fragmentView.findViewById(R.id.xtstudentmessagelistPullToRefreshView);
        messageListView = (ListView) fragmentView.findViewById(R.id.xtstudentmessageListView);
        emptyView = (TextView) fragmentView.findViewById(R.id.xtstudentmessagelistEmptyTxtView);
    }

    @Override
    public void setupViews(View fragmentView) {
        // The host action bar may be absent; its left button only records a statistics event here.
        if (getXtActionBar() != null) {
            getXtActionBar().setOnLeftButtonClickListener(new XtActionBar.OnLeftButtonClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.onEvent(StudentMessageFragment.this.getActivity(), "学生端消息模块主页", "【返回】点击");
                }
            });
        }
        emptyView.setVisibility(View.GONE);
        messages = new ArrayList<Message>();
        adapter = new MessageAdapter(messages, studentId, requestControl, this);
        messageListView.setAdapter(adapter);

        refreshView.setPullMode(0);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView<?> view) {
                loadMessages();
            }
        });
    }

    /**
     * Handles the result of the hand-in screen started with request code 8211. With a returned id
     * of 42, the first message whose homeworkId is 42 is marked completed and redrawn with "已完成".
     * A missing extra yields -1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 8211:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int homeworkId = data.getIntExtra("xt_intent_homeworks_id", -1);
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getHomeworkId() == homeworkId) {
                            messages.get(i).setCompleted(true);
                            break;
                        }
                    }
                    // Called even when no message matched.
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /*****************************************************数据相关************************************************************/
    private void loadMessages() {
        // Fetched into a fresh local list so the shown messages stay untouched until the request
        // succeeds; this local shadows the field of the same name.
        final List<Message> messages = new ArrayList<Message>();
        requestControl.fetchStudentClassMessages(studentId, classId, messages, new ApiCallbacks.ResultCallback() {
            @Override
            public void onResult(int errorCode, String errorMessage) {
                if (errorCode == 0) {
                    // A toast appears only when the list already had content, so the first load
                    // shows none.
                    if (StudentMessageFragment.this.messages != null && StudentMessageFragment.this.messages.size() > 0) {
                        ToastUtils.showToast(getActivity(), getString(R.string.xt_has_refreshed_message_list));
                    }

                    StudentMessageFragment.this.messages.clear();
                    StudentMessageFragment.this.messages.addAll(messages);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(StudentMessageFragment.this.messages.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    // On failure the old messages stay in the list and the empty text is shown
                    // over them.
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Runs in both branches so the refresh header always stops.
                refreshView.onHeaderRefreshComplete();
            }
        });
    }

    @Override
    public String getPageTitle() {
        return "学生端消息模块主页";
    }

    /*****************************************************数据适配器数据相关************************************************************/

    private static class MessageAdapter extends BaseListAdapter {

        private RemoteApi requestControl;
        private int studentId;
        private Fragment fragment;
        private List<Message> messages;

        /**
         * The same list goes to BaseListAdapter and to this field, so both see the fragment's
         * refills.
         */
        public MessageAdapter(List<Message> messages, int studentId, RemoteApi requestControl, Fragment fragment) {
            super(messages);

            this.messages = messages;
            this.requestControl = requestControl;
            this.studentId = studentId;
            this.fragment = fragment;
        }

        /**
         * BaseListAdapter hooks; they create and fill MessageViewHolder rows.
         */
        @Override
        public BaseListAdapter.BaseViewHolder createViewHolder(ViewGroup parent) {
            return newViewHolder(parent);
        }

        @Override
        public void bindViewHolder(final BaseListAdapter.BaseViewHolder viewHolder, final int position) {
            bindMessage((MessageViewHolder) viewHolder, position);
        }

        public MessageViewHolder newViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.xt_cell_student_message, parent, false);
            MessageViewHolder messageViewHolder = new MessageViewHolder(view);
            return messageViewHolder;
        }

        /**
         * Listeners are set again on every bind and capture this position and holder, so a
         * recycled row acts on its current message.
         */
        public void bindMessage(final MessageViewHolder holder, final int position) {

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());

                    switch (messages.get(position).getType()) {
                        case 3:
                            StatisticsUtils.onEvent(v.getContext(), "学生端消息模块主页", "消息点击");
                            if (!messages.get(position).isReaded()) {
                                markRead(position, holder, messages.get(position).getUid(), studentId);
                            }

                            Intent intent = new Intent((Activity) v.getContext(), StudentMessageDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("xt_intent_title", messages.get(position).getTitle());
                            bundle.putString("xt_intent_message_title", messages.get(position).getCreateTime());
                            bundle.putString("xt_intent_message_text", messages.get(position).getMessage());
                            intent.putExtras(bundle);
                            v.getContext().startActivity(intent);
                            break;
                        default:
                            holder.todoView.performClick();
                            break;
                    }

                }
            });

            // Activated only for type 1 messages that are not yet completed.
            holder.contentLayout.setActivated(messages.get(position).getType() == 1 && !messages.get(position).isCompleted());

            holder.newImageView.setVisibility(messages.get(position).isReaded() ? View.INVISIBLE : View.VISIBLE);

            holder.titleView.setText(messages.get(position).getTitle());

            holder.todoView.setVisibility(messages.get(position).getType() == 1 ? View.VISIBLE : View.INVISIBLE);
            holder.todoView.setBackgroundResource(messages.get(position).isCompleted() ? 0 : R.drawable.xt_img_btn_todo);
            holder.todoView.setText(messages.get(position).isCompleted() ? "已完成" : "");
            holder.todoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());

                    StatisticsUtils.onEvent(v.getContext(), "学生端消息模块主页", "消息点击");

                    if (!messages.get(position).isReaded()) {
                        markRead(position, holder, messages.get(position).getUid(), studentId);
                    }

                    // Types 1 and 2 open the hand-in screen. The student id, name and class are
                    // read again from XtUserDataControl, and type 2 is flagged as coming from the
                    // teacher. Starting from the fragment sends the result to onActivityResult
                    // under 8211.
                    switch (messages.get(position).getType()) {
                        case 1:
                        case 2:
                            XtUserDataControl userDataControl = new XtUserDataControl(v.getContext());
                            StudentInfo loginStudent = userDataControl.getLoginStudent();
                            Intent intent = new Intent((Activity) v.getContext(), StudentHomeworkHandInActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("xt_intent_homework_complete", messages.get(position).isCompleted());
                            bundle.putInt("xt_intent_homeworks_id", messages.get(position).getHomeworkId());
                            bundle.putInt("xt_intent_student_id", loginStudent.getStudent_id());
                            bundle.putString("xt_intent_student_name", loginStudent.getName());
                            bundle.putInt("xt_intent_class_id", loginStudent.getClass_id());
                            bundle.putBoolean("xt_intent_message_from_teacher", messages.get(position).getType() == 2);
                            intent.putExtras(bundle);
                            fragment.startActivityForResult(intent, 8211);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Sends the message uid and student id. On errorCode 0 it flags the message read and hides
         * the new marker on the captured holder. On failure the message stays unread, so the next
         * tap tries again.
         */
        private void markRead(final int position, final MessageViewHolder holder, int key, int studentId) {
            requestControl.fetchNewsByStudent(key, studentId, new ApiCallbacks.ResultCallback() {
                @Override
                public void onResult(int errorCode, String errorMessage) {
                    if (errorCode == 0) {
                        messages.get(position).setReaded(true);
                        holder.newImageView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Holds the four views of one message row, looked up once when the row is created.
     */
    public static class MessageViewHolder extends BaseListAdapter.BaseViewHolder {
        RelativeLayout contentLayout;
        ImageView newImageView;
        TextView titleView;
        TextView todoView;

        public MessageViewHolder(View view) {
            super(view);

            contentLayout = (RelativeLayout) view.findViewById(R.id.xtcellstudentmessageRLayout);
            newImageView = (ImageView) view.findViewById(R.id.xtcellstudentmessageNewImgView);
            titleView = (TextView) view.findViewById(R.id.xtcellstudentmessageTxtView);
            todoView = (TextView) view.findViewById(R.id.xtcellstudentmessagelistToDoTxtView);
        }
    }
}
