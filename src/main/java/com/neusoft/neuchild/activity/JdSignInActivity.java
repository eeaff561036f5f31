/*
 * Hosts a WebView that signs the user in or binds an account through a web page, then acts on the
 * result the page hands back. initViews reads the intent extras that pick the title and the flow,
 * loads TRANSFER_URL and registers JsHandler under the name "handler". When the page calls
 * handler.show with a successful response, the handler decrypts its "data" field, stores the "pin"
 * value, and calls either bindJdAccount or transferJdAccount. Each of those makes a request and
 * posts a runnable with the resulting BaseModel to KeyboardUtils.handler. onDestroy wipes the
 * WebView's history, form data, cache and cookies.
 */
package com.neusoft.neuchild.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.BaseModel;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.onlineupdate.OnlineRequest;
import com.neusoft.neuchild.utils.ActivityHistory;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.KeyboardUtils;
import com.neusoft.neuchild.utils.ResponseParser;
import com.neusoft.neuchild.utils.ToastUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class JdSignInActivity extends BaseUserActivity {
	public final static int TYPE_BIND = 1; // 账户绑定
	public final static int TYPE_LOGIN = 2;// 账户登录
	// 默认加载url
	private  static final String TRANSFER_URL = com.neusoft.neuchild.net.ApiUrls.SERVER + "files/jd/transferUser_transfer.html";
	WebView webView;
	ImageView failImage;
	private TextView titleView;
	private ImageButton backButton;
	ProgressBar progressBar;
	/**
	 * Kept as a field so JsHandler and the request helpers can reach the activity as a Context.
	 */
	Context context = this;
	private User user;
	private  RelativeLayout rootLayout;
	/**
	 * Written by JsHandler.show and read by bindJdAccount and transferJdAccount. It becomes an
	 * empty string when the decrypted JSON has no "pin" key.
	 */
	private String pin;
	boolean fromGoldAnim;
	private UserDao userDao;
	private View bottomView;

	private boolean isGrayBack;
	boolean isBindJd; // 是否是绑定京东账号
	int isTeacherLogin;
	
	int flagBuyBook;
	int vipFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_jd);
		initViews();

	}

	private void initViews() {
		setImmersive(false);
		userDao = new UserDao(this);
		user = userDao.getCurrentUser();
		ActivityHistory history=ActivityHistory.getInstance();
		// The history is a single string with names separated by "=". A name must match
		// "GoldAnimActivity" exactly to set fromGoldAnim.
		String[] historyList= history.getHistory().split("=");
		for (String activityName:historyList){
			if (activityName.equals("GoldAnimActivity")){
				fromGoldAnim=true;
				break;
			}
		}
		// The extra key is spelled "isUserBingJd", so callers must use that exact spelling for the
		// bind flow to be chosen.
		isBindJd = getIntent().getBooleanExtra("isUserBingJd", false);
		flagBuyBook = getIntent().getIntExtra("flag_buy_book", 0);
		isTeacherLogin = getIntent().getIntExtra("isTeacherLogin", 0);
		vipFlag = getIntent().getIntExtra("vip_flag", 0);
		if (AppUtils.isTablet(context)) {
			bottomView = findViewById(R.id.bottom_view);
			bottomView.setVisibility(View.VISIBLE);
			setImmersive(false);
			rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
			// On tablets the root card is made square: with a width of 507dp, the height takes the
			// same pixel value.
			params.width = AppUtils.dp2px(507,context);
			params.height = params.width;
			rootLayout.setBackgroundResource(R.drawable.corner_bg);
			isGrayBack = getIntent().getBooleanExtra("isGrayBack",false);
			// The dark translucent backdrop is set on the parent unless the caller passed
			// isGrayBack=true.
			if (!isGrayBack) {
				((RelativeLayout) rootLayout.getParent()).setBackgroundResource(R.color.tran_black);
			}
		}
		 backButton = (ImageButton) findViewById(R.id.btn_back_login);
		 backButton.setOnClickListener(new BackClickListener(this));
		titleView = (TextView) findViewById(R.id.tv_page_title);
		// The bind title wins whenever flagBuyBook is nonzero or vipFlag is 2. Only otherwise does
		// isBindJd choose between the bind and login titles.
		if (flagBuyBook != 0 || vipFlag == 2) {
			titleView.setText(R.string.bind_jd);
		} else {
			if (isBindJd) {
				titleView.setText(R.string.bind_jd);
			} else {
				titleView.setText(R.string.jd_login);
			}
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		failImage = (ImageView) findViewById(R.id.iv_load_fail);
		webView = (WebView) findViewById(R.id.wv_jd);
		WebSettings websetting = webView.getSettings();
		websetting.setJavaScriptEnabled(true); // 设置支持javascript脚本
		// LOAD_NO_CACHE makes each page load fetch from the network instead of the WebView cache.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
        /*******使用默认url******/
		webView.loadUrl(TRANSFER_URL);
		// The page reaches JsHandler.show as window.handler.show; JavaScript must be enabled for
		// the call to exist.
		webView.addJavascriptInterface(new JsHandler(),"handler");
		webView.setWebViewClient(new JdWebViewClient(this));
		webView.setWebChromeClient(new JdWebChromeClient(this));

		failImage.setOnClickListener(new ReloadClickListener(this));

	}

	/**
	 * Returns the value as a string, or "" when the key is absent or getString throws, so callers
	 * check TextUtils.isEmpty instead of null.
	 */
	private String getJsonString(JSONObject parentObj, String key) {
		String value = "";
		try {
			if (parentObj.has(key)) {
				value = parentObj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Runs the bind request on the calling thread, which here is the WebView's JavaScript thread.
	 * It sends the current user's id as a string, the stored pin and "0", then posts
	 * BindJdRunnable with the result.
	 */
	public void bindJdAccount() {
		BaseModel baseModel = new OnlineRequest(context).requestBindJd(user.getUserId() + "",
				pin, "0");
		KeyboardUtils.handler.post(new BindJdRunnable(this, baseModel));
	}

	/**
	 * Sends only the pin with fixed remaining arguments, runs on the calling thread, and posts
	 * TransferJdRunnable with the returned model.
	 */
	public void transferJdAccount() {
		BaseModel baseModel = new OnlineRequest(context).requestTransfer(null, null, null, 0,
				pin, -100, true);
		KeyboardUtils.handler.post(new TransferJdRunnable(this, baseModel));
	}

	@Override
	protected String getPageTitle() {
		return null;
	}

	/**
	 * The private constructor means only this activity creates the bridge object passed to
	 * addJavascriptInterface.
	 */
	final class JsHandler {
		private JsHandler() {
		}

		@JavascriptInterface
		public void show(String str) {
			// Unsuccessful responses and an empty "data" field are ignored without any UI change,
			// so the progress bar stays visible in those cases.
			boolean success = ResponseParser.isSuccess(str);
			try {
				if (success) {
					// 数据解密
					JSONObject object = new JSONObject(str);
					String data = JdSignInActivity.this.getJsonString(object, "data");
					if (!TextUtils.isEmpty(data)) {
						// WebView calls JavascriptInterface methods off the UI thread, so showing
						// the WebView and hiding the spinner must be posted to a handler.
						Runnable hideLoadingRunnable = new Runnable() {
							@Override
							public void run() {
								// 隐藏加载旋钮
								progressBar.setVisibility(View.GONE);
								webView.setVisibility(View.VISIBLE);
							}
						};
						// 在主线程 消除loading
						KeyboardUtils.handler.post(hideLoadingRunnable);
						// The pin is only readable after "data" is decrypted and parsed as its own
						// JSON object.
						String decryptData = ResponseParser.decrypt(data);
						JSONObject responseJsonObj = new JSONObject(decryptData);
						pin = JdSignInActivity.this.getJsonString(responseJsonObj, "pin");
						
						// The toast checks flagBuyBook first, so the buy-book message replaces
						// both the bind and login messages.
						if(flagBuyBook != 0){
							ToastUtils2.show(context, "买书绑定京东web页获取京东PIN成功");
						}else
						if (isBindJd) {// 绑定账号
							// 给出绑定京东web页面获取京东PIN 成功
							ToastUtils2.show(context, "绑定京东web页获取京东PIN成功");
						} else {
							// 给出京东登录web页面获取京东PIN 成功
							ToastUtils2.show(context, "京东登录web页获取京东PIN成功");
						}

						KeyboardUtils.hideKeyboard(context);
						// Bind is chosen when any of the three flags asks for it; for example
						// vipFlag=2 with isBindJd=false still binds. Every other combination goes
						// to the transfer request.
						if (isBindJd||flagBuyBook == 2 || vipFlag == 2) {
							// 绑定账号
							bindJdAccount();
						} else { // 登录账号

							transferJdAccount();
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * 退出时清除webview的历史、缓存和cookie
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true); 
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		// CookieSyncManager.createInstance is called before CookieManager is used; removeAllCookie
		// clears every cookie this app's WebView holds, not only the ones set by this page.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * 给出退出界面统一提示
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first; the toast and, in the buy-book case
		// only, the "UnRegister" broadcast follow afterwards.
		super.onBackPressed();
		if (flagBuyBook != 0) {
			this.sendBroadcast(new Intent("UnRegister"));
			ToastUtils2.show(context, "买书绑定京东web页关闭按钮点击");
		} else if (isBindJd) {
			ToastUtils2.show(context, "绑定京东web页关闭按钮点击");
		} else {
			ToastUtils2.show(context, "京东登录web页关闭按钮点击");
		}
	}
}
