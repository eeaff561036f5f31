/*
 * Shows the class moment feed for the logged-in teacher or student, picked by the role passed in
 * the arguments. Once a page has loaded, the moments list holds the user header item at index 0,
 * then the fetched CommonMoment entries, then one shared footer item. initData shows the cached
 * first page at once and then calls loadMoments(false), which fetches page one and replaces the
 * list. Scrolling calls loadMoments(true), which inserts later pages before the footer. Posting,
 * commenting and deleting come back through onActivityResult and onMomentDeleted, which patch
 * single positions of the same list and notify the adapter.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshRecyclerView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.net.ApiCallbacks;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.LogUtil;
import com.neusoft.neuchild.xuetang.activity.AddMomentActivity;
import com.neusoft.neuchild.xuetang.adapter.moment.MomentAdapter;
import com.neusoft.neuchild.xuetang.common.ClassEventListener;
import com.neusoft.neuchild.xuetang.common.FragmentNavigator;
import com.neusoft.neuchild.xuetang.common.MainCallback;
import com.neusoft.neuchild.xuetang.common.MomentActionListener;
import com.neusoft.neuchild.xuetang.common.MomentOpenListener;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 班级圈首页Fragment
 *
 */
public class ClassMomentFragment extends SplitPaneFragment implements MomentActionListener, FragmentNavigator,
        MomentOpenListener {
    /**
     * Log tag, used for the debug line in initData.
     */
    public final String TAG = ClassMomentFragment.class.getSimpleName();
    /**
     * Count of moments fetched so far, sent as the start of the next page. It is reset to 0 for
     * page one, set to page one's size, then grown by each appended page.
     */
    private int offset = 0;

    private Context context;
    /**
     * Number of items asked of the server per page; a reply shorter than this ends paging.
     */
    private int pageSize = 15;
    /**
     * Becomes true only after a full page arrives. The load-more listener checks it, so a short
     * page or any error stops further appends.
     */
    private boolean hasMore = false;
    private CacheManager cache;
    /**
     * Passed to MomentAdapter. After the adapter exists, each change here is followed by an
     * adapter notify call so the rows redraw.
     */
    private List<Moment> moments;
    /**
     * Holds the last moment fetched singly by refreshMomentAt or insertNewMoment.
     */
    private Moment latestMoment;
    /**
     * Built from the logged-in profile in initData. It is also the header item at index 0 and the
     * author of locally added comments.
     */
    private UserInfoInMoment userInfo;
    private TeacherInfo teacherInfo;
    private StudentInfo studentInfo;
    /**
     * One response holder is reused for every page request. The callback reads its moment list,
     * and only page one stores it in the cache.
     */
    private MomentAlbumRequestInfo albumRequest;
    /**
     * Both listeners are set from the host activity in onAttach and handed to the adapter. Each
     * stays null when the host does not implement it.
     */
    private MainCallback activityListener;
    private ClassEventListener activityAlbumListener;
    private RemoteApi momentService;
    private RoleType roleType;
    /**
     * Empty for page one. For later pages it holds the timestamp read from the cached page-one
     * response.
     */
    private String lastTimesTamp;
    /**
     * Single footer item kept in the last slot of the loaded list. Its text and progress bar
     * report the paging state.
     */
    private FooterInMoment footer;
    /**
     * Taken from the action bar's extra image button. A click opens AddMomentActivity with request
     * code 6.
     */
    private ImageView postButton;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private MomentAdapter adapter;
    private PullToRefreshRecyclerView refreshView;
    /**
     * Cache keys are this prefix plus user id, a dot and the teacher flag. For example, id 42 as a
     * teacher gives CacheClassMoment.42.true, so a teacher and a student with the same id keep
     * separate entries.
     */
    private final String cachePrefix = "CacheClassMoment.";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast means the host does not implement the interface; the listener is then
            // left null instead of failing attach.
            activityListener = (MainCallback) activity;
        } catch (ClassCastException e) {
            activityListener = null;
        }
        try {
            activityAlbumListener = (ClassEventListener) activity;
        } catch (ClassCastException e) {
            activityAlbumListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The role argument is required; initData throws for any role other than TEACHER or
        // STUDENT.
        roleType = (RoleType) getArguments().getSerializable("xt_intent_role_type");
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // setupListeners and initData use postButton, recyclerView and refreshView, so bindViews
        // and setupView must have set those fields before these calls.
        setupListeners();
        initData();
        return view;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view;
        // Teachers and students get separate layouts. Both are read by bindViews for rv_moment,
        // pull_to_refresh and tv_null.
        if (roleType == RoleType.TEACHER) {
            view = inflater.inflate(R.layout.xt_fragment_class_moment_teacher, container, false);
        } else {
            view = inflater.inflate(R.layout.xt_fragment_class_moment_student, container, false);
        }
        return view;
    }

    @Override
    public void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_moment);
        refreshView = (PullToRefreshRecyclerView) view.findViewById(R.id.pull_to_refresh);
        emptyView = (TextView) view.findViewById(R.id.tv_null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the post button again, since onHiddenChanged and onDestroyView can hide it, and
        // rebinds the header row at index 0.
        postButton.setVisibility(View.VISIBLE);
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on a teacher pad is the post button hidden and restored along with the fragment's
        // visibility. Restoring it also rebinds the header row.
        if (roleType == RoleType.TEACHER && DeviceUtils.isPad(context)) {
            if (hidden) {
                postButton.setVisibility(View.GONE);
            } else {
                postButton.setVisibility(View.VISIBLE);
                adapter.notifyItemChanged(0);
            }
        }
    }

    @Override
    public void setupView(View view) {
        XtActionBar actionBar = getXtActionBar();
        // A teacher pad shows the extra post image and a coloured bottom line. A teacher phone and
        // both student layouts set the post image on the right button instead.
        if (roleType == RoleType.TEACHER) {
            if (DeviceUtils.isPad(context)) {
                ActionBarStyles.applyTeacherPad(actionBar);
                actionBar.getBottomLine().setVisibility(View.VISIBLE);
                actionBar.getBottomLine().setBackgroundColor(getResources().getColor(ActionBarStyles.BOTTOM_LINE_COLOR));
                actionBar.showExtraImage(R.drawable.xt_img_post_moment_teacher);
            } else {
                ActionBarStyles.applyTeacherPhone(actionBar);
                actionBar.setRightButtonImage(R.drawable.xt_img_post_moment_student, false);
            }
        } else if (roleType == RoleType.STUDENT) {
            if (DeviceUtils.isPad(context)) {
                ActionBarStyles.applyStudent(actionBar);
                actionBar.applyStyle(0, ActionBarStyles.STUDENT_PAD_STYLE);
            } else {
                ActionBarStyles.applyStudent(actionBar);
            }
            actionBar.setRightButtonImage(R.drawable.xt_img_post_moment_student, false);
        }
        // Taken from the extra image button for every role; setupListeners attaches the post click
        // to it.
        postButton = actionBar.getExtraImageButton();
        actionBar.setTitle(R.string.xt_class_moment);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    private void setupListeners() {
        // 发表动态
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 6 routes the result to onActivityResult, which passes the new id to
                // insertNewMoment.
                DeviceUtils.onStartActivity(ClassMomentFragment.this.context);
                Intent intent = new Intent(ClassMomentFragment.this.context, AddMomentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("xt_intent_role_type", roleType);
                intent.putExtras(bundle);
                startActivityForResult(intent, 6);
            }
        });
        // 下拉刷新
        if (refreshView != null) {
            // Pulling down reloads page one, which replaces the whole list and the cached entry.
            refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                @Override
                public void onHeaderRefresh(PullToRefreshView<?> refreshView) {
                    loadMoments(false);
                }
            });
            // The last-updated label shows today's date as yyyy-MM-dd and is set once, when the
            // listeners are set up.
            refreshView.setLastUpdated(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
            refreshView.setPullMode(0);
        }
        // 加载更多
        recyclerView.setOnScrollListener(new LoadMoreScrollListener(true, true, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Scrolling near the end appends only when the last page was full.
                if (hasMore) {
                    loadMoments(true);
                }
            }
        }));
    }

    private void initData() {
        cache = CacheManager.get(context);
        albumRequest = new MomentAlbumRequestInfo();
        footer = new FooterInMoment();
        moments = new ArrayList<Moment>();
        userInfo = new UserInfoInMoment();
        // The role decides which logged-in profile fills userInfo. Teacher ids go through
        // XtUtils.parseId; student ids are used as given, and only students get gender, grade and
        // class.
        if (roleType == RoleType.TEACHER) {
            teacherInfo = new XtUserDataControl(context).getLoginTeacher();
            userInfo.setId(XtUtils.parseId(teacherInfo.getTeacher_id()));
            userInfo.setUserName(teacherInfo.getName());
            userInfo.setTeacher(true);
            userInfo.setUserIcon(teacherInfo.getIco());
        } else if (roleType == RoleType.STUDENT) {
            studentInfo = new XtUserDataControl(context).getLoginStudent();
            userInfo.setId(studentInfo.getStudent_id());
            userInfo.setUserName(studentInfo.getName());
            userInfo.setUserGender(studentInfo.getGender());
            userInfo.setTeacher(false);
            userInfo.setUserGrade(studentInfo.getGrade());
            userInfo.setUserClass(studentInfo.getClassnum());
            userInfo.setUserIcon(studentInfo.getIco());
            LogUtil.debug(TAG, userInfo.getId() + "");
        } else {
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }
        momentService = new RemoteApi(context, this);
        // The cached page is added before the adapter is built, so it shows at once. The loading
        // dialog stays up until the loadMoments callback dismisses it, on success or error.
        loadCachedMoments();
        adapter = new MomentAdapter(context, moments, roleType, userInfo, this, this, this, activityListener,
                activityAlbumListener);
        recyclerView.setAdapter(adapter);
        DialogUtils.showLoading(context);
        loadMoments(false);
    }

    private void loadCachedMoments() {
        // Adds the header and the cached moments but no footer; the first successful page-one load
        // clears and rebuilds the list with the footer. With no cache entry the list stays empty.
        MomentAlbumRequestInfo request = (MomentAlbumRequestInfo) cache.getAsObject(cachePrefix + userInfo.getId() + "."
                + userInfo.isTeacher());
        if (request != null) {
            moments.add(request.getUserInfoInMoment());
            moments.addAll(request.getCommonMomentList());
        }
    }

    private void loadMoments(final boolean isRefresh) {
        // With isRefresh false, page one is fetched from offset 0 with an empty timestamp. With
        // isRefresh true, the next page is fetched from the current offset.
        if (!isRefresh) {
            // 第一页数据
            offset = 0;
            lastTimesTamp = "";
        } else {
            // Appending relies on page one having been cached under the same key, because its
            // timestamp is sent with every later page.
            MomentAlbumRequestInfo request = (MomentAlbumRequestInfo) cache.getAsObject(cachePrefix + userInfo.getId() + "."
                    + userInfo.isTeacher());
            lastTimesTamp = request.getTimesTamp();
        }
        // Ends the pull-to-refresh indicator as soon as the request is sent, not when the reply
        // arrives.
        refreshView.onHeaderRefreshComplete();
        momentService.fetchMomentAlbum(userInfo.getId(), userInfo.isTeacher() ? RoleType.TEACHER.getValue() : RoleType.STUDENT.getValue(),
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
                                // Page one rebuilds the list as header, moments, footer. For
                                // example, 15 moments give 17 items and an offset of 15.
                                moments.clear();
                                moments.add(userInfo);
                                moments.addAll(commonMomentList);
                                moments.add(footer);
                                adapter.notifyDataSetChanged();
                                offset = commonMomentList.size();
                            } else {
                                // 加载更多
                                moments.addAll(moments.size() - 1, commonMomentList);
                                // The page was inserted at size - 1, just before the footer. For
                                // example, with 17 items a page of 15 lands at 16 to 30, the
                                // footer moves to 31 and offset goes from 15 to 30.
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
                                // Any shorter page ends paging, including an empty appended page;
                                // for example, 7 items against a pageSize of 15.
                                hasMore = false;
                                emptyView.setVisibility(View.GONE);
                                footer.setLoadMoreText(context.getString(R.string.xt_moment_no_more_load));
                                footer.setShowProgressBar(false);
                            } else {
                                // A full page keeps the spinner footer, so the scroll listener may
                                // append again.
                                hasMore = true;
                                emptyView.setVisibility(View.GONE);
                                footer.setLoadMoreText(context.getString(R.string.xt_moment_loading));
                                footer.setShowProgressBar(true);
                            }
                            // Puts the footer back in the last slot, then redraws that row so its
                            // new text and progress bar show.
                            if (moments.get(moments.size() - 1) instanceof FooterInMoment) {
                                moments.set(moments.size() - 1, footer);
                            }
                            adapter.notifyItemChanged(moments.size() - 1);
                        } else {
                            // On error the list is left as it is and paging stops; the dialog was
                            // already dismissed above.
                            hasMore = false;
                        }
                    }
                });
    }

    private void refreshMomentAt(int momentId, final int position) {
        // Fetches one moment by id and puts the first returned entry at position. The position
        // must still point at that moment when the reply arrives.
        final MomentAlbumRequestInfo info = new MomentAlbumRequestInfo();
        momentService.fetchCommunityAlbum(momentId, userInfo.getId(), userInfo.isTeacher() ? 1 : 2, info,
                new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int errCode, String errMsg) {
                        if (errCode == 0) {
                            // 更新目标动态
                            List<CommonMoment> commonMomentList = info.getCommonMomentList();
                            latestMoment = commonMomentList.get(0);
                            moments.set(position, latestMoment);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
    }

    private void insertNewMoment(int momentId) {
        final MomentAlbumRequestInfo info = new MomentAlbumRequestInfo();
        momentService.fetchCommunityAlbum(momentId, userInfo.getId(), userInfo.isTeacher() ? 1 : 2, info,
                new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int errCode, String errMsg) {
                        if (errCode == 0) {
                            // 只需要数据中的第一条数据，来展示新发表的动态
                            List<CommonMoment> commonMomentList = info.getCommonMomentList();
                            latestMoment = commonMomentList.get(0);
                            // Index 1 is just below the header, so the new moment shows first, and
                            // the list scrolls to the top to reveal it.
                            moments.add(1, latestMoment);
                            adapter.notifyItemInserted(1);
                            recyclerView.scrollToPosition(0);
                            // Fewer than 4 items means only header, new moment and footer, so the
                            // feed was empty before this post. The empty view is then hidden and
                            // the footer switched to the no-more text.
                            if (moments.size() < 4) {
                                emptyView.setVisibility(View.GONE);
                                footer.setLoadMoreText(context.getString(R.string.xt_moment_no_more_load));
                                footer.setShowProgressBar(false);
                                adapter.notifyItemChanged(moments.size() - 1);
                            }
                        }
                    }
                });
    }

    @Override
    public void onMomentDeleted(int position) {
        moments.remove(position);
        adapter.notifyItemRemoved(position);
        // Fewer than 3 items after removal leaves only header and footer. The empty view returns,
        // the footer is blanked, and the header and footer rows are redrawn.
        if (moments.size() < 3) {
            adapter.notifyItemChanged(0);
            emptyView.setVisibility(View.VISIBLE);
            footer.setLoadMoreText("");
            footer.setShowProgressBar(false);
            adapter.notifyItemChanged(moments.size() - 1);
        }
    }

    @Override
    public void launchForResult(Intent intent, int requestCode) {
        // Starting from the fragment sends the result to this fragment's onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 returns a posted comment. It is appended at once with the current user as author,
        // then refreshMomentAt replaces the moment with the server copy. The item at the returned
        // position must be a CommonMoment.
        if (requestCode == 5
                && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            int position = bundle.getInt("xt_moment_position_in_list");
            int momentId = bundle.getInt("xt_intent_moment_id");
            CommonMoment moment = (CommonMoment) moments.get(position);
            CommonMoment.Comments comment = new CommonMoment.Comments();
            comment.setCommentUser(userInfo);
            comment.setCommentContent(bundle.getString("xt_moment_comment_text"));
            moment.getComments().add(comment);
            adapter.notifyItemChanged(position);
            // 刷新评论的动态
            refreshMomentAt(momentId, position);
        }
        if (requestCode == 6
                && resultCode == Activity.RESULT_OK) {
            int momentId = data.getIntExtra("xt_intent_moment_id", 0);
            // A missing id reads as 0 and is ignored.
            if (momentId == 0) {
                return;
            }
            // 只需要数据中的第一条数据，来展示新发表的动态
            insertNewMoment(momentId);
        }
    }

    @Override
    public void openFragment(Bundle bundle) {
        // Pushes the fragment named in the bundle onto the back stack, passing the same bundle
        // along.
        String fragmentName = bundle.getString("fragment_name");
        getCallback().pushFragmentWithMode(fragmentName, bundle, TransitionMode.BackStack);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests are cancelled with the view, since their callbacks update the list and
        // views. The teacher pad post button lives in the action bar, so it is hidden here.
        momentService.cancelAll();
        if (roleType == RoleType.TEACHER && DeviceUtils.isPad(context)) {
            postButton.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageName() {
        return "班级圈首页";
    }


}
