/*
 * Robolectric tests for the student lesson tab: a full download, open and delete cycle for one
 * lesson, and the message shown to a student with no class. On top of the stored user and student,
 * setUp adds what the download path needs: mounted external storage and an OrmProvider registered
 * under the app's package name. A lesson is fetched from the test server, written under
 * AppUtils.bookDirectory and tracked in BookDao's download queue. The test checks all three
 * through the row's button text, the queue state and the file bytes.
 */
package com.neusoft.neuchild.xuetang.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.bookengine.engine.BookEngine;
import com.neusoft.bs.newmedia.orm.OrmProvider;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.xuetang.activity.StudentMainActivity;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers OrmProvider with the package name as its authority, so content queries from
        // the app reach a live provider instance.
        Robolectric.setupContentProvider(OrmProvider.class, RuntimeEnvironment.getApplication().getPackageName());
        User user = new User();
        user.setUserId(902);
        user.setName("liming");
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
        StudentInfo student = new StudentInfo();
        student.setStudent_id(1);
        student.setClass_id(1);
        student.setName("李明");
        student.setGrade("3");
        new XtUserDataControl(RuntimeEnvironment.getApplication()).saveStudentInfo(student);
    }

    @Test
    public void lessonListLoadsDownloadsOpensInTheReaderAndDeletes() throws Exception {
        final StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        main.findViewById(R.id.xtstudentmainLessonTab).performClick();
        final ListView groups = (ListView) main.findViewById(R.id.xtfoldpagerpadGroupListView);
        final ListView lessons = (ListView) main.findViewById(R.id.xtfoldpagerpadChildListView);
        // Groups and lessons load together, so once the groups show two entries the lesson count
        // is checked at once without another wait.
        StudentClassTest.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        assertEquals(2, lessons.getAdapter().getCount());
        // getChildAt returns rows only after a measure and layout pass, which the test has to run
        // itself.
        layout(lessons);
        View row = lessons.getChildAt(0);
        assertEquals("找春天", ((TextView) row.findViewById(R.id.xtlessonitemNameTextView)).getText().toString());
        final TextView download = (TextView) row.findViewById(R.id.xtlessonitemDownloadButton);
        assertEquals("下载", download.getText().toString());

        // 下载：移动网络下先确认，再经下载引擎从服务器取 .ygb 文件
        download.performClick();
        // Drains the looper so the confirmation dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StudentClassTest.waitFor(() -> "打开".equals(download.getText().toString()));
        final BookDao bookDao = new BookDao(main);
        File local = new File(AppUtils.bookDirectory, "301.ygb");
        // Once the button reads 打开, queue entry 301 is expected in state 5. The local copy must
        // match the server's source file byte for byte, and that file is read by a path relative
        // to the working directory.
        assertEquals(5, bookDao.getDownloadQueue(301).getState());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/lessons/301.ygb").toPath()),
                Files.readAllBytes(local.toPath()));

        // 已下载的课程在阅读器中打开（半秒内的重复点击被忽略）
        Thread.sleep(600);
        download.performClick();
        // The reader is started for a result with the book id and, as its root path, the .ygb file
        // path plus a trailing slash.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BookEngine.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(301, started.intent.getIntExtra("bookId", 0));
        assertEquals(local.getPath() + "/", started.intent.getStringExtra("bookRootPath"));

        // 删除已下载的课程
        row.findViewById(R.id.xtlessonitemDeleteButton).performClick();
        // Deleting turns the button back to 下载, removes the file and drops queue entry 301, so
        // getDownloadQueue gives null.
        StudentClassTest.waitFor(() -> "下载".equals(download.getText().toString()));
        assertFalse(local.exists());
        assertNull(bookDao.getDownloadQueue(301));
    }

    @Test
    public void studentWithoutClassSeesNoLessons() throws Exception {
        // Rewrites the stored student with class 0 before the page is built, so the page starts
        // for a student with no class.
        StudentInfo student = new XtUserDataControl(RuntimeEnvironment.getApplication()).getLoginStudent();
        student.setClass_id(0);
        new XtUserDataControl(RuntimeEnvironment.getApplication()).saveStudentInfo(student);
        StudentMainActivity main = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        main.findViewById(R.id.xtstudentmainLessonTab).performClick();
        // A single drain is taken as enough, since the message is expected at once rather than
        // polled for.
        shadowOf(Looper.getMainLooper()).idle();

        TextView noLesson = (TextView) main.findViewById(R.id.xtnoanylessonTextView);
        assertEquals(View.VISIBLE, noLesson.getVisibility());
        assertEquals("加入班级后才能查看课程", noLesson.getText().toString());
    }

    /**
     * Measures at exactly 480 by 800 and lays out at that size, so the ListView creates its
     * visible child rows.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
