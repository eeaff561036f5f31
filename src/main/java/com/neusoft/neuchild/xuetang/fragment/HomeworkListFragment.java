/*
 * Lists one student's homework and opens the response view for finished items. setupViews reads
 * the StudentInfo argument, starts a homework fetch into the shared homeworks list, and attaches
 * HomeworkAdapter only when the fetch reports code 0. The adapter renders each row's finished
 * state and records unfinished row positions in unfinishedPositions. The click handler reads that
 * record and ignores those rows. Finished rows open HomeworkResponseFragment: pushed into the
 * split pane on pads, or hosted in HomeworkResponseActivity on phones.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.activity.HomeworkResponseActivity;
import com.neusoft.neuchild.xuetang.data.StudentHomeWork;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

import java.util.ArrayList;
import java.util.List;

public class HomeworkListFragment extends SplitPaneFragment {

    private ListView homeworkList;
    private StudentInfo student;
    private RemoteApi requestManager;
    /**
     * Passed to the fetch call and then read by both the adapter and the click handler by list
     * position, so index i in the list is row i on screen.
     */
    private List<StudentHomeWork> homeworks;
    /**
     * Filled by getView, not by the fetch, so a row is recorded only once it has been drawn;
     * redraws add the same position again, which is harmless because only membership is tested.
     */
    private List<Integer> unfinishedPositions;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container) {
        return layoutInflater.inflate(R.layout.xt_fragment_teacher_student_homework_list, container, false);
    }

    @Override
    public void findViews(View view) {
        homeworkList = (ListView) view.findViewById(R.id.lv_student_homework);
    }

    @Override
    public void setupViews(View view) {
        unfinishedPositions = new ArrayList<>();

        // The caller must supply this argument; every later step, including the click handler,
        // reads the student.
        student = (StudentInfo) getArguments().getSerializable("xt_intent_student_info");

        if (DeviceUtils.isPad(getActivity()) && getTitleBar() != null) {
            getTitleBar().setTitle(student.getName() + "的作业");
        }

        requestManager = new RemoteApi(getActivity(), this);
        homeworks = new ArrayList<StudentHomeWork>();

        try {
            // The class id is turned into a string by concatenation, e.g. 12 becomes "12". On any
            // code other than 0, or if the call throws (the exception is swallowed), no adapter is
            // set and the list shows no rows.
            requestManager.fetchStudentHomework(homeworks, student.getStudent_id(), student.getClass_id() + "", new ApiCallbacks.ResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    if (code == 0) {
                        homeworkList.setAdapter(new HomeworkAdapter());
                    }
                }
            });
        } catch (Exception e) {
        }

        homeworkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // contains autoboxes the int and compares by value, so any row that getView marked
                // unfinished does nothing when tapped.
                if (!unfinishedPositions.contains(position)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("xt_intent_student_id", student.getStudent_id());
                    bundle.putString("xt_intent_student_name", student.getName());
                    bundle.putInt("xt_intent_class_id", student.getClass_id());
                    bundle.putInt("xt_intent_homeworks_id", homeworks.get(position).getHomework_id());
                    bundle.putString("xt_intent_title", student.getName() + "的作业");
                    // Always true here, since only rows not recorded as unfinished reach this
                    // point.
                    bundle.putBoolean("xt_intent_homework_complete", true);
                    // Pads show the response fragment in the split pane; phones start an activity
                    // that is told which fragment to host through the fragment_name extra.
                    if (DeviceUtils.isPad(view.getContext())) {
                        getCallback().pushFragment(HomeworkResponseFragment.class.getName(), bundle);
                    } else {
                        Intent intent = new Intent(view.getContext(), HomeworkResponseActivity.class);
                        intent.putExtra("fragment_name", HomeworkResponseFragment.class.getName());
                        intent.putExtras(bundle);
                        view.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return null;
    }

    class HomeworkItemHolder {
        private TextView titleText;
        private TextView statusText;
    }

    class HomeworkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return homeworks.isEmpty() ? 0 : homeworks.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the homework; code needing the item must index homeworks
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HomeworkItemHolder holder;
            View view;
            // A new row is inflated and its holder tagged only when there is no recycled view;
            // recycled views reuse the tagged holder.
            if (convertView == null) {
                holder = new HomeworkItemHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.xt_fragment_teacher_student_homework_item, null);

                // 获取子元素
                holder.titleText = (TextView) view.findViewById(R.id.tv_homework_name);
                holder.statusText = (TextView) view.findViewById(R.id.tv_isfinish);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HomeworkItemHolder) convertView.getTag();
            }

            holder.titleText.setText(homeworks.get(position).getTitle());

            // A finished_homework_id above 0 marks the item done; 0 or negative counts as
            // unfinished. Example: an item at position 2 with id 0 shows the red unfinished label,
            // 2 is recorded, and tapping row 2 is then ignored.
            if (homeworks.get(position).getFinished_homework_id() > 0) {
                holder.statusText.setText("已完成");
                holder.statusText.setTextColor(Color.parseColor("#000000"));
            } else {
                unfinishedPositions.add(position);
                holder.statusText.setText("未完成");
                holder.statusText.setTextColor(Color.parseColor("#fb2531"));
            }

            return view;
        }
    }
}
