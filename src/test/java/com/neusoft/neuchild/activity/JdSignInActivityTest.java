/*
 * Tests JdSignInActivity by playing the part of its web page. signInOnThePage fetches the page the
 * WebView loaded, posts the credentials to the test server's jd/login, and hands the JSON reply to
 * the "handler" JavaScript interface on a separate thread. The tests then check the result code
 * 4099 and the effects on the server and on the local user store. The three cases are binding the
 * account to a saved user, a first sign-in started from UserSignInActivity that creates and
 * switches the current user, and a repeat sign-in that brings in a phone bound elsewhere. Polling
 * uses UserSignInActivityTest.waitFor.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.xuetang.activity.StudentCreateInfoa;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class JdSignInActivityTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    /**
     * Sends a GET, or a POST when body is non-null, because setDoOutput switches HttpURLConnection
     * to POST. It returns the reply decoded as UTF-8. A 4xx or 5xx status makes getInputStream
     * throw, which fails the test.
     */
    private static String http(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies 4 KB at a time until read returns -1 at end of stream.
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    /** 京东页面（服务器替身上的页面）登录京东账号，再像页面脚本一样调用 handler.show(json) */
    private static void signInOnThePage(JdSignInActivity activity, String name, String password) throws Exception {
        WebView webView = (WebView) activity.findViewById(R.id.wv_jd);
        String page = http(shadowOf(webView).getLastLoadedUrl(), null);
        // Confirms the page really passes the login reply to handler.show, which is the call the
        // test reproduces below.
        assertTrue(page.contains("handler.show(xhr.responseText)"));
        final String json = http(ApiUrls.SERVER + "jd/login", "name=" + name + "&password=" + password);
        final Object handler = shadowOf(webView).getJavascriptInterface("handler");
        // getMethod finds show only if it is public. setAccessible is still needed for invoke to
        // succeed when the interface's class itself is not public.
        final Method show = handler.getClass().getMethod("show", String.class);
        show.setAccessible(true);
        // JS桥在WebView自己的线程上回调
        Thread bridge = new Thread(() -> {
            try {
                show.invoke(handler, json);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        bridge.start();
        // Done once the bridge thread has ended and the activity is finishing, which means show
        // ran and the activity closed itself.
        UserSignInActivityTest.waitFor(() -> !bridge.isAlive() && activity.isFinishing());
    }

    @Test
    public void bindAJdAccountThroughTheJdPage() throws Exception {
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JdSignInActivity.class);
        // With isUserBingJd true, the activity works on the already saved user 1.
        intent.putExtra("isUserBingJd", true);
        JdSignInActivity activity = Robolectric.buildActivity(JdSignInActivity.class, intent).setup().get();

        signInOnThePage(activity, "jd_xiaohong", "jd654321");
        // The sign-in test below shows that UserSignInActivity passes this same code back to its
        // own caller.
        assertEquals(4099, shadowOf(activity).getResultCode());
        // 绑定已存于服务器：以该京东账号登录即为此用户
        JSONObject transfer = new JSONObject(http(ApiUrls.SERVER + "jd/transfer", "pin=jd_5a8c31e2"));
        assertEquals(1, transfer.getJSONObject("user").getInt("user_id"));
    }

    @Test
    public void jdSignInFromTheSignInPageReturns4099ToTheCaller() throws Exception {
        // The returned BookDao is where the later check reads coupons, and that store is expected
        // to end up empty.
        BookDao bookDao = UserSignInActivityTest.holdOthersCoupon();
        UserSignInActivity signIn = Robolectric.buildActivity(UserSignInActivity.class).setup().get();
        signIn.findViewById(R.id.btn_sign_in_jd).performClick();
        ShadowActivity.IntentForResult started = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(JdSignInActivity.class.getName(), started.intent.getComponent().getClassName());

        JdSignInActivity jd = Robolectric.buildActivity(JdSignInActivity.class, started.intent).setup().get();
        signInOnThePage(jd, "jd_wangfang", "jd112233");
        assertEquals(4099, shadowOf(jd).getResultCode());
        // 首次以京东账号登录：服务器为其建立用户并设为当前用户
        User current = new UserDao(jd).getCurrentUser();
        assertEquals("jd_77b0d940", current.getName());
        assertTrue(AppUtils.isLoggedIn(jd));
        // 新用户没有优惠券：前一用户的不再显示
        UserSignInActivityTest.waitFor(() -> bookDao.getCoupons().isEmpty());
        assertTrue(bookDao.getCoupons().isEmpty());

        // Delivers the sign-in result to UserSignInActivity the way the framework would. The
        // sign-in screen must then finish with the same 4099.
        shadowOf(signIn).receiveResult(started.intent, 4099, shadowOf(jd).getResultIntent());
        assertTrue(signIn.isFinishing());
        assertEquals(4099, shadowOf(signIn).getResultCode());
    }

    @Test
    public void aJdUserWhoBoundAPhoneEntersXuetangAfterSigningInAgain() throws Exception {
        JdSignInActivity jd = Robolectric.buildActivity(JdSignInActivity.class).setup().get();
        signInOnThePage(jd, "jd_xiaohong", "jd654321");
        // The id the server gave this account on the first sign-in, used for the bind_phone
        // request below.
        int userId = new UserDao(jd).getCurrentUser().getUserId();
        // 在另一台设备上绑定了手机：本机保存的用户还不知道
        http(ApiUrls.SERVER + "user/bind_phone", "user_id=" + userId + "&mobile=13700001111");
        // The locally stored user still has state 0, so the server-side binding has not reached
        // the device yet.
        assertEquals(0, new UserDao(jd).getCurrentUser().getBindPhoneState());

        // 再以京东账号登录：服务器的回答带着绑定的手机，进学堂的学生不用再绑定
        jd = Robolectric.buildActivity(JdSignInActivity.class).setup().get();
        signInOnThePage(jd, "jd_xiaohong", "jd654321");
        User current = new UserDao(jd).getCurrentUser();
        assertEquals("13700001111", current.getMobile());
        assertEquals(1, current.getBindPhoneState());
        // With phone state 1, choosing the student role should go straight to StudentCreateInfoa.
        // That launch happens asynchronously, so peekNextStartedActivity, which does not consume
        // the intent, is polled first.
        DiscoveryActivity xuetang = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        xuetang.findViewById(R.id.xtselectroleStudentImageView).performClick();
        UserSignInActivityTest.waitFor(() -> shadowOf(xuetang).peekNextStartedActivity() != null);
        assertEquals(StudentCreateInfoa.class.getName(),
                shadowOf(xuetang).getNextStartedActivity().getComponent().getClassName());
    }
}
