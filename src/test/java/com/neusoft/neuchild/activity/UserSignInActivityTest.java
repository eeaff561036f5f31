/*
 * Drives the sign-in page under Robolectric. `submit` opens UserSignInActivity from an intent,
 * types a name and password, clicks one of its buttons, then drains the main looper through
 * `waitFor` until the page is finishing or a toast has appeared. The tests check several things:
 * the result code handed back to the caller, the user id stored by AppUtils, the coupons replaced
 * after a sign-in, registering and then signing in as that user, and a wrong password leaving the
 * page open. `holdOthersCoupon` seeds a coupon into local storage before a sign-in.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.CouponInfo;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserSignInActivityTest {

    @Before
    public void startServer() {
        // Runs before each test, ahead of any activity being built.
        TestServer.start();
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and then idling the main looper so results posted from
     * background threads get delivered. If the condition is already true it returns without
     * idling. After about 5 s it gives up silently and leaves the caller's asserts to fail.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** 本机保存着前一用户的优惠券 */
    static BookDao holdOthersCoupon() {
        // Coupon with id 4 and code "SNAKE" stands for the earlier user's coupon, which the
        // sign-in test expects to be replaced.
        CouponInfo coupon = new CouponInfo();
        coupon.setId(4);
        coupon.setCoId("SNAKE");
        BookDao bookDao = new BookDao(RuntimeEnvironment.getApplication());
        bookDao.saveCoupon(coupon);
        return bookDao;
    }

    /** 调用方（如NewbieTaskFragment2）以SignInActivity的Intent打开登录页，填写并点击按钮 */
    private UserSignInActivity submit(int button, String name, String password) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSignInActivity.class);
        intent.putExtra("open_from", "");
        UserSignInActivity activity = Robolectric.buildActivity(UserSignInActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_sign_in_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_sign_in_psw)).setText(password);
        // The click starts the request. A success finishes the page and a failure shows a toast,
        // so `waitFor` stops on whichever comes first.
        activity.findViewById(button).performClick();
        waitFor(() -> activity.isFinishing() || ShadowToast.shownToastCount() > 0);
        return activity;
    }

    @Test
    public void signInReturnsItsResultCodeToTheCaller() throws Exception {
        // Seeded before the page opens so the sign-in has an existing coupon to replace.
        BookDao bookDao = holdOthersCoupon();
        UserSignInActivity activity = submit(R.id.btn_sign_in, "xiaoming", "123456");
        assertTrue(activity.isFinishing());
        // 4097 is the result code expected after a plain sign-in. Registration below expects 4100
        // instead.
        assertEquals(4097, shadowOf(activity).getResultCode());
        assertEquals(1, AppUtils.getUserId(activity));
        // 优惠券换成该用户的
        waitFor(() -> bookDao.getCoupons().size() == 2);
        assertEquals("XYZ", bookDao.getCoupons().get(0).getCoId());
        assertEquals("MOON", bookDao.getCoupons().get(1).getCoId());
    }

    @Test
    public void registerANewUserThenSignInWithIt() throws Exception {
        // Current time modulo 100000000 gives at most eight digits. For example, 1234567890123 ms
        // gives "kid_67890123", so the name changes between runs.
        String name = "kid_" + (System.currentTimeMillis() % 100000000);
        UserSignInActivity registered = submit(R.id.btn_sign_in_register, name, "kidpass1");
        assertEquals(4100, shadowOf(registered).getResultCode());
        int userId = AppUtils.getUserId(registered);
        // The id saved for the newly registered user is required to be above 2.
        assertTrue(userId > 2);

        // Builds a second, fresh activity and signs in with the same name and password that were
        // just registered.
        UserSignInActivity signedIn = submit(R.id.btn_sign_in, name, "kidpass1");
        assertEquals(4097, shadowOf(signedIn).getResultCode());
        assertEquals(name, new UserDao(signedIn).getCurrentUser().getName());
        assertEquals(userId, AppUtils.getUserId(signedIn));
    }

    @Test
    public void wrongPasswordStaysOnThePageWithItsMessage() throws Exception {
        // Here `waitFor` ends on the error toast, since the page does not finish.
        UserSignInActivity activity = submit(R.id.btn_sign_in, "xiaoming", "654321");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.login_2), ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isLoggedIn(activity));
    }
}
