/*
 * Robolectric test of commenting on a book, checked through the learning statement the app reports
 * to the stub server. It opens the detail page for book 18, follows the comment entry to
 * SendCommentActivity, sends a comment, waits for that activity to finish, then polls the server's
 * stored statements for a "commented" verb on object "18". The actor must match the user saved in
 * setup, id 1 "xiaoming". Each wait is a sleep-and-idle loop, so background responses reach the
 * main thread.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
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

@RunWith(RobolectricTestRunner.class)
public class SendCommentActivityTest {
    /**
     * Kept from setup so the statements the app posted can be read back.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    @Test
    public void commentingSendsCommentedStatement() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("book_id", 18);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        TextView count = (TextView) detail.findViewById(R.id.comment_num);
        // Waits up to 200 × 50 ms = 10 s for the comment count text to be filled, which marks the
        // book details as loaded.
        for (int i = 0; i < 200 && count.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // 详情页点评论入口，在评论页写下评论并发送
        detail.findViewById(R.id.iv_go_comment).performClick();
        // The click only records the intent, so the comment activity is built from it by hand.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(SendCommentActivity.class.getName(), started.getComponent().getClassName());
        SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, started).setup().get();
        ((EditText) send.findViewById(R.id.et_comment)).setText("小熊真勇敢");
        send.findViewById(R.id.btn_send_comment).performClick();
        // A successful send finishes the activity; this polls up to 10 s for that.
        for (int i = 0; i < 200 && !send.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(send.isFinishing());

        JsonObject statement = null;
        // Statements may be posted after the screen closes, so this polls up to 400 × 50 ms = 20
        // s. Each round rescans every statement on the server.
        for (int i = 0; i < 400 && statement == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonElement e : XApiApi.statements(server)) {
                JsonObject s = e.getAsJsonObject();
                // The match uses both the verb id and object id "18", the book_id put in the
                // intent, so statements for other books or other verbs are ignored.
                if (s.getAsJsonObject("verb").get("id").getAsString().equals("http://adlnet.gov/expapi/verbs/commented")
                        && s.getAsJsonObject("object").get("id").getAsString().equals("18")) {
                    statement = s;
                }
            }
        }
        assertNotNull("no commented statement", statement);
        assertEquals("评论", statement.getAsJsonObject("verb").getAsJsonObject("display").get("zh-CN").getAsString());
        // The actor fields carry the saved user's id 1 and name.
        assertEquals("1", statement.getAsJsonObject("actor").get("accountId").getAsString());
        assertEquals("xiaoming", statement.getAsJsonObject("actor").get("name").getAsString());
        // The object's display name is the title of book 18 on the server.
        assertEquals("猜猜我有多爱你", statement.getAsJsonObject("object").getAsJsonObject("definition")
                .getAsJsonObject("name").get("zh-CN").getAsString());
    }
}
