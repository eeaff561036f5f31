/*
 * Shows the signed-in user's newbie tasks and moves each one through its states: "1" to start it,
 * "2" to collect the reward, "3" when done. Loading fetches the list from the server; then each
 * type "3" task not yet done is checked with TaskStateChecker, and if the check passes it moves to
 * "2" and the server is told. Taps reach itemClickListener through cell tags holding adapter
 * positions. Sign-in and the share step come back through onActivityResult with request codes 16
 * and 0. needsRefresh and the current user's id decide whether a reload can reuse the cached list.
 */
package com.neusoft.neuchild.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.ShareAppActivity;
import com.neusoft.neuchild.activity.UserSignInActivity;
import com.neusoft.neuchild.activity.TaskIllustrateActivity;
import com.neusoft.neuchild.adapter.BaseRecyclerAdapter;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.data.NewbieTask;
import com.neusoft.neuchild.data.NewbieTaskList;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.utils.BookScanner;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.TaskStateChecker;
import com.neusoft.neuchild.widget.ClickCallback;
import com.neusoft.neuchild.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import com.neusoft.neuchild.fragment.user.SignInFragment;

/**
 * 新手任务。
 */
public class NewbieTaskFragment2 extends NewbieTaskBaseFragment {
    private final int placeholderIndex = 0;
    /**
     * Extra key under which the task goes to ShareAppActivity and is read back from the result
     * intent.
     */
    private final String taskKey = "task";
    /**
     * Starts true, so the first load always goes to the server. It is set true again after the
     * book scanner opens, and false only when a loaded type "3" task is already in state "3".
     */
    private boolean needsRefresh = true;
    /**
     * Handles taps on task cells; each cell's tag is its adapter position, set in
     * onBindViewHolder.
     */
    private ClickCallback itemClickListener = new ClickCallback() {

        @Override
        public void onViewClick(View v) {
            final int index;

            index = (int) v.getTag();

            // The bounds check drops taps whose position no longer fits the current list, e.g.
            // after a reload made it shorter.
            if (index < taskList.getTaskList().size() && index >= 0) {
                final NewbieTask task = taskList.getTaskList().get(index);
                if (task.getState() != null) {
                    // A user who still needs to sign in goes to the sign-in screen with request
                    // code 16 instead of acting on the task; a successful sign-in reloads the
                    // list.
                    if (DeviceUtils.needsSignIn(v.getContext(), getCurrentUser())) {
                        Intent intent = new Intent(v.getContext(), UserSignInActivity.class);
                        intent.putExtra("open_from", "");
                        startActivityForResult(intent, 16);
                    } else {
                        switch (task.getState()) {
                            case "1":
                                StatisticsUtils.onEvent(v.getContext(), task.getTaskId() + task.getTitle(), "");
                                // Type "3" tasks start the book scanner directly and mark the list
                                // for a server reload on the next load. Other types open
                                // TaskIllustrateActivity with the task attached.
                                if (task.getTaskType().equals("3")) {
                                    BookScanner.start(getSafeContext());
                                    needsRefresh = true;
                                } else {
                                    Intent intent = new Intent(getSafeContext(), TaskIllustrateActivity.class);
                                    intent.putExtra("new_task", task);
                                    startActivity(intent);
                                }
                                break;

                            case "2":
                                showTaskBonus(task);
                                break;

                            // Finished tasks ignore taps.
                            case "3":
                                break;
                        }
                    }
                }
            }
        }
    };
    /**
     * Built on the first showTasks call and reused afterwards while it is attached to the grid.
     */
    private TaskAdapter taskAdapter;

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Result from the ShareAppActivity that showTaskBonus starts. The bonus is claimed
            // only on RESULT_OK with an intent present.
            case 0:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    NewbieTask task = (NewbieTask) data.getSerializableExtra(taskKey);
                    claimTaskBonus(task);
                }
                break;
            // Any of the three sign-in outcomes reloads the list for the now-current user; other
            // results, such as a cancel, leave it as it is.
            case 16:
                switch (resultCode) {
                    case SignInFragment.RESULT_SIGN_IN:
                    case SignInFragment.RESULT_SIGN_IN_BY_OTHER:
                    case SignInFragment.RESULT_REGISTER:
                        loadTasks();
                        break;
                }
                break;
        }

    }

    @Override
    protected void loadTasks() {

        // sameUser is true only when a user was already known and the refreshed user has the same
        // id, so the cached list belongs to that user.
        boolean sameUser = false;
        if (getCurrentUser() == null) {
            // No user known yet: refresh once, so the code below can see a user who has just
            // signed in.
            refreshCurrentUser();
        } else {
            int originalId = getCurrentUser().getUserId();

            if (refreshCurrentUser() != null && originalId == refreshCurrentUser().getUserId()) {
                sameUser = true;
            }
        }
        // The cache is reused only for the same user, a non-empty list and needsRefresh false;
        // every other case makes a server request.
        if (sameUser && taskList != null && taskList.getTaskList() != null && taskList.getTaskList().size() > 0 && !needsRefresh) {
            showTasks();
            return;
        }
        // Reset to an empty list before requesting. The grid's span lookup then still has a list
        // to size while the request runs, and with no user the page ends up with no tasks.
        taskList = new NewbieTaskList();
        taskList.setTaskList(new ArrayList<NewbieTask>());
        if (getCurrentUser() == null) {
            return;
        }
        if (taskAdapter != null) {
            // Detach the tap handler while the list is replaced; showTasks puts it back when the
            // data arrives.
            taskAdapter.setClickListener(null);
        }

        getRequestManager().request(1, ApiUrls.NEWBIE_TASKS, ApiUrls.taskListParams(getCurrentUser().getUserId()),
                NewbieTaskList.class,
                new JsonCallback<NewbieTaskList>(getSafeContext()) {
                    @Override
                    public void onResponse(NewbieTaskList rt) {
                        super.onResponse(rt);

                        // A null response or a missing list keeps the empty list set above.
                        if (rt != null && rt.getTaskList() != null) {

                            taskList = rt;
                            showTasks();

                            // 类型为3的任务：检测到已完成时自动变为可领取
                            for (int i = 0; i < taskList.getTaskList().size(); i++) {
                                NewbieTask myTask = taskList.getTaskList().get(i);
                                if (myTask.getTaskType().equals("3")) {
                                    if (!"3".equals(myTask.getState())) {
                                        // This check runs on every load. When it passes, the task
                                        // is set to "2" locally and submitSignInBonus reports it
                                        // to the server.
                                        if (TaskStateChecker.isCompleted(getSafeContext())) {
                                            myTask.setState("2");
                                            submitSignInBonus();
                                        }
                                    } else {
                                        // Only an already finished type "3" task lets later loads
                                        // reuse the cache.
                                        needsRefresh = false;
                                    }
                                }
                            }
                        }
                    }
                }.setLoadingView(getLoadingView())
        );
    }

    /**
     * Either hands the list to the attached adapter and restores the tap handler, or on first use
     * builds the adapter with a one-column item width: e.g. a width of 900 with 3 columns gives
     * 300.
     */
    private void showTasks() {
        if (taskAdapter != null && recyclerView.getAdapter() != null) {
            taskAdapter.setClickListener(itemClickListener);
            taskAdapter.setDataList(taskList.getTaskList());
        } else {
            int width = getActivity().getWindow().getAttributes().width;
            if (getArguments() != null) {
                // A "window_width" argument, when present, replaces the window's own width.
                width = getArguments().getInt("window_width", width);
            }
            width = width / getResources().getInteger(R.integer.task_num_columes);
            taskAdapter = new TaskAdapter(taskList.getTaskList(), width, itemClickListener);
            recyclerView.setAdapter(taskAdapter);
        }
    }

    private void submitSignInBonus() {
        if (getCurrentUser() != null) {
            // Sends state "3" for the current user with error display off; the response is not
            // used.
            getRequestManager().request(1, ApiUrls.TASK_STATE, ApiUrls.taskStateParams(getCurrentUser().getUserId(), "3"),
                    Model.class,
                    new JsonCallback(getSafeContext()).setShowError(false));
        }
    }

    /**
     * A type "1" task needs a share before its reward: the dialog button opens ShareAppActivity
     * for request 0, and onActivityResult claims the bonus when it returns. Other types claim at
     * once and show the congratulation dialog while the request runs.
     */
    private void showTaskBonus(final NewbieTask task) {
        if (getCurrentUser() != null) {
            if (task.getTaskType().equals("1")) {
                DialogHelper.show(getSafeContext(), "",
                        getString(R.string.newbie_task_bonus_congratulations_signin, task.getBonus()),
                        "", new ClickCallback() {

                            @Override
                            public void onViewClick(View v) {
                                Intent intent = new Intent(getSafeContext(), ShareAppActivity.class);
                                intent.putExtra(ShareAppActivity.EXTRA_PAGE_NAME, getPageName());
                                intent.putExtra(taskKey, task);
                                startActivityForResult(intent, 0);
                            }
                        });
            } else {
                claimTaskBonus(task);
                DialogHelper.show(getSafeContext(), "",
                        getString(R.string.newbie_task_bonus_congratulations_search, task.getBonus()),
                        "",
                        null);
            }
        }
    }

    private void claimTaskBonus(final NewbieTask task) {
        // Needs both a user and a task; the task is null when the result intent has no task extra.
        if (getCurrentUser() != null && task != null) {
            getRequestManager().request(1, ApiUrls.TASK_BONUS, ApiUrls.taskBonusParams(getCurrentUser().getUserId(), task.getTaskId()),
                    Model.class,
                    new JsonCallback<Model>(getSafeContext()) {

                        @Override
                        public void onResponse(Model result) {
                            super.onResponse(result);

                            // Marks every cached task with the claimed id as done and redraws the
                            // grid, so its button shows the finished look and stops taking taps.
                            for (NewbieTask item : taskList.getTaskList()) {
                                if (item.getTaskId().equals(task.getTaskId())) {
                                    item.setState("3");
                                }
                            }
                            taskAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Grid adapter that shows one task per cell and turns on taps only for states that have an
     * action.
     */
    private static class TaskAdapter extends BaseRecyclerAdapter<NewbieTask> {

        private ClickCallback clickListener;

        public TaskAdapter(List<NewbieTask> list, int itemWidth, ClickCallback clickListener) {
            super(list, itemWidth);

            this.clickListener = clickListener;
        }

        /**
         * Passing null, as loadTasks does during a reload, makes cells bound afterwards ignore
         * taps.
         */
        public void setClickListener(ClickCallback clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerAdapter.ViewHolder holder, int position) {
            // 任务名
            holder.titleText.setText(getDataList().get(position).getTitle());
            holder.contentText.setText(getDataList().get(position).getContent());

            // itemClickListener reads this tag back to find the task.
            holder.itemLayout.setTag(position);
            // Cells start non-clickable because holders are reused; only states "1" and "2" turn
            // clicking back on.
            holder.itemLayout.setClickable(false);

            NewbieTask task = getDataList().get(position);
            // Only the two known award types set the icon and the bonus text; any other type
            // leaves those views as they were.
            switch (task.getAwardType()) {
                case "_credits":
                    holder.awardImage.setImageResource(R.drawable.ic_task_award_credit);
                    holder.bonusText.setText(getDataList().get(position).getBonus()); // 奖励积分数
                    break;
                case "_vip":
                    holder.awardImage.setImageResource(R.drawable.ic_task_award_vip);
                    holder.bonusText.setText(getDataList().get(position).getBonus()); // 奖励VIP天数
                    break;
            }

            // A null state leaves the cell non-clickable, with the button background it had
            // before.
            String tstate = task.getState();
            if (tstate != null) {
                switch (tstate) {
                    // 去完成
                    case "1":
                        holder.stateButton.setBackgroundResource(R.drawable.btn_task_do);
                        holder.itemLayout.setClickable(true);
                        holder.itemLayout.setOnClickListener(clickListener);
                        break;
                    // 已完成
                    case "3":
                        holder.stateButton.setBackgroundResource(R.drawable.btn_task_done);
                        holder.itemLayout.setClickable(false);
                        break;
                    // 领奖励
                    case "2":
                        holder.stateButton.setBackgroundResource(R.drawable.btn_task_bouns);
                        holder.itemLayout.setClickable(true);
                        holder.itemLayout.setOnClickListener(clickListener);
                        break;
                }
            }

        }

    }
}
