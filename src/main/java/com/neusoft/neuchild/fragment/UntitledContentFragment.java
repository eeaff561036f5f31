/*
 * Task-center page with four buttons that share one click listener: sign-in lottery, newbie tasks,
 * daily tasks and the task-rules web page. The three task pages open as fragments with the screen
 * width in their arguments. The rules page also gets a title and a server URL. Signing in first
 * checks whether the user must log in. If so it starts the sign-in activity; otherwise it sends
 * the sign-in request and opens the lottery screen with the returned award.
 */
package com.neusoft.neuchild.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.SignLotteryActivity;
import com.neusoft.neuchild.activity.UserSignInActivity;
import com.neusoft.neuchild.data.Award;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.net.RequestParams;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.widget.ClickCallback;

/**
 * 任务中心首页：签到抽奖、新手任务、每日任务、任务说明
 */
public class UntitledContentFragment extends BaseFragment {
    /**
     * Request code used when signIn starts the sign-in activity for a result.
     */
    private static final int REQUEST_SIGN_IN = 17;

    private ClickCallback clickListener = new ClickCallback() {
        @Override
        public void onViewClick(View v) {
            // Dispatches by view id; ids without a case are ignored.
            switch (v.getId()) {
                case R.id.btnSignLottery:
                    signIn();
                    break;
                case R.id.btnNewbieTask:
                    openFragment(NewbieTaskFragment2.class.getName(), pageArgs());
                    break;
                case R.id.btnDailyTask:
                    openFragment(DailyTaskFragment.class.getName(), pageArgs());
                    break;
                case R.id.btnTaskRules:
                    Bundle args = pageArgs();
                    args.putString("title", getString(R.string.task_rules_title));
                    args.putString("url", ApiUrls.SERVER + "files/downloads/task_rules.html");
                    openFragment(TaskWebFragment.class.getName(), args);
                    break;
            }
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_center, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnSignLottery).setOnClickListener(clickListener);
        view.findViewById(R.id.btnNewbieTask).setOnClickListener(clickListener);
        view.findViewById(R.id.btnDailyTask).setOnClickListener(clickListener);
        view.findViewById(R.id.btnTaskRules).setOnClickListener(clickListener);
    }

    @Override
    public String getPageName() {
        return "任务中心";
    }

    private Bundle pageArgs() {
        Bundle args = new Bundle();
        // Every opened page gets the current display width in pixels as window_width.
        args.putInt("window_width", getResources().getDisplayMetrics().widthPixels);
        return args;
    }

    /** 今天签到，带着签到信息进入签到抽奖页；游客先登录 */
    private void signIn() {
        // Login comes first when it is needed, and the request below runs only once this check
        // passes.
        if (DeviceUtils.needsSignIn(getSafeContext(), refreshCurrentUser())) {
            startActivityForResult(new Intent(getSafeContext(), UserSignInActivity.class), REQUEST_SIGN_IN);
            return;
        }
        // Request id 1 carries the current user's id, and the callback shows the loading view.
        // Only a successful response opens the lottery page, with the award passed as the
        // AwardData extra.
        getRequestManager().request(1, ApiUrls.SIGN_IN, RequestParams.byUserId(getCurrentUser().getUserId()),
                Award.class, new JsonCallback<Award>(getSafeContext()) {
                    @Override
                    public void onSuccess(Award award) {
                        Intent intent = new Intent(getSafeContext(), SignLotteryActivity.class);
                        intent.putExtra("AwardData", award);
                        startActivity(intent);
                    }
                }.setLoadingView(getLoadingView()));
    }
}
