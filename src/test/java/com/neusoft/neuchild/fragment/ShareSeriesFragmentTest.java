/*
 * Checks sharing a book from BookDetailActivity. `launch` opens the detail page for a book id and
 * waits for its title. `install` registers packages with the shadow package manager. `share` opens
 * the share dialog and clicks one platform. The tests assert the toast, the package of the intent
 * sent to each platform, the shortened Weibo text, failure when the Weibo client is absent, and
 * that an xAPI "shared" statement for the book reaches the test server, read back through
 * `XApiApi.statements`.
 */
package com.neusoft.neuchild.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.server.StubServer;
import com.neusoft.neuchild.server.XApiApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareSeriesFragmentTest {
    /**
     * Returned by `TestServer.start` in `setUp`. `sharedStatement` uses it to read the statements
     * the server received.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @Test
    public void sharesBookToEachPlatformAndCutsWeiboText() throws Exception {
        // Only installed clients can receive a share, so all three packages are installed before
        // the detail page opens.
        install("com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo");
        BookDetailActivity activity = launch(18);
        // These are parallel arrays: button i must send to client i. Both WeChat buttons go to the
        // same package, and so do both QQ buttons.
        int[] buttons = {R.id.wechat, R.id.wechatMoment, R.id.qq, R.id.qzone, R.id.weibo};
        String[] clients = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mobileqq", "com.sina.weibo"};
        Intent sent = null;
        for (int i = 0; i < buttons.length; i++) {
            // Clearing the toasts makes the next check see only the toast from this button's
            // share.
            ShadowToast.reset();
            share(activity, buttons[i]);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            // After the loop, `sent` holds the last intent, which is the Weibo one because weibo
            // is the last button.
            sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(clients[i], sent.getPackage());
        }

        // 微博：标题加简介超过140字，截断后加上链接
        String url = ShareSeriesFragment.SHARE_BOOK_URL + 18;
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("猜猜我有多爱你有一只小兔子"));
        assertTrue(text, text.endsWith("..." + url));
        // The text before "..." must be 139 minus half the URL length, using integer division. For
        // example, a 40-character URL leaves 119 characters of title and summary, for a total of
        // 119 + 3 + 40 = 162.
        assertEquals(139 - url.length() / 2, text.length() - url.length() - 3);
    }

    @Test
    public void weiboShareFailsWithoutItsClient() throws Exception {
        // This test installs no packages, so the Weibo share has no client to go to.
        BookDetailActivity activity = launch(12);
        share(activity, R.id.weibo);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharingBookRecordsSharedStatement() throws Exception {
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        user.setEmail("xiaoming@neuchild.example");
        // User 1 is saved so the recorded statement carries this actor's name and account id.
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
        install("com.sina.weibo");
        BookDetailActivity activity = launch(12);
        share(activity, R.id.weibo);

        // The statement is sent asynchronously. Poll until the server has it, or time out after 10
        // s.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sharedStatement() != null;
            }
        });
        JsonObject statement = sharedStatement();
        assertEquals("xiaoming", statement.getAsJsonObject("actor").get("name").getAsString());
        assertEquals("1", statement.getAsJsonObject("actor").get("accountId").getAsString());
        assertEquals("小熊过河", statement.getAsJsonObject("object").getAsJsonObject("definition")
                .getAsJsonObject("name").get("zh-CN").getAsString());
        assertEquals("推荐", statement.getAsJsonObject("verb").getAsJsonObject("display").get("zh-CN").getAsString());
    }

    /** 服务器收到的用户1分享读物12的记录 */
    private JsonObject sharedStatement() {
        // Returns the first statement whose verb id is the xAPI "shared" verb, whose object id is
        // "12" and whose actor account is "1". Returns null if no statement matches.
        JsonArray statements = XApiApi.statements(server);
        for (JsonElement e : statements) {
            JsonObject s = e.getAsJsonObject();
            if (s.getAsJsonObject("verb").get("id").getAsString().equals("http://adlnet.gov/expapi/verbs/shared")
                    && s.getAsJsonObject("object").get("id").getAsString().equals("12")
                    && s.getAsJsonObject("actor").get("accountId").getAsString().equals("1")) {
                return s;
            }
        }
        return null;
    }

    /** 点详情页的分享按钮，再点分享面板上的平台 */
    private static void share(BookDetailActivity activity, int platformId) {
        activity.findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the share-button click commit the dialog, so it can be found by its
        // "share" tag in the activity's fragment manager.
        ShareDialogFragment dialog = (ShareDialogFragment) activity.getFragmentManager().findFragmentByTag("share");
        dialog.getView().findViewById(platformId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // After this, package queries in the app see the package as installed.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private static BookDetailActivity launch(int bookId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("book_id", bookId);
        final BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // A non-empty title is taken as the sign that the book's details have loaded.
        final TextView title = (TextView) activity.findViewById(R.id.tv_title);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().length() > 0;
            }
        });
        return activity;
    }

    /** 等待后台线程把结果发到主线程 */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Uses a 10-second deadline. Each round idles the looper before checking, so a result
        // already posted passes on the first check. After the deadline the condition is checked
        // once more and the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out", condition.call());
    }
}
