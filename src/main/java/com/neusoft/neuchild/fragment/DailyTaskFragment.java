/*
 * Shows the user's daily tasks in the inherited recyclerView. loadTasks fetches the list from
 * DAILY_TASK_LIST only when the cached taskList is missing or empty; otherwise it redraws the
 * cached list. A successful response replaces taskList and goes through showTaskList, which builds
 * the adapter once and afterwards only swaps its data. The adapter shows each task's completion
 * and award but takes no clicks.
 */
package com.neusoft.neuchild.fragment;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.adapter.BaseRecyclerAdapter;
import com.neusoft.neuchild.data.NewbieTask;
import com.neusoft.neuchild.data.NewbieTaskList;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户:每日任务
 */
public class DailyTaskFragment extends NewbieTaskBaseFragment {
    private DailyTaskAdapter adapter;

    @Override
    protected void loadTasks() {
        if (taskList == null || taskList.getTaskList() == null || taskList.getTaskList().size() <= 0) {
            // taskList is reset to an empty list before the request; when no user is stored, or
            // DeviceUtils.isRestricted is true for that user, nothing is requested or shown.
            taskList = new NewbieTaskList();
            taskList.setTaskList(new ArrayList<NewbieTask>());
            // 刷新user
            if (refreshCurrentUser() != null && !DeviceUtils.isRestricted(getSafeContext(), getCurrentUser())) {
                getRequestManager().request(1, ApiUrls.DAILY_TASK_LIST, ApiUrls.buildUserParams(getCurrentUser().getUserId()),
                        NewbieTaskList.class, new JsonCallback<NewbieTaskList>(getSafeContext()) {
                            @Override
                            public void onSuccess(NewbieTaskList newbieTaskList) {
                                super.onSuccess(newbieTaskList);
                                taskList = newbieTaskList;
                                showTaskList();
                            }
                        }.withLoadingView(getLoadingView()));
            }
        } else {
            showTaskList();
        }
    }

    private void showTaskList() {
        // The adapter is built again whenever the recyclerView has none, not only on first use.
        if (adapter == null || recyclerView.getAdapter() == null) {
            // A "window_width" argument overrides the window width, which is then divided by
            // task_num_columes; for example, 1200 pixels over 4 columns passes 300 as the
            // adapter's size argument.
            int widthPixels = getActivity().getWindow().getAttributes().width;
            if (getArguments() != null) {
                widthPixels = getArguments().getInt("window_width", widthPixels);
            }
            adapter = new DailyTaskAdapter(taskList.getTaskList(),
                    widthPixels / getResources().getInteger(R.integer.task_num_columes));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(taskList.getTaskList());
        }
    }


    private static class DailyTaskAdapter extends BaseRecyclerAdapter<NewbieTask> {
        public DailyTaskAdapter(List<NewbieTask> taskList, int imageHeight) {
            super(taskList, imageHeight);
        }

        @Override
        public void bindViewHolder(ViewHolder holder, int position) {
            holder.titleView.setText(getData().get(position).getTitle());
            holder.subtitleView.setText(getData().get(position).getContent());
            holder.actionButton.setTag(position);

            // The button only shows state; its tag is set, but it is never made clickable.
            holder.actionButton.setClickable(false);
            NewbieTask task = getData().get(position);
            boolean finished = task.isComplete();
            holder.actionButton.setBackgroundResource(finished ? R.drawable.btn_task_daily_done : R.drawable.btn_task_daily_do);

            // Only "_credits" and "_vip" set the icon and award text, so other award types leave
            // whatever the recycled holder showed; a VIP bonus is formatted with award_day_format.
            switch (task.getAwardType()) {
                case "_credits":
                    holder.iconView.setImageResource(R.drawable.ic_task_award_credit);
                    holder.awardText.setText(holder.awardText.getContext().getString(R.string.award_credit_format, getData().get(position).getBonus()));
                    break;
                case "_vip":
                    holder.iconView.setImageResource(R.drawable.ic_task_award_vip);
                    holder.awardText.setText(holder.awardText.getContext().getString(R.string.award_day_format, getData().get(position).getBonus()));
                    break;
            }
        }
    }
}
