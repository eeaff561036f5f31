/*
 * Hosts the discovery web page in a WebView under a bar of tab buttons and links, each wired to a
 * listener holding this activity. onCreate creates the UserDao before initViews, which reads the
 * current user's id from it to build the page URL. Without a network the page is not loaded and an
 * error layout is shown instead. Store and login badge dots follow AppSettings flags and are
 * refreshed at creation and on every resume, and the back key is routed to ActivityHelper.
 */
package com.neusoft.neuchild.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.utils.ActivityHelper;
import com.neusoft.neuchild.utils.AppSettings;

/**
 * 发现书城的主界面
 *
 */
public class DiscoverActivity extends BaseActivity {
    /** 加载发现书城的WEB页面 */
    WebView webView;

    /** 点击“购买”按钮 */
    ImageView purchaseButton;

    /** 点击“书架”按钮 */
    private ImageView shelfButton;

    /** 点击“商店”按钮 */
    private ImageView storeButton;

    /** 点击“登入”按钮*/
    private ImageView loginButton;

    /** 刷新页面 */
    private TextView refreshText;

    /** 书城首页 */
    private TextView indexText;

    /** 发现页面的URL */
    String url = "";

    Context context = this;

    private UserDao userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        // Must exist before initViews runs, because initViews calls getUser() on it.
        userManager = new UserDao(this);
        AppSettings.initActivity(this);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        if (!AppSettings.isTablet(getApplicationContext())) {
            // Keeps a 146:1128 height-to-width ratio, multiplying before dividing so integer
            // division loses little: a 720 px screen gives 720*146/1128 = 93 px.
            int barHeight = AppSettings.getScreenWidth() * 146 / 1128;
            View hiddenBarLayout = findViewById(R.id.btn_page_parent);
            // The view's own LayoutParams object is edited in place during onCreate, before the
            // first layout pass, so that pass uses the new size.
            ViewGroup.LayoutParams hiddenBarParam = hiddenBarLayout.getLayoutParams();
            hiddenBarParam.width = AppSettings.getScreenWidth();
            hiddenBarParam.height = barHeight;
        }

        webView = (WebView) findViewById(R.id.discoverWebView);
        // 启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置浏览器滚动轴不占用宽度，悬浮于网页之上
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new DiscoverWebViewClient(this));
        if (AppSettings.isNetworkAvailable(this)) {
            // The query carries the current user's id, fixed client and platform values, and the
            // app's version name.
            url = ApiUrls.SERVER + "store/web/discovery/?user=" + userManager.getUser().getId() +
                    "&client=neuchild&platform=android&version=" + AppSettings.getVersionName(this);
            webView.loadUrl(url);
        } else {
            // Offline, url stays empty and nothing is loaded; the error layout takes the WebView's
            // place.
            findViewById(R.id.discoverWebView).setVisibility(View.GONE);
            findViewById(R.id.rl_net_error).setVisibility(View.VISIBLE);
        }

        shelfButton = (ImageView) findViewById(R.id.btn_shelf);
        storeButton = (ImageView) findViewById(R.id.btn_stroe);
        purchaseButton = (ImageView) findViewById(R.id.btn_purchase);
        loginButton = (ImageView) findViewById(R.id.btn_login);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        indexText = (TextView) findViewById(R.id.tv_index);

        shelfButton.setOnClickListener(new ShelfClickListener(this));
        storeButton.setOnClickListener(new DiscoverStoreClickListener(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
        refreshText.setOnClickListener(new RefreshClickListener(this));
        indexText.setOnClickListener(new IndexClickListener(this));
        purchaseButton.setOnClickListener(new PurchaseClickListener(this));

        if (AppSettings.isTablet(this)) {
            indexText.setVisibility(View.GONE);
        }

        //提示气泡
        updatePointBadges();


    }

    /**
     * 设置提示气泡
     */
    private void updatePointBadges(){

        // Any one of the four store flags shows the store badge.
        boolean isBsNew = AppSettings.isNewStoreTip(context)||
                AppSettings.isNewStoreUpdate(context)||
                AppSettings.isNewStoreEvent(context)||
                AppSettings.isNewStoreNotice(context);

        if (!isBsNew) {
            findViewById(R.id.img_store_point).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.img_store_point).setVisibility(View.VISIBLE);
            // Showing the badge clears only the store-point flag; the four flags read above are
            // left unchanged.
            AppSettings.setStorePointNew(context,false);
        }

        boolean isUserNew = AppSettings.isNewUserTip(context)||
                AppSettings.isNewUserNotice(context);

        if (!isUserNew) {
            findViewById(R.id.img_login_point).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.img_login_point).setVisibility(View.VISIBLE);
            // Same pattern for the login badge, driven by the two user flags.
            AppSettings.setLoginPointNew(context, false);
        }

    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        // Each resume marks purchase as the current tab, clears the other three and re-reads the
        // badge flags.
        purchaseButton.setSelected(true);
        storeButton.setSelected(false);
        shelfButton.setSelected(false);
        loginButton.setSelected(false);
        updatePointBadges();
        super.onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's DOWN event is consumed; its UP event and all other keys take the
        // default path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ActivityHelper.onBackKey(this);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

}
