/*
 * Static helpers shared by the xuetang UI tests. `login` signs a user in through XtTestSupport,
 * fetches that user's teacher or student data from the test server into XtUserDataControl, and
 * blocks until the fetch callback reports. `post` sends a raw JSON body to the local TestServer
 * and parses the reply. `item` scrolls a RecyclerView and runs the main looper so the row at a
 * position is bound before the caller inspects it. Tests call `login` before building activities
 * that read the stored login user.
 */
package com.neusoft.neuchild.xuetang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.net.RankRequest;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Shared steps of the moments tests: logging a teacher or student in as RoleSelect does, posting to the server. */
class MomentTestSupport {

    /** Logs app user userId in and loads their xuetang data ("t" or "s") into XtUserDataControl. */
    static void login(int userId, String type) throws Exception {
        // The phone number is "138000" followed by the id, so user 914 signs in with "138000914".
        XtTestSupport.signIn(userId, "138000" + userId);
        // A one-element array lets the anonymous callback write the outcome. It starts at -1
        // because the callback reports 0 for success and the wait below needs a value that means
        // "no answer yet".
        final int[] result = {-1};
        new RemoteApi(RuntimeEnvironment.getApplication(), "login").fetchUserData(
                new XtUserDataControl(RuntimeEnvironment.getApplication()), type, userId + "", null,
                new RankRequest.RankCallback() {
                    @Override
                    public void onResult(int error, String msg) {
                        result[0] = error;
                    }
                });
        // The fetch reports through the callback rather than by returning, so the test polls until
        // `onResult` has stored a code.
        XtTestSupport.waitUntil(() -> result[0] != -1);
        // Any non-zero error code fails the test, and the code is put in the message.
        if (result[0] != 0) {
            throw new AssertionError("login failed " + result[0]);
        }
    }

    static JSONObject post(String path, String json) throws Exception {
        URL url = new URL("http://127.0.0.1:" + TestServer.start().getPort() + "/" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // `HttpURLConnection` only allows `getOutputStream` once output is enabled. This must come
        // before the body is written.
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        OutputStream out = c.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        // For an HTTP error status, `getInputStream` throws an IOException, so a failed request
        // ends the test instead of returning an error body.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until `read` returns -1. The bytes are collected first and
        // decoded as UTF-8 once, so a multi-byte character split across two chunks still decodes
        // correctly.
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        // The reply must be a JSON object; anything else throws JSONException.
        return new JSONObject(buf.toString("UTF-8"));
    }

    /** The list item at position, laid out */
    static View item(RecyclerView list, int position) {
        // `scrollToPosition` only requests a layout. Idling the main looper for 50 ms lets that
        // layout run and bind the holder.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // `findViewHolderForAdapterPosition` gives null when the row is not laid out, and this
        // method then returns null instead of throwing.
        return holder == null ? null : holder.itemView;
    }
}
