/*
 * Lists the user's newbie tasks and lets the user claim a finished task's award. loadTasks fetches
 * from NEWBIE_TASK_LIST when taskList is empty or when forced. showTaskList builds the adapter
 * once with a click callback and then only swaps its data. A click on a task in state "2" sends
 * SUBMIT_TASK_REWARD and shows a congratulation dialog at once. A successful submit updates the
 * local task states and forces a fresh fetch.
 */
package com.neusoft.neuchild.fragment;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.adapter.BaseRecyclerAdapter;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.data.NewbieTask;
import com.neusoft.neuchild.data.NewbieTaskList;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.ApiUrls2;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.widget.ClickCallback;
import com.neusoft.neuchild.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户：新手任务
 */
public class NewbieTaskFragment extends NewbieTaskBaseFragment {
    private NewbieTaskAdapter adapter;

    @Override
    protected void loadTasks() {
        // The inherited entry point never forces, so a cached non-empty list is redrawn without a
        // request.
        loadTasks(false);
    }

    private void loadTasks(boolean force) {
        // force skips the cache check, and submitReward uses it to reload after a claim. taskList
        // is reset to an empty list first; with no stored user, or a restricted device, nothing is
        // requested or shown.
        if (force || taskList == null || taskList.getTaskList() == null || taskList.getTaskList().size() <= 0) {
            taskList = new NewbieTaskList();
            taskList.setTaskList(new ArrayList<NewbieTask>());
            // 刷新user
            if (refreshCurrentUser() != null && !DeviceUtils.isRestricted(getSafeContext(), getCurrentUser())) {
                getRequestManager().request(1, ApiUrls2.NEWBIE_TASK_LIST, ApiUrls.buildUserParams(getCurrentUser().getUserId()),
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
        if (adapter == null || recyclerView.getAdapter() == null) {
            // The window width, optionally overridden by an argument, is divided by
            // task_num_columes; for example, 900 pixels over 3 columns passes 300 as the column
            // width.
            int widthPixels = getActivity().getWindow().getAttributes().width;
            if (getArguments() != null) {
                widthPixels = getArguments().getInt("", widthPixels);
            }
            adapter = new NewbieTaskAdapter(taskList.getTaskList(),
                    widthPixels / getResources().getInteger(R.integer.task_num_columes), new ClickCallback() {
                @Override
                public void onViewClick(View v) {
                    // The position comes from the tag set in bindViewHolder; it is checked against
                    // the current taskList because each load replaces that list.
                    int position = (Integer) v.getTag();
                    if (position < taskList.getTaskList().size() && position >= 0) {
                        NewbieTask task = taskList.getTaskList().get(position);
                        if (task.getState() != null) {
                            switch (task.getState()) {
                                // Only state "2", the one the adapter makes clickable, claims a
                                // reward; every other state does nothing.
                                case "2":
                                    claimReward(task);
                                    break;
                                default:

                                    break;
                            }
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(taskList.getTaskList());
        }
    }

    private void claimReward(NewbieTask task) {
        if (getCurrentUser() != null) {
            // 领取奖励
            submitReward(task);

            String text;
            // The dialog text wraps an award_vip_format or award_credit_format string of the
            // bonus; other award types are submitted without a dialog.
            switch (task.getAwardType()) {
                case "_vip":
                    text = getString(R.string.newbie_task_bonus_congratulations_search, getString(R.string.award_vip_format, task.getBonus()));
                    DialogHelper.showDialog(getSafeContext(), "", text, "", null);
                    break;
                case "_credits":
                    text = getString(R.string.newbie_task_bonus_congratulations_search, getString(R.string.award_credit_format, task.getBonus()));
                    DialogHelper.showDialog(getSafeContext(), "", text, "", null);
                    break;
            }
        }
    }

    private void submitReward(final NewbieTask task) {
        if (getCurrentUser() != null && task != null) {
            // Sends the user id, the task id and the task level.
            getRequestManager().request(1, ApiUrls2.SUBMIT_TASK_REWARD, ApiUrls.buildTaskRewardParams(getCurrentUser().getUserId(),
                    task.getTaskId(), task.getLevel()), Model.class, new JsonCallback<Model>(getSafeContext()) {
                @Override
                public void onSuccess(Model model) {
                    super.onSuccess(model);
                    // Every task with the same id has its state updated locally before the forced
                    // reload replaces taskList with a freshly fetched list.
                    for (NewbieTask t : taskList.getTaskList()) {
                        if (t.getTaskId().equals(task.getTaskId())) {
                            t.setState("");
                        }
                    }
                    loadTasks(true);
                }
            });
        }
    }


    private static class NewbieTaskAdapter extends BaseRecyclerAdapter<NewbieTask> {
        private ClickCallback clickListener;

        public NewbieTaskAdapter(List<NewbieTask> taskList, int columnWidth, ClickCallback clickListener) {
            super(taskList, columnWidth);
            this.clickListener = clickListener;
        }

        @Override
        public void bindViewHolder(ViewHolder holder, int position) {
            holder.titleView.setText(getData().get(position).getTitle());
            // The tag goes on clickView, the view that receives the click listener, because the
            // callback reads the position from the clicked view.
            holder.clickView.setTag(position);
            holder.clickView.setClickable(false);

            NewbieTask task = getData().get(position);
            // The subtitle is 90% of the title size in pixels, so a 40px title gives a 36px
            // subtitle; it shows progress followed by max progress.
            holder.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.titleView.getTextSize() * 0.9f);
            holder.subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.subtitleView.setText(task.getProgress() + "" + task.getMaxProgress());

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

            // The button background follows the state: "3" gives btn_task_daily_do, "2" gives
            // btn_task_bouns and "1" gives btn_task_daily_done; a null or other state leaves the
            // background the holder already had.
            String state = task.getState();
            if (state != null) {
                switch (state) {
                    case "3":
                        holder.actionButton.setBackgroundResource(R.drawable.btn_task_daily_do);
                        holder.clickView.setClickable(false);
                        break;
                    case "2":
                        holder.actionButton.setBackgroundResource(R.drawable.btn_task_bouns);
                        holder.clickView.setClickable(true);
                        // Only state "2" attaches the listener and makes clickView clickable;
                        // every other binding leaves it not clickable, since it was set so above.
                        holder.clickView.setOnClickListener(clickListener);
                        break;
                    case "1":
                        holder.actionButton.setBackgroundResource(R.drawable.btn_task_daily_done);
                        holder.clickView.setClickable(false);
                        break;
                }
            }
        }
    }


}
