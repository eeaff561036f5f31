/*
 * Tests the student list screen for teacher id 3's class 3 in its delete and pick-monitor modes,
 * and the duty screen that sets the duty time and the monitor, all against the local TestServer.
 * It also holds static helpers that the other teacher tests import. class3 builds the ClassInfo,
 * text reads a TextView, students and dutyTime read server state, get fetches JSON, and waitUntil
 * polls while idling the main looper. The duty screen's state is followed through the mTime value
 * in the shared CacheManager, which the duty test clears first.
 */
package com.neusoft.neuchild.xuetang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.xuetang.activity.ChangeMonitorActivity;
import com.neusoft.neuchild.xuetang.activity.DeleteStudentActivity;
import com.neusoft.neuchild.xuetang.activity.TeacherMainActivity;
import com.neusoft.neuchild.xuetang.data.ClassInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** Teacher 陈静's class 3 (孙悦, 周涛, 吴迪): deleting selected students, the duty time and the duty monitor. */
@RunWith(RobolectricTestRunner.class)
public class TeacherStudentsTest {

    @Before
    public void setUp() {
        TestServer.start();
        TeacherInfo teacher = new TeacherInfo();
        teacher.setTeacher_id("3");
        teacher.setName("陈静");
        new XtUserDataControl(RuntimeEnvironment.getApplication()).saveTeacherInfo(teacher);
    }

    /**
     * Describes class 3 as grade 4, class 1 with class code 100003. Callers may change the id to
     * reuse it for another class.
     */
    static ClassInfo class3() {
        ClassInfo classInfo = new ClassInfo();
        classInfo.setClass_id(3);
        classInfo.setGrade(4);
        classInfo.setClass_num(1);
        classInfo.setClass_code("100003");
        return classInfo;
    }

    /** The intent TeacherClassFragment2 / MonitorOndutyFragment start the student list with */
    static Intent studentList(int mode) {
        // The class goes into a nested Bundle under the same key as the outer extra, and the mode
        // travels beside it as an int extra.
        Bundle bundle = new Bundle();
        bundle.putSerializable("xt_intent_student_list", class3());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteStudentActivity.class);
        // Mode 1 is the delete mode used by deleteSelectedStudents. The pick-monitor intent is
        // started by the duty screen instead.
        intent.putExtra("xt_intent_student_list_from_which", mode);
        intent.putExtra("xt_intent_student_list", bundle);
        intent.putExtra("fragment_name", StudentListFragment.class.getName());
        return intent;
    }

    @Test
    public void deleteSelectedStudents() throws Exception {
        DeleteStudentActivity page = Robolectric.buildActivity(DeleteStudentActivity.class, studentList(1)).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.lv_allStudent);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // The delete button stays disabled until a student is selected, and is disabled again
        // after the deletion clears the selection.
        assertFalse(page.findViewById(R.id.xttopbarExtraImageButton).isEnabled());
        // Selecting the third row, position 2, enables the button.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(page.findViewById(R.id.xttopbarExtraImageButton).isEnabled());
        page.findViewById(R.id.xttopbarExtraImageButton).performClick();
        // Idling lets the confirmation dialog appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // The server's student list for class 3 shrinks to two as well.
        assertEquals(2, students().length());
        assertFalse(page.findViewById(R.id.xttopbarExtraImageButton).isEnabled());
    }

    @Test
    @Config(qualifiers = "large")
    public void deleteTwoSelectedStudentsOnTablet() throws Exception {
        ClassInfo class1 = class3();
        // Uses class 1, so these deletions leave class 3's students alone.
        class1.setClass_id(1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("xt_intent_student_list", class1);
        // On this path the mode travels in the same Bundle as the class, not as an intent extra.
        bundle.putInt("xt_intent_student_list_from_which", 1);
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        main.pushFragment(StudentListFragment.class.getName(), bundle);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) main.findViewById(R.id.lv_allStudent);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Selecting rows 0 and 1 deletes two of the three students and leaves the third.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        main.findViewById(R.id.xttopbarExtraImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("刘洋", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_classmate_name)).getText().toString());
    }

    @Test
    public void dutyTimeAndMonitor() throws Exception {
        Bundle studentBundle = new Bundle();
        studentBundle.putSerializable("xt_intent_student_list", class3());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeMonitorActivity.class);
        intent.putExtra("xt_intent_class_info", studentBundle);
        // Clears the cached duty state, so the first wait only passes on the value this screen
        // loads, 0 for off.
        CacheManager.getInstance().remove("mTime");
        final ChangeMonitorActivity duty = Robolectric.buildActivity(ChangeMonitorActivity.class, intent).setup().get();
        // 值日时间已读取（未设置：关闭）
        waitUntil(() -> Integer.valueOf(0).equals(CacheManager.getInstance().get("mTime")));

        // The switch turns duty on: state 1 with a 07 hour in the server's timestamp. The eleven
        // option then moves it to state 2 with a 23 hour. The switch again turns it off: state 0
        // with an empty timestamp.
        duty.findViewById(R.id.img_change_state).performClick();
        waitUntil(() -> Integer.valueOf(1).equals(CacheManager.getInstance().get("mTime")));
        assertTrue(dutyTime().contains(" 07:"));
        duty.findViewById(R.id.ll_state_eleven).performClick();
        waitUntil(() -> Integer.valueOf(2).equals(CacheManager.getInstance().get("mTime")));
        assertTrue(dutyTime().contains(" 23:"));
        duty.findViewById(R.id.img_change_state).performClick();
        waitUntil(() -> Integer.valueOf(0).equals(CacheManager.getInstance().get("mTime")));
        assertEquals("", dutyTime());
        // With duty off, tv_unregister is shown.
        assertEquals(android.view.View.VISIBLE, duty.findViewById(R.id.tv_unregister).getVisibility());

        // No monitor is set yet, so the placeholder text is shown.
        waitUntil(() -> "暂无".equals(text(duty, R.id.tv_monitor_name)));
        duty.findViewById(R.id.ll_change_monitor).performClick();
        // Picking a monitor reuses DeleteStudentActivity in another mode.
        Intent pick = shadowOf(duty).getNextStartedActivity();
        assertEquals(DeleteStudentActivity.class.getName(), pick.getComponent().getClassName());
        DeleteStudentActivity page = Robolectric.buildActivity(DeleteStudentActivity.class, pick).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.lv_allStudent);
        waitUntil(() -> list.getAdapter().getCount() >= 2);
        // Tapping the second student sets the monitor and closes the list, with no confirmation
        // dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitUntil(() -> page.isFinishing());
        assertTrue(page.isFinishing());
        // Row 1 of the server's student list now holds the monitor flag.
        assertEquals("1", students().getJSONObject(1).getString("is_monitor"));
        assertEquals("周涛", students().getJSONObject(1).getString("s_name"));

        // A fresh duty screen built from the same intent reads the monitor back from the server.
        final ChangeMonitorActivity again = Robolectric.buildActivity(ChangeMonitorActivity.class, intent).setup().get();
        waitUntil(() -> "周涛".equals(text(again, R.id.tv_monitor_name)));
        assertEquals("周涛", text(again, R.id.tv_monitor_name));
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JSONArray students() throws Exception {
        // The server nests the students inside the first entry of student_list.
        return get("xt/student_list/class_id/3").getJSONArray("student_list").getJSONObject(0).getJSONArray("student");
    }

    /**
     * The timestamp is empty while duty is off.
     */
    static String dutyTime() throws Exception {
        return get("xt/class_detail/class_id/3").getString("timestamp");
    }

    static JSONObject get(String path) throws Exception {
        // Opens the stream directly from the URL. The whole body is then read and parsed as one
        // UTF-8 JSON object.
        InputStream in = new URL("http://127.0.0.1:" + TestServer.start().getPort() + "/" + path).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            out.write(b, 0, n);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds of 20 ms. It returns quietly if the condition never holds, so callers
        // follow it with their own assertion.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
