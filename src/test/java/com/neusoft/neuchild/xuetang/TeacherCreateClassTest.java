/*
 * Covers class creation by a user who is not yet a teacher. After a login as role "t",
 * TeacherCreateClass is opened for school 2. The test enters a teacher name and accepts the class
 * picker, then saves. It then checks the success page and the teacher page that page opens.
 * Finally it checks the server in three ways: the class list for grade 5, the new teacher's own
 * class list, and the lookup by class code.
 */
package com.neusoft.neuchild.xuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.xuetang.activity.CreateClassSucceed;
import com.neusoft.neuchild.xuetang.activity.TeacherCreateClass;
import com.neusoft.neuchild.xuetang.activity.TeacherMainActivity;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user who is not yet a teacher creates a class: the server stores it (with a class code) and the new teacher,
 * CreateClassSucceed shows it and 进入学堂 opens that teacher's page. */
@RunWith(RobolectricTestRunner.class)
public class TeacherCreateClassTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    @Test
    public void teacherCreatesClass() throws Exception {
        // 905 还不是老师：登录时保存的是空的老师信息
        MomentTestSupport.login(905, "t");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherCreateClass.class);
        // The school id travels as the string "2", and the server checks below query that same
        // school.
        intent.putExtra("xt_intent_sch_id", "2");
        intent.putExtra("userId", 905);
        TeacherCreateClass page = Robolectric.buildActivity(TeacherCreateClass.class, intent).setup().get();

        ((EditText) page.findViewById(R.id.student_info_brith_or_name)).setText("张老师");
        // Accepting the picker fills the class field, and the test checks that text exactly.
        page.findViewById(R.id.student_select_ok).performClick();
        assertEquals("5年16班", ((EditText) page.findViewById(R.id.student_info_name_or_class)).getText().toString());
        page.findViewById(R.id.student_info_ok).performClick();

        Intent next = XtTestSupport.waitForStarted(page);
        assertEquals(CreateClassSucceed.class.getName(), next.getComponent().getClassName());
        CreateClassSucceed done = Robolectric.buildActivity(CreateClassSucceed.class, next).setup().get();
        assertEquals("成功创建班级", ((TextView) done.findViewById(R.id.tv_succeed_join_or_create)).getText().toString());
        done.findViewById(R.id.go_in_xuetang).performClick();
        // The teacher page is built from the intent the success page's button started, so it reads
        // the newly stored teacher.
        TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class,
                shadowOf(done).getNextStartedActivity()).setup().get();
        // The name label shows the entered name with a title suffix appended.
        assertEquals("张老师老师", ((TextView) main.findViewById(R.id.xtrolemainNameTextView)).getText().toString());

        // School 2 has no other class in grade 5, so the list holds only the new class, numbered
        // 16.
        JSONArray classes = XtTestSupport.get("xt/school_classes/sch_id/2/grade/5").getJSONArray("class");
        assertEquals(1, classes.length());
        JSONObject created = classes.getJSONObject(0);
        assertEquals(16, created.getInt("class"));
        assertEquals("张老师", created.getString("t_name"));
        // The locally stored teacher id must map on the server to the same class id that the grade
        // list reports.
        String teacherId = new XtUserDataControl(RuntimeEnvironment.getApplication()).getLoginTeacher().getTeacher_id();
        assertEquals(created.getInt("class_id"), XtTestSupport.get("xt/classes/teacher_id/" + teacherId)
                .getJSONArray("class").getJSONObject(0).getInt("class_id"));
        // The class code is expected to be 100000 plus the class id, so class id 4 would be looked
        // up as 100004. The class it finds must belong to the school whose name contains the
        // checked text.
        JSONObject byCode = XtTestSupport.get("xt/class_by_code/class_code/" + (100000 + created.getInt("class_id")));
        assertTrue(byCode.getJSONObject("class_info").getString("sch_name").contains("育才"));
    }
}
