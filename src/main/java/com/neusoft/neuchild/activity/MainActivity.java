/*
 * MainActivity is the home screen. It runs setup in onCreate: it enables push, records the login
 * state and routes an incoming /coupon or /goods link to the login or book detail screen. It also
 * starts the startup and network-sync threads, wires its buttons to one shared click listener,
 * starts the cloud and title animations, stores the screen size and seeds default books. The back
 * key shows an exit dialog instead of leaving directly. Results from child screens refresh the
 * login flag or read a coupon code from a returned URL. Pause and resume are reported to analytics
 * and to the application.
 */
package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.FileUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class MainActivity extends Activity {

    /**
     * Mirrors AppUtils.isLoggedIn; it is set in onCreate and refreshed when request codes 1 or 2
     * return.
     */
    boolean loggedIn = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press opens one dialog rather than a second on key
        // up. Returning true consumes the back key, so closing is left to the dialog's two
        // buttons.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
            dialog.show();
            dialog.setContentView(R.layout.dialog_exit);

            final Button btnSure = (Button) dialog.findViewById(R.id.btn_sure);
            final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

            btnSure.setOnClickListener(new ExitConfirmListener(this, dialog));
            btnCancel.setOnClickListener(new ExitCancelListener(this, dialog));

            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            // The flag is reassigned unless both values are already true, so afterwards it always
            // equals the current login state. For example, if the stored flag is true and the user
            // has since logged out, it becomes false.
            if (!(AppUtils.isLoggedIn(this) && loggedIn)) {
                loggedIn = AppUtils.isLoggedIn(this);
            }
            break;
        case 2:
            if (!(AppUtils.isLoggedIn(this) && loggedIn)) {
                loggedIn = AppUtils.isLoggedIn(this);
            }
            break;
        case 4:
            // Only result code 4 is read, and data is expected to carry the URL under "CODE".
            if (resultCode == 4) {
                String url = (String) data.getSerializableExtra("CODE");

                final String coupon_url = "coupon.html";
                int idx = url.indexOf(coupon_url);
                if (idx != -1) {
                    // The start skips "coupon.html" plus one separator character. For
                    // "a/coupon.html?F12", idx is 2 and the start is 2+1+11=14, which gives "F12".
                    // Math.min clamps a URL that ends right after "coupon.html" to an empty string
                    // instead of throwing.
                    String coupon_flag = url.substring(Math.min(idx + 1 + coupon_url.length(), url.length()));

                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("coupon_flag", coupon_flag);
                    // Request code 2 brings the login result back to case 2, which refreshes
                    // loggedIn.
                    startActivityForResult(intent, 2);
                } else {
                    ToastUtils.show(this, "不是优惠劵格式！", 1);
                }
            }
            break;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PushAgent.getInstance(this).enable();
        PushAgent.getInstance(this).onAppStart();

        MainApplication app = (MainApplication) getApplication();
        app.setStateFlag(false);
        //明确标识是否登录
        loggedIn = AppUtils.isLoggedIn(this);
        //更新功能类的实例初始化
        updateChecker = new OnlineService(this);
        // For a /coupon path, the URI fragment is passed on as the coupon flag. For /goods, it is
        // parsed as a book id. A missing fragment leaves the screen as it is.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String query = uri.getPath();

            if (query.equals("/coupon")) {
                String refLabel = uri.getFragment();

                if (refLabel != null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("coupon_flag", refLabel);
                    startActivityForResult(intent, 2);
                }
            } else if (query.equals("/goods")) {
                String refLabel = uri.getFragment();

                if (refLabel != null) {
                    // A result of -1 means the fragment gave no usable id, so no detail screen is
                    // opened.
                    int itemId = AppUtils.parseId(refLabel);
                    if (itemId != -1) {
                        Intent intent = new Intent(this, BookDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("book_id", itemId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        }
        // 创建启动所需的工作线程
        new Thread(new StartupWorker(this)).start();

        Button btnMore = (Button) findViewById(R.id.btn_more);
        Button btnStroe = (Button) findViewById(R.id.btn_stroe);
        Button btnShelf = (Button) findViewById(R.id.btn_shelf);
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        ImageView imgvBrid = (ImageView) findViewById(R.id.imgv_brid);
        couponButton = (Button) findViewById(R.id.btn_coupon);
        //logo动画
        logoView = (ImageView) findViewById(R.id.imgv_logo_title);
        leafView = (ImageView) findViewById(R.id.imgv_leaf);
        bottomFlowerView = (ImageView) findViewById(R.id.imgv_bottom_flower);
        // All seven views share one listener. It is a field initialised when the activity is
        // constructed, so it is already set here.
        btnMore.setOnClickListener(clickListener);
        btnStroe.setOnClickListener(clickListener);
        btnShelf.setOnClickListener(clickListener);
        btnLogin.setOnClickListener(clickListener);
        couponButton.setOnClickListener(clickListener);
        imgvBrid.setOnClickListener(clickListener);
        logoView.setOnClickListener(clickListener);

        //云的动画效果
        final AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_cloud);
        final ImageView imgvCloud = (ImageView) findViewById(R.id.imgv_cloud);
        imgvCloud.setAnimation(animationSet);
        animationSet.start();

        //主页面上方logo动画
        logoView.setImageResource(R.anim.anim_title);
        // The cast holds only because the resource set on the line above is a frame-animation
        // drawable.
        titleAnimation = (AnimationDrawable) logoView.getDrawable();

        if (!AppUtils.hasSdCard()) {
            ToastUtils.show(this, getResources().getString(R.string.no_sdcard), 1);
            // finish() only schedules closing, so the rest of onCreate still runs in this call.
            finish();
        }
        //获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm in place, and the width and height are then kept in AppUtils for
        // other code to read.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        AppUtils.setScreenWidth(dm.widthPixels);
        AppUtils.setScreenHeight(dm.heightPixels);

        BookDao bookDao = new BookDao(this);
        // Defaults are inserted only when the stored list is empty, so seeding happens once and
        // not again while books exist.
        if (bookDao.queryAll().size() == 0) {
            bookDao.insertDefaults();
        }
        // The sync thread starts only if a network is available at creation time; there is no
        // retry later.
        if (FileUtils.isNetworkAvailable(this)) {
            new Thread(new NetworkSyncWorker(this)).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the images and backgrounds of these layout views when the activity is destroyed.
        AppUtils.releaseImage(this, R.id.imgv_leaf); //树叶
        AppUtils.releaseImage(this, R.id.imgv_horse); //飞机1
        AppUtils.releaseBackground(this, R.id.relative_bg);// 底部背景
        AppUtils.releaseBackground(this, R.id.img_flagpole);//旗杆
        AppUtils.releaseImage(this, R.id.img_xc); //旋车

        AppUtils.releaseImage(this, R.id.imgv_brid); //鸟
        AppUtils.releaseImage(this, R.id.imgv_qt); //气球

    }

    @Override
    public void onPause() {
        super.onPause();
    	/**umeng start**/
		MobclickAgent.onPause(this);
		/**umeng end**/
		 MainApplication mainApp = (MainApplication) getApplicationContext();
	        mainApp.onEnterBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
    	/**umeng start**/
		MobclickAgent.onResume(this);
		/**umeng end**/
		 MainApplication mainApp = (MainApplication) getApplicationContext();
	        mainApp.onEnterForeground();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The state flag is cleared on every start, not only on first creation.
        MainApplication app = (MainApplication) getApplication();
        app.setStateFlag(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private ImageView logoView;
    private Button couponButton;
    private ImageView leafView;
    private ImageView bottomFlowerView;

    AnimationDrawable titleAnimation;

    /**
     * Created in onCreate with this activity as its context.
     */
    OnlineService updateChecker = null;
    DownloadManager downloadManager = null;


    View.OnClickListener clickListener = new MainClickListener(this);

}
