/*
 * Shows the bookstore's recommendation page: a list of programs topped by a looping banner of
 * advertisements that scrolls by itself. Setup runs from onViewCreated, which builds the list and
 * its adapter, while initComponents posts loadRunnable, which waits until the fragment is added
 * and then fetches banners and programs. Each network callback builds its views when the answer
 * arrives. Tablets show the banners in a Gallery driven by galleryScrollRunnable on handler2, and
 * other devices use a ViewPager driven by autoScrollRunnable on autoScrollHandler. onResume and
 * onPause start and stop whichever of the two timers applies.
 */
package com.neusoft.neuchild.fragment.bookstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.MarketingActivity;
import com.neusoft.neuchild.activity.RecommendDetailActivity;
import com.neusoft.neuchild.activity.WebViewCmmnActivity;
import com.neusoft.neuchild.app.AppConfig;
import com.neusoft.neuchild.adapter.ProgramAdapter;
import com.neusoft.neuchild.customerview.AdvertisementPagerAdapter;
import com.neusoft.neuchild.customerview.BannerGalleryAdapter;
import com.neusoft.neuchild.customerview.FixedSpeedScroller;
import com.neusoft.neuchild.customerview.MyListView;
import com.neusoft.neuchild.customerview.MyViewPager;
import com.neusoft.neuchild.data.AdvertisementList;
import com.neusoft.neuchild.data.Program;
import com.neusoft.neuchild.data.ProgramList;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.net.JsonCallback;
import com.neusoft.neuchild.net.NetRequest2;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BookstoreFragment extends BaseBookStoreFragment {

    /**
     * Programs shown in the list; the last entry is always the synthetic entry added by
     * loadPrograms, and an empty list is what lets showLoadError start a load.
     */
    private final List<Program> programs = new ArrayList<>();
    /**
     * Programs the server marks as previous; the adapter receives this list and loadPrograms fills
     * it.
     */
    private final List<Program> previousPrograms = new ArrayList<>();
    /**
     * Ads from the last successful banner fetch; while this is null or empty, loadBanners fetches
     * again.
     */
    private List<AdvertisementList.Advertisement> advertisements;
    /**
     * Number of ads in the current banner; auto-scroll is only scheduled or cancelled when this is
     * above 1.
     */
    private int bannerCount = 0;
    /**
     * Banner header added to the list; the same field holds the Gallery layout on tablets and the
     * ViewPager layout elsewhere.
     */
    private View headerView;
    private MyViewPager viewPager;
    /**
     * Holds one dot view per ad; the dot at index position % ad count is drawn as selected.
     */
    private LinearLayout dotLayout;
    private AdvertisementPagerAdapter viewPagerAdapter;
    private Gallery bannerGallery;
    private BannerGalleryAdapter bannerGalleryAdapter;

    private MyListView listView;
    private NetRequest2 requestClient;
    private ProgramAdapter programAdapter = null;

    /** 控制viewPager的滚动速度 */
    private FixedSpeedScroller scroller;

    /**
     * Runs the polling loadRunnable and the tablet galleryScrollRunnable on the thread that
     * created the fragment.
     */
    private Handler handler2 = new Handler();

    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_bs_advance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initListView(view);
        initAdapters();
    }

    /**
     * listview以及相关信息
     */
    private void initListView(View view) {
        // The list gets an empty footer, and its touch listener returns false, so it never
        // consumes touches and normal list scrolling still works.
        listView = (MyListView) view.findViewById(R.id.bsaListView);
        View v = activity.getLayoutInflater().inflate(R.layout.grid_store_blank, listView, false);
        listView.addFooterView(v);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    private void initAdapters() {
        // Requests made through this client call back to this fragment, which is passed as the
        // second argument.
        requestClient = new NetRequest2(getActivity(), this);

        // The adapter keeps the same list objects, so it sees every later change to programs and
        // previousPrograms; 2 is passed when AppConfig reports a pad, otherwise 1.
        programAdapter = new ProgramAdapter(programs, AppConfig.getInstance().isPad() ? 2 : 1, false, previousPrograms);
        onPageRefresh();
    }

    /**
     * 获取广告图片信息
     */
    private void loadBanners() {
        // Fetches only when no ads are held yet, so repeated calls after a successful load do
        // nothing.
        if (advertisements == null || advertisements.size() <= 0) {
            String uploadBanner_url = ApiUrls.getAdvertisementUrl("5");
            requestClient.fetch(uploadBanner_url, AdvertisementList.class, new JsonCallback<AdvertisementList>(getSafeContext()) {
                @Override
                public void onSuccess(AdvertisementList data) {
                    super.onSuccess(data);
                    // An empty or null ad list leaves the page without a banner and without
                    // auto-scroll.
                    if (data.getAds() != null && !data.getAds().isEmpty()) {
                        advertisements = data.getAds();
                        if (tablet) { // 广告页的切换
                            // A Gallery that already exists is reused and only its header is taken
                            // off the list, to be added again below; otherwise the tablet layout
                            // is inflated once.
                            if (bannerGallery != null) {
                                listView.removeHeaderView(headerView);
                            } else {
                                if (getActivity() != null) {
                                    headerView = View.inflate(getActivity(), R.layout.img_ad, null);
                                } else {
                                    headerView = View.inflate(activity, R.layout.img_ad, null);
                                }
                                bannerGallery = (Gallery) headerView.findViewById(R.id.cover_flow);
                                dotLayout = (LinearLayout) headerView.findViewById(R.id.dot_layout);
                            }
                            bannerGalleryAdapter = new BannerGalleryAdapter(context, advertisements, 2);
                            bannerGallery.setAdapter(bannerGalleryAdapter);
                            // Clicks are routed by the ad's type code: 4 and 5 open
                            // RecommendDetailActivity (5 also sets extra "t"), 6 opens
                            // MarketingActivity, 2 opens WebViewCmmnActivity, and other codes do
                            // nothing.
                            bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    DeviceUtils.performClickFeedback(context);
                                    if (bannerGalleryAdapter.getAdvertisement(position).getTypeCode() == 4) {
                                        Intent intent = new Intent(context, RecommendDetailActivity.class);
                                        intent.putExtra("recommend", (int) id);
                                        intent.putExtra("from_info", "推荐页Banner:" + bannerGalleryAdapter.getAdvertisement(position).getTitle());
                                        intent.putExtra("recommendName", bannerGalleryAdapter.getAdvertisement(position).getTitle());
                                        intent.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND", true);
                                        // Only the two recommendation types log the "store_ad"
                                        // analytics event, tagged with the ad id.
                                        MobclickAgent.onEvent(context, "store_ad", bannerGalleryAdapter.getAdvertisement(position).getId() + "");
                                        startActivity(intent);
                                    } else if (bannerGalleryAdapter.getAdvertisement(position).getTypeCode() == 5) {
                                        Intent intent = new Intent(context, RecommendDetailActivity.class);
                                        intent.putExtra("recommend", (int) id);
                                        intent.putExtra("t", "true");
                                        intent.putExtra("from_info", "推荐页Banner:" + bannerGalleryAdapter.getAdvertisement(position).getTitle());
                                        intent.putExtra("recommendName", bannerGalleryAdapter.getAdvertisement(position).getTitle());
                                        intent.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND", true);
                                        MobclickAgent.onEvent(context, "store_ad", bannerGalleryAdapter.getAdvertisement(position).getId() + "");
                                        startActivity(intent);
                                    } else if (bannerGalleryAdapter.getAdvertisement(position).getTypeCode() == 6) {
                                        // The user id is added to the marketing URL only when a
                                        // user is set; with no user the URL is passed unchanged.
                                        String user_url = currentUser2 != null ? "&user=" + currentUser2.getUserId() : "";
                                        Intent intent = new Intent(context, MarketingActivity.class);
                                        intent.putExtra("market_title", bannerGalleryAdapter.getAdvertisement(position).getShareActiveTitle());
                                        intent.putExtra("market_intro", bannerGalleryAdapter.getAdvertisement(position).getShareActiveIntro());
                                        intent.putExtra("market_top_title", bannerGalleryAdapter.getAdvertisement(position).getActiveName());
                                        intent.putExtra("market_url", bannerGalleryAdapter.getAdvertisement(position).getExternalUrl() + user_url);
                                        intent.putExtra("market_flag", bannerGalleryAdapter.getAdvertisement(position).getShareFlag());
                                        startActivity(intent);
                                    } else if (bannerGalleryAdapter.getAdvertisement(position).getTypeCode() == 2) {
                                        Intent intent = new Intent(context, WebViewCmmnActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", bannerGalleryAdapter.getAdvertisement(position).getDescription());
                                        bundle.putString("url", bannerGalleryAdapter.getAdvertisement(position).getExternalUrl());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }

                                }
                            });
                            // After a finger lifts, the next automatic step is pushed back to 10
                            // seconds, so a manual swipe is not followed at once by an automatic
                            // one; returning false lets the Gallery still handle the touch.
                            bannerGallery.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_UP:
                                            handler2.removeCallbacks(galleryScrollRunnable);
                                            handler2.postDelayed(galleryScrollRunnable, 10000);
                                            break;
                                        default:
                                            break;
                                    }
                                    return false;
                                }
                            });
                            // Starts near the middle of a very large position range so the banner
                            // can be scrolled both ways for a long time; subtracting the remainder
                            // gives a multiple of the ad count, so the first ad shows. With 4 ads:
                            // 1073741823 % 4 = 3, so position is 1073741820 and 1073741820 % 4 =
                            // 0.
                            int position = 1073741823 - (1073741823 % advertisements.size());
                            bannerGalleryAdapter.notifyDataSetChanged();
                            // Clears any header left in the list before the Gallery header is
                            // added, so the list does not show two banners.
                            if (listView.getHeaderViewsCount() > 0) {
                                listView.removeHeaderView(viewPager);
                            }
                            bannerGallery.setSelection(position, true);
                            bannerGallery.setAnimationDuration(1000);
                            bannerGallery.setSoundEffectsEnabled(false);
                            listView.addHeaderView(headerView);
                            programAdapter.notifyDataSetChanged();
                            bannerCount = advertisements.size();
                            // A single ad is never auto-scrolled; with more, the first automatic
                            // step comes after 5 seconds.
                            if (bannerCount > 1) {
                                handler2.removeCallbacks(galleryScrollRunnable);
                                handler2.postDelayed(galleryScrollRunnable, 5000);
                            }
                            // Each indicator dot is 8dp square, and one dot is made for every ad.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils.dipToPx(8.0F, context), DeviceUtils.dipToPx(8.0F, context));
                            for (int i = 0; i < advertisements.size(); i++) {
                                View dot = new View(context);
                                if (i > 0) {
                                    layoutParams.setMargins(DeviceUtils.dipToPx(8.0F, context), 0, 0, 0);
                                }
                                dot.setLayoutParams(layoutParams);
                                dot.setBackgroundResource(R.drawable.circle_no_select);
                                dotLayout.addView(dot);
                            }
                            // Marks the dot of the item selected above as current, using the same
                            // modulo that maps the large position back to an ad index.
                            dotLayout.getChildAt(bannerGallery.getSelectedItemPosition() % advertisements.size()).setBackgroundResource(R.drawable.circle_select);
                            bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Each selection resets all dots and then highlights position
                                    // % ad count, so exactly one dot is shown as selected.
                                    for (int i = 0; i < advertisements.size(); i++) {
                                        dotLayout.getChildAt(i).setBackgroundResource(R.drawable.circle_no_select);
                                    }
                                    dotLayout.getChildAt(position % advertisements.size()).setBackgroundResource(R.drawable.circle_select);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } else {
                            // Takes any earlier header off the list before the pager header is
                            // added.
                            if (listView.getHeaderViewsCount() > 0) {
                                listView.removeHeaderView(headerView);
                            }
                            if (viewPager != null) {
                                listView.removeHeaderView(headerView);
                            } else {
                                headerView = View.inflate(context, R.layout.discovery_title_img_layout, null);
                                viewPager = (MyViewPager) headerView.findViewById(R.id.cover_flow);
                                // With only one ad, swiping is turned off, as there is nothing to
                                // page to.
                                if (advertisements.size() < 2) {
                                    viewPager.setScrollEnable(false);
                                }
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
                                // The banner fills the screen width with a 3:1 ratio, for example
                                // 1080 px wide gives 360 px high.
                                layoutParams.width = AppConfig.getInstance().getScreenWidth();
                                layoutParams.height = AppConfig.getInstance().getScreenWidth() / 3;
                                dotLayout = (LinearLayout) headerView.findViewById(R.id.dot_layout);
                            }
                            viewPagerAdapter = new AdvertisementPagerAdapter(getActivity(), advertisements, "Recommend");
                            viewPager.setAdapter(viewPagerAdapter);
                            // 控制viewPager的滚动速度 通过反射
                            try {
                                // Puts FixedSpeedScroller in place of ViewPager's private
                                // mScroller field so page changes run at its speed; if the field
                                // lookup or the assignment throws, the trace is printed and the
                                // pager keeps its own scroller.
                                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                                mScroller.setAccessible(true);
                                scroller = new FixedSpeedScroller(getActivity());
                                mScroller.set(viewPager, scroller);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            viewPager.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // With two or more ads, any touch cancels the pending
                                    // auto-scroll and lifting the finger schedules it again after
                                    // 10 seconds; false lets the pager still handle the swipe.
                                    if (bannerCount >= 2) {
                                        autoScrollHandler.removeCallbacks(autoScrollRunnable);
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_UP:
                                                autoScrollHandler.postDelayed(autoScrollRunnable, 10000);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    return false;
                                }
                            });
                            // Same idea as the tablet branch with a smaller start value: with 3
                            // ads, 8350000 % 3 = 1, so the pager starts at 8349999, which is ad
                            // index 0.
                            int position = 8350000 - (8350000 % advertisements.size());
                            viewPager.setCurrentItem(position, true);
                            listView.addHeaderView(headerView);
                            bannerCount = advertisements.size();
                            // Auto-scroll, dots and the page listener are set up only when more
                            // than one ad exists, so a single banner shows no indicator.
                            if(advertisements.size() > 1) {
                                autoScrollHandler.postDelayed(autoScrollRunnable, 5000);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils.dipToPx(8.0F, context), DeviceUtils.dipToPx(8.0F, context));
                                for (int i = 0; i < advertisements.size(); i++) {
                                    View dot = new View(context);
                                    if (i > 0) {
                                        layoutParams.setMargins(DeviceUtils.dipToPx(8.0F, context), 0, 0, 0);
                                    }
                                    dot.setLayoutParams(layoutParams);
                                    dot.setBackgroundResource(R.drawable.circle_no_select);
                                    dotLayout.addView(dot);
                                }
                                // Highlights the dot for the current item, found by reducing the
                                // large pager index modulo the ad count.
                                dotLayout.getChildAt(viewPager.getCurrentItem() % advertisements.size()).setBackgroundResource(R.drawable.circle_select);
                                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        // Each page change clears every dot and then highlights
                                        // position % ad count, keeping the indicator in step with
                                        // swipes and auto-scroll.
                                        for (int i = 0; i < advertisements.size(); i++) {
                                            dotLayout.getChildAt(i).setBackgroundResource(R.drawable.circle_no_select);
                                        }
                                        dotLayout.getChildAt(position % advertisements.size()).setBackgroundResource(R.drawable.circle_select);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });
                            }
                        }
                    }
                }

            });
        }
    }


    /**
     * Starts loading through handler2 instead of directly, so loadRunnable can wait until the
     * fragment is attached.
     */
    public void initComponents() {
        handler2.post(loadRunnable);
    }

    public Handler autoScrollHandler = new Handler();
    /**
     * Moves the pager one page forward with animation and schedules itself again in 5 seconds; it
     * reads viewPager, so it must only run after the phone banner exists.
     */
    public Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int nowItem = viewPager.getCurrentItem();
            viewPager.setCurrentItem(nowItem + 1, true);
            autoScrollHandler.postDelayed(this, 5000);
        }
    };

    /**
     * Sends a right-arrow key to the Gallery to advance one item, then schedules itself again in 5
     * seconds; it depends on bannerGallery having been created.
     */
    private Runnable galleryScrollRunnable = new Runnable() {
        @Override
        public void run() {
            bannerGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            handler2.postDelayed(this, 5000);
        }
    };

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks again every 200 ms until the fragment is added, and then loads once.
            if (!isAdded()) {
                handler2.postDelayed(this, 200);
            } else {
                showLoadError();
            }
        }
    };

    /**
     * Loads banners and programs only while the program list is empty, so once programs are shown
     * a repeated call does nothing; synchronized prevents two callers from running this check at
     * the same time.
     */
    public synchronized void showLoadError() {
        if (programs.size() <= 0) {
            loadBanners();
            loadPrograms();
        }
    }

    /**
     * 加载列表数据
     */
    private synchronized void loadPrograms() {
        // Needs currentUser2 to be set, because its user id is read directly to build the request
        // parameters.
        getRequestManager().request(1, ApiUrls.PROGRAM_LIST, ApiUrls.buildUserParams(currentUser2.getUserId()), ProgramList.class, new JsonCallback<ProgramList>(getSafeContext()) {
            @Override
            public void onSuccess(ProgramList data) {
                super.onSuccess(data);
                if (data != null && data.getPrograms() != null) {
                    // programs is cleared before the new items are split into current and
                    // previous, so a reload does not duplicate current entries.
                    programs.clear();
                    for (Program p : data.getPrograms()) {
                        if (!p.isPrevious())
                            programs.add(p);
                        else
                            previousPrograms.add(p);
                    }
                    // Appends the synthetic entry that ends the list; its second argument tells
                    // whether any previous programs exist.
                    programs.add(Program.makePreviousEnter(true, previousPrograms.size() > 0));
                    // The adapter is set only after the data arrives, and the list is then
                    // scrolled back to the top.
                    listView.setAdapter(programAdapter);
                    listView.scrollTo(0, 0);
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                super.onFailure(status, msg);
                // Messages are shown only while the fragment is attached to an activity; status
                // -999 shows the network error text, and other statuses show the server message if
                // it is not empty.
                if (getActivity() != null) {
                    switch (status) {
                        case -999:
                            ToastUtils.showMessage(context, R.string.network_error);
                            break;
                        default:
                            if (!TextUtils.isEmpty(msg))
                                ToastUtils.show(context, msg);
                            break;
                    }
                }
            }
        }.setShowDialog(false));
    }

    @Override
    public void onDestroy() {
        // The Gallery adapter exists only after a tablet banner was built, so the null check
        // covers phones and failed loads.
        if (bannerGalleryAdapter != null) {
            bannerGalleryAdapter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Restarts the matching auto-scroll timer when the page comes back, but only if a multi-ad
        // banner was built; onPause cancels the same timer.
        if (bannerCount > 1) {
            if (tablet) {
                handler2.postDelayed(galleryScrollRunnable, 5000);
            } else {
                autoScrollHandler.postDelayed(autoScrollRunnable, 5000);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Removes the pending step so banners do not keep scrolling while the page is hidden.
        if (bannerCount > 1) {
            if (tablet) {
                handler2.removeCallbacks(galleryScrollRunnable);
            } else {
                autoScrollHandler.removeCallbacks(autoScrollRunnable);
            }
        }
        super.onPause();
    }

    @Override
    public void onPopupDismissed() {
        // Redraws the list rows when a popup closes, in case the data behind them changed.
        programAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // Scrolls the list back to the top, passing 300 to smoothScrollToTop.
        DeviceUtils.smoothScrollToTop(listView, 300);
    }

    @Override
    public String getPageName() {
        return "闯关页";
    }

}
