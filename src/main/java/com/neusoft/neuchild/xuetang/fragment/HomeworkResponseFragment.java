/*
 * Shows one student's answer to a homework. findViews caches three text views. setupViews builds
 * empty Homework and HomeworkResponse holders plus two lists and passes them, with the homework,
 * student and class ids from the arguments, to RemoteApi, which fills them. The callback then
 * copies the homework name, the content and the answer text into the views, and onDestroy cancels
 * the requests.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.xuetang.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.data.Homework;
import com.neusoft.neuchild.xuetang.data.HomeworkResponse;
import com.neusoft.neuchild.xuetang.data.Record;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个学生的作业：作业内容和学生提交的答案
 */
public class HomeworkResponseFragment extends SplitPaneFragment {
    private TextView titleView;
    private TextView contentView;
    private TextView responseView;
    private RemoteApi remoteApi;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_homework_response, container, false);
    }

    @Override
    protected void findViews(View view) {
        titleView = (TextView) view.findViewById(R.id.xthomeworkresponseTitleTxtView);
        contentView = (TextView) view.findViewById(R.id.xthomeworkresponseContentTxtView);
        responseView = (TextView) view.findViewById(R.id.xthomeworkresponseTxtView);
    }

    @Override
    protected void setupViews(View view) {
        remoteApi = new RemoteApi(getActivity(), this);
        Bundle args = getArguments();
        final Homework homework = new Homework();
        // The image list is set before the fetch, so the homework holder starts with an empty,
        // non-null list.
        homework.setImages(new ArrayList<String>());
        final HomeworkResponse response = new HomeworkResponse();
        List<Record> records = new ArrayList<Record>();
        List<CompositionInfo> compositions = new ArrayList<CompositionInfo>();
        // All three ids are read as ints; Bundle.getInt returns 0 for a missing key.
        remoteApi.fetchHomeworkResponse(args.getInt("xt_intent_homeworks_id"), args.getInt("xt_intent_student_id"),
                args.getInt("xt_intent_class_id"), homework, response, records, compositions,
                new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        // Only a zero code updates the views; any other code leaves the layout's
                        // text in place and shows no message.
                        if (code == 0) {
                            titleView.setText(homework.getName());
                            contentView.setText(homework.getContent());
                            responseView.setText(response.getText());
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        remoteApi.cancelAll();
        super.onDestroy();
    }
}
