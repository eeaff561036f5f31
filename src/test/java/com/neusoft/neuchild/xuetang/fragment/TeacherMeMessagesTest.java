/*
 * Checks the "me" and message tabs of teacher id 1 on the main activity against the local
 * TestServer. The me tab shows the saved teacher's name. The message tab lists two messages with
 * the first one unread. Opening that message starts the detail activity, hides its new-marker, and
 * changes the read state on the server. The get, text and waitUntil helpers come from
 * TeacherStudentsTest.
 */
package com.neusoft.neuchild.xuetang.fragment;

import static com.neusoft.neuchild.xuetang.fragment.TeacherStudentsTest.get;
import static com.neusoft.neuchild.xuetang.fragment.TeacherStudentsTest.text;
import static com.neusoft.neuchild.xuetang.fragment.TeacherStudentsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.xuetang.activity.TeacherMainActivity;
import com.neusoft.neuchild.xuetang.activity.TeacherMessageDetailActivity;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The teacher's "me" tab shows the teacher; the message tab lists her messages and an opened one becomes read. */
@RunWith(RobolectricTestRunner.class)
public class TeacherMeMessagesTest {

    @Before
    public void setUp() {
        TestServer.start();
        TeacherInfo teacher = new TeacherInfo();
        teacher.setTeacher_id("1");
        teacher.setName("王丽");
        new XtUserDataControl(RuntimeEnvironment.getApplication()).saveTeacherInfo(teacher);
    }

    @Test
    public void meShowsTeacherAndMessagesBecomeRead() throws Exception {
        final TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        main.findViewById(R.id.xtteachermainMeTab).performClick();
        // The me tab's views only exist after the click, so the wait also guards against a null
        // view.
        waitUntil(() -> main.findViewById(R.id.tv_teacher_name) != null && "王丽".equals(text(main, R.id.tv_teacher_name)));
        assertEquals("王丽", text(main, R.id.tv_teacher_name));

        main.findViewById(R.id.xtteachermainMessageTab).performClick();
        waitUntil(() -> main.findViewById(R.id.xtteachermessageListView) != null
                && ((ListView) main.findViewById(R.id.xtteachermessageListView)).getAdapter().getCount() == 2);
        ListView list = (ListView) main.findViewById(R.id.xtteachermessageListView);
        assertEquals(2, list.getAdapter().getCount());
        // The click below passes this row view to the item listener, and the test polls this same
        // view for the marker change.
        final View item = list.getAdapter().getView(0, null, list);
        assertEquals("李明提交了作业", ((android.widget.TextView) item.findViewById(R.id.xtcellteachermessageTxtView)).getText().toString());
        // The new-marker is visible on the unread message.
        assertEquals(View.VISIBLE, item.findViewById(R.id.xtcellteachermessageNewImgView).getVisibility());

        list.performItemClick(item, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The message title reaches the detail screen through the xt_intent_title extra.
        assertEquals("李明提交了作业", detail.getStringExtra("xt_intent_title"));
        // The marker turns INVISIBLE rather than GONE.
        waitUntil(() -> item.findViewById(R.id.xtcellteachermessageNewImgView).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, item.findViewById(R.id.xtcellteachermessageNewImgView).getVisibility());
        JSONArray news = get("xt/teacher_messages/teacher_id/1").getJSONArray("news");
        // Both server entries are checked, so a read state written to the wrong message also
        // fails.
        assertEquals("0", news.getJSONObject(0).getString("is_read"));
        assertEquals("1", news.getJSONObject(1).getString("is_read"));
    }
}
