/*
 * Covers the edge cases of the xuetang home and of enrolment. These are a guest asked to sign in,
 * an account without a bound phone, the school search filter, a student save refused without a
 * name, and a class list switched by grade with registration closed and reopened. Each test builds
 * the activity it needs from a hand-made intent, with the test server started in `@Before`.
 * `pickGrade` drives the grade popup shared by the class-list steps.
 */
package com.neusoft.neuchild.xuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.activity.DiscoveryActivity;
import com.neusoft.neuchild.activity.UserSignInActivity;
import com.neusoft.neuchild.customerview.softlistview.CityListAdapter;
import com.neusoft.neuchild.xuetang.activity.CreateClassSucceed;
import com.neusoft.neuchild.xuetang.activity.StudentCreateInfoa;
import com.neusoft.neuchild.xuetang.activity.StudentSwitchClasss;
import com.neusoft.neuchild.xuetang.activity.SwitchSchool;
import com.neusoft.neuchild.xuetang.activity.TeacherMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Xuetang home for a guest and an unbound account, the school filter, the student's name check, classes by grade. */
@RunWith(RobolectricTestRunner.class)
public class XtEnrolTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    @Test
    public void guestIsAskedToSignInThenGoesOn() throws Exception {
        // No `signIn` call is made here, so the home activity sees a guest.
        DiscoveryActivity home = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        home.findViewById(R.id.xtselectroleTeacherImageView).performClick();
        // A guest's role tap shows a dialog instead of starting an activity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("未登录无法保存您的信息，\n请登录后继续", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog button before the test reads the started sign-in
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(UserSignInActivity.class.getName(), signIn.getComponent().getClassName());

        // 登录成功（4099）：以登录的老师继续
        XtTestSupport.signIn(901, "13800000901");
        // The result is delivered with null data, so only the result code drives the activity's
        // handling.
        shadowOf(home).receiveResult(signIn, 4099, null);
        Intent next = XtTestSupport.waitForStarted(home);
        assertEquals(TeacherMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void userWithoutBoundPhoneIsToldToBindFirst() throws Exception {
        // A null phone number signs the user in without a bound phone.
        XtTestSupport.signIn(905, null);
        DiscoveryActivity home = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        home.findViewById(R.id.xtselectroleStudentImageView).performClick();
        // The toast appears only after the click's posted work runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该账号未绑定，请前往\n'我的'—'账号安全'\n页面完成绑定后继续操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // After the refusal, the teacher image must still be enabled, so the picker is not left
        // locked.
        assertEquals(true, home.findViewById(R.id.xtselectroleTeacherImageView).isEnabled());
    }

    @Test
    public void schoolListIsFilteredBySearchKey() throws Exception {
        XtTestSupport.signIn(906, "13800000906");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwitchSchool.class)
                .putExtra("isteacher", false).putExtra("userId", 906);
        SwitchSchool schools = Robolectric.buildActivity(SwitchSchool.class, intent).setup().get();
        final ListView schoolList = (ListView) schools.findViewById(R.id.lv_school);
        XtTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return schoolList.getAdapter() != null && schoolList.getAdapter().getCount() == 2;
            }
        });
        ((EditText) schools.findViewById(R.id.filter_edit_school)).setText("育才");
        assertEquals(1, schoolList.getAdapter().getCount());
        assertEquals("大连育才小学", ((CityListAdapter) schoolList.getAdapter()).getItem(0).getName());
        ((EditText) schools.findViewById(R.id.filter_edit_school)).setText("");
        assertEquals(2, schoolList.getAdapter().getCount());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        XtTestSupport.signIn(909, "13800000909");
        // `class_id` is passed as a string, matching what StudentSwitchClasss puts in its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentCreateInfoa.class)
                .putExtra("class_id", "1").putExtra("userId", 909);
        StudentCreateInfoa info = Robolectric.buildActivity(StudentCreateInfoa.class, intent).setup().get();
        // 只选了出生年月：完成按钮不亮；点了也不保存
        info.findViewById(R.id.student_select_ok).performClick();
        // The check is on the button's selected (highlighted) state, not on whether it is enabled.
        assertFalse(info.findViewById(R.id.student_info_ok).isSelected());
        info.findViewById(R.id.student_info_ok).performClick();
        // There is no condition to wait for, because nothing should start. The loop therefore
        // idles the main looper 20 times, 20 ms apart (about 400 ms in all), to give an
        // asynchronous save time to show its toast.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(info).getNextStartedActivity());
        assertEquals("保存失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        // 服务器上没有登记这个学生
        assertEquals(0, XtTestSupport.get("xt/user_data/type/s/user_id/909").getInt("registrationstatus"));
    }

    @Test
    public void studentListsClassesByGradeAndJoinsOne() throws Exception {
        XtTestSupport.signIn(908, "13800000908");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentSwitchClasss.class)
                .putExtra("xt_intent_sch_id", "3").putExtra("userId", 908);
        StudentSwitchClasss classes = Robolectric.buildActivity(StudentSwitchClasss.class, intent).setup().get();
        final ListView classList = (ListView) classes.findViewById(R.id.student_switchclass_listview);
        XtTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before any grade is chosen, the school's initial list holds one class.
                return classList.getAdapter().getCount() == 1;
            }
        });

        // 1年级：本校没有班级
        pickGrade(classes, 0);
        final View noClass = classes.findViewById(R.id.tv_no_class);
        XtTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noClass.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, noClass.getVisibility());
        assertEquals(0, classList.getAdapter().getCount());

        // 2年级：2年级1班，加入
        pickGrade(classes, 1);
        XtTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return classList.getAdapter().getCount() == 1;
            }
        });
        assertEquals(1, classList.getAdapter().getCount());
        classList.performItemClick(null, 0, 0);
        Intent infoIntent = shadowOf(classes).getNextStartedActivity();
        assertEquals("2", infoIntent.getStringExtra("class_id"));
        StudentCreateInfoa info = Robolectric.buildActivity(StudentCreateInfoa.class, infoIntent).setup().get();
        ((EditText) info.findViewById(R.id.student_info_name_or_class)).setText("李小红");
        info.findViewById(R.id.student_select_ok).performClick();
        // 班级关了学生注册：不能加入
        XtTestSupport.get("xt/toggle_regist?class_id=2&status=1");
        info.findViewById(R.id.student_info_ok).performClick();
        // The refusal arrives after a server reply, so the test waits for the toast text.
        XtTestSupport.waitUntil(() -> "保存失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("保存失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());
        XtTestSupport.get("xt/toggle_regist?class_id=2&status=0");
        // The retry reuses the same filled page; only the server's registration state has changed.
        info.findViewById(R.id.student_info_ok).performClick();
        Intent next = XtTestSupport.waitForStarted(info);
        assertEquals(CreateClassSucceed.class.getName(), next.getComponent().getClassName());
        JSONObject student = new JSONObject(XtTestSupport.get("xt/user_data/type/s/user_id/908").getString("student_info"));
        assertEquals("李小红", student.getString("name"));
        assertEquals("2", student.getString("class_id"));
    }

    /**
     * Opens the grade popup and checks that the cell at the position reads position + 1 followed
     * by the grade label, so position 1 must read "2年级". It then clicks that cell and requires the
     * popup to close. The popup is found as the application's latest popup window, so it must be
     * the most recently shown one.
     */
    private static void pickGrade(StudentSwitchClasss classes, int position) {
        classes.findViewById(R.id.tv_switchclass_switchgrade).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grades = (GridView) popup.getContentView().findViewById(R.id.gv_grade);
        assertEquals((position + 1) + "年级", ((TextView) grades.getAdapter().getView(position, null, grades)
                .findViewById(R.id.txt_gv_item)).getText().toString());
        // The item id passed is the position itself.
        grades.performItemClick(null, position, position);
        assertFalse(popup.isShowing());
    }
}
