/*
 * Drives the class settings screen for teacher id 3 against the local TestServer. The first test
 * renames class 4 through the edit screen, closes and reopens registration, and dissolves the
 * class, checking both the UI and the server's records after each step. The second test transfers
 * class 2 away from teacher 2 and checks that the settings page then shows no class tabs but does
 * show the add button. The get, text and waitUntil helpers come from TeacherStudentsTest. Each
 * step waits on the UI or on the shared CacheManager, because the requests answer asynchronously.
 */
package com.neusoft.neuchild.xuetang.fragment;

import static com.neusoft.neuchild.xuetang.fragment.TeacherStudentsTest.get;
import static com.neusoft.neuchild.xuetang.fragment.TeacherStudentsTest.text;
import static com.neusoft.neuchild.xuetang.fragment.TeacherStudentsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.xuetang.activity.TeacherAddClassActivity;
import com.neusoft.neuchild.xuetang.activity.TeacherClassSettingActivity;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Teacher 陈静's class settings on her class 4 (5年级3班): rename, registration off and on, dissolve. */
@RunWith(RobolectricTestRunner.class)
public class TeacherClassSettingTest {

    @Before
    public void setUp() {
        TestServer.start();
        TeacherInfo teacher = new TeacherInfo();
        teacher.setTeacher_id("3");
        teacher.setName("陈静");
        new XtUserDataControl(RuntimeEnvironment.getApplication()).saveTeacherInfo(teacher);
        // Clears a cached registration flag that another test may have left, so the waits below
        // only see values written in this run.
        CacheManager.getInstance().remove("isOpenRegist");
    }

    @Test
    public void renameSwitchRegistrationAndDissolve() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherClassSettingActivity.class);
        // The fragment to show is passed by class name in the intent.
        intent.putExtra("fragment_name", TeacherClassSettingFragment.class.getName());
        final TeacherClassSettingActivity page = Robolectric.buildActivity(TeacherClassSettingActivity.class, intent).setup().get();
        // The class name arrives from the server after setup, so the view is polled until it shows
        // it. The null check covers the time before the fragment's views exist.
        waitUntil(() -> page.findViewById(R.id.tv_classnum) != null && "5年级3班".equals(text(page, R.id.tv_classnum)));
        assertEquals("5年级3班", text(page, R.id.tv_classnum));

        // 修改年级和班号
        page.findViewById(R.id.ll_change_class_num).performClick();
        // The started intent is read immediately, without a wait, because the click opens the edit
        // screen without a request.
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(TeacherAddClassActivity.class.getName(), edit.getComponent().getClassName());
        final TeacherAddClassActivity editPage = Robolectric.buildActivity(TeacherAddClassActivity.class, edit).setup().get();
        // The edit screen is prefilled from the current class, grade 5.
        assertEquals("5", ((EditText) editPage.findViewById(R.id.ev_grade)).getText().toString());
        ((EditText) editPage.findViewById(R.id.ev_grade)).setText("6");
        ((EditText) editPage.findViewById(R.id.ev_class_num)).setText("1");
        editPage.findViewById(R.id.tv_sure).performClick();
        // The edit screen finishes once the change is done, so its finishing marks the point at
        // which the server is queried.
        waitUntil(() -> editPage.isFinishing());
        assertEquals("6", class4().getString("grade"));
        assertEquals("1", class4().getString("class"));
        // The settings page updates on its own, so it is waited on again until it shows the new
        // grade 6, class 1 name.
        waitUntil(() -> "6年级1班".equals(text(page, R.id.tv_classnum)));
        assertEquals("6年级1班", text(page, R.id.tv_classnum));

        // 关闭注册要确认，再打开
        page.findViewById(R.id.img_register_setting).performClick();
        // Closing registration asks for confirmation in a dialog; reopening below happens on a
        // plain click.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_sure).performClick();
        // The cached isOpenRegist flag changes after the response. The paired asserts show that
        // the server keeps regist_status 1 while the flag is false and 0 while it is true.
        waitUntil(() -> Boolean.FALSE.equals(CacheManager.getInstance().get("isOpenRegist")));
        assertEquals(1, get("xt/regist_status?class_id=4").getInt("regist_status"));
        page.findViewById(R.id.img_register_setting).performClick();
        waitUntil(() -> Boolean.TRUE.equals(CacheManager.getInstance().get("isOpenRegist")));
        assertEquals(0, get("xt/regist_status?class_id=4").getInt("regist_status"));

        // 注销班级
        page.findViewById(R.id.ll_logoff_class).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After dissolving, class 4 is gone and the page shows the teacher's remaining class,
        // class 3, as grade 4, class 1.
        waitUntil(() -> "4年级1班".equals(text(page, R.id.tv_classnum)));
        assertEquals(1, classes().length());
        assertEquals("3", classes().getJSONObject(0).getString("class_id"));
        assertEquals("4年级1班", text(page, R.id.tv_classnum));
    }

    @Test
    public void teacherWithoutClassesSeesEmptySettings() throws Exception {
        // Transfers class 2 to the given phone number, with code "0" as the success answer.
        // Afterwards teacher 2 has no classes, as the empty pager below confirms.
        assertEquals("0", get("xt/transfer_class?class_id=2&teacher_id=2&tel=13800000001").getString("code"));
        TeacherInfo teacher = new TeacherInfo();
        teacher.setTeacher_id("2");
        teacher.setName("赵刚");
        new XtUserDataControl(RuntimeEnvironment.getApplication()).saveTeacherInfo(teacher);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherClassSettingActivity.class);
        // This intent carries no fragment_name extra, unlike the first test's intent.
        final TeacherClassSettingActivity page = Robolectric.buildActivity(TeacherClassSettingActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) page.findViewById(R.id.xthomeworkdetailtabpagerViewPager);
        waitUntil(() -> pager.getAdapter() != null);
        // An empty adapter means no class tabs, and the add-class image is visible instead.
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.xthomeworkdetailtabpagerAddImgView).getVisibility());
    }

    private static JSONArray classes() throws Exception {
        return get("xt/classes/teacher_id/3").getJSONArray("class");
    }

    /**
     * Finds class 4 in the teacher's list by class_id. If class 4 is missing it returns null, and
     * the callers' getString then fails with a NullPointerException.
     */
    private static org.json.JSONObject class4() throws Exception {
        JSONArray list = classes();
        for (int i = 0; i < list.length(); i++) {
            if ("4".equals(list.getJSONObject(i).getString("class_id"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }
}
