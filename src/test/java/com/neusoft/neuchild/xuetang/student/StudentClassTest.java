/*
 * Robolectric tests for the class area of the student main page, plus the waitFor helper that the
 * other student tests share. One test follows the class entry to the classmate list and on to a
 * classmate's detail page. The other has the stored student, as duty monitor, assign homework and
 * then finds it among the messages. Each page is built from the intent the page before it
 * recorded, since Robolectric only records started activities.
 */
package com.neusoft.neuchild.xuetang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.xuetang.activity.AssignHomeworkActivity;
import com.neusoft.neuchild.xuetang.activity.StudentClassActivity;
import com.neusoft.neuchild.xuetang.activity.StudentMainActivity;
import com.neusoft.neuchild.xuetang.activity.StudentStudentDetailActivity;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StudentClassTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        StudentInfo student = new StudentInfo();
        student.setStudent_id(1);
        student.setClass_id(1);
        student.setName("李明");
        student.setBirthday("2008-05");
        student.setGrade("3");
        student.setClassnum("2");
        student.setStudentNumber("01");
        new XtUserDataControl(RuntimeEnvironment.getApplication()).saveStudentInfo(student);
    }

    /**
     * Polls done up to 300 times, sleeping 20 ms and draining the main looper between tries, so it
     * sleeps about 6 s at most. It returns quietly on timeout, so callers must assert afterwards,
     * and if done is already true nothing is slept or run.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void classPageShowsClassmatesWithTeacherAndOpensDetail() throws Exception {
        final StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        assertEquals("01", ((TextView) main.findViewById(R.id.tv_student_num)).getText().toString());
        assertTrue(main.findViewById(R.id.xt_class_student_myclass).getGlobalVisibleRect(new Rect()));

        main.findViewById(R.id.xt_class_student_myclass).performClick();
        Intent classIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentClassActivity.class.getName(), classIntent.getComponent().getClassName());

        final StudentClassActivity classPage = Robolectric.buildActivity(StudentClassActivity.class, classIntent).setup().get();
        final ListView list = (ListView) classPage.findViewById(R.id.lv_classmate);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("王丽老师", ((TextView) classPage.findViewById(R.id.tv_class_teacher_name)).getText().toString());
        // The list holds 4 rows while the label counts 3 classmates, so one row is left out of the
        // count.
        assertEquals("同学(3人)", ((TextView) classPage.findViewById(R.id.tv_classmate)).getText().toString());
        assertTrue(list.getGlobalVisibleRect(new Rect()));

        list.layout(0, 0, 320, 480);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent detailIntent = shadowOf(classPage).getNextStartedActivity();
        assertEquals(StudentStudentDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        StudentStudentDetailActivity detail = Robolectric.buildActivity(StudentStudentDetailActivity.class, detailIntent).setup().get();
        String name = ((TextView) detail.findViewById(R.id.tv_student_name)).getText().toString();
        // Only the end of the name is checked, so any text shown before the name still passes.
        assertTrue(name, name.endsWith("张华"));
    }

    @Test
    public void dutyMonitorAssignsHomeworkToTheClass() throws Exception {
        // 李明是今天的值日班长
        new java.net.URL("http://127.0.0.1:" + TestServer.start().getPort() + "/xt/remove_member/student_id/1/class_id/1").openStream().close();
        // The server request above is sent before the main page is built, so the page loads the
        // state that request leaves behind.
        final StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        final TextView monitor = (TextView) main.findViewById(R.id.tv_student_monitor);
        waitFor(() -> "李明".equals(monitor.getText().toString()));
        main.findViewById(R.id.xt_class_student_monitor).performClick();
        Intent assignIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AssignHomeworkActivity.class.getName(), assignIntent.getComponent().getClassName());
        // The extra must be 2. getIntExtra falls back to 0, so a missing extra also fails.
        assertEquals(2, assignIntent.getIntExtra("xt_intent_is_teacher", 0));

        final AssignHomeworkActivity assign = Robolectric.buildActivity(AssignHomeworkActivity.class, assignIntent).setup().get();
        ((EditText) assign.findViewById(R.id.ev_homework_name)).setText("值日作业");
        assign.findViewById(R.id.tv_sure).performClick();
        // waitFor does not fail on its own, hence the assertion right after it.
        waitFor(assign::isFinishing);
        assertTrue(assign.isFinishing());
        // 班里的学生（李明自己）收到这条作业消息
        main.findViewById(R.id.xtstudentmainMessageTab).performClick();
        final ListView messages = (ListView) main.findViewById(R.id.xtstudentmessageListView);
        // Two messages already exist, so the new homework is expected as row 2, the last one.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 3);
        assertEquals("值日作业", ((TextView) messages.getAdapter().getView(2, null, messages)
                .findViewById(R.id.xtcellstudentmessageTxtView)).getText().toString());
    }
}
