/*
 * Lists one student's compositions, lets the user tick some, and hands the choice back in one of
 * two ways chosen by the boolean argument xt_intent_is_for_moment. The view hooks create the
 * backing list, the selection list and the adapter, and loadCompositions then fetches into that
 * same backing list. Ticking a row changes selectedCompositions through the adapter's checkbox
 * listener, which also enables the action bar's extra text only while something is ticked.
 * submitSelection either publishes the ticked composition as a moment and finishes with RESULT_OK,
 * or returns all ticked items under xt_selected_item with result code 8209.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.adapter.BaseListAdapter;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.BrowseComposition;
import com.neusoft.neuchild.xuetang.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.MomentService;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.common.XtUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择作文的Fragment
 * 通过参数 xt_intent_is_for_moment 区分是用于发布动态还是返回所选作文
 */
public class SelectCompositionFragment extends BaseFragment {
    private ListView listView;
    private TextView emptyView;

    private CompositionAdapter adapter;
    /**
     * Backs the adapter and is also the list handed to the loader, so the adapter shows whatever
     * the fetch leaves in it; it is assigned only in setupViews.
     */
    private ArrayList<CompositionInfo> compositions;
    /**
     * Ticked items in tick order, shared by reference with the adapter, whose checkbox listener is
     * the only code here that changes it; when forMoment is true it never holds more than one
     * item.
     */
    private List<CompositionInfo> selectedCompositions;

    /**
     * Read from the arguments on every onCreateView; it stays false when there are no arguments or
     * the key is absent.
     */
    private boolean forMoment;

    private RemoteApi loader;
    /**
     * The student whose compositions are listed; loadCompositions sets it and the row click reads
     * its id and name for the browse intent.
     */
    private StudentInfo student;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        forMoment = false;
        if (getArguments() != null) {
            forMoment = getArguments().getBoolean("xt_intent_is_for_moment", false);
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // loadCompositions uses compositions, adapter and emptyView, which initViews and
        // setupViews create, so it has to run after them.
        loadCompositions();

        return view;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        // SelectRecordFragment inflates the same layout and reads the same view ids.
        return inflater.inflate(R.layout.xt_fragment_select_composition, container, false);
    }

    @Override
    public void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.xtselectcompositionListView);
        emptyView = (TextView) view.findViewById(R.id.xtselectcompositionEmptyTxtView);
        emptyView.setText(R.string.xt_composition_list_empty);
    }

    @Override
    public void setupViews(View view) {
        // 初始化作文列表
        emptyView.setVisibility(View.GONE);
        // New empty lists on each view setup; the adapter keeps references to these exact objects,
        // so later code must change them in place rather than reassign the fields.
        compositions = new ArrayList<>();
        selectedCompositions = new ArrayList<>();
        adapter = new CompositionAdapter(compositions, selectedCompositions);
        listView.setAdapter(adapter);
        // Opens the tapped composition in BrowseComposition with its id, title, text, type and
        // picture URLs plus the student's id and name; the comment-user identity extra is fixed at
        // 2.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceUtils.playClickSound(view.getContext());
                Intent intent = new Intent(getActivity(), BrowseComposition.class);
                intent.putExtra("xt_composition_id", compositions.get(position).getId());
                intent.putExtra("xt_intent_title", compositions.get(position).getTitle());
                intent.putExtra("xt_intent_text", compositions.get(position).getText());
                intent.putExtra("xt_intent_type", compositions.get(position).getType());
                intent.putExtra("xt_intent_comment_user_identity", 2);
                intent.putExtra("xt_intent_comment_user_id", student.getStudent_id());
                intent.putExtra("xt_intent_student_name", student.getName());
                // The picture URL list travels inside a nested Bundle stored under the same key as
                // the extra, so the receiver must unwrap that Bundle before reading the list.
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("xt_intent_picture_url", compositions.get(position).getPicture_url());
                intent.putExtra("xt_intent_picture_url", bundle);
                startActivity(intent);
            }
        });
    }

    public void submitSelection() {
        Intent intent = new Intent();
        // Moment mode publishes selectedCompositions.get(0), the single ticked item in this mode;
        // the logged-in student is used here even when loadCompositions used a student passed in
        // the arguments.
        if (forMoment) {
            int userId;
            StudentInfo student=new XtUserDataControl(getActivity()).getLoginStudent();
            if(student!=null){
                userId=student.getStudent_id();
            }else{
                userId=-1;
            }
            // With no logged-in student userId stays -1, nothing is published and the fragment
            // stays open without a message.
            if (userId != -1) {
                DialogUtils.showLoading(getActivity());
                // The composition id is sent as a string; for example, id 42 becomes "42".
                new MomentService(getActivity()).publishMoment(userId, selectedCompositions.get(0).getId() + "", new MomentService.PublishCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The callback's result is cast to Integer and returned as
                        // xt_intent_moment_id with RESULT_OK before the activity finishes.
                        ToastUtils.showToast(getActivity(), "发布成功");
                        DialogUtils.hideLoading();
                        Intent intent = new Intent();
                        intent.putExtra("xt_intent_moment_id", (Integer) result);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                    @Override
                    public void onFinish() {
                        // hideLoading is also called in onSuccess and onError, so the loading
                        // dialog closes whichever of them the service calls.
                        DialogUtils.hideLoading();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // The activity may be gone by the time the error arrives, so the toast is
                        // skipped then, while the loading dialog is still hidden.
                        if (getActivity() != null) {
                            ToastUtils.showToast(getActivity(), "发布失败，请重新发布");
                        }
                        DialogUtils.hideLoading();
                    }

                    @Override
                    public void onProgress(long completed, long total) {

                    }

                    @Override
                    public void onMessage(String message) {

                    }
                });
            }
        } else {
            // The cast holds because selectedCompositions is the ArrayList made in setupViews;
            // every ticked item goes back under xt_selected_item with result code 8209.
            intent.putParcelableArrayListExtra("xt_selected_item", (ArrayList<? extends Parcelable>) selectedCompositions);
            getActivity().setResult(8209, intent);
            getActivity().finish();
        }
    }

    /**
     * 加载作文列表
     */
    private void loadCompositions() {
        // The RemoteApi is created once and reused on later loads.
        if (loader == null) {
            loader = new RemoteApi(getActivity(), this);
        }
        DialogUtils.showLoading(getActivity());
        // A student passed in the arguments under xt_intent_student_info overrides the logged-in
        // one; if neither exists, userId is -1 and the fetch is still made with that value.
        student=new XtUserDataControl(getActivity()).getLoginStudent();
        if (getArguments() != null && getArguments().getSerializable("xt_intent_student_info") != null) {
            student = (StudentInfo) getArguments().getSerializable("xt_intent_student_info");
        }
        int userId;
        if(student!=null){
            userId=student.getStudent_id();
        }else{
            userId=-1;
        }
        // The loader gets the same list the adapter shows. On code 0 the adapter refreshes and the
        // empty view appears only if that list is empty; any other code shows the empty view
        // outright. The loading dialog opened above is hidden in both branches.
        loader.fetchCompositionsByStudent(compositions, userId, new ApiCallbacks.ResultCallback() {
            @Override
            public void onResult(int code, String errorMsg) {
                if (code == 0) {
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(compositions.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                DialogUtils.hideLoading();
            }
        });
    }

    /**
     * Binds compositions to rows and keeps the ticked set in checkedCompositions, which is the
     * same list object as selectedCompositions.
     */
    private class CompositionAdapter extends BaseListAdapter<CompositionViewHolder> {
        private List<CompositionInfo> compositionList;
        private List<CompositionInfo> checkedCompositions;

        public CompositionAdapter(List<CompositionInfo> compositions, List<CompositionInfo> checkedCompositions) {
            super(compositions);

            this.compositionList = compositions;
            this.checkedCompositions = checkedCompositions;
        }

        @Override
        public CompositionViewHolder createHolder(ViewGroup parent) {
            return new CompositionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_select_composition, parent, false));
        }

        @Override
        public void bindItem(final CompositionViewHolder holder, final int position) {
            // Tapping the cell flips the checkbox, which runs the checked-change listener below,
            // so cell taps and box taps update the selection the same way.
            holder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.playClickSound(v.getContext());
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });
            holder.monthDayText.setText(XtUtils.formatMonthDay(compositionList.get(position).getCreateTime()));
            holder.yearText.setText(XtUtils.formatYear(compositionList.get(position).getCreateTime()));
            holder.nameText.setText(compositionList.get(position).getTitle());
            // The listener is replaced on every bind before setChecked below, so a recycled holder
            // never changes the selection for the position it showed earlier.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    holder.cellLayout.setActivated(isChecked);
                    // In moment mode a tick clears the others first and rebinds all rows so their
                    // boxes uncheck. For example, with A ticked, ticking B leaves [B], and A's
                    // rebind calls setChecked(false), whose remove of A finds nothing.
                    if (isChecked) {
                        if (forMoment) {
                            checkedCompositions.clear();
                        }
                        // contains keeps an item from being added twice when a bind ticks a row
                        // that is already in the list.
                        if (!checkedCompositions.contains(compositionList.get(position))) {
                            checkedCompositions.add(compositionList.get(position));
                        }
                        if (forMoment) {
                            notifyDataSetChanged();
                        }
                    } else {
                        checkedCompositions.remove(compositionList.get(position));
                    }
                    if (getActionBar() != null) {
                        // The extra action bar text is enabled only while at least one item is
                        // ticked.
                        getActionBar().getExtraTextView().setEnabled(checkedCompositions.size() != 0);
                    }
                }
            });
            // Restores the row's box from the shared list; CompoundButton calls the listener only
            // when the checked state actually changes.
            holder.checkBox.setChecked(checkedCompositions.contains(compositionList.get(position)));
        }
    }

    /**
     * Public and static so SelectRecordFragment can reuse it with the same cell layout.
     */
    public static class CompositionViewHolder extends BaseListAdapter.BaseViewHolder {
        public LinearLayout cellLayout;
        public TextView monthDayText;
        public TextView yearText;
        public TextView nameText;
        public CheckBox checkBox;

        public CompositionViewHolder(View itemView) {
            super(itemView);
            cellLayout = (LinearLayout) itemView.findViewById(R.id.xtcellselectcompositionLLinearLayout);
            monthDayText = (TextView) itemView.findViewById(R.id.xtcellselectcompositionMonthDayTxtView);
            yearText = (TextView) itemView.findViewById(R.id.xtcellselectcompositionYearTxtView);
            nameText = (TextView) itemView.findViewById(R.id.xtcellselectcompositionCompositionNameTxtView);
            checkBox = (CheckBox) itemView.findViewById(R.id.xtcellselectcompositionCheckBox);
        }
    }
}
