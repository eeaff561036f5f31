/*
 * Checks a student's message tab end to end against the test server. The student is logged in as
 * role "s", the main activity opens the message tab, and the test waits for the two-row list. It
 * then opens the notice (a plain start) and the homework (a start for result) and waits for each
 * row's new badge to hide. The homework page, built from the captured intent, must show the stored
 * answer. Finally the test reads the messages back from the server.
 */
package com.neusoft.neuchild.xuetang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.xuetang.activity.StudentHomeworkHandInActivity;
import com.neusoft.neuchild.xuetang.activity.StudentMainActivity;
import com.neusoft.neuchild.xuetang.activity.StudentMessageDetailActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Student 李明's messages: a homework and a notice, both new; opening each marks it read, the homework opens
 * with his answer. */
@RunWith(RobolectricTestRunner.class)
public class StudentMessagesTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    @Test
    public void homeworkAndNoticeBecomeReadWhenOpened() throws Exception {
        // StudentMainActivity reads the stored login student, so the login must complete before
        // the activity is built.
        MomentTestSupport.login(902, "s");
        final StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        main.findViewById(R.id.xtstudentmainMessageTab).performClick();
        // The list is filled from a server reply after the tab click, so the test waits for
        // exactly two rows before reading it.
        XtTestSupport.waitUntil(() -> ((ListView) main.findViewById(R.id.xtstudentmessageListView)).getAdapter().getCount() == 2);
        ListView list = (ListView) main.findViewById(R.id.xtstudentmessageListView);
        assertEquals(2, list.getAdapter().getCount());
        // `getView` with a null convertView builds fresh row views. The test clicks these same
        // objects and later checks their badges, so they are kept in final locals.
        final View homework = list.getAdapter().getView(0, null, list);
        final View notice = list.getAdapter().getView(1, null, list);
        assertEquals("朗读第三课", text(homework, R.id.xtcellstudentmessageTxtView));
        assertEquals("家长会通知", text(notice, R.id.xtcellstudentmessageTxtView));
        assertEquals(View.VISIBLE, homework.findViewById(R.id.xtcellstudentmessagelistToDoTxtView).getVisibility());
        // 李明交过这次作业：已完成
        assertEquals("已完成", text(homework, R.id.xtcellstudentmessagelistToDoTxtView));
        assertEquals(View.VISIBLE, homework.findViewById(R.id.xtcellstudentmessageNewImgView).getVisibility());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.xtcellstudentmessageNewImgView).getVisibility());

        notice.findViewById(R.id.xtcellstudentmessageRLayout).performClick();
        // Opening a notice starts a plain activity, whereas opening a homework uses a start for
        // result. That is why the two branches read different queues of the shadow.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("本周五下午三点召开家长会", detail.getStringExtra("xt_intent_message_text"));
        // The badge is hidden only after the click's work completes, so the test waits on the view
        // instead of asserting at once.
        XtTestSupport.waitUntil(() -> notice.findViewById(R.id.xtcellstudentmessageNewImgView).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, notice.findViewById(R.id.xtcellstudentmessageNewImgView).getVisibility());

        homework.findViewById(R.id.xtcellstudentmessageRLayout).performClick();
        // `getNextStartedActivityForResult` returns a wrapper; its `intent` field is the intent
        // that was started.
        Intent handIn = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(StudentHomeworkHandInActivity.class.getName(), handIn.getComponent().getClassName());
        // The homework row carries server homework id 1 in this extra, and the hand-in page loads
        // that homework by this id.
        assertEquals(1, handIn.getIntExtra("xt_intent_homeworks_id", -1));
        // 打开的页面显示这次作业和李明的答案
        final StudentHomeworkHandInActivity page = Robolectric.buildActivity(StudentHomeworkHandInActivity.class, handIn).setup().get();
        // The homework and answer arrive from the server after the page is set up, so the test
        // waits for the title before checking the answer text.
        XtTestSupport.waitUntil(() -> "春天".equals(text(page.getWindow().getDecorView(), R.id.xthomeworkresponseTitleTxtView)));
        assertEquals("春天", text(page.getWindow().getDecorView(), R.id.xthomeworkresponseTitleTxtView));
        assertEquals("已朗读课文《春天》并录音", text(page.getWindow().getDecorView(), R.id.xthomeworkresponseTxtView));
        XtTestSupport.waitUntil(() -> homework.findViewById(R.id.xtcellstudentmessageNewImgView).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, homework.findViewById(R.id.xtcellstudentmessageNewImgView).getVisibility());

        // After both messages have been opened, the test expects the server's `is_read` for each
        // entry still to be "0".
        JSONArray news = XtTestSupport.get("xt/student_messages/student_id/1/class_id/1").getJSONArray("news");
        assertEquals("0", news.getJSONObject(0).getString("is_read"));
        assertEquals("0", news.getJSONObject(1).getString("is_read"));
    }

    /**
     * Looks up a TextView by id inside a row or window and returns its text. A missing id or a
     * non-TextView view throws.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
