/*
 * Base fragment for search pages, wiring the data access, user state, thread pool and message
 * handler that subclasses use to load and show goods. onAttach stores the activity as context
 * before onCreate builds ServerApi, UserDao and BookDao, reads the current user and makes sure a
 * "全部品牌" label exists. loadGoods and loadLabelGoods either hand a GoodsLoadTask or
 * LabelGoodsLoadTask to the executor or post messages straight to the SearchHandler.
 * onActivityResult reacts to login, book, store and share results by updating state and posting
 * further messages, and the empty hooks such as onDataLoaded and onBookDeleted are for subclasses
 * to override.
 */
package com.neusoft.neuchild.fragment.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.customerview.BookStoreGridView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.customerview.ShareDialog;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookLabel;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.fragment.bookstore.BookStoreBuyTask;
import com.neusoft.neuchild.onlineupdate.ServerApi;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.PurchaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchBaseFragment extends Fragment {
    /**
     * Null until onAttach sets it to the hosting activity; onCreate depends on that order.
     */
    public Context context;
    
    public interface SearchCallback {
        public void onChanged();
    }
    
    public View contentView; // fragment主界面view引用
    public View rootView; // fragment主界面
    protected Activity activity;
    public SearchCallback callback;
    
    /**
     * Created in onCreate; loadGoods recreates it only on its all-books path, and only if it is
     * null.
     */
    protected ExecutorService executor;
    protected DownloadManager downloadManager;
    // 当前书架页面号
    protected int currentPage;
    protected PullToRefreshView refreshView;
    protected BookStoreGridView gridView;
    protected PopupWindow popupWindow;
    
    public UserDao userManager = null;
    public BookDao bookLabelDao = null;
    public ServerApi syncManager = null;
    public User user = null;
    public boolean isTablet = false;
    public boolean isLogin = false;
    public int userId = -1;
    protected String defaultStatus = "0";
    protected String noneId = "-1"; // 查询全部
    protected int pageSize = 0;
    protected int pageOffset = 0;
    
    protected String keyword;
    protected int selectedLabelId = -1;
    /**
     * Status of the last request: showUpdateError treats any code other than "0" as failure, and
     * loadGoods sets "0" on its no-request path.
     */
    public BaseModel result = new BaseModel();
    protected int lastPage = -1;
    protected int maxCount = 99;
    protected BookLabel currentLabel = null;
    protected View sharePopupRoot;
    
    /**
     * Emptied in onDestroy; a cancelled book result removes the matching entry.
     */
    protected List<Goods> goodsList = new ArrayList<Goods>();
    protected boolean needsRefresh = true;
    protected boolean isLoading = false;
    protected int loadCount = 0;
    protected boolean isDestroyed = false;
    protected boolean hasMore = false;
    protected boolean isRefreshing = false;
    
    public ShareDialog shareDialog;
    
    @SuppressLint("HandlerLeak")
    protected final Handler handler = new SearchHandler(this);
    // 下拉刷新监听器
    PullToRefreshView.OnHeaderRefreshListener refreshListener = new RefreshListener(this);
    /**
     * Public and final so setupActivityViews can store this same instance in the store activity
     * and onActivityResult can pass share results to it.
     */
    public final ShareDialog.ShareDialogListener shareListener = new ShareListener(this);
    
    // 购买结果监听器
    private BookStoreBuyTask.BuyListener buyListener = new BuyResultListener(this);
    
    /**
     * 子页面共通初始化
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs context from onAttach, and a current user must exist, since getUserId is called on
        // it without a null check.
        super.onCreate(savedInstanceState);
        syncManager = new ServerApi(context);
        userManager = new UserDao(context); // 用户管理
        bookLabelDao = new BookDao(context); // 图书标签详细管理
        
        user = userManager.getCurrentUser(); // 获取当前用户数据
        isLogin = DeviceUtils.isLoggedIn(context);
        userId = user.getUserId();
        
        // Looks the label up by name and, on first run, inserts it with id 9999; loadLabelGoods
        // only loads when the current label carries this name.
        currentLabel = bookLabelDao.getLabel("全部品牌");
        if (currentLabel == null) {
            BookLabel label = new BookLabel();
            label.setId(9999);
            label.setName("全部品牌");
            bookLabelDao.insertLabel(label);
            currentLabel = label;
        }
        isTablet = DeviceUtils.isTablet(activity);
        executor = Executors.newCachedThreadPool();
        setupActivityViews();
    }
    
    private void setupActivityViews() {
        // 初始化分享弹窗根View
        sharePopupRoot = activity.findViewById(R.id.root_share_pop);
        // 默认分享监听器
        if (activity.getClass().getName().equals("com.neusoft.neuchild.activity.BookStoreMainActivity")) {
            // Only an activity whose class name matches exactly gets the listener, set by
            // reflection on its public shareListener field; any reflection failure is swallowed
            // and the field stays unchanged.
            try { activity.getClass().getField("shareListener").set(activity, shareListener); } catch (Exception e) { }
        }
        // The application object must be a MainApplication or this cast fails.
        downloadManager = ((MainApplication) getActivity().getApplication()).getDownloadManager();
    }
    
    /**
     * 绑定下拉刷新view
     */
    public void bindRefreshView() {
        // Subclasses must assign refreshView and gridView before calling; either one left null is
        // skipped.
        if (refreshView != null) {
            // 设置下拉刷新监听器
            refreshView.setOnHeaderRefreshListener(refreshListener);
            // 设置下拉刷新上次更新时间
            refreshView.setLastUpdated(DeviceUtils.getUpdateTime());
            refreshView.setPullMode(0);
        }
        if (gridView != null) {
            gridView.setOnItemClickListener(new GridClickListener(this));
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(new TouchListener(this));
    }
    
    private void sendLoadMessage(int arg) {
        Message message = obtainMessageWithArg(1);
        message.arg2 = arg;
        // 10毫秒之后执行
        handler.sendMessageDelayed(message, 10);
    }
    
    /**
     * Every message built here has what 0 and arg1 tells the handler which action to run: 1 from
     * sendLoadMessage, with arg2 the page offset, and 2 after a book result.
     */
    private Message obtainMessageWithArg(int arg) {
        Message message = handler.obtainMessage();
        message.what = 0;
        message.arg1 = arg;
        return message;
    }
    
    /**
     * A toast shows only when a grid exists, the last status is not "0" and the fragment is
     * attached; exceptions from resources or the toast are ignored.
     */
    private void showUpdateError() {
        if (gridView != null && !result.getStatuscode().equals("0") && isAdded()) {
            try {
                ToastUtils.show(context, getResources().getString(R.string.update_failed), 1000);
            } catch (Exception e) {
            }
        }
    }
    
    protected void onDataLoaded() {
        
    }
    
    protected void onGoodsLoaded(List<Goods> goodsList2) {
        
    }
    
    /**
     * 加载书籍
     * 
     * @param isAll         是否加载所有分类书籍
     * @param isLabel       是否加载标签书籍
     * @param loadMore      加载更多
     * @param offset        页序号
     * @param keyword       关键字
     * @param selectedGoods 已选中加载的书籍
     * @param selectedLabel 查询标签
     */
    public void loadGoods(boolean isAll, boolean isLabel, boolean loadMore, int offset, String keyword,
            List<Goods> selectedGoods, String selectedLabel) {
        // isAll wins over isLabel; the label path uses the executor as it is, without the null
        // check done here.
        if (isAll) { //所有分类书籍
            if (executor == null) {
                executor = Executors.newCachedThreadPool();
            }
            executor.execute(new GoodsLoadTask(this, loadMore, keyword, selectedLabel, selectedGoods,
                    offset));
        } else if (isLabel) { //指定标签书籍
            executor.execute(new LabelGoodsLoadTask(this, selectedGoods, loadMore, keyword,
                    selectedLabel, offset));
        } else {
            // With no task, the status is marked successful, a load message for offset is queued
            // 10 ms ahead and message 14 is sent now, so 14 reaches the handler first.
            result.setStatuscode("0");
            sendLoadMessage(offset);
            handler.sendEmptyMessage(14);
        }
    }
    
    /**
     * 加载指定lable书籍列表
     * 
     * @param offset        分页编号
     * @param loadMore      加载更多
     * @param keyword       关键字
     * @param selectedGoods 已选中加载的书籍
     * @param selectedLabel 查询标签
     */
    public void loadLabelGoods(int offset, boolean loadMore, String keyword, List<Goods> selectedGoods,
            String selectedLabel) {
        if (currentLabel == null) {
            showUpdateError();
        } else {
            // Message 13 goes out for any non-null label; only "全部品牌" goes on to a load, with
            // needsRefresh as isAll, so true runs GoodsLoadTask and false runs LabelGoodsLoadTask.
            handler.sendEmptyMessage(13);
            if (currentLabel.getName().equals("全部品牌")) { // 如果分类是"全部品牌"的话，直接访问后台
                // 加载数据
                loadGoods(needsRefresh, true, loadMore, offset, keyword, selectedGoods, selectedLabel);
            }
        }
    }
    
    /**
     * 启动书籍加载线程
     * 
     * @param forceSentAll
     * @param forceSentLabel
     */
    public void startLoadThread(boolean forceSentAll, boolean forceSentLabel) {
        new LoadThread(this, forceSentAll, forceSentLabel).start();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // 刷新登录状态
                isLogin = DeviceUtils.isLoggedIn(context);
                userId = userManager.getCurrentUser().getUserId();
                
                break;
            case 3:
                if (data != null) {
                    int bookId = data.getIntExtra("book_id", -1);
                    if (bookId != -1) {
                        // 由取消返回的请求，影响是否操作该图书的状态
                        Goods book = bookLabelDao.getGoods(bookId);
                        // OK leaves the book as it is; CANCELED marks it with bookstoreBook -1,
                        // saves it and drops the first list entry with the same id, breaking at
                        // once because the removal shifts later entries under the index. Either
                        // way an update message with arg2 -1 follows after 10 ms, then
                        // onBookDeleted; a missing extra or id -1 skips all of this.
                        if (resultCode == Activity.RESULT_OK) {
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            book.setBookstoreBook(-1);
                            bookLabelDao.updateGoods(book);
                            if (goodsList != null) {
                                for (int i = 0; i < goodsList.size(); ++i) {
                                    if (book.getId() == goodsList.get(i).getId()) {
                                        goodsList.remove(goodsList.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                        //更新书单
                        Message message = obtainMessageWithArg(2);
                        message.arg2 = -1;
                        handler.sendMessageDelayed(message, 10);
                        onBookDeleted();
                    }
                }
                break;
                
            case 6:
                // Store state is reset on every return from the store, even without data.
                MainApplication mainApplication = (MainApplication) activity.getApplication();
                mainApplication.resetStoreState();
                if (data != null) {
                    // 从书城返回后执行之前的购买逻辑
                    boolean isBuy = data.getBooleanExtra("isBuy", false);
                    // Purchase starts only when isBuy is true, with missing ids coming through as
                    // -1; getBook must find the book, since its name and price are read directly.
                    if (isBuy) {
                        // 如果用户确认购买则进入购买支付流程
                        int bookId = data.getIntExtra("book_id", -1);
                        int shopId = data.getIntExtra("shop_id", -1);
                        int seriesId = data.getIntExtra("series_id", -1);
                        
                        Book book = bookLabelDao.getBook(bookId);
                        
                        PurchaseTask purchaseTask = new PurchaseTask(context, bookId, false, -1,
                                book.getName(), book.getPrice(), 0,
                                new BookStoreBuyTask(context, buyListener), shopId, seriesId);
                        purchaseTask.start();
                    }
                }
                break;
            // Both codes go to shareListener, even when data is null.
            case 101:
            case 102:
                //sso分享接收控件
                shareListener.onShareResult(data);
                break;
        }
    }
    
    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }
    
    public void onBookDeleted() {
    }
    
    public void onRefreshDone() {
        
    }
    
    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    
    private void clearGoods(List<Goods> goodsList) {
        if (goodsList != null) {
            goodsList.clear();
        }
    }
    
    @Override
    public void onDestroy() {
        // Marks the fragment destroyed, empties goodsList and closes the share dialog if it is
        // showing, before the framework teardown.
        isDestroyed = true;
        clearGoods(goodsList);
        dismissPopup(shareDialog);
        
        super.onDestroy();
    }
    
    
    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreate, so activity and context are both set when onCreate uses them.
        super.onAttach(activity);
        this.activity = activity;
        this.context = activity;
    }
}
