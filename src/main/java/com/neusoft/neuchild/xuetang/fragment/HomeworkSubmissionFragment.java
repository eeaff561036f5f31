/*
 * Shows one homework's details as a list header and, below it, the class's students in a submitted
 * section and a not-submitted section, with a way to open a submitted student's response. Callers
 * pass a HomeworkStatusInfo through showStatus or bindStatus. The info is always stored, but it is
 * bound to the views only once initView has created the header views. onCreateView binds it again
 * after super.onCreateView returns, so a status given before the view existed is not lost.
 * SubmissionAdapter flattens the two student lists into one row list, and a row click hands a
 * shared Bundle to either the split-pane callback or a new activity.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import android.text.TextUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.activity.HomeworkResponseActivity;
import com.neusoft.neuchild.xuetang.data.HomeworkStatusInfo;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.view.imageselector.PhototGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkSubmissionFragment extends SplitPaneFragment {

    private ListView listView;
    private SubmissionAdapter adapter;
    private HomeworkStatusInfo statusInfo;
    private TextView titleView;
    private TextView timeView;
    private EditText contentView;
    private PhototGridView photoGrid;
    /**
     * When true, the adapter is built with no student lists, so only the homework header is shown.
     */
    private boolean isCompleteOnly;

    /**
     * Binds with both the submitted and the unsubmitted lists; same as bindStatus(info, false).
     */
    public void showStatus(HomeworkStatusInfo info) {
        bindStatus(info, false);
    }

    /**
     * Stores the status first so it can be bound later. titleView stays null until initView runs,
     * and only then are the header and a fresh adapter set up. info must not be null once the
     * views exist, because the stored status is read without checks.
     */
    public void bindStatus(HomeworkStatusInfo info, boolean isCompleteOnly) {
        this.statusInfo = info;
        this.isCompleteOnly = isCompleteOnly;
        if (titleView != null) {
            titleView.setText(statusInfo.getHomework().getName());
            timeView.setText(XtUtils.formatTime(statusInfo.getHomework().getCreateTime()));
            contentView.setHint("");
            contentView.setText(statusInfo.getHomework().getContent());
            // Hides the read-only content box when the homework has no text, leaving title, time
            // and photos visible.
            contentView.setVisibility(TextUtils.isEmpty(statusInfo.getHomework().getContent()) ? View.GONE : View.VISIBLE);
            photoGrid.setPhotoPaths(statusInfo.getHomework().getImages());
            photoGrid.refresh();

            // Every row of the new adapter shares this one Bundle, and a click adds the student
            // keys to it before passing it on. The complete flag is always true here.
            Bundle extras = new Bundle();
            extras.putInt("xt_intent_homeworks_id", statusInfo.getHomework().getUid());
            extras.putInt("xt_intent_class_id", statusInfo.getClassId());
            extras.putBoolean("xt_intent_homework_complete", true);
            // Null lists make buildItems add nothing, so getCount is 0 and the list shows only the
            // header view.
            if (this.isCompleteOnly) {
                adapter = new SubmissionAdapter(null, null, extras, getCallback());
            } else {
                adapter = new SubmissionAdapter(statusInfo.getCommittedList(), statusInfo.getUncommittedList(), extras, getCallback());
            }
            listView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-applies a status given before the view existed; without this, an early showStatus
        // call would leave the header empty.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (statusInfo != null)
            bindStatus(this.statusInfo, isCompleteOnly);
        return view;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {

        return inflater.inflate(R.layout.xt_fragment_homework_submission_status, viewGroup, false);
    }

    @Override
    public void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.xthomeworksubmissionstatusListView);
    }

    @Override
    public void initView(View view) {
        // The header is inflated against listView for its layout params without being attached,
        // then added with addHeaderView. Positions seen by SubmissionAdapter do not count this
        // header.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.xt_cell_homework_detail,
                listView, false);
        titleView = (TextView) headView.findViewById(R.id.xthomeworkdetailContentTitleTxtView);
        timeView = (TextView) headView.findViewById(R.id.xthomeworkdetailContentSubtitleTxtView);
        contentView = (EditText) headView.findViewById(R.id.xthomeworkdetailContentEditTxt);
        photoGrid = (PhototGridView) headView.findViewById(R.id.xthomeworkdetailPhotoGridView);
        // Content and photo grid are display-only: editing and adding photos are turned off, and
        // the grid's limit comes from an integer resource.
        contentView.setEnabled(false);
        photoGrid.setAddEnabled(false);
        photoGrid.setMaxCount(getResources().getInteger(R.integer.xt_homework_num_photos));
        listView.addHeaderView(headView);
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    /**
     * Rows come from items: a null entry is a section title whose text is stored in sectionTitles
     * under the same position, and any other entry is a student. With 2 submitted and 3
     * unsubmitted students, items is [null, s1, s2, null, u1, u2, u3], with titles at positions 0
     * and 3.
     */
    private static class SubmissionAdapter extends BaseAdapter {

        private List<StudentInfo> committedList;
        private List<StudentInfo> uncommittedList;
        private List<StudentInfo> items = new ArrayList<StudentInfo>();
        private Bundle extras;
        private SparseArray<String> sectionTitles = new SparseArray<String>();
        private SplitCallback clickListener;

        public SubmissionAdapter(List<StudentInfo> committedList,
                                 List<StudentInfo> uncommittedList, Bundle extras,
                                 SplitCallback clickListener) {
            this.extras = extras;
            this.committedList = committedList;
            this.uncommittedList = uncommittedList;
            this.clickListener = clickListener;
            buildItems();
        }

        /**
         * Each non-empty list adds a title placeholder and then its students, submitted first. A
         * null or empty list adds neither, so no empty section title appears. Titles carry the
         * list size, for example 已提交（2人） for two submitted students.
         */
        private void buildItems() {
            items.clear();
            if (committedList != null || uncommittedList != null) {
                if (hasCommitted()) {
                    sectionTitles.put(items.size(), "已提交（" + committedList.size() + "人）");
                    items.add(null);
                    for (int i = 0; i < committedList.size(); i++)
                        items.add(committedList.get(i));
                }
                if (hasUncommitted()) {
                    sectionTitles.put(items.size(), "未提交（" + uncommittedList.size() + "人）");
                    items.add(null);
                    for (int i = 0; i < uncommittedList.size(); i++)
                        items.add(uncommittedList.get(i));
                }
            }
        }

        /**
         * Notifies observers, then rebuilds items from the same two stored list references.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            buildItems();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Rows are not exposed through getItem; getView reads items directly, and the id is just
         * the position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.xt_cell_homework_submission_status, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            // Clears any listener left on a recycled row before deciding whether this row gets
            // one.
            viewHolder.actionButton.setOnClickListener(null);
            // A null entry is a section title, shown greyed through setEnabled(false) and with no
            // action button.
            if (items.get(position) == null) {
                viewHolder.nameView.setEnabled(false);
                viewHolder.nameView.setText(sectionTitles.get(position));
                viewHolder.actionButton.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.nameView.setEnabled(true);
                viewHolder.nameView.setText(items.get(position).getName());
                // Submitted students sit at positions 1 to committedList.size(), right after the
                // title at 0. With 2 submitted, positions 1 and 2 get the button, while the
                // unsubmitted title at 3 and the students from 4 on do not.
                if (hasCommitted() && position <= committedList.size()) {
                    viewHolder.actionButton.setVisibility(View.VISIBLE);
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DeviceUtils.playClickEffect(v.getContext());

                            // Writes into the adapter's single extras Bundle and overwrites the
                            // previous click's values, so the last clicked student's id, name and
                            // title are what gets passed on.
                            extras.putInt("xt_intent_student_id", items.get(position)
                                    .getStudent_id());
                            extras.putString("xt_intent_student_name", items.get(position)
                                    .getName());
                            extras.putString("xt_intent_title", items.get(position).getName()
                                    + "的作业");

                            // Tablets open the response in the split pane through the callback, if
                            // one was given. Other devices start HomeworkResponseActivity with the
                            // same extras.
                            if(DeviceUtils.isTablet(v.getContext())) {
                                if (clickListener != null)
                                    clickListener.pushFragment(HomeworkResponseFragment.class.getName(), extras);
                            } else {
                                // 否则打开新的activity
                                Intent intent = new Intent(v.getContext(), HomeworkResponseActivity.class);
                                intent.putExtras(extras);
                                v.getContext().startActivity(intent);
                            }
                        }
                    });
                } else
                    viewHolder.actionButton.setVisibility(View.INVISIBLE);
            }

            // The divider is reset on each bind because a recycled row that was last may have
            // hidden it. Position 0 is checked before the last-row case, so a one-row list gets
            // the first-row background and keeps its divider.
            viewHolder.divider.setVisibility(View.VISIBLE);
            if (position == 0) {// draw first item
                viewHolder.container.setBackgroundResource(R.drawable.xt_img_homework_student_bg_first);
            } else if (position == items.size() - 1) {// draw last item
                viewHolder.container.setBackgroundResource(R.drawable.xt_img_homework_student_bg_last);
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.container.setBackgroundResource(R.drawable.xt_img_homework_student_bg);
            }

            return convertView;
        }

        /**
         * True only for a non-null, non-empty list. It guards both buildItems and the button range
         * check in getView.
         */
        private boolean hasCommitted() {
            return committedList != null && committedList.size() > 0;
        }

        private boolean hasUncommitted() {
            return uncommittedList != null && uncommittedList.size() > 0;
        }

        /**
         * Caches the four row views on the row's tag so recycled rows skip the lookups.
         */
        private class ViewHolder {
            RelativeLayout container;
            TextView nameView;
            View divider;
            ImageButton actionButton;

            public ViewHolder(View itemView) {
                container = (RelativeLayout) itemView
                        .findViewById(R.id.xtcellhomeworkdetailstudentlistRLayout);
                nameView = (TextView) itemView
                        .findViewById(R.id.xtcellhomeworkdetailstudentlistNameTxtView);
                actionButton = (ImageButton) itemView
                        .findViewById(R.id.xtcellhomeworkdetailstudentlistViewImgBtn);
                divider = itemView.findViewById(R.id.xtcellhomeworkdetailstudentlistLineView);
            }
        }
    }
}
