/*
 * Shows the bookstore recommendation page: a list whose optional header is an auto-scrolling ad
 * banner, whose first row may be a list of programs, and whose remaining rows are recommendation
 * groups. A load starts through initComponents, which waits until the fragment is attached and
 * then, if no recommendations are held, fires up to three loads together. The banner and programs
 * loads go through request-manager callbacks; recommendations load on a worker thread whose result
 * is posted back to uiHandler. All of them share the items list that the adapter reads and the
 * pendingRequests counter that decides when the progress dialog closes. A sign-in broadcast clears
 * the recommendations and repeats the whole load for the refreshed user.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.PackageDetailActivity;
import com.neusoft.neuchild.activity.ProgramsActivity;
import com.neusoft.neuchild.activity.RecommendDetailActivity;
import com.neusoft.neuchild.activity.SeriesDetailActivity;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.customerview.MyListView;
import com.neusoft.neuchild.customerview.RecommendAdapter;
import com.neusoft.neuchild.data.AdvertisementList;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.Program;
import com.neusoft.neuchild.data.ProgramList;
import com.neusoft.neuchild.data.Recommend;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.listener.BannerClickListener;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.onlineupdate.OnlineBookUpdater;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ListUtils;
import com.neusoft.neuchild.utils.StatisticsUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.widget.BannerPagerAdapter;
import com.neusoft.neuchild.widget.CircleIndicatorView;
import com.neusoft.neuchild.widget.LoopViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookstoreRecommendFragment extends BaseBookStoreFragment {
    /**
     * Registered for the sign-in success action in showLoadError and unregistered in onDestroy.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.neusoft.neuchild.signin.success")) {
                currentUser2 = refreshCurrentUser();
                // Emptying recommends is what lets showLoadError pass its size check and reload
                // everything for the new user.
                recommends.clear();
                initComponents();
            }
        }
    };
    private View rootView;
    private MyListView listView;
    /**
     * Backing list shared with RecommendAdapter: index 0 may hold the filtered program list, and
     * every element after the program row is a Recommend.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Recommend rows from the last load; while this is non-empty, showLoadError starts no new
     * load.
     */
    private final List<Recommend> recommends = new ArrayList<>();
    private RecommendAdapter recommendAdapter = null;
    /**
     * Runs the retry loop of initComponents.
     */
    private Handler handler3 = new Handler();
    // while set, data-changed messages do not refresh the adapter
    private boolean adapterLocked = false;
    /**
     * Set to 0 by initAdapter and showList; new recommendations rebind the adapter, and
     * onGoodsRemoved refreshes, only while it is 0.
     */
    private int loadState = 0;

    // banner header
    private View bannerView;
    private LoopViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private CircleIndicatorView bannerIndicator;
    /**
     * Null until the first banner response that contains ads; once set, loadBanner skips its
     * request and updateEmptyState treats the page as non-empty.
     */
    private List<AdvertisementList.Advertisement> advertisements;
    // requests still running; the progress dialog is dismissed when this reaches zero
    private int pendingRequests;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view_bs_recommend, container, false);
        // initListView must run first, because initAdapter ends in showList, which sets the
        // adapter on listView.
        initListView();
        initAdapter();
        return rootView;
    }

    private void initListView() {
        listView = (MyListView) rootView.findViewById(R.id.new_store_list);
        View footer = activity.getLayoutInflater().inflate(R.layout.grid_store_blank, listView, false);
        // The footer is added before any adapter is set, which older ListView versions require for
        // addFooterView.
        listView.addFooterView(footer);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (recommendAdapter != null) {
                    recommendAdapter.onListTouched();
                }
                // Returning false lets the list still handle the touch for scrolling and clicks
                // after the adapter has been told about it.
                return false;
            }
        });
    }

    private void initAdapter() {
        loadState = 0;
        // The adapter reads the shared items list, so later changes to items show up through
        // notifyDataSetChanged or a new setAdapter.
        recommendAdapter = new RecommendAdapter(context, items);
        showList();

        recommendAdapter.setOnGoodsClickListener(new RecommendAdapter.GoodsClickListener() {
            @Override
            public void onGoodsClick(Goods goods) {
                // Debounce: the first tap sets loading and schedules its reset 1000 ms later, so
                // further taps within that second are ignored and one detail screen opens.
                if (!loading) {
                    loading = true;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                        }
                    }, 1000L);
                    String type = goods.getType();
                    // A null type or "goods" opens the book detail; "bundle" and "series" open
                    // their own detail screens.
                    if (type != null && !type.equals("goods")) {
                        if (type.equals("bundle")) {
                            // package detail
                            Intent intent = new Intent(context, PackageDetailActivity.class);
                            Bundle bd = new Bundle();
                            bd.putInt("bundle_id", goods.getId());
                            bd.putInt("goods_id", goods.getId());
                            intent.putExtras(bd);
                            startActivity(intent);
                        } else if (type.equals("series")) {
                            // series detail
                            Intent intent = new Intent();
                            Bundle bd = new Bundle();
                            bd.putInt("seriesid", goods.getId());
                            bd.putString("series_logo_url", goods.getImage_url());
                            bd.putInt("bundle_id", goods.getBundle_id());
                            bd.putString("seriesname", goods.getName());
                            bd.putString("content", goods.getDescription());
                            bd.putString("publisher_name", goods.getPublisherName());
                            bd.putString("ages_text", goods.getAge_text());
                            bd.putInt("is_vip_goods", goods.getBookVipState());
                            intent.putExtras(bd);
                            intent.setClass(context, SeriesDetailActivity.class);
                            intent.putExtra("SERIES_DETAIL_FROM", getPageName());
                            startActivity(intent);

                        }
                    } else {
                        // book detail
                        Intent intent = new Intent();
                        Bundle bd = new Bundle();
                        bd.putInt("book_id", goods.getId());
                        bd.putInt("is_vip_goods", goods.getBookVipState());
                        intent.putExtras(bd);
                        intent.setClass(context, BookDetailActivity.class);
                        intent.putExtra("BOOK_DETAIL_FROM", getPageName());
                        startActivity(intent);
                    }
                }
            }
        });

        recommendAdapter.setOnRecommendItemClickListener(new RecommendAdapter.RecommendItemClickListener() {
            @Override
            public void onRecommendClick(int position, Intent intent) {
                // view type 2 is the program row
                if (recommendAdapter.getItemViewType(position) == 2) {
                    startActivity(new Intent(getActivity(), ProgramsActivity.class));
                } else {
                    // The adapter supplies the intent with its extras; only the target class is
                    // set here, and the id and name are read back from it for logging.
                    intent.setClass(context, RecommendDetailActivity.class);
                    int recommendId = intent.getIntExtra("recommend", -1);
                    String name = intent.getStringExtra("recommendName");
                    // The analytics event is sent only for a positive id, so an intent without the
                    // extra (default -1) logs nothing to MobclickAgent.
                    if (recommendId > 0) {
                        MobclickAgent.onEvent(context, "store_more", recommendId + "");
                    }
                    intent.putExtra("from_info",
                            "\u63a8\u8350\u9875\u66f4\u591a\u70b9\u51fb,\u63a8\u8350\u540d\uff1a" + name);
                    intent.putExtra("pre_page", getPageName());
                    startActivity(intent);
                    // A second statistics event follows the screen start, filed under this page's
                    // name with the group name as its parameter.
                    Map<String, String> param = new HashMap<>();
                    param.put("\u7ec4\u5408\u540d\u79f0", name);
                    StatisticsUtils.onEvent(context, "\u4e66\u57ce\u63a8\u8350\u9875",
                            "\u4e66\u57ce\u7ec4\u5408\u5185\u66f4\u591a\u6309\u94ae\u70b9\u51fb\u91cf", param);
                }
            }
        });
    }

    private void loadBanner() {
        // Fetches only when no ads are cached, so a reload after sign-in keeps the existing banner
        // and adds nothing to pendingRequests.
        if (advertisements == null || advertisements.size() <= 0) {
            // Each request adds one to pendingRequests before it starts and removes one in both
            // onSuccess and onFailure, so the dialog closes after the last of them answers,
            // whichever way.
            pendingRequests++;
            getRequestManager().fetch(ApiUrls.getAdvertisementUrl("1"), AdvertisementList.class, new JsonCallback<AdvertisementList>(getSafeContext()) {
                @Override
                public void onSuccess(AdvertisementList advertisementList) {
                    super.onSuccess(advertisementList);
                    pendingRequests--;
                    if (pendingRequests == 0) {
                        DialogUtils.dismissProgress();
                    }
                    // A missing or empty ad list leaves the banner as it was and leaves
                    // advertisements unset.
                    if (advertisementList.getAds() != null && !advertisementList.getAds().isEmpty()) {
                        advertisements = advertisementList.getAds();
                        if (listView.getHeaderViewsCount() > 0) {
                            listView.removeHeaderView(bannerView);
                        }
                        // Height starts at 70% of the screen width, e.g. 1080 px gives 756; on
                        // large screens it is ad_height scaled by 752/423 instead, so a 423 px
                        // dimension gives 752.
                        int height = (int) (AppConfig.getInstance().getScreenWidth() * 0.7f);
                        if (AppConfig.getInstance().isLargeScreen()) {
                            height = (int) (getSafeContext().getResources().getDimensionPixelOffset(R.dimen.ad_height) / 423f * 752);
                        }

                        // The banner view is inflated and sized once; later responses reuse it and
                        // only rebind the adapter.
                        if (bannerPager != null) {
                            listView.removeHeaderView(bannerView);
                        } else {
                            bannerView = View.inflate(context, R.layout.layout_banner, null);
                            bannerPager = (LoopViewPager) bannerView.findViewById(R.id.cover_flow);
                            bannerIndicator = (CircleIndicatorView) bannerView.findViewById(R.id.bannerIndicatorView);

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
                            lp.width = AppConfig.getInstance().getScreenWidth();
                            // The pager itself is scaled back by 423/752: 756 * 423 / 752 = 425 px
                            // in integer math, while bindAdapter still receives the unscaled
                            // height.
                            lp.height = height * 423 / 752;
                        }
                        List<String> urls = new ArrayList<>();
                        for (AdvertisementList.Advertisement ad : advertisements) {
                            urls.add(ad.getImageUrl());
                        }

                        bannerAdapter = new BannerPagerAdapter(urls);
                        bannerAdapter.setOnItemClickListener(new BannerClickListener(advertisements, 0));
                        bannerPager.bindAdapter(bannerAdapter, height);
                        // The pager advances every 5000 ms; onResume, onPause and
                        // setUserVisibleHint start and stop this scrolling.
                        bannerPager.setAutoScrollInterval(5000L);
                        bannerIndicator.setIndicatorDrawables(R.drawable.circle_select, R.drawable.circle_no_select);
                        bannerIndicator.setViewPager(bannerPager);

                        // Added last, after any earlier copy was removed, so the banner appears as
                        // a single header.
                        listView.addHeaderView(bannerView);
                    }
                }

                @Override
                public void onFailure(int arg0, String error) {
                    super.onFailure(arg0, error);
                    pendingRequests--;
                    if (pendingRequests == 0) {
                        DialogUtils.dismissProgress();
                    }
                    // A failed banner counts as no ads, so the empty state shows only if the other
                    // loads also left nothing.
                    updateEmptyState();
                }
            }.setShowDialog(false));
        }
    }

    public void initComponents() {
        // Posted rather than run directly: while the fragment is not yet added, the runnable
        // re-posts itself every 200 ms until isAdded is true.
        handler3.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    handler3.postDelayed(this, 200);
                } else {
                    showLoadError();
                }
            }
        });
    }

    public synchronized void showLoadError() {
        // Runs only when no recommendations are held, so repeated calls after a successful load do
        // nothing.
        if (recommends.size() <= 0) {
            IntentFilter filter = new IntentFilter("com.neusoft.neuchild.signin.success");
            // Unregistering first keeps the receiver registered once even when this runs again
            // after a sign-in.
            LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(loginReceiver);
            LocalBroadcastManager.getInstance(getSafeContext()).registerReceiver(loginReceiver, filter);

            // The dialog is shown before any request is counted; loadBanner and loadPrograms may
            // each add one, and the recommendation load adds one more just below, e.g. 3 when all
            // run.
            DialogUtils.showProgress(getSafeContext());
            loadBanner();
            loadPrograms();
            // Incremented on the calling thread before the worker starts, so this count is already
            // in place when loadRecommends posts its decrement.
            pendingRequests++;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Message 13 has uiHandler show the progress dialog on its own thread rather
                    // than from the worker.
                    uiHandler.sendEmptyMessage(13);
                    if (updateManager == null) {
                        // Created lazily on the first load and reused by later ones.
                        updateManager = new OnlineBookUpdater(context);
                    }
                    loadRecommends();
                }
            }).start();
        }
    }

    private synchronized void loadPrograms() {
        // Programs are skipped for one configured product name, and then the counter never
        // includes them.
        if (!AppConfig.getInstance().getProductName().equals("NeuCar")) {
            pendingRequests++;
            getRequestManager().request(1, ApiUrls.PROGRAM_LIST,
                    ApiUrls.getProgramListParams(currentUser2.getUserId()), ProgramList.class, new JsonCallback<ProgramList>(getSafeContext()) {
                        @Override
                        public void onSuccess(ProgramList data) {
                            super.onSuccess(data);
                            pendingRequests--;
                            if (pendingRequests == 0) {
                                DialogUtils.dismissProgress();
                            }
                            if (data != null && !ListUtils.isEmpty(data.getPrograms())) {
                                List<Program> programs = new ArrayList<>();
                                for (Program program : data.getPrograms()) {
                                    // Previous programs are dropped; only the rest form the
                                    // program row.
                                    if (!program.isPrevious()) {
                                        programs.add(program);
                                    }
                                }
                                // An existing program row is replaced rather than stacked, keeping
                                // it alone at index 0 ahead of the recommendations.
                                if (hasProgramHeader()) {
                                    items.remove(0);
                                }
                                items.add(0, programs);
                                // The adapter is notified only once it has been set on the list.
                                if (listView.getAdapter() != null) {
                                    recommendAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int httpCode, String error) {
                            super.onFailure(httpCode, error);
                            pendingRequests--;
                            if (pendingRequests == 0) {
                                DialogUtils.dismissProgress();
                            }
                            updateEmptyState();

                            // The counter and empty state are updated first; toasts are skipped
                            // when the fragment has no activity.
                            if (getActivity() == null)
                                return;
                            switch (httpCode) {
                                // -999 is the code reported as a network error toast.
                                case -999:
                                    ToastUtils.show(context, R.string.network_error);
                                    break;
                                default:
                                    if (!TextUtils.isEmpty(error))
                                        break;
                            }
                        }
                    }.setShowToast(false).setShowDialog(false));
        }
    }

    // the program row is the only list stored in items
    private boolean hasProgramHeader() {
        // An empty list at index 0 still counts, since the filter in loadPrograms can remove every
        // program and the row is inserted anyway.
        return items.size() > 0 && (items.get(0) instanceof List) && items.get(0) != null
                && (((List) items.get(0)).isEmpty() || ((List) items.get(0)).get(0) instanceof Program);
    }

    private synchronized void loadRecommends() {
        // 7 recommendation groups are requested on phones and 11 on tablets.
        int num = 7;
        if (DeviceUtils.isTablet(context.getApplicationContext())) {
            num = 11;
        }

        Map<String, String> params = new HashMap<>();
        params.put("key_param_limit", num + "");
        params.put("key_param_time_zone", DeviceUtils.getTimeZone());
        params.put("key_param_osl", DeviceUtils.getOsLanguage(context));
        int userAge = DeviceUtils.parseAge(currentUser2.getUser_ages());
        // Ages outside 3 to 18 are sent as 99, e.g. a parsed age of 2 or 20 becomes 99 while 10 is
        // sent as is.
        if (userAge < 3 || userAge > 18) {
            userAge = 99;
        }
        params.put("age", userAge + "");
        params.put("user", currentUser2.getUserId() + "");

        // blocking call, runs on the worker thread
        final List<Recommend> loaded = new ArrayList<>();
        final BaseModel result = updateManager.update(loaded, params);
        // The updater fills loaded and returns a status; any status other than "0" toasts its
        // error and rebinds the adapter, yet the list below is still replaced with whatever loaded
        // holds.
        if (!result.getStatuscode().equals("0")) {
            DialogUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context, result.getError(), 1000);
                    listView.setAdapter(recommendAdapter);
                }
            });
        }
        // The changes to items and recommends, and the matching decrement, are posted to uiHandler
        // so they happen on its thread rather than on the worker.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                recommends.clear();
                if (hasProgramHeader()) {
                    // Removing from the end keeps indexes stable and leaves the program row:
                    // [programs, r1, r2] loses index 2, then 1, leaving [programs].
                    for (int i = items.size() - 1; i > 0; i--) {
                        items.remove(i);
                    }
                } else {
                    items.clear();
                }
                recommends.addAll(loaded);
                items.addAll(recommends);
                pendingRequests--;
                if (pendingRequests == 0) {
                    DialogUtils.dismissProgress();
                }
                updateEmptyState();
                // Setting the adapter again through showList, rather than only notifying, also
                // scrolls the list back to the top.
                if (loadState == 0) {
                    showList();
                }
            }
        });
    }

    private void showList() {
        listView.setAdapter(recommendAdapter);
        listView.scrollTo(0, 0);
        loadState = 0;
    }

    @Override
    public String getPageName() {
        return "\u4e66\u57ce\u63a8\u8350\u9875";
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in showLoadError; LocalBroadcastManager ignores a receiver
        // that is not registered.
        LocalBroadcastManager.getInstance(getSafeContext()).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 13 shows and 14 dismisses the progress dialog, 15 repeats
            // showLoadError, and 22 notifies the adapter.
            switch (msg.what) {
                case 13:
                    DialogUtils.showProgress(context);
                    break;
                case 14:
                    DialogUtils.dismissProgress();

                    break;
                case 15:
                    showLoadError();
                    break;
                case 22:
                    // While adapterLocked is set, the notify is dropped, not deferred.
                    if (adapterLocked)
                        return;
                    recommendAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The download listener is added here and removed in onPause, so it is attached only while
        // the page is resumed.
        downloadManager.addListener(downloadListener);
        if (bannerPager != null)
            bannerPager.startAutoScroll();
    }

    private final DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public void onProgress(int progress, int id) {

        }

        @Override
        public void onStateChanged(int num, int id) {

        }

        public void onFinished(int id) {
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // bannerPager stays null until the first banner with ads loads, so visibility changes
        // before then do not touch scrolling.
        if (bannerPager != null) {
            if (isVisibleToUser)
                bannerPager.startAutoScroll();
            else
                bannerPager.stopAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        downloadManager.removeListener(downloadListener);
        if (bannerPager != null)
            bannerPager.stopAutoScroll();
    }

    @Override
    public void onGoodsRemoved() {
        // Refreshes only once the list view exists and loadState is 0.
        if (listView != null && loadState == 0) {
            recommendAdapter.notifyDataSetChanged();
            recommendAdapter.refresh();
        }
    }

    public void updateEmptyState() {
        // The loading view shows only when nothing is pending, no ads were loaded and items is
        // empty, e.g. banner and programs failed and recommendations came back empty; any content
        // or pending request hides it.
        if (pendingRequests == 0 && advertisements == null && items.size() == 0) {
            setLoadingVisibility(View.VISIBLE);
        } else {
            setLoadingVisibility(View.GONE);
        }
    }

    @Override
    public void onPopupDismissed() {
        recommendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // Scrolls the list back to the top, passing 300 to the smooth-scroll helper.
        DeviceUtils.smoothScrollToTop(listView, 300);
    }
}
