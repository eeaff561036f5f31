/*
 * Exercises the class screens of teacher id 1 and the class transfer screen of teacher id 3
 * against the local TestServer. The first test walks from the main activity's student list into
 * one student's details. From there it opens homework, compositions, recordings, and a composition
 * with its reviews. Each next activity is built by hand from the intent the previous one started,
 * because Robolectric only records started activities and does not launch them. The second test
 * creates a new user with a bound phone and a class over HTTP, transfers class 3 to that phone,
 * and finds the class under the new user's teacher id.
 */
package com.neusoft.neuchild.xuetang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.neusoft.neuchild.xuetang.activity.AllStudentListActivity;
import com.neusoft.neuchild.xuetang.activity.BrowseComposition;
import com.neusoft.neuchild.xuetang.activity.CompositionActivity;
import com.neusoft.neuchild.xuetang.activity.MyRecordingActivity;
import com.neusoft.neuchild.xuetang.activity.StudentHomeworkListActivity;
import com.neusoft.neuchild.xuetang.activity.TeacherMainActivity;
import com.neusoft.neuchild.xuetang.activity.TeacherStudentDetailsActivity;
import com.neusoft.neuchild.xuetang.activity.TeacherTransferClassActivity;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The teacher's class menu opens the class's student list and a student's homework; a transfer needs a
 * well-formed phone number, hands the class over and closes the page. */
@RunWith(RobolectricTestRunner.class)
public class TeacherClassTest {

    @Before
    public void setUp() {
        TestServer.start();
        TeacherInfo teacher = new TeacherInfo();
        teacher.setTeacher_id("1");
        teacher.setName("王丽");
        new XtUserDataControl(RuntimeEnvironment.getApplication()).saveTeacherInfo(teacher);
    }

    @Test
    public void allStudentsOfTheClassAndAStudentsHomework() throws Exception {
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        // 标题栏下是页面和四个标签
        assertTrue(main.findViewById(R.id.tv_show_all_student).getGlobalVisibleRect(new Rect()));
        assertTrue(main.findViewById(R.id.xtteachermainMeTab).getGlobalVisibleRect(new Rect()));
        main.findViewById(R.id.tv_show_all_student).performClick();
        // A single idle lets the click's posted work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AllStudentListActivity.class.getName(), next.getComponent().getClassName());

        final AllStudentListActivity page = Robolectric.buildActivity(AllStudentListActivity.class, next).setup().get();
        // Waits for at least one row; the exact count of 3 is checked afterwards.
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) page.findViewById(R.id.lv_allStudent);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        ListView list = (ListView) page.findViewById(R.id.lv_allStudent);
        assertEquals(3, list.getAdapter().getCount());
        // With students present, the empty-list hint is gone.
        assertEquals(android.view.View.GONE, page.findViewById(R.id.tv_default_no_student).getVisibility());

        // 李明的详情：作业列表
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TeacherStudentDetailsActivity detail = Robolectric.buildActivity(TeacherStudentDetailsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.ll_homework).performClick();
        StudentHomeworkListActivity homework = Robolectric.buildActivity(StudentHomeworkListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        final ListView homeworkList = (ListView) homework.findViewById(R.id.lv_student_homework);
        waitUntil(() -> homeworkList.getAdapter() != null);
        // The server holds two homework entries for this student. The tv_isfinish texts show the
        // first as finished and the second as not finished.
        assertEquals(2, homeworkList.getAdapter().getCount());
        assertEquals("已完成", ((TextView) homeworkList.getAdapter().getView(0, null, homeworkList)
                .findViewById(R.id.tv_isfinish)).getText().toString());
        assertEquals("未完成", ((TextView) homeworkList.getAdapter().getView(1, null, homeworkList)
                .findViewById(R.id.tv_isfinish)).getText().toString());

        // 李明的作文和录音
        detail.findViewById(R.id.ll_composition).performClick();
        CompositionActivity compositionPage = Robolectric.buildActivity(CompositionActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        final ListView compositions = (ListView) compositionPage.findViewById(R.id.xtselectcompositionListView);
        // Both lists load in parallel, and the single wait below covers both requests.
        detail.findViewById(R.id.ll_record).performClick();
        final ListView records = (ListView) Robolectric.buildActivity(MyRecordingActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get().findViewById(R.id.xtselectcompositionListView);
        // The composition and recording screens use the same list view id, each inside its own
        // activity.
        waitUntil(() -> compositions.getAdapter().getCount() == 2 && records.getAdapter().getCount() == 2);
        assertEquals(2, compositions.getAdapter().getCount());
        assertEquals(2, records.getAdapter().getCount());

        // 老师（没有登录的学生）打开有评论的作文：看到正文和评论
        compositions.performItemClick(compositions.getAdapter().getView(0, null, compositions), 0, 0);
        BrowseComposition browse = Robolectric.buildActivity(BrowseComposition.class,
                shadowOf(compositionPage).getNextStartedActivity()).setup().get();
        final ListView reviews = (ListView) browse.findViewById(R.id.lv_review);
        // Two reviews are expected. The second row joins the reviewer and the comment with a colon
        // and a space.
        waitUntil(() -> reviews.getAdapter().getCount() == 2);
        assertEquals("我的妈妈是一名医生,她每天都很忙。",
                ((TextView) browse.findViewById(R.id.tv_composition)).getText().toString());
        assertEquals("张华: 写得真好", ((TextView) reviews.getAdapter().getView(1, null, reviews)
                .findViewById(R.id.tv_review)).getText().toString());
    }

    @Test
    public void transferNeedsWellFormedNumberAndClosesPage() throws Exception {
        // 陈静把班级 3 转给在应用里注册、绑定手机 13900000001 后建了班的老师
        int user = TeacherStudentsTest.get("user/register?name=newteacher&password=123456").getJSONObject("user").getInt("user_id");
        TeacherStudentsTest.get("user/bind_phone?user_id=" + user + "&mobile=13900000001");
        TeacherStudentsTest.get("xt/class_teacher/user_id/" + user + "/name/newteacher/sch_id/4/class/9/grade/5");
        TeacherInfo teacher = new TeacherInfo();
        teacher.setTeacher_id("3");
        new XtUserDataControl(RuntimeEnvironment.getApplication()).saveTeacherInfo(teacher);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherTransferClassActivity.class);
        // The transfer screen receives the class to hand over in this extra.
        intent.putExtra("xt_intent_class_info", TeacherStudentsTest.class3());
        final TeacherTransferClassActivity page = Robolectric.buildActivity(TeacherTransferClassActivity.class, intent).setup().get();
        TextView sure = (TextView) page.findViewById(R.id.tv_sure);
        ((EditText) page.findViewById(R.id.ev_phone_number)).setText("2380000000");
        ((EditText) page.findViewById(R.id.ev_phone_number_again)).setText("2380000000");
        // Both fields hold the same 10-digit number, so the button stays off because of the
        // number's form, not because of a mismatch.
        assertFalse(sure.isEnabled());
        ((EditText) page.findViewById(R.id.ev_phone_number)).setText("13900000001");
        ((EditText) page.findViewById(R.id.ev_phone_number_again)).setText("13900000001");
        assertTrue(sure.isEnabled());
        sure.performClick();
        // The page finishes after the transfer is sent and answered.
        waitUntil(() -> page.isFinishing());
        assertTrue(page.isFinishing());
        // teacher_info comes back as a JSON string inside the response, hence the second parse.
        String teacherId = new JSONObject(TeacherStudentsTest.get("xt/user_data/type/t/user_id/" + user)
                .getString("teacher_info")).getString("teacher_id");
        // The new teacher's first class is now class 3.
        assertEquals("3", TeacherStudentsTest.get("xt/classes/teacher_id/" + teacherId).getJSONArray("class")
                .getJSONObject(0).getString("class_id"));
    }

    /**
     * Polls like TeacherStudentsTest.waitUntil: up to 300 rounds of 20 ms. It returns without
     * failing if the condition never holds.
     */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
