/*
 * Exercises LoginActivity on a phone-sized screen against the TestServer. It covers password login
 * and its failures, changing the password, the coupon tab, switching users, and coupons scanned
 * from the home screen. Local state is prepared through UserDao and BookDao, while the server
 * decides login results, coupon ownership and book downloads. Results return on the main looper,
 * so most steps end in waitFor. The coupon tests follow a claimed coupon through its download to a
 * file under AppUtils.bookDirectory, and in one case on to opening the book from the shelf in
 * BookEngine.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.bookengine.engine.BookEngine;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.CouponInfo;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp") // 手机大小的屏幕
public class LoginActivityTest {

    @Before
    public void startServer() {
        TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Polls at most 500 times, sleeping 10 ms and moving the looper's clock forward 10 ms each
     * round, so delayed messages run as well. Unlike the other tests' versions it returns quietly
     * on timeout, leaving the assertions that follow to report the failure.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Saves a user record locally without going through the login screen or the server.
     */
    private static void signIn(int userId, String name) {
        User user = new User();
        user.setUserId(userId);
        user.setName(name);
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    private LoginActivity login(String name, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_login_psw)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        // 登录在工作线程中进行，结果由handler送回主线程
        waitFor(() -> activity.isFinishing() || ShadowToast.shownToastCount() > 0);
        return activity;
    }

    @Test
    public void loginWithRightPasswordReturnsTheUser() throws Exception {
        LoginActivity activity = login("xiaoming", "123456");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("xiaoming", shadowOf(activity).getResultIntent().getStringExtra("name"));
        // The stored user id 1 is the one the server returned for this account.
        assertEquals(1, AppUtils.getUserId(activity));
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        LoginActivity activity = login("xiaoming", "654321");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.login_2), ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isLoggedIn(activity));
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        LoginActivity activity = login("", "123456");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.please_input_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        // The old password typed below must be the server's current one for this user. After the
        // change, the old one must stop working.
        signIn(2, "teacher_li");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_modifypwd).performClick();
        // 修改密码的输入框和提交按钮都在屏幕内
        View submit = activity.findViewById(R.id.btn_pwd_submit);
        int[] at = new int[2];
        submit.getLocationOnScreen(at);
        // The submit button must be shown, have a height, and have its bottom edge (screen y plus
        // height) inside the root view on the 320x470 dp screen the class sets.
        assertTrue(submit.isShown() && submit.getHeight() > 0
                && at[1] + submit.getHeight() <= submit.getRootView().getHeight());
        ((EditText) activity.findViewById(R.id.et_oldpwd)).setText("abcdef");
        ((EditText) activity.findViewById(R.id.et_newpwd)).setText("newpass1");
        ((EditText) activity.findViewById(R.id.et_newrepwd)).setText("newpass1");
        activity.findViewById(R.id.btn_pwd_submit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        OnlineService service = new OnlineService(activity);
        // OnlineService.login returns a status string. Getting "2" for the old password and "0"
        // for the new one shows the server kept the change.
        assertEquals("2", service.login("teacher_li", "abcdef"));
        assertEquals("0", service.login("teacher_li", "newpass1"));
    }

    @Test
    public void couponTabListsTheUsersCouponsAndAClaimedCouponDownloadsItsBook() throws Exception {
        signIn(1, "xiaoming");
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // syncUserCoupons fetches the current user's coupons in the background and stores them in
        // BookDao. The wait ends once 2 are stored.
        app.syncUserCoupons();
        BookDao bookDao = new BookDao(app);
        waitFor(() -> bookDao.getCoupons().size() == 2);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.linear_btn_coupon).performClick();
        GridView grid = (GridView) activity.findViewById(R.id.grid_coupon);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_coupon).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());

        // 未领取的赠书券：领取后读物加入下载队列并下载
        int moon = 1;
        assertEquals("MOON", ((CouponInfo) grid.getAdapter().getItem(moon)).getCoId());
        grid.performItemClick(grid.getAdapter().getView(moon, null, grid), moon, moon);
        // The claim counts as done once book 15 is stored with a local path to a non-empty file.
        waitFor(() -> bookDao.getBook(15) != null && bookDao.getBook(15).getFilePathLocal() != null
                && new File(bookDao.getBook(15).getFilePathLocal()).length() > 0);
        Book book = bookDao.getBook(15);
        assertEquals("月亮的味道", book.getName());
        assertTrue(new File(book.getFilePathLocal()).length() > 0);
        // The local path is the book directory followed by name, underscore and id.
        assertEquals(book.getFilePathLocal(), AppUtils.bookDirectory + "月亮的味道_15");

        // 书架上这本读物已下载，点一下就在阅读器中打开
        waitFor(() -> bookDao.getDownloadQueue(15).getState() == 5);
        Thread.sleep(600);
        Activity shelf = Robolectric.buildActivity(BookShelfAndCloudActivity.class).setup().get();
        GridView books = (GridView) shelf.findViewById(R.id.gridview_shelf);
        int at = 0;
        // Finds the shelf position of book 15 by its adapter item id.
        while (books.getAdapter().getItemId(at) != 15) {
            at++;
        }
        // Tapping the downloaded book must start BookEngine for a result.
        books.getAdapter().getView(at, null, books).performClick();
        assertEquals(BookEngine.class.getName(),
                shadowOf(shelf).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void switchedUserSeesTheirInfoAndOnlyTheirCoupons() throws Exception {
        // 首页启动时同步了用户2的优惠券
        signIn(2, "teacher_li");
        ((MainApplication) RuntimeEnvironment.getApplication()).syncUserCoupons();
        BookDao bookDao = new BookDao(RuntimeEnvironment.getApplication());
        // User 2's coupons must be stored before the switch, so the later count of 2 shows they
        // were replaced.
        waitFor(() -> !bookDao.getCoupons().isEmpty());

        // 切换用户：右侧显示登录面板，以另一用户登录
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.findViewById(R.id.ll_login).isShown());
        // 再按一次回到该用户的信息，第三次又是登录面板
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.findViewById(R.id.ll_userinfo).isShown());
        activity.findViewById(R.id.btn_back).performClick();
        ((EditText) activity.findViewById(R.id.et_login_name)).setText("xiaoming");
        ((EditText) activity.findViewById(R.id.et_login_psw)).setText("123456");
        activity.findViewById(R.id.btn_login).performClick();
        // Logging in finishes the activity and syncs the new user's coupons. Exactly 2 means none
        // of user 2's remain.
        waitFor(() -> activity.isFinishing() && bookDao.getCoupons().size() == 2);

        // A new LoginActivity shows whichever user is now current.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("xiaoming", ((TextView) again.findViewById(R.id.tv_username)).getText().toString());
        again.findViewById(R.id.linear_btn_coupon).performClick();
        GridView grid = (GridView) again.findViewById(R.id.grid_coupon);
        assertEquals(2, grid.getAdapter().getCount());
        // The grid lists XYZ before MOON.
        assertEquals("XYZ", ((CouponInfo) grid.getAdapter().getItem(0)).getCoId());
        assertEquals("MOON", ((CouponInfo) grid.getAdapter().getItem(1)).getCoId());
    }

    /** 扫码领券：首页把扫到的二维码里的优惠券编码交给LoginActivity */
    private static LoginActivity scan(String code) {
        // Taps the coupon button and returns the scanner result with request code 4 and a coupon
        // page URL whose query is the code. It then builds LoginActivity from the intent
        // MainActivity starts in response.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_coupon).performClick();
        ShadowActivity shadow = shadowOf(home);
        shadow.receiveResult(shadow.getNextStartedActivity(), 4,
                new Intent().putExtra("CODE", "http://x.example/coupon.html?" + code));
        return Robolectric.buildActivity(LoginActivity.class, shadow.getNextStartedActivity()).setup().get();
    }

    @Test
    public void scannedCouponNotOnTheDeviceIsClaimedListedAndItsBookDownloads() throws Exception {
        signIn(2, "teacher_li");
        LoginActivity activity = scan("HUG");
        GridView grid = (GridView) activity.findViewById(R.id.grid_coupon);
        BookDao bookDao = new BookDao(activity);
        // Waits until the grid has an adapter and book 18 is downloaded to a non-empty file.
        waitFor(() -> grid.getAdapter() != null && bookDao.getBook(18) != null
                && bookDao.getBook(18).getFilePathLocal() != null
                && new File(bookDao.getBook(18).getFilePathLocal()).length() > 0);
        // 首页同步的该用户的优惠券（SNAKE）之外，多了领到的HUG
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList("SNAKE", "HUG")), new HashSet<>(Arrays.asList(
                ((CouponInfo) grid.getAdapter().getItem(0)).getCoId(), ((CouponInfo) grid.getAdapter().getItem(1)).getCoId())));
        assertEquals(AppUtils.bookDirectory + "猜猜我有多爱你_18", bookDao.getBook(18).getFilePathLocal());

        // 别的用户已领取的优惠券：显示服务器的提示，不保存
        scan("XYZ");
        // XYZ belongs to another user. The server's message is shown as a toast and findCoupon
        // returns null because nothing was saved.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("优惠券已被使用", ShadowToast.getTextOfLatestToast());
        assertNull(bookDao.findCoupon("XYZ"));
    }
}
