/*
 * Shows the logged-in teacher's homework list with per-class completion, fifteen items a page, and
 * opens a homework's details in a side pane on tablets or a separate activity on phones. A
 * pull-down or a local broadcast calls loadHomeworks(false) to reload page one, and scrolling to
 * the end calls loadHomeworks(true) for the next page. Both fill a temporary list that is merged
 * into progressList, which the adapter reads directly. Deletion goes from a row's button through a
 * confirmation dialog and a server request, then repairs the selection.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.adapter.BaseListAdapter;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.customerview.CircleImageView;
import com.neusoft.neuchild.customerview.EndlessScrollListener;
import com.neusoft.neuchild.xuetang.view.recycler.OnLoadMoreListener;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.data.Model;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ImageLoader;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.activity.AssignHomeworkActivity;
import com.neusoft.neuchild.xuetang.activity.SubmissionStatusActivity;
import com.neusoft.neuchild.xuetang.data.HomeworkProgress;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.ApiBuilder;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.common.XtUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表
 */
public class HomeworkListFragment2 extends SplitPaneFragment {

    private PullToRefreshAdapterView refreshView;
    private ListView listView;
    private ImageView emptyView;
    private CircleImageView avatarView;
    private TextView nameView;
    private ImageButton commitButton;
    /**
     * The adapter holds this same list object, so clearing, adding or removing here changes what
     * the list shows after notifyDataSetChanged.
     */
    private List<HomeworkProgress> progressList;
    /**
     * -1 when no teacher is logged in; passed to the loader and to the assign-homework screen.
     */
    private int teacherId;
    private TeacherInfo teacher;
    /**
     * Replaced rather than updated when the class count grows, because each view holder inflates
     * its class rows only once.
     */
    private HomeworkListAdapter adapter;
    private ConfirmationDialog confirmDialog;

    // 数据加载器
    private RemoteApi homeworkLoader;
    /**
     * Both request objects are created on the first loadHomeworks call and cancelled in onPause.
     */
    private NetRequest2 requestManager;

    // 每页数量
    private final int pageSize = 15;
    // 当前页
    private int currentPage = 0;

    /**
     * The header refresh it starts ends in loadHomeworks(false), reloading page one. Registered in
     * onCreateView and unregistered in onDestroyView.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到跟新通知，刷新日常任务
            refreshView.startHeaderRefresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        XtUserDataControl userData = new XtUserDataControl(getActivity());
        teacher = userData.getLoginTeacher();
        // teacher and teacherId are fixed here, before any load, because every request, bundle and
        // the assign screen use them.
        teacherId = teacher != null ? XtUtils.parseInt(teacher.getTeacher_id()) : -1;
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter("xt_broadcast_local_everyday_update"));
        // refreshView is assigned only in initViews, so the first header refresh has to come after
        // the base view is created.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // 手动刷新一下数据
        refreshView.startHeaderRefresh();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // 取消网络请求
        homeworkLoader.cancelAll();
        // In-flight requests are dropped when the page leaves the foreground; a later load issues
        // new ones.
        requestManager.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.xt_fragment_everyday, container, false);
    }

    @Override
    public void initViews(View view) {
        refreshView = (PullToRefreshAdapterView) view.findViewById(R.id.xteverydayPullToRefreshView);
        refreshView.setPullMode(0);
        listView = (ListView) view.findViewById(R.id.xteverydayListView);
        avatarView = (CircleImageView) view.findViewById(R.id.xteverydayAvatarImgView);
        nameView = (TextView) view.findViewById(R.id.xteverydayNameTxtView);
        commitButton = (ImageButton) view.findViewById(R.id.xteverydayCommitImgBtn);
        emptyView = (ImageView) view.findViewById(R.id.xteverydayEmptyImgView);
    }

    // 根据点击位置高亮作业
    private void highlightItem(int position) {
        // Only moves the highlight; unlike showHomeworkDetail it leaves the detail pane as it is.
        adapter.updateSelection(listView, position);
    }

    // 根据点击的位置打开作业详情页面
    private void showHomeworkDetail(int position) {
        // 改变选中项目
        adapter.updateSelection(listView, position);
        // 跳到作业详情
        Bundle bundle = buildHomeworkBundle(position);
        // Null when the list is empty, in which case the detail pane is left unchanged.
        if (bundle != null) {
            getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), bundle);
        }
    }

    @Override
    public void bindData(View view) {
        XtUtils.initAvatar(getActivity(), avatarView);
        emptyView.setVisibility(View.GONE);

        // One dialog instance serves every delete; each showConfirmation call supplies a fresh
        // message and listener.
        confirmDialog = new ConfirmationDialog();
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView<?> pullToRefreshView) {
                loadHomeworks(false);
            }
        });
        progressList = new ArrayList<HomeworkProgress>();
        // Starts with zero class rows, so the first successful load reporting any classes swaps in
        // an adapter built for that count.
        adapter = new HomeworkListAdapter(progressList, 0, deleteListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceUtils.playClickSound(view.getContext());
                // 跳到作业详情
                Bundle bundle = buildHomeworkBundle(position);
                if (bundle != null) {
                    StatisticsUtils.onEvent(getActivity(), "教师端每天模块首页", "作业列表点击");
                    // On tablets the detail opens beside the list and the row is highlighted; on
                    // phones a new activity shows the submission page with the same bundle.
                    if (DeviceUtils.isTablet(getActivity())) {
                        getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), bundle);
                        adapter.updateSelection(parent, position);
                    } else {
                        Intent intent = new Intent(getActivity(), SubmissionStatusActivity.class);
                        intent.putExtra("fragment_name", HomeworkSubmissionFragment.class.getName());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        // Each time the end is reached the next page is requested; loadHomeworks itself drops the
        // call when the last page came back short.
        listView.setOnScrollListener(new EndlessScrollListener(true, true, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadHomeworks(true);
            }
        }));
        if (teacher != null) {
            ImageLoader.getInstance().displayImage(teacher.getIco(), avatarView,
                    ImageLoader.ImageType.XT_AVATAR_TEACHER);
        }
        nameView.setText(teacher != null ? teacher.getName() : "");
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtils.playClickSound(view.getContext());
                Intent intent = new Intent(getActivity(), AssignHomeworkActivity.class);
                Bundle bundle = new Bundle();
                // The assign screen gets the teacher id, which is -1 when no teacher is logged in,
                // and the teacher flag set to 1.
                bundle.putInt("xt_intent_teacher_id", teacherId);
                bundle.putInt("xt_intent_is_teacher", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    // 构建作业参数包
    private Bundle buildHomeworkBundle(int position) {
        // Returns null for an empty list; otherwise position must be a valid index into
        // progressList. The title is the teacher name's first character followed by a fixed
        // suffix, so an empty name yields the suffix alone. The title is left out when there is no
        // teacher or no name.
        Bundle bundle = null;
        if (progressList == null || progressList.size() == 0) {
            return bundle;
        }
        bundle = new Bundle();
        HomeworkProgress progress = progressList.get(position);
        if (teacher != null && teacher.getName() != null) {
            StringBuilder builder = new StringBuilder();
            String name = teacher.getName();
            String first = name.length() > 0 ? name.substring(0, 1) : "";
            builder.append(first).append("老师的作业");
            bundle.putString("xt_intent_title", builder.toString());
        }
        if (progress.getProgresses() != null && progress.getProgresses().size() > 0) {
            // Both lists are filled in the same loop, so index i in one matches index i in the
            // other; both are left out when the homework has no class entries.
            ArrayList<Integer> classIdList = new ArrayList<Integer>();
            ArrayList<String> classNameList = new ArrayList<String>();
            for (HomeworkProgress.Progress p : progress.getProgresses()) {
                classIdList.add(Integer.valueOf(p.getClassId()));
                classNameList.add(XtUtils.formatClassName(p.getGrade(), p.getClassnum(), p.getRepeat()));
            }
            bundle.putIntegerArrayList("xt_intent_class_id_list", classIdList);
            bundle.putStringArrayList("xt_intent_class_name_list", classNameList);
        }
        bundle.putString("xt_intent_homeworks_id", progress.getHomeworksId());
        return bundle;
    }

    /**
     * 加载作业列表
     *
     * @param append 是否是追加
     */
    public void loadHomeworks(final boolean append) {
        // Created on first use and reused for every later page.
        if (homeworkLoader == null) {
            homeworkLoader = new RemoteApi(getActivity(), this);
        }
        if (requestManager == null) {
            requestManager = new NetRequest2(getActivity(), this);
        }

        // The loader fills this list, and it is merged into progressList only when the status code
        // is 0, so a failed page adds nothing.
        final List<HomeworkProgress> progressListTmp = new ArrayList<HomeworkProgress>();

        if (append) {
            // 如果上拉加载的页数已经是最大的就不再加载
            int targetPage = progressList.size() / pageSize + 1;
            if (currentPage == targetPage) {
                return;
            }
        }

        // A refresh always restarts from page 1.
        currentPage = append ? progressList.size() / pageSize + 1 : 1;
        // 加载数据
        if (append){
            // The loading dialog is shown only for appends and so is dismissed only for appends
            // below; a refresh relies on the pull header instead.
            DialogUtils.showLoading(getActivity());
        }

        homeworkLoader.fetchTeacherHomeworkProgress(teacherId, currentPage, progressListTmp, new ApiCallbacks.ResultCallback() {
            @Override
            public void onResult(int statusCode, String respString) {
                int classCount = XtUtils.parseClassCount(respString);
                if (statusCode == 0) {
                    if (!append) {
                        // 刷新之前提示下用户
                        if (progressList != null && progressList.size() > 0) {
                            ToastUtils.show(getActivity(), getString(R.string.xt_has_refreshed_homework_list));
                        }
                        progressList.clear();
                    }
                    progressList.addAll(progressListTmp);
                    // View holders inflate exactly classCount class rows when created, so a larger
                    // count needs a new adapter and new holders. Otherwise the count is stored and
                    // rows beyond a homework's class entries are hidden at bind time.
                    if (adapter.getClassCount() < classCount) {
                        // 班级数有变动，更换Adapter
                        int curPosition = adapter.getSelectedPosition();
                        adapter = new HomeworkListAdapter(progressList, classCount, deleteListener);
                        adapter.updateSelection(listView, curPosition + progressListTmp.size());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setClassCount(classCount);
                        adapter.notifyDataSetChanged();
                    }
                    // On tablets every successful load, including an append, shows the first
                    // homework in the detail pane; an empty list clears the pane with a null
                    // bundle.
                    if (DeviceUtils.isTablet(getActivity())) {
                        Bundle bundle = null;
                        if (progressList.size() > 0) {
                            bundle = buildHomeworkBundle(0);
                            if (bundle != null) {
                                getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), bundle);
                            }
                        } else {
                            getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), null);
                        }
                    }
                    emptyView.setVisibility(progressList.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    // On failure the empty image is shown whatever is already listed, and the
                    // tablet detail pane is cleared.
                    emptyView.setVisibility(View.VISIBLE);
                    if (DeviceUtils.isTablet(getActivity())) {
                        getCallback().replaceFragment(HomeworkDetailFragment.class.getName(), null);
                    }
                }
                if (append){
                    DialogUtils.dismissLoading();
                }
                // The header is ended for success and failure alike, so a pull-down does not keep
                // spinning after a response.
                refreshView.onHeaderRefreshComplete();
            }
        });
    }

    /**
     * position and progress are the values captured when the row was last bound. The homework is
     * deleted on the server by its id only after the dialog is confirmed.
     */
    private ProgressClickListener deleteListener = new ProgressClickListener() {
        @Override
        public void onClick(final int position, final HomeworkProgress progress) {
            confirmDialog.showConfirmation(getFragmentManager(), "", getString(R.string.xt_confirmation_delete_homework),
                    new ConfirmationDialog.ConfirmationListener() {
                        @Override
                        public void onConfirm() {
                            DialogUtils.showLoading(getActivity());
                            requestManager.request(ApiBuilder.getInstance().deleteHomework(progress.getHomeworksId()),
                                    Model.class, new JsonCallback<Model>(getResponseHandler()) {
                                        @Override
                                        public void onSuccess(Model model) {
                                            super.onSuccess(model);
                                            DialogUtils.dismissLoading();
                                            progressList.remove(progress);
                                            // Removing the last homework triggers a full refresh,
                                            // which reloads page one and also clears the tablet
                                            // detail pane through loadHomeworks.
                                            if (progressList.size() == 0) {
                                                refreshView.startHeaderRefresh();
                                            } else {
                                                adapter.notifyDataSetChanged();
                                                int curPosition = adapter.getCheckedPosition();
                                                // On tablets the selection is repaired against the
                                                // shortened list. If the deleted row was selected,
                                                // its predecessor opens (deleting row 3 opens row
                                                // 2), or row 0 when the first row went. If a later
                                                // row was selected, the highlight moves up one:
                                                // selected 5 and deleted 2 gives 4. An earlier
                                                // selection keeps its index.
                                                if (DeviceUtils.isTablet(getActivity())) {
                                                    if (curPosition == position) {
                                                        if (position - 1 < progressList.size() && position - 1 >= 0) {
                                                            showHomeworkDetail(position - 1);
                                                        } else if (position == 0 && progressList.size() > 0) {
                                                            showHomeworkDetail(0);
                                                        } else {
                                                            getCallback().pushFragmentWithMode(HomeworkDetailFragment.class.getName(), null, TransitionMode.Replace);
                                                        }
                                                    } else {
                                                        if (curPosition > position && (curPosition - 1 < progressList.size() && curPosition - 1 >= 0)) {
                                                            highlightItem(curPosition - 1);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    };

    @Override
    public String getPageTitle() {
        return null;
    }

    private interface ProgressClickListener {
        void onClick(int position, HomeworkProgress progress);
    }

    /**
     * 每天任务列表的Adapter
     */
    private static class HomeworkListAdapter extends BaseListAdapter {
        /**
         * Number of class rows each new view holder inflates; with 0, rows are built without class
         * rows and the class area is hidden.
         */
        private int classCount;
        private ProgressClickListener listener;
        private List<HomeworkProgress> homeworks;
        /**
         * Index of the highlighted row, starting at 0, so the first row is the selected one until
         * another is chosen.
         */
        private int selectedPosition;

        @Override
        public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
            bindViewHolder((HomeworkViewHolder) viewHolder, position);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            return createViewHolder(viewGroup);
        }

        public HomeworkListAdapter(List<HomeworkProgress> homeworkList, int classCount, ProgressClickListener listener) {
            super(homeworkList);
            this.homeworks = homeworkList;
            this.classCount = classCount;
            this.listener = listener;
        }

        public int getCheckedPosition() {
            return selectedPosition;
        }

        public void setClassCount(int classCount) {
            this.classCount = classCount;
        }

        public int getClassCount() {
            return classCount;
        }

        public HomeworkViewHolder createViewHolder(ViewGroup viewGroup) {
            return new HomeworkViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.xt_cell_everyday, viewGroup, false),
                    classCount);
        }

        public void bindViewHolder(final HomeworkViewHolder viewHolder, final int position) {
            // Rows with class progress fill one child per class entry, up to the rows the holder
            // inflated. Entries beyond those rows are not shown, and spare rows are hidden.
            List<HomeworkProgress.Progress> progresses = homeworks.get(position).getProgresses();

            viewHolder.titleView.setText(homeworks.get(position).getTitle());
            if (progresses != null && progresses.size() != 0 && classCount != 0) {
                // 根据班级数填充班级列表
                viewHolder.classContainer.setVisibility(View.VISIBLE);
                viewHolder.titleLayout.setBackgroundResource(R.drawable.xt_selector_homework_everything_title);
                for (int i = 0; i < viewHolder.classContainer.getChildCount(); i++) {
                    View childView = viewHolder.classContainer.getChildAt(i);
                    if (progresses != null && i < progresses.size()) {
                        HomeworkProgress.Progress progress = progresses.get(i);
                        TextView classView = (TextView) childView.findViewById(R.id.xtcelleverydayclassClassTxtView);
                        ProgressBar progressbar = (ProgressBar) childView.findViewById(R.id.xtcelleverydayProgressBar);
                        TextView countTxtView = (TextView) childView.findViewById(R.id.xtcelleverydayclassCountTxtView);
                        classView.setText(XtUtils.formatClassName(progress.getGrade(), progress.getClassnum(),
                                progress.getRepeat()));
                        // Percent complete: 3 finished of 12 gives 3/12*100 = 25; the float
                        // division keeps the fraction until the int cast truncates it.
                        progressbar.setProgress((int) ((float) progress.getFinishednum() / progress.getTotalnum() * 100));
                        countTxtView.setText(progress.getFinishednum() + "/" + progress.getTotalnum());
                        childView.setVisibility(View.VISIBLE);
                    } else {
                        childView.setVisibility(View.GONE);
                    }
                }
            } else {
                viewHolder.classContainer.setVisibility(View.GONE);
                viewHolder.titleLayout.setBackgroundResource(R.drawable.xt_selector_homework_everything_title_without_class);
            }

            // 做选中处理
            if (DeviceUtils.isTablet(viewHolder.titleView.getContext())) {
                // Activation gives the highlighted look only on tablets; a recycled view gets its
                // state back from selectedPosition on each bind.
                viewHolder.titleLayout.setActivated(selectedPosition == position);
                viewHolder.classContainer.setActivated(selectedPosition == position);
            }

            // The listener is set again on every bind so it carries this row's current position,
            // since row views are recycled.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeviceUtils.playClickSound(view.getContext());
                    if (listener != null) {
                        listener.onClick(position, homeworks.get(position));
                    }
                }
            });
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Only on-screen rows are changed directly; off-screen rows pick up their state at their
         * next bind. Adapter positions become child indexes by subtracting the first visible
         * position: first visible 4 and selected 6 gives child 2. selectedPosition changes only
         * when the new position is visible, and repeating the current position does nothing.
         */
        public void updateSelection(AdapterView<?> parent, int position) {
            if (selectedPosition != position) {
                int firstPosition = parent.getFirstVisiblePosition();
                int lastPosition = parent.getLastVisiblePosition();

                if (selectedPosition >= firstPosition && selectedPosition <= lastPosition) {
                    View oldView = parent.getChildAt(selectedPosition - firstPosition);
                    HomeworkViewHolder viewHolder = (HomeworkViewHolder) oldView.getTag();
                    viewHolder.titleLayout.setActivated(false);
                    viewHolder.classContainer.setActivated(false);
                }

                if (position >= firstPosition && position <= lastPosition) {
                    selectedPosition = position;
                    View clickedView = parent.getChildAt(selectedPosition - firstPosition);
                    HomeworkViewHolder viewHolder = (HomeworkViewHolder) clickedView.getTag();
                    viewHolder.titleLayout.setActivated(true);
                    viewHolder.classContainer.setActivated(true);
                }
            }
        }
    }

    private static class HomeworkViewHolder extends BaseListAdapter.BaseViewHolder {
        ImageButton deleteButton;
        RelativeLayout titleLayout;
        TextView titleView;
        LinearLayout classContainer;

        /**
         * Inflates classCount class rows up front; bindViewHolder only fills and hides them and
         * never adds more.
         */
        public HomeworkViewHolder(View itemView, int classCount) {
            super(itemView);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.xtcelleverydayTitleRLayout);
            titleView = (TextView) itemView.findViewById(R.id.xtcelleverydayTitleTxtView);
            deleteButton = (ImageButton) itemView.findViewById(R.id.xtcelleverydayDelBtn);
            classContainer = (LinearLayout) itemView.findViewById(R.id.xtcelleverydayContentLLayout);
            for (int i = 0; i < classCount; i++) {
                View classView = LayoutInflater.from(itemView.getContext()).inflate(
                        R.layout.xt_cell_everyday_class, classContainer, false);
                classContainer.addView(classView);
            }
        }
    }
}
