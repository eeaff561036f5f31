/*
 * Runs the picture-book store screen: onCreate picks a layout by screen ratio, makes sure the
 * local database holds a default "全部品牌" label and a "全部内容" tag, wires one shared click listener
 * and the animations, and then starts a worker thread for the store data. The screen shows one
 * content mode at a time, tracked by contentState (0 to 5), and each static show helper sets it.
 * clearContent reads contentState to unbind that mode's views and then hides every container.
 * Loading helpers call OnlineService and then either send message 17 to handler or post display
 * tasks onto it, while extra threads fetch covers. Fields such as offset, publisherId, targetId,
 * firstLoad, books and bookPackages are shared, and show helpers set them before a load is
 * started.
 */
package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.BookGridController;
import com.neusoft.neuchild.customerview.BookStoreGridView;
import com.neusoft.neuchild.customerview.BorderScrollView;
import com.neusoft.neuchild.customerview.OnAdClickListener;
import com.neusoft.neuchild.customerview.OnBookClickListener;
import com.neusoft.neuchild.customerview.OnMoreClickListener;
import com.neusoft.neuchild.customerview.PackageListAdapter;
import com.neusoft.neuchild.customerview.PublisherListAdapter;
import com.neusoft.neuchild.customerview.ScrollState;
import com.neusoft.neuchild.customerview.ScrollStateListener;
import com.neusoft.neuchild.customerview.StoreGridAdapter;
import com.neusoft.neuchild.data.Advertisement;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookLabel;
import com.neusoft.neuchild.data.BookPackage;
import com.neusoft.neuchild.data.BookTag;
import com.neusoft.neuchild.data.PublisherLogo;
import com.neusoft.neuchild.data.Recommend;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.log.Logger;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.FileUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 书城
 */
public class BookStoreActivity extends Activity {
    /**
     * Log tag used by downloadCover when a cover download reports FileNotFoundException.
     */
    private final String tag = "BookStoreActivity";
    /**
     * Assigned again to this in onCreate, so both forms refer to the same activity.
     */
    Context context = this;

    //按钮
    private ImageButton shelfButton;//书包
    private ImageButton mainButton;//主页

    //图像
    private ImageView cloudImage1;//云动画1
    private ImageView cloudImage2;//云动画2
    private ImageView titleImage;//标题动画
    AnimationDrawable titleAnimation;//标题动画
    ViewFlipper ageFlipper;//年龄筛选

    //对象
    OnlineService onlineUpdate = null;//在线更新
    BookDao bookDatabase = null;//数据库
    UserDao shelfDatabase = null;//书包数据库
    Dialog dialog = null;//对话框
    BookStoreGridView gridView;//书城
    //数据
    List<BookLabel> labels = null;//品牌
    List<BookTag> tags = null;//内容标签
    List<Advertisement> advertisements;//广告内容

    /**
     * Start index passed to updatePackages; loadBookPage adds PAGE_SIZE only after a successful
     * page, and clearContent and resetOffset set it back to 0.
     */
    int offset = 0;//分页偏移量
    /**
     * Set by showRecommend and by showAd for type code 4, and reset to -1 by resetAdView.
     */
    int targetId = -1;//广告或推荐的目标id
    /**
     * Holds a logo id from showPublisher or an ad target id from showAd, stored as text;
     * resetPublisherView and resetAdView restore "-1".
     */
    String publisherId = "-1";//发行商或广告目标id
    /**
     * Never null once onCreate has run, because a missing row is created there; loadBooks reads
     * its id on the local-database path.
     */
    BookLabel allLabel = null;//全部品牌
    /**
     * Show helpers set it to true right before calling loadBooks, so that call takes the
     * startSwipe branch; clearFirstLoad sets it back to false.
     */
    boolean firstLoad = true;//首次进入？
    /**
     * Once notifyUpdateFailed runs with a grid present, or selectCategory runs, this becomes false
     * and nothing shown sets it true again, so the failure toast appears at most once.
     */
    private boolean showUpdateError = true;//显示在线更新错误
    boolean loadingMore = false;//加载绘本或者套书中？
    List<Book> books = null;//绘本列表
    List<BookPackage> bookPackages;//套书列表
    BookGridController bookGridController = null;
    String[] ageGroups = new String[]{"0", "4", "5", "6"};//每一个年龄包括选项0~year
    /**
     * Reset to 0 by clearContent together with typeId and tagId.
     */
    int typeIndex = 0;//分类筛选类型
    String typeId = "0";//分类id

    /**
     * "-1" is the same value onCreate gives to the "全部内容" tag, and clearContent restores it.
     */
    String tagId = "-1";
    int userId = -1;//用户id
    /**
     * Timestamp written by scheduleRefresh and handed to the BookRefreshThread it starts.
     */
    long lastRefreshTime;//最后一次刷新时间
    /**
     * Step for offset; for example, two successful package pages move offset from 0 to 10 and then
     * to 20.
     */
    static final int PAGE_SIZE = 10;//书城分页加载的 页面大小
    /**
     * Network state read in onCreate; request code 2 in onActivityResult may read it again.
     */
    boolean hasNetwork = false;//网络连接状态
    /**
     * Id of the advertisement opened by showAd; resetAdView restores -1.
     */
    int adId = -1;
    /**
     * loadBooks sets -1 for the thread paths and 0 for the local path. scheduleRefresh starts a
     * refresh thread only when it is 0, and notifyUpdateFailed shows no toast when it is 0.
     */
    int loadState;//加载状态
    /**
     * -1 until a show helper runs. The helpers set 0 for the recommend list, 1 for an ad or
     * recommendation page, 2 for content, 3 for the publisher list, 4 for a publisher page and 5
     * for packages.
     */
    int contentState = -1;//当前显示的内容类型
    /**
     * Set to true at the start of onDestroy.
     */
    boolean destroyed = false;

    //Activity（View）生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.initDisplay(this);
        // Ratio 1 is the same test isWideScreen uses; any other value selects the 16:9 layout.
        if (AppUtils.getScreenRatio() == 1) {//4:3
            setContentView(R.layout.activity_store);
        } else {
            setContentView(R.layout.activity_store_sixteen_to_nine);
        }

        PushAgent.getInstance(this).onAppStart();
        ((MainApplication) getApplication()).setStateFlag(false);

        //上下文
        context = this;
        //数据库
        bookDatabase = new BookDao(context);
        //在线更新
        onlineUpdate = new OnlineService(context);
        //数据库
        shelfDatabase = new UserDao(context);
        //默认品牌（全部品牌）
        allLabel = bookDatabase.getLabel("全部品牌");
        // With no stored label, one with id 9999 is inserted and kept, so allLabel is non-null for
        // loadBooks and selectCategory.
        if (null == allLabel) {
            BookLabel label = new BookLabel();
            label.setId(9999);
            label.setName("全部品牌");
            bookDatabase.insertLabel(label);
            allLabel = label;
        }
        //默认内容标签
        BookTag wholeTag = bookDatabase.getTag("全部内容");
        // The default tag gets id -1, the same value tagId resets to.
        if (null == wholeTag) {
            wholeTag = new BookTag();
            wholeTag.setId(-1);//全部内容的tagID的值是-1
            wholeTag.setText("全部内容");
            bookDatabase.insertTag(wholeTag);
        }
        //网络
        hasNetwork = AppUtils.isNetworkAvailable(context);
        //按钮
        shelfButton = (ImageButton) findViewById(R.id.btn_shelf);
        mainButton = (ImageButton) findViewById(R.id.btn_main);
        //动画
        cloudImage1 = (ImageView) findViewById(R.id.imgv_cloud_1);
        cloudImage2 = (ImageView) findViewById(R.id.imgv_cloud_2);
        titleImage = (ImageView) findViewById(R.id.image_title);

        // The four category buttons are local variables and only receive the shared listener
        // below.
        ImageView btnRecommend = (ImageView) findViewById(R.id.btn_recommend);
        ImageView btnContent = (ImageView) findViewById(R.id.btn_content);
        ImageView btnPublisher = (ImageView) findViewById(R.id.btn_publisher);
        ImageView btnPackage = (ImageView) findViewById(R.id.btn_package);


        //按钮监听
        shelfButton.setOnClickListener(clickListener);
        // clickListener is a field initializer, so it is already built when onCreate runs, and all
        // these views share that one StoreClickListener instance.
        mainButton.setOnClickListener(clickListener);
        titleImage.setOnClickListener(clickListener);
        btnRecommend.setOnClickListener(clickListener);
        btnContent.setOnClickListener(clickListener);
        btnPublisher.setOnClickListener(clickListener);
        btnPackage.setOnClickListener(clickListener);


        //云动画
        AnimationSet cloudAnimation = (AnimationSet) AnimationUtils.loadAnimation(BookStoreActivity.this, R.anim.anim_cloud);
        cloudImage1.setAnimation(cloudAnimation);
        cloudImage2.setAnimation(cloudAnimation);
        //标题动画
        titleImage.setImageResource(R.anim.anim_store_title);
        // The cast holds because the resource just set is an animation drawable; titleAnimation is
        // stored here but not started.
        titleAnimation = (AnimationDrawable) titleImage.getDrawable();
        //风车动画
        ImageView windmill = (ImageView) findViewById(R.id.img_top_windmill);
        // The windmill runs its frame animation only when animations are enabled; otherwise it
        // shows the single static frame.
        if (AppUtils.isAnimationEnabled(this)) {
            windmill.setImageDrawable(getResources().getDrawable(R.anim.anim_windmill));
            AnimationDrawable animation = (AnimationDrawable) windmill.getDrawable();
            animation.start();
        } else
            windmill.setImageDrawable(getResources().getDrawable(R.drawable.img_windmill_0));
        //筛选开关
        ageFlipper = (ViewFlipper) findViewById(R.id.text_age_parent);
        //背景色
        ImageView topView = (ImageView) findViewById(R.id.store_grid_top);
        ImageView bottomView = (ImageView) findViewById(R.id.store_grid_bottom);
        // The top and bottom strips get the same RGB colour (20, 190, 250).
        topView.setBackgroundColor(Color.rgb(20, 190, 250));
        bottomView.setBackgroundColor(Color.rgb(20, 190, 250));

        //加载书城数据
        loadStoreData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 3 (book download result) and 2 (network state) are handled.
        switch (requestCode) {
            case 3:
                if (data != null) {
                    // A missing extra gives -1, and then nothing is done.
                    int bookId = data.getIntExtra("book_id", -1);//获取书籍的id
                    if (-1 != bookId) {
                        //从数据库中获取书籍
                        Book book = bookDatabase.getBook(bookId);
                        // On RESULT_OK the stored download state is copied onto the in-memory book
                        // with the same id. On RESULT_CANCELED the book is marked -1, saved, and
                        // removed from books.
                        if (Activity.RESULT_OK == resultCode) {//下载成功
                            if (books != null) {
                                for (int i = 0; i < books.size(); i++) {
                                    if (book.getId() == books.get(i).getId()) {
                                        books.get(i).setDownloadState(book.getDownloadState());//刷新书城中的书籍的下载状态
                                        break;
                                    }
                                }
                            }
                        } else if (Activity.RESULT_CANCELED == resultCode) {//下载失败
                            //将下载失败后的书籍status属性置为“-1”
                            book.setBookstoreBook(-1);
                            bookDatabase.updateBook(book, true);
                            if (books != null) {
                                for (int i = 0; i < books.size(); i++) {
                                    if (book.getId() == books.get(i).getId()) {
                                        // The loop breaks right after the removal, so it never
                                        // walks indices that have shifted, and at most one entry
                                        // is removed.
                                        books.remove(books.get(i));//删除书城中下载失败的书籍
                                        break;
                                    }
                                }
                            }
                        }
                        // Sends what 0, arg1 2 and arg2 -1 after 10 ms; refreshAdapter below runs
                        // at once and does not wait for that message.
                        Message msg = createMessage(2);
                        msg.arg2 = -1;
                        handler.sendMessageDelayed(msg, 10);
                        refreshAdapter();
                    }
                }
                break;
            case 2:
                // When the saved flag and a fresh check both say connected, nothing changes;
                // otherwise hasNetwork takes the current value.
                if (AppUtils.isNetworkAvailable(context) && hasNetwork) {
                    break;
                }
                hasNetwork = AppUtils.isNetworkAvailable(context);
                break;
            default:
                break;
        }
    }
    View.OnClickListener clickListener = new StoreClickListener(this);

    //清除当前显示的内容
    static void clearContent(BookStoreActivity activity) {
        // Unbinds the current mode's views, listeners and adapters according to contentState, then
        // hides all five containers whatever the state, so even state -1 ends with everything
        // hidden.
        activity.offset = 0;
        if (activity.contentState == 2) {
            activity.findViewById(R.id.content_title_parent).setVisibility(View.GONE);
            BorderScrollView view = (BorderScrollView) activity.findViewById(R.id.store_scroll_view);
            view.setVisibility(View.GONE);
            view.scrollTo(0, 0);
            view.setBorderListener(null);
            ((GridView) activity.findViewById(R.id.gridview_store)).setAdapter(null);
            if (activity.bookGridController != null) {
                activity.bookGridController.setListener(null);
            }
            activity.tagId = "-1";
            activity.typeId = "0";
            activity.typeIndex = 0;
            ((ScrollView) activity.findViewById(R.id.store_scroll_view)).scrollTo(0, 0);
            activity.resetTypeSelection();
            LinearLayout layout = (LinearLayout) activity.findViewById(R.id.type_parent);
            // Keeps the first child, the btn_type_all view that showContent reuses, and removes
            // only the tag buttons added after it.
            layout.removeViews(1, layout.getChildCount() - 1);
            activity.ageFlipper.setDisplayedChild(0);
        } else if (activity.contentState == 3) {
            activity.findViewById(R.id.store_list_parent).setVisibility(View.GONE);
            ListView view = (ListView) activity.findViewById(R.id.store_list);
            ListAdapter adapter = view.getAdapter();
            if (adapter instanceof PublisherListAdapter) {
                ((PublisherListAdapter) adapter).setOnLogoClickListener(null);
                view.setAdapter(null);
            }
            // The same adapter is bound again, so the publisher list keeps its data after its logo
            // listener was cleared.
            view.setAdapter(adapter);
        } else if (activity.contentState == 0) {
            activity.findViewById(R.id.store_list_parent).setVisibility(View.GONE);
            ListView view = (ListView) activity.findViewById(R.id.store_list);
            StoreGridAdapter adapter = (StoreGridAdapter) view.getAdapter();
            if (adapter instanceof StoreGridAdapter) {
                adapter.setOnBookClickListener(null);
                adapter.setOnAdClickListener(null);
                adapter.setOnMoreClickListener(null);
            }
            if (adapter != null) {
                view.setAdapter(null);
            }
        } else if (activity.contentState == 1) {
            activity.resetAdView();
        } else if (activity.contentState == 4) {
            activity.resetPublisherView();
        } else if (activity.contentState == 5) {
            activity.findViewById(R.id.store_list_parent).setVisibility(View.GONE);
            ListView view = (ListView) activity.findViewById(R.id.store_list);
            if (view.getAdapter() instanceof PackageListAdapter) {
                view.setOnItemClickListener(null);
                view.setAdapter(null);
            }
            view.setOnScrollListener(null);
            // Together with offset 0, dropping the list means the next updatePackages call starts
            // from the first page.
            activity.bookPackages = null;
            activity.offset = 0;
        }
        // These hides run for every state, including the states whose branches above already hid
        // some of them.
        activity.findViewById(R.id.store_list_parent).setVisibility(View.GONE);
        activity.findViewById(R.id.content_title_parent).setVisibility(View.GONE);
        activity.findViewById(R.id.publisher_title_parent).setVisibility(View.GONE);
        activity.findViewById(R.id.store_scroll_view).setVisibility(View.GONE);
        activity.findViewById(R.id.ad_title_parent).setVisibility(View.GONE);
    }

    //把放大的分类按钮还原
    static void resetCategoryButtons(BookStoreActivity activity) {
        // The buttons are checked in order: recommend, publisher, content, package. Only the first
        // enlarged one found is shrunk back in each call.
        if (activity.findViewById(R.id.btn_recommend_big).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.btn_recommend_big).setVisibility(View.GONE);
            activity.findViewById(R.id.btn_recommend).setVisibility(View.VISIBLE);
        } else if (activity.findViewById(R.id.btn_publisher_big).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.btn_publisher_big).setVisibility(View.GONE);
            activity.findViewById(R.id.btn_publisher).setVisibility(View.VISIBLE);
        } else if (activity.findViewById(R.id.btn_content_big).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.btn_content_big).setVisibility(View.GONE);
            activity.findViewById(R.id.btn_content).setVisibility(View.VISIBLE);
        } else if (activity.findViewById(R.id.btn_package_big).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.btn_package_big).setVisibility(View.GONE);
            activity.findViewById(R.id.btn_package).setVisibility(View.VISIBLE);
        }
    }

    //加载内容标签
    static void loadTags(BookStoreActivity activity) {
        // updateTags returns its result directly, so this call blocks its thread for the whole
        // online update. On failure message 17 is sent; on success the tags are read from the
        // database and ShowTagsTask is posted to handler.
        if (!activity.onlineUpdate.updateTags(activity.userId)) {
            activity.handler.sendEmptyMessage(17);
        } else {
            activity.tags = activity.bookDatabase.getTags();
            activity.handler.post(new ShowTagsTask(activity));
        }
    }

    //加载品牌
    static void loadPublishers(BookStoreActivity activity) {
        // The logo download thread and the posted ShowPublishersTask both receive the same logos
        // list and run independently of each other.
        if (!activity.onlineUpdate.updatePublishers(activity.userId)) {
            activity.handler.sendEmptyMessage(17);
        } else {
            activity.labels = activity.bookDatabase.getLabels();
            ArrayList<PublisherLogo> logos = activity.bookDatabase.getPublisherLogos();
            new Thread(new PublisherLogoTask(activity, logos)).start();
            activity.handler.post(new ShowPublishersTask(activity, logos));
        }
    }

    /**
     * Loads a package page with refresh false, from the current offset.
     */
    static void loadPackages(BookStoreActivity activity) {
        activity.loadBookPage(false);
    }

    /**
     * Unlike clearContent, this also drops the controller reference, but only when gridView is
     * non-null.
     */
    static void clearGrid(BookStoreActivity activity) {
        if (activity.gridView != null) {
            activity.gridView.setAdapter(null);
            if (activity.bookGridController != null) {
                activity.bookGridController.setListener(null);
                activity.bookGridController = null;
            }
        }
    }

    /**
     * Sends message 13, then loadBooks(true, false, 2) takes the swipe branch and starts
     * BookLoadThread with type 2.
     */
    static void reloadContent(BookStoreActivity activity) {
        activity.firstLoad = true;
        activity.handler.sendEmptyMessage(13);
        activity.loadBooks(activity.firstLoad, false, 2);
    }

    //显示内容页面及标签按钮
    static void showContent(BookStoreActivity activity) {
        // Starts the type-2 book load before building the views. Then it adds one TextView per
        // entry in tags after btn_type_all, so tags must already have been loaded.
        activity.firstLoad = true;
        activity.loadBooks(activity.firstLoad, false, 2);
        activity.findViewById(R.id.content_title_parent).setVisibility(View.VISIBLE);
        BorderScrollView view = (BorderScrollView) activity.findViewById(R.id.store_scroll_view);
        view.setVisibility(View.VISIBLE);
        view.setBorderListener(new ContentBorderListener(activity));
        View ageLeft = activity.findViewById(R.id.btn_age_left);
        View ageRight = activity.findViewById(R.id.btn_age_right);
        ageLeft.setOnClickListener(activity.clickListener);
        ageRight.setOnClickListener(activity.clickListener);
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.type_parent);
        layout.removeViews(1, layout.getChildCount() - 1);
        View typeAll = activity.findViewById(R.id.btn_type_all);
        typeAll.setOnClickListener(activity.clickListener);
        typeAll.setSelected(true);
        int width = activity.getResources().getDimensionPixelSize(R.dimen.content_title_type_width);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.content_title_type_height);
        int marginLeft = activity.getResources().getDimensionPixelSize(R.dimen.content_title_type_margin_left);
        // A screen ratio of 1 uses content_type_text_size; any other ratio uses the _16_9
        // dimension.
        int textSize = isWideScreen() ? activity.getResources().getDimensionPixelSize(R.dimen.content_type_text_size)
                : activity.getResources().getDimensionPixelSize(R.dimen.content_type_text_size_16_9);
        for (int n = 0; n < activity.tags.size(); n++) {
            TextView typeView = new TextView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.leftMargin = marginLeft;
            params.gravity = Gravity.CENTER;
            typeView.setLayoutParams(params);
            BookTag bookTag = activity.tags.get(n);
            typeView.setText(bookTag.getText());
            typeView.setGravity(Gravity.CENTER);
            typeView.setTextColor(activity.getResources().getColorStateList(android.R.color.black));
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel size from getDimensionPixelSize
            // is used as it is.
            typeView.setTextSize(0, textSize);
            typeView.setSingleLine();
            typeView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_type_selector));
            // Each button gets its own TagClickListener bound to its BookTag.
            typeView.setOnClickListener(new TagClickListener(activity, bookTag));
            layout.addView(typeView);
        }
        // Set only after every tag button is added.
        activity.contentState = 2;
    }

    /**
     * Stores targetId before loadRecommendations starts its thread, shows the ad title area with a
     * return view, and sets mode 1.
     */
    static void showRecommend(BookStoreActivity activity, int targetId, String title) {
        activity.handler.sendEmptyMessage(13);
        activity.targetId = targetId;
        activity.loadRecommendations(false);
        activity.findViewById(R.id.ad_title_parent).setVisibility(View.VISIBLE);
        BorderScrollView view = (BorderScrollView) activity.findViewById(R.id.store_scroll_view);
        view.setVisibility(View.VISIBLE);
        View returnView = activity.findViewById(R.id.recommand_return);
        returnView.setVisibility(View.VISIBLE);
        returnView.setOnClickListener(activity.clickListener);
        view.setBorderListener(new RecommendBorderListener(activity));
        TextView titleView = (TextView) activity.findViewById(R.id.tv_title);
        titleView.setText(title);
        titleView.setOnClickListener(activity.clickListener);
        activity.contentState = 1;
    }

    //显示广告页面
    static void showAd(BookStoreActivity activity, Advertisement advertisement) {
        activity.handler.sendEmptyMessage(13);
        activity.adId = advertisement.getId();
        // Type code 4 loads recommendations for the target. Type code 3 loads that publisher's
        // books as type 1. Any other code returns early, after message 13 has been sent and adId
        // set but before any view changes.
        if (advertisement.getType_code() == 4) {
            activity.targetId = advertisement.getTarget_id();
            activity.loadRecommendations(false);
        } else {
            if (advertisement.getType_code() != 3) {
                return;
            }
            activity.publisherId = "" + advertisement.getTarget_id();
            activity.firstLoad = true;
            activity.loadBooks(activity.firstLoad, false, 1);
        }
        activity.findViewById(R.id.ad_title_parent).setVisibility(View.VISIBLE);
        BorderScrollView view = (BorderScrollView) activity.findViewById(R.id.store_scroll_view);
        view.setVisibility(View.VISIBLE);
        view.scrollTo(0, 0);
        ImageView adView = (ImageView) activity.findViewById(R.id.top_img);
        adView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
        double itemWidth = AppUtils.getCoverSize(activity.getApplicationContext())[0];
        // Width spans four covers plus 6/8 of the space left and three grid spacings. For example,
        // cover 200, screen 1280 and spacing 10 give 800 + 480/8*6 + 30 = 1190, and the height is
        // then 1190*150/800 = 223 after integer division.
        int width = (int) (itemWidth * 4.0 + (AppUtils.getScreenWidth() - itemWidth * 4.0) / 8.0 * 6.0
                + activity.getResources().getDimensionPixelSize(R.dimen.store_grid_horizontal_spacing) * 3);
        //广告图宽高比 800:150
        int height = width * 150 / 800;
        layoutParams.width = width;
        layoutParams.height = height;
        AppUtils.loadImage(activity.getApplication(), adView, advertisement.getImagePathLocal(),
                R.drawable.img_ad_default);
        adView.setOnClickListener(activity.clickListener);
        view.setBorderListener(new AdBorderListener(activity));
        TextView titleView = (TextView) activity.findViewById(R.id.tv_title);
        titleView.setText(advertisement.getDescription());
        titleView.setOnClickListener(activity.clickListener);
        activity.contentState = 1;
    }

    //显示品牌页面
    static void showPublisher(BookStoreActivity activity, PublisherLogo logo) {
        activity.handler.sendEmptyMessage(13);
        activity.publisherId = String.valueOf(logo.getId());
        activity.firstLoad = true;
        activity.loadBooks(activity.firstLoad, false, 4);
        activity.findViewById(R.id.publisher_title_parent).setVisibility(View.VISIBLE);
        BorderScrollView view = (BorderScrollView) activity.findViewById(R.id.store_scroll_view);
        view.setVisibility(View.VISIBLE);
        ImageView logoView = (ImageView) activity.findViewById(R.id.detail_img_publisher);
        logoView.setVisibility(View.VISIBLE);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.publisher_logo_margin);
        //品牌图宽高比 1990:200
        logoView.getLayoutParams().height = (AppUtils.getScreenWidth() - margin * 2) * 200 / 1990;
        AppUtils.loadImage(activity.getApplication(), logoView, logo.getCoverPath_local(),
                R.drawable.img_publisher_default);
        logoView.setOnClickListener(activity.clickListener);
        view.setBorderListener(new PublisherBorderListener(activity));
        activity.contentState = 4;
    }

    //显示推荐列表
    static void showRecommendList(BookStoreActivity activity, List list) {
        // The adapter combines the given list with the advertisements that loadRecommendData
        // stored.
        activity.findViewById(R.id.store_list_parent).setVisibility(View.VISIBLE);
        ListView view = (ListView) activity.findViewById(R.id.store_list);
        StoreGridAdapter adapter = new StoreGridAdapter(activity, list,
                activity.advertisements);
        adapter.setOnBookClickListener(new RecommendBookClickListener(activity, view));
        adapter.setOnAdClickListener(new RecommendAdClickListener(activity));
        adapter.setOnMoreClickListener(new RecommendMoreClickListener(activity, view));
        view.setAdapter(adapter);
        view.scrollTo(0, 0);
        activity.contentState = 0;
    }

    /**
     * Passes startLoading as true, but loadBooks still takes the swipe branch when startSwipe is
     * true.
     */
    static void loadMoreBooks(BookStoreActivity activity, boolean startSwipe, int type) {
        activity.loadBooks(startSwipe, true, type);
    }

    //加载套书
    private void loadBookPage(boolean refresh) {
        // A return of 0 from updatePackages counts as success; any other value sends 17. offset
        // advances only on success, so a failed page is asked for again at the same offset. On
        // success the cover thread and ShowPackagesTask run side by side, and message 14 is sent
        // after the post.
        if (onlineUpdate.updatePackages(offset, userId, bookPackages) != 0) {
            handler.sendEmptyMessage(17);
        } else {
            offset += PAGE_SIZE;
            new Thread(new PackageCoverTask(this)).start();
            handler.post(new ShowPackagesTask(this, refresh));
            handler.sendEmptyMessage(14);
        }
    }



    //分页加载分类书籍
    final void loadBooks(boolean startSwipe, boolean startLoading, int publisherId) {
        // Priority: startSwipe starts BookLoadThread, otherwise startLoading starts
        // BookLoadMoreThread, otherwise the local database is read. The int parameter publisherId
        // hides the String field of the same name, and callers pass 1, 2 or 4.
        loadState = -1;
        if (startSwipe) {
            new BookLoadThread(this, publisherId).start();
        } else if (startLoading) {
            new BookLoadMoreThread(this, publisherId).start();
        } else {
            loadState = 0;
            // The local path fills books from the database for allLabel's id, sets loadState to 0
            // and calls scheduleRefresh, which then starts a refresh thread.
            bookDatabase.queryBooks(allLabel.getId(), books);
            scheduleRefresh(publisherId);
            handler.sendEmptyMessage(14);
        }
    }

    /**
     * Static entry to the private downloadCover for code outside this class.
     */
    static boolean downloadBookCover(BookStoreActivity activity, Book book) {
        return activity.downloadCover(book);
    }

    //下载封面
    private boolean downloadCover(Book b) {
        // Returns true only when a download finished and the book's local path was saved to the
        // database. Any caught exception leaves it false and the database unchanged.
        boolean notifyListener = false;
        String remotePath = b.getImagePath();
        String localPath = b.getImagePathLocal();
        if (null == localPath) {//localpath为空
            try {
                // For a remote path like "a/b/c.png", the part after the last '/' ("c.png") is
                // appended to FileUtils.coverDir. Paths without a '.' are skipped.
                if (b.getImagePath().lastIndexOf(".") >= 0) {
                    String mark = remotePath.substring(remotePath.lastIndexOf("/") + 1);//获取图片的名字

                    localPath = FileUtils.coverDir + mark;

                    FileUtils.downloadFile(remotePath, localPath);

                    b.setImagePathLocal(localPath);//设置在线更新的封面在本地的地址
                    bookDatabase.updateBook(b, true);
                    notifyListener = true;
                }
            } catch (FileNotFoundException e) {
                Logger.log(tag, "下载的封面不存在");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //本地路径已存在
        else {
            try {
                File cover = new File(localPath);
                // A recorded local path whose file is gone is downloaded again to the same path.
                if (!cover.exists()){//本地不存在该封面
                    FileUtils.downloadFile(remotePath, localPath);
                    b.setImagePathLocal(localPath);
                    bookDatabase.updateBook(b, true);
                    notifyListener = true;
                }

            } catch (FileNotFoundException e) {
                Logger.log(tag, "下载的封面不存在");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return notifyListener;
    }

    /**
     * Sends 13, then loads the next page at the current offset with refresh true.
     */
    static void loadMorePackages(BookStoreActivity activity) {
        activity.handler.sendEmptyMessage(13);
        activity.loadBookPage(true);
    }

    static void refreshRecommendations(BookStoreActivity activity) {
        activity.loadRecommendations(true);
    }

    //准备书城目录数据
    final void loadStoreData() {
        // All store data preparation runs in StoreDataTask on a new thread, so onCreate returns
        // without waiting.
        new Thread(new StoreDataTask(this)).start();
    }
    /**
     * Starts a refresh thread only when loadState is 0, passing the new timestamp along. The
     * delayed message (arg1 1, arg2 = arg) is sent every time, including when no thread was
     * started.
     */
    private void scheduleRefresh(int arg) {
        if (loadState == 0) {
            lastRefreshTime = System.currentTimeMillis();
            new BookRefreshThread(this, lastRefreshTime, arg).start();
        }
        Message msg = createMessage(1);
        msg.arg2 = arg;
        handler.sendMessageDelayed(msg, 10);
    }

    private void loadRecommendations(boolean swipeRefresh) {
        new RecommendLoadThread(this, swipeRefresh).start();
    }

    /**
     * what is always 0 and the caller's code goes into arg1; for example, createMessage(2) gives
     * what 0 and arg1 2.
     */
    final Message createMessage(int what) {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.arg1 = what;
        return msg;
    }

    /**
     * Scrolls to the top and deselects only the first selected child of type_parent.
     */
    final void resetTypeSelection() {
        ScrollView sv = (ScrollView) findViewById(R.id.store_scroll_view);
        sv.scrollTo(0, 0);
        LinearLayout parent = (LinearLayout) findViewById(R.id.type_parent);

        for (int n = 0; n < parent.getChildCount(); n++) {
            View v = parent.getChildAt(n);

            if (v.isSelected()) {
                v.setSelected(false);
                break;
            }
        }
    }

    static void refreshBooks(BookStoreActivity activity, int arg) {
        activity.scheduleRefresh(arg);
    }

    /**
     * Does nothing until gridView is set. After that, the first call turns showUpdateError off,
     * with a toast only if loadState was not 0.
     */
    final void notifyUpdateFailed() {
        if (gridView != null) {
            if (showUpdateError && loadState != 0) {
                ToastUtils.show(context, getResources().getString(R.string.update_failed), 500);
            }
            showUpdateError = false;
        }
    }

    //加载广告和推荐
    static void loadRecommendData(BookStoreActivity activity) {
        // When advertisements are null, message 17 is sent and recommendations are not requested.
        // Otherwise 8 recommendations are asked for when the ratio is 1 and 10 for other ratios,
        // and covers and display run separately.
        activity.advertisements = OnlineService.getAdvertisements();
        if (activity.advertisements == null) {
            activity.handler.sendEmptyMessage(17);
        } else {
            new Thread(new AdImageTask(activity)).start();
            int count = isWideScreen() ? 8 : 10;
            List<Recommend> recommends = activity.onlineUpdate.getRecommends(count, activity.userId);
            if (recommends == null) {
                activity.handler.sendEmptyMessage(17);
            } else {
                new Thread(new RecommendCoverTask(activity, recommends)).start();
                activity.handler.post(new ShowRecommendsTask(activity, recommends));
            }
        }
    }

    //显示品牌列表
    static void showPublisherList(BookStoreActivity activity, List list) {
        // Each logo click goes to a PublisherClickListener that also holds the list view.
        activity.findViewById(R.id.store_list_parent).setVisibility(View.VISIBLE);
        ListView view = (ListView) activity.findViewById(R.id.store_list);
        PublisherListAdapter adapter = new PublisherListAdapter(activity, list);
        adapter.setOnLogoClickListener(new PublisherClickListener(activity, view));
        view.setAdapter(adapter);
        activity.contentState = 3;
    }

    /**
     * Only a StoreGridAdapter is refreshed; other adapters, or none, are left as they are.
     */
    final void refreshAdapter() {
        ListView g = (ListView) findViewById(R.id.store_list);
        ListAdapter a = g.getAdapter();
        if (a instanceof StoreGridAdapter) {
            ((StoreGridAdapter) a).notifyDataSetChanged();
            ((StoreGridAdapter) a).reloadImages();
        }
    }

    //显示套书列表
    static void showPackageList(BookStoreActivity activity) {
        // With bookPackages null nothing is shown and contentState keeps its previous value.
        if (activity.bookPackages != null) {
            activity.findViewById(R.id.store_list_parent).setVisibility(View.VISIBLE);
            ListView view = (ListView) activity.findViewById(R.id.store_list);
            // The scroll listener wraps the shared scrollListener field.
            view.setOnScrollListener(new ScrollStateListener(activity.scrollListener));
            view.setAdapter(new PackageListAdapter(activity, activity.bookPackages));
            view.setOnItemClickListener(new PackageItemClickListener(activity));
            activity.contentState = 5;
        }
    }

    //隐藏品牌title和对应的图标
    final void resetPublisherView() {
        // Unlike resetAdView, this keeps the bookGridController reference after clearing its
        // listener.
        findViewById(R.id.publisher_title_parent).setVisibility(View.GONE);
        BorderScrollView v =(BorderScrollView) findViewById(R.id.store_scroll_view);
        v.setVisibility(View.GONE);
        v.scrollTo(0,0);
        v.setBorderListener(null);
        ImageView publisherIconView = (ImageView)findViewById(R.id.img_publisher);
        publisherIconView.setImageDrawable(null);
        GridView grid = (GridView)findViewById(R.id.gridview_store);
        grid.setAdapter(null);
        if (bookGridController != null){
            bookGridController.setListener(null);
        }
        publisherId = "-1";
    }
    //隐藏广告页面
    final void resetAdView() {
        // Clears the ad image and grid, drops the controller, and restores adId, publisherId and
        // targetId to their defaults.
        findViewById(R.id.ad_title_parent).setVisibility(View.GONE);
        BorderScrollView v =(BorderScrollView) findViewById(R.id.store_scroll_view);
        v.setVisibility(View.GONE);
        findViewById(R.id.top_img).setVisibility(View.GONE);
        v.scrollTo(0,0);
        v.setBorderListener(null);
        ImageView adView = (ImageView)findViewById(R.id.top_img);
        adView.setImageDrawable(null);
        adView.setFocusable(true);
        GridView grid = (GridView)findViewById(R.id.gridview_store);
        grid.setAdapter(null);
        if (bookGridController != null){
            bookGridController.setListener(null);
            bookGridController = null;
        }
        adId = -1;
        publisherId = "-1";
        targetId = -1;
    }

    /**
     * True for ratio 1, the case onCreate's comment labels 4:3.
     */
    static boolean isWideScreen() {
        return AppUtils.getScreenRatio() == 1;
    }

    /**
     * Refreshes the list only while a PackageListAdapter is bound.
     */
    static void refreshPackageList(BookStoreActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.store_list)).getAdapter();
        if (adapter instanceof PackageListAdapter) {
            ((PackageListAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * Refreshes data and images only while a PublisherListAdapter is bound.
     */
    static void refreshPublisherList(BookStoreActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.store_list)).getAdapter();
        if (adapter instanceof PublisherListAdapter) {
            ((PublisherListAdapter) adapter).notifyDataSetChanged();
            ((PublisherListAdapter) adapter).reloadImages();
        }
    }

    /**
     * Static access to createMessage with arg1 1, the same code scheduleRefresh uses.
     */
    static Message createRefreshMessage(BookStoreActivity activity) {
        return activity.createMessage(1);
    }

    /**
     * Always returns 0 after the reset.
     */
    static int resetOffset(BookStoreActivity activity) {
        activity.offset = 0;
        return 0;
    }

    /**
     * Always returns false after the reset.
     */
    static boolean clearFirstLoad(BookStoreActivity activity) {
        activity.firstLoad = false;
        return false;
    }

    /**
     * allLabel is set in onCreate, so normally this posts CategoryTask. It also turns
     * showUpdateError off first, so later update failures show no toast.
     */
    public final void selectCategory(int filter) {//筛选操作
        if (allLabel == null) {
            notifyUpdateFailed();
        } else {
            showUpdateError = false;
            handler.post(new CategoryTask(this, filter));
        }
    }

    //释放资源
    @Override
    protected void onDestroy() {
        // Dismisses any dialog, then clears and nulls the lists before the superclass call, so any
        // later reader of these fields finds null.
        destroyed = true;
        if (dialog != null)
            dialog.dismiss();
        if (books != null) {
            books.clear();
            books = null;
        }
        if (labels != null) {
            labels.clear();
            labels = null;
        }
        if (tags != null) {
            tags.clear();
            tags = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics pause and resume are paired with the app's background and foreground calls.
        MobclickAgent.onPause(this);
        ((MainApplication) getApplication()).onEnterBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ((MainApplication) getApplication()).onEnterForeground();
    }

    @Override
    protected void onStart() {
        // Resets the application state flag on each start, the same as onCreate.
        super.onStart();
        ((MainApplication) getApplication()).setStateFlag(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * This field and the two below are built at construction, so they exist before onCreate uses
     * handler or scrollListener.
     */
    Runnable storeRunnable = new StoreRunnable(this);

    //处理更新线程发出的message
    Handler handler = new StoreHandler(this);

    ScrollState scrollListener = new StoreScrollState(this);
}
