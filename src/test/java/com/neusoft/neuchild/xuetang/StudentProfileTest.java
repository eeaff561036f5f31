/*
 * Runs one long profile flow for the student logged in as app user 914, who is student 7 of class
 * 2. The test edits the name, then the birth month (both through ChangeInfoActivity started for
 * result), then the student number (through StudentChangeNumActivity), and finally quits the class
 * through a confirm dialog. Each page is built from the intent the main activity started. After
 * each save, the test waits for the page to finish and reads the student back from the server
 * through `student7`, and for the name and class also from XtUserDataControl.
 */
package com.neusoft.neuchild.xuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.xuetang.activity.ChangeInfoActivity;
import com.neusoft.neuchild.xuetang.activity.StudentChangeNumActivity;
import com.neusoft.neuchild.xuetang.activity.StudentMainActivity;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Student 郑爽 (app user 914, class 2) changes name (an empty one is refused), birth month and number, then quits. */
@RunWith(RobolectricTestRunner.class)
public class StudentProfileTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    @Test
    public void changeNameBirthMonthNumberThenQuit() throws Exception {
        // `student7` below looks up student id 7 in class 2, and the test treats that entry as
        // this logged-in user.
        MomentTestSupport.login(914, "s");
        final StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();

        // 名字：空名字不能保存
        main.findViewById(R.id.xtstudentmainMeTab).performClick();
        main.findViewById(R.id.xt_me_student_name).performClick();
        // The name page is started for result, so its intent comes from the for-result queue.
        Intent nameIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChangeInfoActivity.class.getName(), nameIntent.getComponent().getClassName());
        final ChangeInfoActivity namePage = Robolectric.buildActivity(ChangeInfoActivity.class, nameIntent).setup().get();
        EditText name = (EditText) namePage.findViewById(R.id.student_change_name);
        // `getGlobalVisibleRect` returns true only when part of the view is visible on screen, so
        // this proves the field is actually shown.
        assertTrue(name.getGlobalVisibleRect(new Rect()));
        // 页面有自己的标题栏，宿主的不再显示
        assertEquals(View.GONE, namePage.findViewById(R.id.xtactionbar).getVisibility());
        // A name made only of spaces keeps OK disabled, just as an empty one would.
        name.setText("   ");
        assertFalse(namePage.findViewById(R.id.student_info_ok).isEnabled());
        name.setText("郑小爽");
        assertTrue(namePage.findViewById(R.id.student_info_ok).isEnabled());
        namePage.findViewById(R.id.student_info_ok).performClick();
        // Saving goes to the server first, and the page finishes afterwards, so finishing marks
        // the save as done.
        XtTestSupport.waitUntil(() -> namePage.isFinishing());
        // The new name must appear both in the server's class list and in the locally stored login
        // student.
        assertEquals("郑小爽", student7().getString("s_name"));
        assertEquals("郑小爽", new XtUserDataControl(RuntimeEnvironment.getApplication()).getLoginStudent().getName());

        // 出生年月：月份往后拨一格
        main.findViewById(R.id.xt_me_student_age).performClick();
        Intent ageIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // An extra value of 1 makes ChangeInfoActivity show its birth-month picker instead of the
        // name field.
        assertEquals(1, ageIntent.getIntExtra("xt_intent_student_info", -1));
        final ChangeInfoActivity agePage = Robolectric.buildActivity(ChangeInfoActivity.class, ageIntent).setup().get();
        View month = agePage.findViewById(R.id.monthpicker);
        assertTrue(month.getGlobalVisibleRect(new Rect()));
        // Gives the picker fixed 100 × 250 bounds so that the touch coordinates below fall inside
        // it.
        month.layout(0, 0, 100, 250);
        long now = SystemClock.uptimeMillis();
        // A press at (50, 150) followed by a release at (50, 100) 100 ms later is a 50-pixel
        // upward drag.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 150, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        assertTrue(agePage.findViewById(R.id.student_info_ok).isEnabled());
        agePage.findViewById(R.id.student_info_ok).performClick();
        XtTestSupport.waitUntil(() -> agePage.isFinishing());
        // The stored birthday is year and month joined by "-", with the month not zero-padded:
        // "2009-3".
        assertEquals("2009-3", student7().getString("s_birthday"));

        // 学号：0 不能提交
        main.findViewById(R.id.xtstudentmainClassTab).performClick();
        // The class tab shows the current number, 5, before any change.
        assertEquals("5", ((TextView) main.findViewById(R.id.tv_student_num)).getText().toString());
        main.findViewById(R.id.xt_class_change_student_num).performClick();
        // The number page is started with a plain start, not for result.
        Intent numIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentChangeNumActivity.class.getName(), numIntent.getComponent().getClassName());
        final StudentChangeNumActivity numPage = Robolectric.buildActivity(StudentChangeNumActivity.class, numIntent).setup().get();
        EditText number = (EditText) numPage.findViewById(R.id.et_student_num);
        assertTrue(number.getGlobalVisibleRect(new Rect()));
        // "0" keeps the submit button disabled, and "12" enables it.
        number.setText("0");
        assertFalse(numPage.findViewById(R.id.btn_change_student_num).isEnabled());
        number.setText("12");
        assertTrue(numPage.findViewById(R.id.btn_change_student_num).isEnabled());
        numPage.findViewById(R.id.btn_change_student_num).performClick();
        XtTestSupport.waitUntil(() -> numPage.isFinishing());
        assertEquals("12", student7().getString("s_number"));

        // 退出班级
        main.findViewById(R.id.xt_class_student_quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Quitting sets the local student's `class_id` to 0, so the test waits for that before
        // checking the server.
        XtTestSupport.waitUntil(() -> new XtUserDataControl(RuntimeEnvironment.getApplication()).getLoginStudent().getClass_id() == 0);
        // Once student 7 is gone from class 2's list, `student7` returns null.
        assertEquals(null, student7());
        assertEquals(0, new XtUserDataControl(RuntimeEnvironment.getApplication()).getLoginStudent().getClass_id());
    }

    /**
     * Scans only the first group in class 2's `student_list` for `student_id` "7". It returns that
     * student's object, or null when no entry matches.
     */
    private static JSONObject student7() throws Exception {
        JSONArray list = XtTestSupport.get("xt/student_list/class_id/2").getJSONArray("student_list")
                .getJSONObject(0).getJSONArray("student");
        for (int i = 0; i < list.length(); i++) {
            if ("7".equals(list.getJSONObject(i).getString("student_id"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }
}
