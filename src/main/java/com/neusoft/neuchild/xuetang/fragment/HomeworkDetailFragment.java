/*
 * Loads one homework's submission status and embeds a submission page for the first entry.
 * setupViews reads the homework id from the arguments and asks RemoteApi to fill statusInfos; on
 * success it puts a HomeworkSubmissionFragment into the child container. onDestroy cancels any
 * requests still outstanding.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.xuetang.data.HomeworkStatusInfo;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次作业的提交情况：加载各班的已交、未交学生，显示第一个班级的提交情况。参数为空时为空白页
 */
public class HomeworkDetailFragment extends SplitPaneFragment {
    private RemoteApi remoteApi;
    private List<HomeworkStatusInfo> statusInfos;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_homework_detail, container, false);
    }

    @Override
    protected void setupViews(View view) {
        Bundle args = getArguments();
        // Without arguments or the id string nothing is requested and remoteApi stays null, which
        // is why onDestroy checks it before cancelling.
        if (args == null || args.getString("xt_intent_homeworks_id") == null) {
            return;
        }
        remoteApi = new RemoteApi(getActivity(), this);
        statusInfos = new ArrayList<HomeworkStatusInfo>();
        remoteApi.fetchHomeworkStatus(args.getString("xt_intent_homeworks_id"), statusInfos,
                new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        // isAdded keeps a child transaction from being committed after the
                        // fragment has left its activity while the request was running; an empty
                        // list leaves the container empty.
                        if (code == 0 && !statusInfos.isEmpty() && isAdded()) {
                            HomeworkSubmissionFragment fragment = new HomeworkSubmissionFragment();
                            Bundle submissionArgs = new Bundle();
                            // Split mode is turned off for the embedded page, and showStatus
                            // receives the first entry before the fragment is committed.
                            submissionArgs.putBoolean("xt_intent_enable_split", false);
                            fragment.setArguments(submissionArgs);
                            fragment.showStatus(statusInfos.get(0));
                            getChildFragmentManager().beginTransaction()
                                    .replace(R.id.xthomeworkdetailContainer, fragment).commit();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        if (remoteApi != null) {
            remoteApi.cancelAll();
        }
        super.onDestroy();
    }
}
