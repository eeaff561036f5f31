/*
 * Runs through teacher id 1's homework tab on the main activity against the local TestServer. It
 * covers the per-class progress list, deleting an entry after a confirmation dialog, the
 * submission status screen for the remaining entry, and assigning new homework. After each change
 * the test checks both the adapter and what the server now returns. The list found after the first
 * load is polled for all later changes, so the tab must keep the same ListView while it refreshes.
 */
package com.neusoft.neuchild.xuetang.fragment;

import static com.neusoft.neuchild.xuetang.fragment.TeacherStudentsTest.get;
import static com.neusoft.neuchild.xuetang.fragment.TeacherStudentsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.xuetang.activity.AssignHomeworkActivity;
import com.neusoft.neuchild.xuetang.activity.SubmissionStatusActivity;
import com.neusoft.neuchild.xuetang.activity.TeacherMainActivity;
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
import org.robolectric.shadows.ShadowToast;

/** 王丽's homework tab: per-class progress, deleting one after confirming, who submitted one and who did not,
 * assigning one (an empty name refused). */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeworkTest {

    @Before
    public void setUp() {
        TestServer.start();
        TeacherInfo teacher = new TeacherInfo();
        teacher.setTeacher_id("1");
        teacher.setName("王丽");
        new XtUserDataControl(RuntimeEnvironment.getApplication()).saveTeacherInfo(teacher);
    }

    @Test
    public void progressDeleteAndSubmissions() throws Exception {
        final TeacherMainActivity main = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
        main.findViewById(R.id.xtteachermainHomeworkTab).performClick();
        // The tab's list only exists after the click and the progress request. Newest homework
        // comes first.
        waitUntil(() -> main.findViewById(R.id.xteverydayListView) != null
                && ((ListView) main.findViewById(R.id.xteverydayListView)).getAdapter().getCount() == 2);
        final ListView list = (ListView) main.findViewById(R.id.xteverydayListView);
        assertEquals(2, list.getAdapter().getCount());
        View latest = list.getAdapter().getView(0, null, list);
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("口算练习", text(latest, R.id.xtcelleverydayTitleTxtView));
        assertEquals("春天", text(first, R.id.xtcelleverydayTitleTxtView));
        assertEquals("3年级2班", text(first, R.id.xtcelleverydayclassClassTxtView));
        // One of the class's three students has submitted.
        assertEquals("1/3", text(first, R.id.xtcelleverydayclassCountTxtView));
        // 标题整个在行尾的删除按钮左边
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        // The title's right edge must not pass the delete button's left edge, so a long title
        // cannot run under the button.
        assertTrue(row.findViewById(R.id.xtcelleverydayTitleTxtView).getRight()
                <= row.findViewById(R.id.xtcelleverydayDelBtn).getLeft());

        // 删除前要确认
        latest.findViewById(R.id.xtcelleverydayDelBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Before confirming, the server still has both entries, so the click alone deletes
        // nothing.
        assertEquals(2, get("xt/homework/teacher_id/1/page/1").getJSONArray("progress").length());
        // xtalertdialogBtn2 is the button that confirms the deletion.
        confirm.findViewById(R.id.xtalertdialogBtn2).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        JSONArray left = get("xt/homework/teacher_id/1/page/1").getJSONArray("progress");
        assertEquals(1, left.length());
        assertEquals("春天", left.getJSONObject(0).getString("h_title"));

        // 提交情况
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent status = shadowOf(main).getNextStartedActivity();
        assertEquals(SubmissionStatusActivity.class.getName(), status.getComponent().getClassName());
        final SubmissionStatusActivity page = Robolectric.buildActivity(SubmissionStatusActivity.class, status).setup().get();
        waitUntil(() -> page.findViewById(R.id.xthomeworksubmissionstatusListView) != null);
        ListView students = (ListView) page.findViewById(R.id.xthomeworksubmissionstatusListView);
        ListAdapter adapter = students.getAdapter();
        StringBuilder shown = new StringBuilder();
        // Rows before getHeaderViewsCount are skipped. The rest are section headings and names in
        // one sequence, so the built string checks order as well as membership.
        for (int i = students.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            shown.append(text(adapter.getView(i, null, students), R.id.xtcellhomeworkdetailstudentlistNameTxtView)).append(' ');
        }
        // The submitted heading with one person comes first, then the not-submitted heading with
        // two people, each followed by its names.
        assertEquals("已提交（1人） 李明 未提交（2人） 张华 刘洋 ", shown.toString());
        assertEquals("王老师的作业", ((TextView) page.findViewById(R.id.xtactionbarTitleTextView)).getText().toString());

        // 布置作业：名称不能为空；布置后老师的列表（0/3）和班里学生的作业、消息都有它
        main.findViewById(R.id.xteverydayCommitImgBtn).performClick();
        Intent assignIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AssignHomeworkActivity.class.getName(), assignIntent.getComponent().getClassName());
        final AssignHomeworkActivity assign = Robolectric.buildActivity(AssignHomeworkActivity.class, assignIntent).setup().get();
        // Confirming with an empty name is refused with a toast.
        assign.findViewById(R.id.tv_sure).performClick();
        assertEquals("作业名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) assign.findViewById(R.id.ev_homework_name)).setText("古诗背诵");
        ((EditText) assign.findViewById(R.id.ev_homework_content)).setText("背诵《静夜思》");
        assign.findViewById(R.id.tv_sure).performClick();
        // The main list grows back to two rows once the new homework is saved, and the assign
        // screen has finished by then.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(assign.isFinishing());
        View assigned = list.getAdapter().getView(0, null, list);
        assertEquals("古诗背诵", text(assigned, R.id.xtcelleverydayTitleTxtView));
        // New homework starts at 0/3 submissions.
        assertEquals("0/3", text(assigned, R.id.xtcelleverydayclassCountTxtView));
        // Student 2 of class 1 gets the homework content as its last homework entry and the title
        // as its last message.
        JSONArray homework = get("xt/student_homework/class_id/1/student_id/2").getJSONArray("news");
        assertEquals("背诵《静夜思》", homework.getJSONObject(homework.length() - 1).getString("text"));
        JSONArray news = get("xt/student_messages/student_id/2/class_id/1").getJSONArray("news");
        assertEquals("古诗背诵", news.getJSONObject(news.length() - 1).getString("title"));
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
