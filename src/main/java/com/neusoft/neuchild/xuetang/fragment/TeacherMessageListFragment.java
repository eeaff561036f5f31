/*
 * Lists the logged-in teacher's messages in a pull-to-refresh ListView and opens a detail activity
 * when one is tapped. onCreateView resolves the teacher id and the RemoteApi before the base class
 * builds the views, then starts a header refresh, whose listener runs loadMessages. The fragment
 * and its adapter share the messages list, so reloads change it in place and notify the adapter.
 * Tapping a row reports the message as read to the server and hides its new marker when that
 * succeeds.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.adapter.BaseListAdapter;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.xuetang.activity.TeacherMessageDetailActivity;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.Message;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师端消息列表
 *
 */
public class TeacherMessageListFragment extends BaseFragment {
    private PullToRefreshAdapterView refreshView;
    private ListView listView;
    private TextView emptyView;
    private MessageAdapter adapter;
    private List<Message> messages;
    private RemoteApi controller;
    private int teacherId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        XtUserDataControl userDataControl = new XtUserDataControl(getActivity());
        TeacherInfo teacher = userDataControl.getLoginTeacher();
        // -1 when no teacher is logged in; that value is still sent with the requests below.
        teacherId = (teacher != null) ? XtUtils.parseInt(teacher.getTeacher_id()) : -1;
        controller = new RemoteApi(getActivity(), this);

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // refreshView must already be assigned here, so this call has to stay after
        // super.onCreateView.
        refreshView.startHeaderRefresh();
        return view;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_message_list, container, false);
    }

    @Override
    public void findViews(View view) {
        refreshView = (PullToRefreshAdapterView) view.findViewById(R.id.xtteachermessagelistPullToRefreshView);
        listView = (ListView) view.findViewById(R.id.xtteachermessageListView);
        emptyView = (TextView) view.findViewById(R.id.xtteachermessagelistEmptyTxtView);
    }

    @Override
    public void initViews(View view) {
        // Hidden until a load finishes, so the empty text does not flash before the first
        // response.
        emptyView.setVisibility(View.GONE);

        messages = new ArrayList<>();
        // The adapter holds this same list instance; assigning a new list to messages would leave
        // the adapter showing the old one.
        adapter = new MessageAdapter(messages);

        refreshView.setPullMode(0);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView<?> view) {
                loadMessages();
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {
                DeviceUtils.playClickSound(view.getContext());
                StatisticsUtils.onEvent(getActivity(), "教师端消息列表", "消息点击");
                // The read report and the detail screen are independent: the activity opens at
                // once and does not wait for this result.
                controller.fetchNewsByTeacher(messages.get(position).getUid(), teacherId, new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        // On success the row's new marker is hidden through the holder stored as
                        // the clicked view's tag. The Message in the list is left unchanged, so
                        // the marker follows isReaded again whenever the row is rebound.
                        if (code == 0) {
                            ((MessageViewHolder) view.getTag()).newImage.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                //查看消息详情
                Intent intent = new Intent(getActivity(), TeacherMessageDetailActivity.class);
                // The detail screen receives the title, creation time and body text of the tapped
                // message.
                Bundle bundle = new Bundle();
                bundle.putString("xt_intent_title", messages.get(position).getTitle());
                bundle.putString("xt_intent_message_title", messages.get(position).getCreateTime());
                bundle.putString("xt_intent_message_text", messages.get(position).getMessage());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void loadMessages() {
        // Results go into a fresh list first, so the shown messages change only after a successful
        // response.
        final List<Message> list = new ArrayList<>();
        controller.fetchTeacherMessages(teacherId, list, new ApiCallbacks.ResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 0) {
                    messages.clear();
                    messages.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Success with zero messages shows the empty text; a failure shows it too,
                    // while the old rows stay in the list.
                    emptyView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Ends the pull animation whatever the result code.
                refreshView.onHeaderRefreshComplete();
            }
        });
    }

    @Override
    public String getTitle() {
        return "教师端消息列表";
    }

    private static class MessageAdapter extends BaseListAdapter<MessageViewHolder> {
        private List<Message> messages;

        /**
         * Keeps the list it passes to the base adapter so bindItem can read the items.
         */
        public MessageAdapter(List messages) {
            super(messages);
            this.messages = messages;
        }

        @Override
        public MessageViewHolder inflateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.xt_cell_teacher_message, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public void bindItem(MessageViewHolder holder, int position) {
            // Unread messages show the new marker; INVISIBLE keeps its space, so the layout does
            // not shift between read and unread rows.
            holder.newImage.setVisibility(messages.get(position).isReaded() ? View.INVISIBLE : View.VISIBLE);
            holder.titleView.setText(messages.get(position).getTitle());
        }

    }

    public static class MessageViewHolder extends BaseListAdapter.BaseViewHolder {
        RelativeLayout container;
        ImageView newImage;
        TextView titleView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.xtcellteachermessageRLayout);
            newImage = (ImageView) itemView.findViewById(R.id.xtcellteachermessageNewImgView);
            titleView = (TextView) itemView.findViewById(R.id.xtcellteachermessageTxtView);
        }
    }

}
