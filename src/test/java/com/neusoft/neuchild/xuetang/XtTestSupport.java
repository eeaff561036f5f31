/*
 * Helpers for the xuetang tests. signIn stores a user through UserDao in the Robolectric
 * application. The two wait methods alternate sleeping with idling the main looper, so responses
 * posted there get delivered. get reads a JSON object straight from the running TestServer, so a
 * test can check what the server recorded.
 */
package com.neusoft.neuchild.xuetang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Shared steps of the xuetang tests: a signed-in user, waiting for Volley, reading the server. */
class XtTestSupport {

    static void signIn(int userId, String mobile) {
        User user = new User();
        user.setUserId(userId);
        user.setName("user" + userId);
        user.setMobile(mobile);
        // A null mobile stores bind state 0, and any other value stores 1.
        user.setBindPhoneState(mobile == null ? 0 : 1);
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    /** Idles the main looper (where Volley delivers) until the activity starts another one. */
    static Intent waitForStarted(Activity activity) throws Exception {
        // At most 300 rounds of 20 ms, about six seconds, before giving up with an AssertionError.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The condition is checked before each sleep, so a condition that already holds returns at
        // once. After 300 rounds the method returns without failing, and the caller's next
        // assertion reports the failure.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static JSONObject get(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + TestServer.start().getPort() + "/" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        // The whole body is collected and decoded as UTF-8, so non-ASCII names in the responses
        // come through intact.
        return new JSONObject(out.toString("UTF-8"));
    }
}
