/*
 * Follows the home screen's more button to DiscoverActivity and checks three things: its WebView
 * loads the server's discovery page for the saved user, the page fetched from that URL contains
 * the user's name and a recommendation heading, and the shelf button starts
 * BookShelfAndCloudActivity. Setup saves user 1 through UserDao first, because the loaded URL is
 * expected to carry user=1.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.net.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    @Test
    public void moreButtonOpensDiscoveryPageOfTheServerAndShelfButtonTheShelf() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btn_more).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), intent.getComponent().getClassName());

        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get();
        String url = shadowOf((WebView) discover.findViewById(R.id.discoverWebView)).getLastLoadedUrl();
        // Only the prefix is compared, so any parameters after platform=android may vary.
        assertTrue(url, url.startsWith(ApiUrls.SERVER + "store/web/discovery/?user=1&client=neuchild&platform=android"));
        // Fetches the page itself from the test server so its content is checked, not just its
        // address. The \A delimiter makes Scanner return the whole stream as one token.
        InputStream in = new URL(url).openStream();
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page, page.contains("xiaoming") && page.contains("新书推荐"));

        // The intent is read from the DiscoverActivity's shadow, not the home screen's, because
        // each shadow records only its own starts.
        discover.findViewById(R.id.btn_shelf).performClick();
        assertEquals(BookShelfAndCloudActivity.class.getName(),
                shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
    }
}
