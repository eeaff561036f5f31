/*
 * Lets a user log in, register or name an account that has none, change a password, and view
 * coupons whose goods are saved as books and queued for download. onCreate reads the stored user
 * from UserDao and picks which panel to show. Back-button presses move between panels through
 * goBack, using registFlag to choose the way back. Network work runs on plain threads, and results
 * come back to the main thread through posts to handler or through messages to uiHandler and
 * couponHandler. The fields user, error and errorMessage are shared across those threads. A
 * successful login or registration ends the activity with RESULT_OK and the user's name and email
 * as extras.
 */
package com.neusoft.neuchild.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.CouponGoodsInfo;
import com.neusoft.neuchild.data.CouponInfo;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.DownloadState;
import com.neusoft.neuchild.data.GoodsInfo;
import com.neusoft.neuchild.data.StatusCodeModel;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.customerview.CouponAdapter;
import com.neusoft.neuchild.downloadmanager.DownloadManager;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.FileUtils;
import com.neusoft.neuchild.utils.ResourceUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 登录
 */

public class LoginActivity extends Activity {
    /**
     * Inner Runnables and listeners use this for toasts and resources; onCreate assigns it again
     * to the same activity.
     */
    Context context = this;
    /**
     * onCreate connects both tab buttons to tabClickListener; their ids match the entries in
     * tabIds.
     */
    private LinearLayout userButton, // 用户按钮
            couponButton; // 优惠券按钮
    /**
     * The tab listener switches userPanel and couponPanel; goBack hides userInfoLayout before it
     * shows the login panel.
     */
    LinearLayout userPanel,       // 用户面板
    couponPanel,     // 优惠券面板
    userInfoLayout;  // 用户信息面板

    /**
     * loadCoupons binds it to couponAdapter on the first call and sets a new item click listener
     * on every call.
     */
    private GridView couponGrid;     // 优惠券列表
    LinearLayout userInfoPanel = null; // 用户信息面板区域
    LinearLayout loginLayout = null;   // 登录区域
    /**
     * Set in onCreate from UserDao. Null means no stored account. doRegist registers when this is
     * null and updates the existing account otherwise. modifyPwdTask reads its id.
     */
    User user = null;                 // 用户信息
    /**
     * Created and shown in onClickLogin. It is dismissed on the main thread, either by doLogin's
     * failure post or by loginTask's success post.
     */
    Dialog progressDialog = null;     // 对话框
    /**
     * Built during construction on the main thread, so every Runnable posted here runs on the UI
     * thread and may touch views.
     */
    Handler handler = new Handler();
    EditText oldPwdEdit, newPwdEdit, newRepwdEdit; // 旧密码，新密码，重复密码
    Button backButton;               // 返回按钮
    private Button exitButton;          // 退出按钮
    /**
     * Set in onDestroy. The thread started by loadCoupons checks it before it messages
     * couponHandler.
     */
    boolean destroyed = false;        // 是否销毁
    EditText loginNameEdit = null,    // 登录名称文本框
            loginPwdEdit = null;      // 登录密码文本框
    UserDao userDao = null;     // 用户表操作对象
    BookDao bookDao = null;           // 读物表操作对象
    OnlineService onlineService = null; // 在线服务类
    /**
     * selectTab walks these ids and marks only the one that matches as selected.
     */
    private int[] tabIds = new int[]{R.id.linear_btn_user, R.id.linear_btn_coupon}; // 选项卡资源ID数组
    CouponAdapter couponAdapter = null; // 优惠券适配器
    /**
     * Taken from the "coupon_flag" intent extra. When it is non-null, the activity opens on the
     * coupon tab and may claim that coupon code.
     */
    String couponFlag = null;           // 优惠券标识
    ArrayList<CouponInfo> coupons = null; // 优惠券列表
    /**
     * uiHandler dismisses this dialog and clears the field on every message it receives.
     */
    Dialog dialog = null;               // 对话框
    /**
     * True when the stored user has no name. goBack then returns to the registration panel instead
     * of user info. doRegist clears it after a successful update.
     */
    boolean registFlag = false;        // 注冊标識
    /**
     * downloadCoupon writes the server's error text here before it sends message 14/4, so
     * uiHandler can show it.
     */
    String error;
    /**
     * Written on a worker thread by doLogin or doRegist, then read by the Runnable they post to
     * handler.
     */
    String errorMessage;
    LinearLayout registLayout;
    EditText registNameEdit, registPwdEdit, registPwdSureEdit;
    LinearLayout modifyPwdLayout;
    /**
     * The shared manager taken from MainApplication in onCreate; downloadCoupon starts downloads
     * through it.
     */
    DownloadManager downloadManager;
    /**
     * Highlights the tapped tab and swaps the two panels. Each switch to the coupon tab reloads
     * coupons from the database.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            int id = button.getId();
            selectTab(id);
            if (id == R.id.linear_btn_user) {
                couponPanel.setVisibility(View.GONE);
                userPanel.setVisibility(View.VISIBLE);
            } else {
                userPanel.setVisibility(View.GONE);
                couponPanel.setVisibility(View.VISIBLE);
                loadCoupons();
            }
        }
    };

    /**
     * Checks run in order: empty fields, then format, then network. A format failure clears both
     * password fields but keeps the name. Each failing check shows its own toast.
     */
    public View.OnClickListener registClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            if (isRegistInputEmpty()) {
                return;
            }
            if (!isRegistInputValid()) {
                clearRegistPassword();
                return;
            }
            if (checkNetwork()) {
                // OnlineService is called off the main thread. doRegist reports the outcome
                // through posts to handler.
                new Thread(registTask).start();
            }
        }
    };

    /**
     * 同步任务
     */
    public Runnable syncTask = new Runnable() {

        @Override
        public void run() {
            // The hop to the UI thread is needed because loadCoupons changes the GridView and its
            // listener. The worker thread does nothing else.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadCoupons();
                }
            });
        }
    };

    /**
     * 从uiHandler获取一个消息
     *
     * @param what 消息ID
     * @param arg1 消息参数
     * @return 消息
     */
    private Message newMessage(int what, int arg1) {
        // obtainMessage takes a pooled Message whose target is uiHandler, so sending it reaches
        // uiHandler.handleMessage.
        Message msg = uiHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        return msg;
    }

    /**
     * Exactly one tab ends up selected when id is in tabIds. An id that is not in the array
     * deselects all of them.
     */
    private void selectTab(int id) {
        for (int i = 0; i < tabIds.length; i++) {
            int tab = tabIds[i];
            View tabView = findViewById(tab);
            if (tab == id) {
                tabView.setSelected(true);
            } else {
                tabView.setSelected(false);
            }
        }
    }

    /**
     * 清空修改密码输入框
     */
    private void clearModifyPwdFields() {
        // Called after every password-change reply, whether it succeeded or failed.
        oldPwdEdit.setText("");
        newPwdEdit.setText("");
        newRepwdEdit.setText("");
    }

    /**
     * 返回上一个面板
     */
    private void goBack() {
        // The first visible layout in this order decides the move: registration, then password
        // change, then login, then user info. For example, with registFlag true and the password
        // panel open, that panel is hidden and the registration panel is shown again.
        if (registNameEdit != null) {
            registNameEdit.setText("");
        }
        if (registLayout != null && registLayout.getVisibility() == View.VISIBLE) {
            userInfoLayout.setVisibility(View.GONE);
            showLoginPanel();
        } else if (modifyPwdLayout != null && modifyPwdLayout.getVisibility() == View.VISIBLE) {
            modifyPwdLayout.setVisibility(View.INVISIBLE);
            if (registFlag) {
                showRegistPanel();
            } else {
                // Without registFlag the user has a named account, so the way back leads to that
                // account's info panel.
                showUserInfo(user.getName());
            }
        } else if (loginLayout != null && loginLayout.getVisibility() == View.VISIBLE) {
            // Leaving the login panel goes back to registration or user info, as chosen by
            // registFlag.
            loginLayout.setVisibility(View.INVISIBLE);
            if (registFlag) {
                showRegistPanel();
            } else {
                showUserInfo(user.getName());
            }
        } else if (userInfoPanel != null && userInfoPanel.getVisibility() == View.VISIBLE) {
            // From the user info panel, the back button acts as "change user" and opens the login
            // panel.
            userInfoLayout.setVisibility(View.GONE);
            showLoginPanel();
        }
    }

    /**
     * 领取优惠券对应的读物并加入下载队列
     *
     * @param couponId   优惠券ID
     * @param couponCode 优惠券编码
     */
    private void downloadCoupon(int couponId, String couponCode) {
        // Runs on a worker thread. The coupon is only claimed when no coupon with this id is
        // stored. onCreate passes -1 and relies on the code string for the server call.
        if (bookDao.findCouponById(couponId) == null) {
            StatusCodeModel model = new StatusCodeModel();
            // On failure the server returns null and fills model with an error, which the else
            // branch below reads.
            CouponGoodsInfo info = onlineService.getCouponGoods(AppUtils.getUserId(this), couponCode, model);
            if (info != null) {
                // An existing row for this goods id is reused and overwritten with the server's
                // fields; otherwise a fresh Book is created.
                Book book = bookDao.getBook(info.getGoodsInfo().getId());
                if (book == null) {
                    book = new Book();
                }
                final int bookId = info.getGoodsInfo().getId();
                book.setId(bookId);
                book.setDesc(info.getGoodsInfo().getDesc());
                book.setName(info.getGoodsInfo().getName());
                book.setImagePath(info.getGoodsInfo().getImg_original());
                book.setFilePath(info.getGoodsInfo().getFile());
                book.setTotalSize(String.valueOf(info.getGoodsInfo().getSize()));
                book.setPrice(String.valueOf(info.getGoodsInfo().getPrice()));
                book.setExt(info.getGoodsInfo().getExt());
                // The local image path comes from the goods-info record already stored under the
                // same id.
                book.setImagePathLocal(bookDao.getGoodsInfo(bookId).getImgLocalPath());
                bookDao.saveBook(book);
                // The book row is saved before this check. With no storage, nothing is queued and
                // only message 14/5 is posted, after 10 ms.
                if (!AppUtils.isStorageAvailable()) {
                    Message msg = newMessage(14, 5);
                    uiHandler.sendMessageDelayed(msg, 10L);
                } else {
                    // The thumbnail is cached on its own thread only when the book has no download
                    // state or has state id 4.
                    if (book.getDownloadState() == null || book.getDownloadState().getId() == 4) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                cacheThumbnail(bookDao.getGoodsInfo(bookId));
                            }
                        }).start();
                    }
                    // uiHandler receives this message before the download is queued; for what 16
                    // it only dismisses the dialog.
                    Message msg = newMessage(16, 0);
                    uiHandler.sendMessage(msg);
                    // Marks the book for the shelf and stamps the time of this operation before
                    // the ext-specific save.
                    book.setBooshelfBook(1);
                    book.setOperatetime(System.currentTimeMillis());
                    if (book.getExt().equals(".ygb")) {
                        DownloadState state = new DownloadState();
                        state.setId(5);
                        book.setDownloadState(state);
                        // The local path joins bookDirectory, name, "_" and id; for example, name
                        // "Tales" and id 12 give bookDirectory + "Tales_12". Any old file at that
                        // path is deleted in the background before the download starts.
                        String localPath = AppUtils.bookDirectory + book.getName() + "_" + book.getId();
                        processLocalFile(localPath);
                        book.setFilePathLocal(localPath);
                        bookDao.updateBook(book, false);
                        // A download starts here only when queueDownload returns true, which means
                        // the book isn't downloaded yet and no queue entry is current.
                        if (queueDownload(book, 4)) {
                            String extra = AppUtils.getDownloadExtra(this, String.valueOf(book.getId()));
                            downloadManager.startDownload(book.getId(), book.getFilePath(), localPath, extra);
                        }
                    } else if (book.getExt().equals(".package")) {
                        DownloadState state = new DownloadState();
                        state.setId(4);
                        book.setDownloadState(state);
                        // This saves the state change before the local path is computed. The
                        // second updateBook call then saves the path as well.
                        bookDao.updateBook(book, false);
                        String localPath = book.getFilePath().substring(0, book.getFilePath().length() - 1) + ".package";
                        processLocalFile(localPath);
                        book.setFilePathLocal(localPath);
                        bookDao.updateBook(book, false);
                        // Package books are queued with type 1, while .ygb books use type 4.
                        if (queueDownload(book, 1)) {
                            book.getId();
                            downloadManager.startPackageDownload(localPath);
                        }
                    } else {
                        // Any other extension gets an error toast and is neither queued nor
                        // downloaded, though the book row is already saved.
                        ToastUtils.show(context,
                                getResources().getString(R.string.str_detail_file_err), 1);
                    }
                }
            } else {
                // The server refused the code. The error text goes into the shared field before
                // the message, so uiHandler can read it.
                error = model.getError();
                Message msg = newMessage(14, 4);
                uiHandler.sendMessageDelayed(msg, 10L);
            }
        } else {
            // The coupon is already stored under this id, so nothing is requested and only message
            // 14/3 is sent.
            Message msg = newMessage(14, 3);
            uiHandler.sendMessageDelayed(msg, 10L);
        }
    }

    /**
     * 显示用户信息
     *
     * @param userName 用户名
     */
    private void showUserInfo(String userName) {
        // The back button becomes "change user". The login and registration layouts are hidden,
        // and the password panel too if it is open.
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setText(getResources().getString(R.string.str_changeuser));
        }

        if (loginLayout != null) {
            loginLayout.setVisibility(View.INVISIBLE);
        }
        if (registLayout != null) {
            registLayout.setVisibility(View.INVISIBLE);
        }
        if (modifyPwdLayout != null && modifyPwdLayout.getVisibility() == View.VISIBLE) {
            modifyPwdLayout.setVisibility(View.INVISIBLE);
        }

        userInfoPanel.setVisibility(View.VISIBLE);
        // Fills in the name and sets a new click listener each call, replacing the one set before.
        TextView userNameText = (TextView) findViewById(R.id.tv_username);
        userNameText.setText(userName);
        // 修改密码
        Button modifyPwdButton = (Button) findViewById(R.id.btn_modifypwd);
        modifyPwdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View button) {
                showModifyPwdPanel();
            }
        });
    }

    /**
     * 注册，或为无用户名的用户补全信息
     *
     * @return 成功时为true
     */
    private boolean doRegist(String userName, String userPwd) {
        // Called from registTask on a worker thread. With no stored user it registers a new
        // account; otherwise it adds a name and password to the existing unnamed account.
        boolean ret;
        if (user == null) {
            // "0" means success. Any other code selects the string resource named "register_" plus
            // that code; for example, "2" gives register_2.
            String result = onlineService.register(userName, userPwd);
            if (result.equals("0")) {
                // After registering, the current user is read back from UserDao and handed to
                // finishWithUser on the UI thread.
                final User newUser = userDao.getCurrentUser();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishWithUser(newUser);
                    }
                });
                ret = true;
            } else {
                errorMessage = getResources()
                        .getString(ResourceUtils.getStringId("register_" + result).intValue());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, errorMessage, 0);
                    }
                });
                ret = false;
            }
        } else {
            // updateUser receives the stored user id, the new name, null and the password. Only
            // the exact reply "successful" counts as success, and any other reply is shown as a
            // toast.
            String userId = user != null ? "" + user.getUserId() : null;
            final String result = onlineService.updateUser(userId, userName, null, userPwd);
            if ("successful".equals(result)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        registFlag = false;
                        // On success the name typed into the form is shown, and the way back now
                        // goes to user info.
                        showUserInfo(registNameEdit.getText().toString());
                    }
                });
                ret = true;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, result, 0);
                    }
                });
                ret = false;
            }
        }
        // registTask ignores this value; the outcome reaches the user only through the posted UI
        // updates.
        return ret;
    }

    /**
     * Saves one queue entry per call. Its state is 2 if the book is already downloaded, 1 if no
     * entry is current, and 4 otherwise. It returns true only in the state-1 case, when the caller
     * should start the download at once. For example, if another download is current, a new book
     * gets state 4 and false.
     */
    private boolean queueDownload(Book book, int downloadType) {
        boolean ret = false;
        DownloadQueue queue = new DownloadQueue();
        queue.setBookid(book.getId());

        DownloadQueue currentQueue = bookDao.getCurrentQueue();
        if (AppUtils.isBookDownloaded(book)) {
            queue.setState(2);
        } else {
            if (currentQueue == null) {
                queue.setState(1);
                ret = true;
            } else {
                queue.setState(4);
            }
        }
        queue.setType(downloadType);
        bookDao.saveDownloadQueue(queue);

        return ret;
    }

    /**
     * 下载缩略图文件
     * return true 没有下载过缩略图并且成功 否则失败或者不需要下载缩略图
     */
    private boolean cacheThumbnail(GoodsInfo info) {
        // Returns true only when a file was actually downloaded. Any exception is printed and
        // leaves the result false.
        String o_path = info.getImg_original();
        boolean ret = false;
        String filePath = info.getThumbLocal();
        if (filePath == null) {
            try {
                // With no recorded path, the file name comes from the original URL after its last
                // '/'; for example, "img/covers/a.png" is saved as imageDirectory + "a.png". This
                // is only done when the URL contains a '.'.
                if (o_path.lastIndexOf(".") >= 0) {
                    String fileName = o_path.substring(o_path.lastIndexOf("/") + 1);
                    filePath = FileUtils.imageDirectory + fileName;
                    FileUtils.downloadFile(o_path, filePath);
                    info.setImgLocalPath(filePath);
                    info.setThumbLocal(filePath);
                    bookDao.saveGoodsInfo(info);
                    ret = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // A recorded path whose file is missing is downloaded again to the same place; if the
            // file exists, nothing is done.
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    FileUtils.downloadFile(o_path, filePath);
                    info.setThumbLocal(filePath);
                    bookDao.saveGoodsInfo(info);
                    ret = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 显示登录面板
     */
    final void showLoginPanel() {
        // The views are looked up again and the password is cleared on each call. Cancel ends the
        // activity without calling setResult, so the caller gets Activity's default
        // RESULT_CANCELED.
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
        loginLayout.setVisibility(View.VISIBLE);

        loginNameEdit = (EditText) findViewById(R.id.et_login_name);
        loginPwdEdit = (EditText) findViewById(R.id.et_login_psw);
        loginPwdEdit.setText("");
        // 取消
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View button) {
                finish();
            }
        });
    }

    /**
     * 返回登录用户信息并结束页面
     */
    private void finishWithUser(User resultUser) {
        // Callers receive the user's name and email as extras under RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("name", resultUser.getName());
        intent.putExtra("email", resultUser.getEmail());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * An existing file is deleted on a separate thread. This returns at once, so the caller goes
     * on without waiting for the deletion.
     */
    final void processLocalFile(String fileName) {
        final File locaFile = new File(fileName);
        if (locaFile.exists()) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    locaFile.delete();
                }
            }).start();
        }
    }

    /**
     * 登录
     *
     * @return 成功时为true
     */
    private boolean doLogin(String loginName, String loginPwd) {
        // Runs on the loginTask worker thread. "0" means success, and any other code maps to a
        // "login_" plus code string resource. On failure, a post to the UI thread dismisses the
        // progress dialog, clears the password and shows the message. On success, loginTask
        // handles the dialog.
        boolean ret = false;
        String result = onlineService.login(loginName, loginPwd);
        if (result.equals("0")) {
            ret = true;
        } else {
            errorMessage = getResources().getString(ResourceUtils.getStringId("login_" + result).intValue());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    clearLoginPassword();
                    ToastUtils.show(context, errorMessage, 0);
                }
            });
        }
        return ret;
    }

    /**
     * 显示注册面板
     */
    final void showRegistPanel() {
        // The back button becomes "change user" and user info is hidden. The registration fields
        // are bound before registClickListener reads them.
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setText(getResources().getString(R.string.str_changeuser));
        }
        if (userInfoPanel != null) {
            userInfoPanel.setVisibility(View.INVISIBLE);
        }

        registLayout.setVisibility(View.VISIBLE);

        registNameEdit = (EditText) findViewById(R.id.et_regist_name);
        registPwdEdit = (EditText) findViewById(R.id.et_regist_psw);
        registPwdSureEdit = (EditText) findViewById(R.id.et_regist_psw_sure);
        // 注册
        Button registButton = (Button) findViewById(R.id.btn_regist);
        registButton.setOnClickListener(registClickListener);
    }

    /**
     * 加载优惠券列表
     */
    final void loadCoupons() {
        // 从数据库中获取优惠券
        coupons = bookDao.getCoupons();
        // The adapter is built and attached only on the first call. A short thread then asks
        // couponHandler to refresh the grid on the UI thread, unless the activity has been
        // destroyed.
        if (couponAdapter == null) {
            couponAdapter = new CouponAdapter(context, coupons);
            couponGrid.setAdapter(couponAdapter);
            Thread t = new Thread() {
                @Override
                public void run() {
                    if (!destroyed) {
                        couponHandler.sendEmptyMessage(0);
                    }
                }
            };
            t.start();
        }
        // 设置GRID事件
        couponGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                final CouponInfo coupon = (CouponInfo) parent.getItemAtPosition(position);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadCoupon(coupon.getId(), coupon.getCoId());
                    }
                }).start();
            }
        });
    }

    /**
     * 清空密码输入框
     */
    final void clearLoginPassword() {
        // loginPwdEdit is set by showLoginPanel, so this needs the login panel to have been shown
        // first.
        loginPwdEdit.setText("");
    }

    /**
     * 显示修改密码面板
     */
    private void showModifyPwdPanel() {
        // The back button's text becomes "return". Submit starts modifyPwdTask only when the
        // network is available.
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setText(getResources().getString(R.string.str_usercenter_return));
        }
        modifyPwdLayout = (LinearLayout) findViewById(R.id.linear_modifypwd);
        modifyPwdLayout.setVisibility(View.VISIBLE);
        Button submitButton = (Button) findViewById(R.id.btn_pwd_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (checkNetwork()) {
                    new Thread(modifyPwdTask).start();
                }
            }
        });
    }

    /**
     * 检查网络，未连接时提示
     */
    private boolean checkNetwork() {
        // Shows a toast when offline; callers start their network thread only when this returns
        // true.
        boolean connected = FileUtils.isNetworkConnected(this);
        if (!connected) {
            ToastUtils.show(this,
                    getResources().getString(R.string.net_connection_err), 0);
        }
        return connected;
    }

    /**
     * 注册输入是否有空项，有则提示
     */
    private boolean isRegistInputEmpty() {
        // Checks name, then password, then confirmation, and shows a toast only for the first
        // empty one. Returns true if any field is empty.
        boolean empty = true;
        if (registNameEdit.getText().toString().equals("")) {
            ToastUtils.show(context,
                    getResources().getString(R.string.user_err_name_is_null), 0);
        } else if (registPwdEdit.getText().toString().equals("")) {
            ToastUtils.show(context,
                    getResources().getString(R.string.user_err_psw_is_null), 0);
        } else if (registPwdSureEdit.getText().toString().equals("")) {
            ToastUtils.show(context,
                    getResources().getString(R.string.user_err_psw_sure_is_null), 0);
        } else {
            empty = false;
        }
        return empty;
    }

    /**
     * 清空注册密码输入框
     */
    private void clearRegistPassword() {
        registPwdEdit.setText("");
        registPwdSureEdit.setText("");
    }

    /**
     * 检查注册输入是否合法，不合法时提示
     */
    private boolean isRegistInputValid() {
        // The name must be 6 to 16 letters, digits or underscores. The password must be 6 to 20
        // characters and equal the confirmation. Only the first failure is reported. For example,
        // "abc_12" with a 5-character password shows the password toast.
        boolean valid = false;
        if (!AppUtils.matches("^[a-zA-Z0-9_]{6,16}$", registNameEdit.getText().toString())) {
            ToastUtils.show(context,
                    getResources().getString(R.string.user_name_be_illegal), 0);
        } else if (registPwdEdit.getText().toString().length() >= 6 && registPwdEdit.getText().toString().length() <= 20) {
            if (!registPwdEdit.getText().toString().equals(registPwdSureEdit.getText().toString())) {
                ToastUtils.show(context,
                        getResources().getString(R.string.user_psw_sure_be_illegal), 0);
            } else {
                valid = true;
            }
        } else {
            ToastUtils.show(context,
                    getResources().getString(R.string.user_psw_be_illegal), 0);
        }
        return valid;
    }

    /**
     * 同步
     */
    public final void startSync() {
        // The thread only posts loadCoupons back to the UI thread.
        new Thread(syncTask).start();
    }

    /**
     * An empty name also clears the password field, while an empty password only shows a toast.
     * Otherwise a progress dialog is shown and the login runs off the main thread.
     */
    public void onClickLogin(View view) {
        if (loginNameEdit.getText().toString().equals("")) {
            clearLoginPassword();
            ToastUtils.show(context,
                    getResources().getString(R.string.please_input_name), 0);
        } else if (loginPwdEdit.getText().toString().equals("")) {
            ToastUtils.show(context,
                    getResources().getString(R.string.please_input_psw), 0);
        } else {
            User currentUser = this.user;
            progressDialog = AppUtils.showProgressDialog(this, getString(R.string.logon_ing));
            progressDialog.show();
            new Thread(loginTask).start();
        }
    }

    /**
     * Runs on the main thread. Every message dismisses the pending dialog. Only what 14 with arg1
     * 4 and a non-null error shows a toast; other codes such as 14/3, 14/5 and 16 just dismiss.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (msg.what == 14 && msg.arg1 == 4 && error != null) {
                ToastUtils.show(context, error, 0);
            }
        }
    };

    /**
     * Refreshes the grid when the empty message from loadCoupons arrives.
     */
    Handler couponHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (couponAdapter != null) {
                couponAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 登录任务
     */
    public Runnable loginTask = new Runnable() {

        @Override
        public void run() {
            // When doLogin succeeds, the coupons are synced for this user on the same worker
            // thread. Only then are the current user read and the result returned on the UI
            // thread.
            String loginname = loginNameEdit.getText().toString();
            String loginpwd = loginPwdEdit.getText().toString();
            if (doLogin(loginname, loginpwd)) {
                ((MainApplication) getApplication()).syncUserCoupons(); // 换成该用户的优惠券
                final User loginuser = userDao.getCurrentUser();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        finishWithUser(loginuser);
                    }
                });
            }
        }

    };

    /**
     * 注冊任務
     */
    public Runnable registTask = new Runnable() {

        @Override
        public void run() {
            // Runs on a worker thread started by registClickListener after validation passed.
            String username = registNameEdit.getText().toString();
            String userpwd = registPwdEdit.getText().toString();
            doRegist(username, userpwd);
        }

    };

    /**
     * 修改密码任务
     */
    public Runnable modifyPwdTask = new Runnable() {
        @Override
        public void run() {
            // The server receives the old, new and repeated password, and its reply text is shown
            // as-is. The fields are cleared whatever the reply.
            final String result = onlineService.changePassword(user.getUserId(), oldPwdEdit.getText().toString(),
                    newPwdEdit.getText().toString(), newRepwdEdit.getText().toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(context, result, 0);
                    clearModifyPwdFields();
                }
            });
        }
    };

    /**
     * 创建Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView; Android rejects window features
        // once content is set.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        PushAgent.getInstance(this).onAppStart();

        context = this;
        onlineService = new OnlineService(context);
        userDao = new UserDao(context);
        bookDao = new BookDao(context);
        // Opening with this extra starts on the coupon tab instead of the user tab.
        couponFlag = getIntent().getStringExtra("coupon_flag");
        downloadManager = ((MainApplication) getApplication()).getDownloadManager();
        // 选项卡按钮
        userButton = (LinearLayout) findViewById(R.id.linear_btn_user);
        couponButton = (LinearLayout) findViewById(R.id.linear_btn_coupon);
        // 选项卡面板
        userPanel = (LinearLayout) findViewById(R.id.linear_user);
        couponPanel = (LinearLayout) findViewById(R.id.linear_coupon);
        // 优惠券列表
        couponGrid = (GridView) findViewById(R.id.grid_coupon);
        // 用户信息面板
        userInfoLayout = (LinearLayout) findViewById(R.id.linear_userinfo);
        // 旧密码
        oldPwdEdit = (EditText) findViewById(R.id.et_oldpwd);
        newPwdEdit = (EditText) findViewById(R.id.et_newpwd);
        newRepwdEdit = (EditText) findViewById(R.id.et_newrepwd);
        backButton = (Button) findViewById(R.id.btn_back); // 返回按钮

        userInfoPanel = (LinearLayout) findViewById(R.id.ll_userinfo);
        registLayout = (LinearLayout) findViewById(R.id.ll_regist);

        // 读取用户登录认证信息
        user = userDao.getCurrentUser();
        // 显示用户登录信息
        if (user == null) {
            // 显示登录面板
            showLoginPanel();
        } else {
            // A visitor account, or user id -1, is treated like having no user, so the login panel
            // is shown. A named user sees the info panel, and an unnamed one must register.
            if (getResources().getString(R.string.vister).equals(user.getName()) || user.getUserId() == -1) {
                // 显示登录面板
                showLoginPanel();
            } else {
                if (user.getName() != null && !"".equals(user.getName())) {
                    showUserInfo(user.getName());
                } else {
                    registFlag = true;
                    // 显示注册面板
                    showRegistPanel();
                }
            }
        }

        // Back moves between panels through goBack, while exit ends the activity without setting a
        // result.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View button) {
                goBack();
            }
        });
        // 退出按钮
        exitButton = (Button) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View button) {
                // 立即结束当前页面
                finish();
            }
        });
        userButton.setOnClickListener(tabClickListener);
        couponButton.setOnClickListener(tabClickListener);
        // 当前标识不为空
        if (couponFlag != null) {
            // A coupon code shown on entry selects the coupon tab and hides the user panel.
            selectTab(R.id.linear_btn_coupon);
            couponPanel.setVisibility(View.VISIBLE);
            userPanel.setVisibility(View.GONE);
            // 优惠券不在数据库中时异步加载
            if (bookDao.findCoupon(couponFlag) == null) {
                // 异步
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        downloadCoupon(-1, couponFlag); // 按编码从服务器领取，保存并下载其读物
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadCoupons();  // 显示优惠券信息
                            }
                        });
                    }
                };
                // The coupon isn't stored yet, so it is claimed by code on a worker thread before
                // the list is loaded. A stored coupon is listed right away.
                new Thread(action).start();
            } else {
                loadCoupons();
            }
            couponButton.setSelected(true);
        } else {
            // 默认选中用户页
            userButton.setSelected(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by the background thread in loadCoupons so it doesn't message couponHandler after
        // destruction.
        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the call in onResume so MobclickAgent can track time spent on this page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Each view id listed here is passed to AppUtils.releaseViewBackground when the activity
        // stops: the page background, the buttons and the login field backgrounds.
        AppUtils.releaseViewBackground(this, R.id.activity_login_bg);
        AppUtils.releaseViewBackground(this, R.id.btn_exit);
        AppUtils.releaseViewBackground(this, R.id.linear_right);
        AppUtils.releaseViewBackground(this, R.id.btn_modifypwd);
        AppUtils.releaseViewBackground(this, R.id.btn_regist);
        AppUtils.releaseViewBackground(this, R.id.btn_pwd_submit);
        AppUtils.releaseViewBackground(this, R.id.btn_back);
        AppUtils.releaseViewBackground(this, R.id.ll_login);
        AppUtils.releaseViewBackground(this, R.id.login_name_bg);
        AppUtils.releaseViewBackground(this, R.id.login_pwd_bg);
        AppUtils.releaseViewBackground(this, R.id.btn_login);
        AppUtils.releaseViewBackground(this, R.id.btn_cancel);
    }
}
