/*
 * Lists one student's records as tickable rows and returns the ticked ones to the calling
 * activity. setupViews creates the record list, the selection list and the adapter, and
 * loadRecords then fetches into that same record list. It reuses the composition picker's screen
 * layout, cell layout and CompositionViewHolder, showing each record's name where a title would
 * go. Unlike the composition picker it has no row click and allows any number of ticks.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.adapter.BaseListAdapter;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.data.Record;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.common.XtUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择记录的Fragment
 */
public class SelectRecordFragment extends BaseFragment {
    private ListView listView;
    private TextView emptyView;

    private RecordAdapter adapter;
    private ArrayList<Record> records;
    private List<Record> selectedRecords;

    private RemoteApi loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // loadRecords uses records, adapter and emptyView, which initViews and setupViews create,
        // so it has to run after them.
        loadRecords();

        return view;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Shares the composition picker's layout; only the empty-list text set in initViews
        // differs.
        return inflater.inflate(R.layout.xt_fragment_select_composition, container, false);
    }

    @Override
    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.xtselectcompositionListView);
        emptyView = (TextView) view.findViewById(R.id.xtselectcompositionEmptyTxtView);
        emptyView.setText(R.string.xt_record_list_empty);
    }

    @Override
    public void setupViews(View view) {
        // 初始化记录列表
        emptyView.setVisibility(View.GONE);
        // The adapter keeps these exact list objects, so they must be changed in place rather than
        // reassigned.
        records = new ArrayList<>();
        selectedRecords = new ArrayList<>();
        adapter = new RecordAdapter(records, selectedRecords);
        listView.setAdapter(adapter);
    }

    public void submitSelection() {
        Intent intent = new Intent();
        // The cast holds because selectedRecords is the ArrayList created in setupViews; ticked
        // records go back in tick order under xt_selected_item with result code 8210, even when
        // none are ticked.
        intent.putParcelableArrayListExtra("xt_selected_item", (ArrayList<? extends Parcelable>) selectedRecords);
        getActivity().setResult(8210, intent);
        getActivity().finish();
    }

    /**
     * 加载记录列表
     */
    private void loadRecords() {
        if (loader == null) {
            loader = new RemoteApi(getActivity(), this);
        }
        DialogUtils.showLoading(getActivity());
        // The logged-in student's id is the default, and an int argument xt_intent_student_id
        // overrides it; with neither, -1 is used and sent as the string "-1".
        StudentInfo student=new XtUserDataControl(getActivity()).getLoginStudent();
        int userId;
        if(student!=null){
            userId=student.getStudent_id();
        }else{
            userId=-1;
        }
        if (getArguments() != null) {
            userId = getArguments().getInt("xt_intent_student_id", userId);
        }
        // The loader gets the list the adapter shows. On code 0 the adapter refreshes and the
        // empty view appears only for an empty list; any other code shows it outright. The loading
        // dialog is hidden either way.
        loader.fetchRecords(userId + "", records, new ApiCallbacks.ResultCallback() {
            @Override
            public void onResult(int code, String errorMsg) {
                if (code == 0) {
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(records.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                DialogUtils.hideLoading();
            }
        });
    }

    /**
     * Keeps ticked records in checkedRecords, the same object as selectedRecords, which
     * submitSelection returns.
     */
    private class RecordAdapter extends BaseListAdapter<SelectCompositionFragment.CompositionViewHolder> {
        private List<Record> recordList;
        private List<Record> checkedRecords;

        public RecordAdapter(List<Record> records, List<Record> checkedRecords) {
            super(records);

            this.recordList = records;
            this.checkedRecords = checkedRecords;
        }

        @Override
        public SelectCompositionFragment.CompositionViewHolder createHolder(ViewGroup parent) {
            return new SelectCompositionFragment.CompositionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_select_composition, parent, false));
        }

        @Override
        public void bindItem(final SelectCompositionFragment.CompositionViewHolder holder, final int position) {
            holder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());
                    // Flipping the box runs the checked-change listener, so cell taps and box taps
                    // update the selection alike.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });
            holder.monthDayText.setText(XtUtils.formatMonthDay(recordList.get(position).getCreateTime()));
            holder.yearText.setText(XtUtils.formatYear(recordList.get(position).getCreateTime()));
            holder.nameText.setText(recordList.get(position).getName());
            // Set before setChecked on every bind so a recycled holder acts only for its current
            // position; contains keeps a record from being added twice.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    holder.cellLayout.setActivated(isChecked);
                    if (isChecked) {
                        if (!checkedRecords.contains(recordList.get(position))) {
                            checkedRecords.add(recordList.get(position));
                        }
                    } else {
                        checkedRecords.remove(recordList.get(position));
                    }
                    if (getActionBar() != null) {
                        // The action bar's extra text is enabled only while at least one record is
                        // ticked.
                        getActionBar().getExtraTextView().setEnabled(checkedRecords.size() != 0);
                    }
                }
            });
            // Shows the stored state; the listener fires only if the box's checked state actually
            // changes.
            holder.checkBox.setChecked(checkedRecords.contains(recordList.get(position)));
        }
    }
}
