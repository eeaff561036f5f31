/*
 * Shows the user's collected moments as a paged list of CommonMoment items followed by one footer
 * item, with no header row. initData builds the user from the logged-in teacher or student, shows
 * any cached first page, then loadMoments(false) fetches page one and caches it. Scrolling calls
 * loadMoments(true), which inserts later pages before the footer. Deleting lowers the offset and
 * may fetch another page to keep the list filled. While resumed, a receiver for
 * xt_action_change_student reruns initData to rebuild everything for the new user.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.xuetang.adapter.moment.CollectionAdapter;
import com.neusoft.neuchild.xuetang.common.FragmentNavigator;
import com.neusoft.neuchild.xuetang.common.MomentActionListener;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.data.CommonMoment;
import com.neusoft.neuchild.xuetang.data.FooterInMoment;
import com.neusoft.neuchild.xuetang.data.Moment;
import com.neusoft.neuchild.xuetang.data.MomentAlbumRequestInfo;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.UserInfoInMoment;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;
import com.neusoft.neuchild.xuetang.view.actionbar.ActionBarStyles;
import com.neusoft.neuchild.xuetang.view.XtActionBar;
import com.neusoft.neuchild.xuetang.view.recycler.LoadMoreScrollListener;
import com.neusoft.neuchild.xuetang.view.recycler.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 *
 */
public class CollectionMomentFragment extends SplitPaneFragment implements MomentActionListener, FragmentNavigator {

    /**
     * Count of items fetched so far, used as the next page's start. onMomentDeleted lowers it by
     * one per removal.
     */
    private int offset = 0;

    private Context context;
    private int pageSize = 15;
    /**
     * Visible row count recorded when the last full page arrived. It stays 0 until then, which
     * turns off the row-count test in onMomentDeleted.
     */
    private int lastChildCount = 0;
    private boolean hasMore = false;
    private CacheManager cache;
    /**
     * Created in setupView, registered in onResume and unregistered in onPause.
     */
    private CollectionChangeReceiver changeReceiver;
    private List<Moment> moments;
    private UserInfoInMoment userInfo;
    private TeacherInfo teacherInfo;
    private StudentInfo studentInfo;
    private MomentAlbumRequestInfo albumRequest;
    private RemoteApi momentService;
    private RoleType roleType;
    private String lastTimesTamp;
    private FooterInMoment footer;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private CollectionAdapter adapter;
    /**
     * Keys are this prefix, user id, a dot and the teacher flag; for example, student id 7 gives
     * CacheCollectionMoment.7.false.
     */
    private final String cachePrefix = "CacheCollectionMoment.";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roleType = (RoleType) getArguments().getSerializable("xt_intent_role_type");
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupListeners();
        initData();
        return view;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view;
        if (roleType == RoleType.TEACHER) {
            view = inflater.inflate(R.layout.xt_fragment_collection_teacher, container, false);
        } else {
            view = inflater.inflate(R.layout.xt_fragment_collection_student, container, false);
        }
        return view;
    }

    @Override
    public void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_moment);
        emptyView = (TextView) view.findViewById(R.id.tv_null);
    }

    @Override
    public void setupView(View view) {
        // Built here so onResume has a receiver to register.
        changeReceiver = new CollectionChangeReceiver();
        XtActionBar actionBar = getXtActionBar();
        // A teacher pad keeps the default bar and a teacher phone only gets the teacher
        // background. A student pad relabels the left text, and a student phone gets the student
        // style.
        if (roleType == RoleType.TEACHER) {
            // 教师-phone、pad
            if (!DeviceUtils.isPad(context)) {
                getXtActionBar().setBackgroundResource(ActionBarStyles.TEACHER_BACKGROUND);
            }
        } else if (roleType == RoleType.STUDENT) {
            // 学生端
            if (DeviceUtils.isPad(getActivity())) {
                actionBar.getLeftTextView().setText("关闭");
            } else {
                ActionBarStyles.applyStudent(actionBar);
            }
        }
        actionBar.setTitle(R.string.xt_collection);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    private void setupListeners() {
        // 加载更多
        recyclerView.setOnScrollListener(new LoadMoreScrollListener(true, true, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Appends only when the last page was full.
                if (hasMore) {
                    loadMoments(true);
                }
            }
        }));
    }

    private void initData() {
        // Also reruns from CollectionChangeReceiver, replacing the user, list, adapter and request
        // holder with new ones. Only id, name and teacher flag are filled in here.
        cache = CacheManager.get(context);
        moments = new ArrayList<Moment>();
        albumRequest = new MomentAlbumRequestInfo();
        userInfo = new UserInfoInMoment();
        footer = new FooterInMoment();
        if (roleType == RoleType.TEACHER) {
            teacherInfo = new XtUserDataControl(context).getLoginTeacher();
            userInfo.setId(XtUtils.parseId(teacherInfo.getTeacher_id()));
            userInfo.setUserName(teacherInfo.getName());
            userInfo.setTeacher(true);
        } else if (roleType == RoleType.STUDENT) {
            studentInfo = new XtUserDataControl(context).getLoginStudent();
            userInfo.setId(studentInfo.getStudent_id());
            userInfo.setUserName(studentInfo.getName());
            userInfo.setTeacher(false);
        } else {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }
        momentService = new RemoteApi(context, this);
        loadCachedMoments();
        adapter = new CollectionAdapter(context, moments, roleType, userInfo, this, this);
        recyclerView.setAdapter(adapter);
        // No dialog is shown here, because loadMoments shows one on every call.
        loadMoments(false);
    }

    private void loadCachedMoments() {
        MomentAlbumRequestInfo requestInfo = (MomentAlbumRequestInfo) cache.getAsObject(cachePrefix + userInfo.getId() + "."
                + userInfo.isTeacher());
        // Adds cached moments with no footer. A missing entry or list leaves moments empty until
        // page one arrives.
        if (requestInfo != null && requestInfo.getCommonMomentList() != null) {
            moments.addAll(requestInfo.getCommonMomentList());
        }
    }

    private void loadMoments(final boolean isRefresh) {
        if (!isRefresh) {
            // 第一页数据
            offset = 0;
            lastTimesTamp = "";
        } else {
            // Appending needs page one to be cached under the same key, because its timestamp is
            // sent with every later page.
            MomentAlbumRequestInfo requestInfo = (MomentAlbumRequestInfo) cache.getAsObject(cachePrefix + userInfo.getId() + "."
                    + userInfo.isTeacher());
            lastTimesTamp = requestInfo.getTimesTamp();
        }
        // Shown for page one and for appends alike, and dismissed first thing in the callback.
        DialogUtils.showLoading(context);
        momentService.fetchMomentAlbumList(userInfo.getId(), userInfo.isTeacher() ? RoleType.TEACHER.getValue() : RoleType.STUDENT.getValue(),
                offset, pageSize, lastTimesTamp, albumRequest, new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int errCode, String errMsg) {
                        DialogUtils.dismissLoading();
                        if (errCode == 0) {
                            List<CommonMoment> commonMomentList = albumRequest.getCommonMomentList();
                            if (!isRefresh) {
                                // 第一页
                                cache.put(cachePrefix + userInfo.getId() + "."
                                        + userInfo.isTeacher(), albumRequest);
                                // Page one becomes moments then footer. For example, 15 items give
                                // 16 entries and an offset of 15.
                                moments.clear();
                                moments.addAll(commonMomentList);
                                moments.add(footer);
                                adapter.notifyDataSetChanged();
                                offset = commonMomentList.size();
                            } else {
                                // 加载更多
                                moments.addAll(moments.size() - 1, commonMomentList);
                                // New items went in at size - 1, just before the footer.
                                adapter.notifyDataSetChanged();
                                offset += commonMomentList.size();
                            }
                            // 判断是否还有数据
                            if (commonMomentList.size() < 1 && !isRefresh) {
                                // An empty page one shows the empty view and blanks the footer.
                                hasMore = false;
                                emptyView.setVisibility(View.VISIBLE);
                                footer.setLoadMoreText("");
                                footer.setShowProgressBar(false);
                            } else if (commonMomentList.size() < pageSize) {
                                // Any page shorter than pageSize ends paging, including an empty
                                // appended page.
                                hasMore = false;
                                emptyView.setVisibility(View.GONE);
                                footer.setLoadMoreText(context.getString(R.string.xt_moment_no_more_load));
                                footer.setShowProgressBar(false);
                            } else {
                                hasMore = true;
                                emptyView.setVisibility(View.GONE);
                                footer.setLoadMoreText(context.getString(R.string.xt_moment_loading));
                                footer.setShowProgressBar(true);
                                // The row count after a full page is the baseline that
                                // onMomentDeleted compares against when deciding whether to fetch
                                // more.
                                lastChildCount = recyclerView.getChildCount();
                            }
                            if (moments.get(moments.size() - 1) instanceof FooterInMoment) {
                                moments.set(moments.size() - 1, footer);
                            }
                            adapter.notifyItemChanged(moments.size() - 1);
                        } else {
                            // Errors stop paging and leave the list unchanged.
                            hasMore = false;
                        }
                    }
                });
    }

    @Override
    public void onMomentDeleted(int position) {
        moments.remove(position);
        adapter.notifyItemRemoved(position);
        // Size below 2 means at most the footer is left. With nothing more to fetch, the empty
        // view shows and the footer is dropped, leaving the list empty, so onPause clears the
        // cache.
        if (moments.size() < 2 && !hasMore) {
            emptyView.setVisibility(View.VISIBLE);
            moments.remove(footer);
            adapter.notifyDataSetChanged();
        }
        // One fewer item is held, so the next page starts one earlier; for example, after 15
        // fetched and one deletion the next request starts at 14.
        offset--;
        // This reads as (lastChildCount != 0 && rows <= lastChildCount) || size < 2. Another page
        // is requested when no more rows are visible than after the last full page, or the list is
        // nearly empty, and only while hasMore is true.
        if (lastChildCount != 0 && recyclerView.getChildCount() <= lastChildCount || moments.size() < 2) {
            if (hasMore) {
                loadMoments(true);
            }
        }
    }

    @Override
    public void onResume() {
        // The receiver is registered only while resumed, so a student change sent while paused is
        // not delivered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xt_action_change_student");
        getActivity().registerReceiver(changeReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(changeReceiver);
        super.onPause();
        // An empty list, with the footer removed too, drops the cache entry so the next open does
        // not show stale items.
        if (moments.size() < 1) {
            cache.remove(cachePrefix + userInfo.getId() + "."
                    + userInfo.isTeacher());
        }
    }

    @Override
    public void openFragment(Bundle bundle) {
        // Always opens MomentDetailFragment in SingleTask mode, whatever the bundle holds.
        String fragmentName = MomentDetailFragment.class.getName();
        getCallback().pushFragmentWithMode(fragmentName, bundle, TransitionMode.SingleTask);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests, whose callbacks would touch the list and views.
        momentService.cancelAll();
    }

    @Override
    public String getPageName() {
        return "收藏";
    }

    class CollectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the user, list, adapter and first page each time the registered action
            // arrives.
            initData();
        }
    }
}
