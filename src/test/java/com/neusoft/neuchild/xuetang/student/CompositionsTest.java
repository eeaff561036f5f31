/*
 * Robolectric tests for picking and browsing compositions against the local test server. Each test
 * opens the list page and waits for its two rows. It then either picks rows and reads the result
 * intent, or clicks a row and builds the browse page from the intent that click started.
 * Background loading is awaited with StudentClassTest.waitFor, and rows are read and clicked
 * through views built by adapter.getView. Writes made through the pages, a comment and a like, are
 * then checked on the server with a plain GET through get, so the assertions cover both the screen
 * and the stored data.
 */
package com.neusoft.neuchild.xuetang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.xuetang.activity.BrowseComposition;
import com.neusoft.neuchild.xuetang.activity.CompositionActivity;
import com.neusoft.neuchild.xuetang.activity.MyRecordingActivity;
import com.neusoft.neuchild.xuetang.data.CompositionInfo;
import com.neusoft.neuchild.xuetang.data.Record;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.fragment.SelectCompositionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CompositionsTest {

    /**
     * Starts the server and saves a user and a student in class 1 into the app's storage before
     * each test, so every page opens for a logged-in student; guestCannotLike saves a bare User
     * after this.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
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
    public void pickedCompositionsAreReturned() throws Exception {
        final CompositionActivity page = Robolectric.buildActivity(CompositionActivity.class).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.xtselectcompositionListView);
        // Rows come from the server, so the test polls until both are there; waitFor does not
        // throw on timeout, so a missing row only shows up in the steps after it.
        StudentClassTest.waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Each row is built fresh with a null convertView and clicked directly, so the pick
            // has to be kept by the adapter or page, not by the row view, for the confirm button
            // below to react.
            list.getAdapter().getView(i, null, list).findViewById(R.id.xtcellselectcompositionLLinearLayout).performClick();
        }
        TextView ok = (TextView) page.findViewById(R.id.xttopbarExtraTextView);
        // With both rows picked, the top-bar text acts as the confirm button and must be enabled.
        assertTrue(ok.isEnabled());
        ok.performClick();

        // Confirming sets result code 8209 and puts the picks under xt_selected_item as a
        // parcelable list, expected in row order, so index 0 is the first row, whose title carries
        // the 《》 marks.
        assertEquals(8209, shadowOf(page).getResultCode());
        ArrayList<CompositionInfo> picked = shadowOf(page).getResultIntent().getParcelableArrayListExtra("xt_selected_item");
        assertEquals(2, picked.size());
        assertEquals("《我的妈妈》", picked.get(0).getTitle());
        assertTrue(page.isFinishing());
    }

    @Test
    public void pickedRecordsAreReturned() throws Exception {
        final MyRecordingActivity page = Robolectric.buildActivity(MyRecordingActivity.class).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.xtselectcompositionListView);
        StudentClassTest.waitFor(() -> list.getAdapter().getCount() == 2);
        // Only the second row is picked, so the single returned Record must be that row, with
        // lesson 2, which shows the pick follows the clicked position.
        list.getAdapter().getView(1, null, list).findViewById(R.id.xtcellselectcompositionLLinearLayout).performClick();
        page.findViewById(R.id.xttopbarExtraTextView).performClick();

        // The recording page answers with its own result code, 8210, under the same extra key.
        assertEquals(8210, shadowOf(page).getResultCode());
        ArrayList<Record> picked = shadowOf(page).getResultIntent().getParcelableArrayListExtra("xt_selected_item");
        assertEquals(1, picked.size());
        assertEquals(2, picked.get(0).getLesson());
    }

    @Test
    public void browsingShowsTextAndCommentsAndSendsCommentAndLike() throws Exception {
        BrowseComposition browse = browse(0);
        final ListView reviews = (ListView) browse.findViewById(R.id.lv_review);
        final TextView praise = (TextView) browse.findViewById(R.id.tv_Click);
        // Both the two existing reviews and the like count load in the background, so the wait
        // covers both before any text is read.
        StudentClassTest.waitFor(() -> reviews.getAdapter().getCount() == 2 && "点赞 (1)".equals(praise.getText().toString()));
        assertTrue(reviews.getGlobalVisibleRect(new Rect()));
        // The browse page shows the title without the 《》 marks that the picked list returns for
        // the same row.
        assertEquals("我的妈妈", ((TextView) browse.findViewById(R.id.tv_composition_title)).getText().toString());
        assertEquals("我的妈妈是一名医生,她每天都很忙。",
                ((TextView) browse.findViewById(R.id.tv_composition)).getText().toString());
        // Review rows join author and content as name, colon, space, text.
        assertEquals("张华: 写得真好", ((TextView) reviews.getAdapter().getView(1, null, reviews)
                .findViewById(R.id.tv_review)).getText().toString());

        // 评论
        browse.findViewById(R.id.lv_recommend).performClick();
        // The comment box is a dialog, so it is found as the latest one Robolectric has shown
        // rather than through the activity's views.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("谢谢老师");
        dialog.findViewById(R.id.tv_send).performClick();
        StudentClassTest.waitFor(() -> reviews.getAdapter().getCount() == 3);
        // The new comment is appended as row 2 and labelled 我 instead of with the student's name.
        assertEquals("我: 谢谢老师", ((TextView) reviews.getAdapter().getView(2, null, reviews)
                .findViewById(R.id.tv_review)).getText().toString());
        // Checks that the server stored the comment for target 1 with type c, not just that the
        // list grew on screen.
        assertTrue(get("xt/comments/target_id/1/type/c").contains("\"content\":\"谢谢老师\""));

        // 点赞
        browse.findViewById(R.id.lv_click).performClick();
        StudentClassTest.waitFor(() -> "点赞 (2)".equals(praise.getText().toString()));
        // After the like, the server's record for composition 1 must show praise_statue set to 1.
        assertTrue(get("xt/composition/userid/1/composition_id/1/identity/2").contains("\"praise_statue\":1"));
    }

    @Test
    public void guestCannotLike() throws Exception {
        // Saves a User with no id or name, which the page is expected to treat as a guest.
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(new User());
        BrowseComposition browse = browse(1);
        final TextView praise = (TextView) browse.findViewById(R.id.tv_Click);
        StudentClassTest.waitFor(() -> "点赞 (0)".equals(praise.getText().toString()));

        browse.findViewById(R.id.lv_click).performClick();
        // Nothing is meant to change, so waitFor cannot be used. Instead the test sleeps 300 ms
        // and drains the looper once, giving any like request time to land before checking that
        // the count stays 0 on screen and on the server.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点赞 (0)", praise.getText().toString());
        assertTrue(get("xt/composition/userid/1/composition_id/2/identity/2").contains("\"praise_num\":0"));
    }

    @Test
    public void pictureCompositionShowsItsPictures() throws Exception {
        BrowseComposition browse = browse(1);
        ListView reviews = (ListView) browse.findViewById(R.id.lv_review);
        // The pictures sit in a GridView inside review row 0 of the browse page, built here
        // through getView.
        final GridView photos = (GridView) reviews.getAdapter().getView(0, null, reviews)
                .findViewById(R.id.gv_review_photo_composition);
        // The grid's adapter may still be null while the pictures load, hence the null check
        // inside the wait.
        StudentClassTest.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
        // URLs are checked by suffix only, because their host and port come from the running
        // server.
        assertTrue(((String) photos.getAdapter().getItem(0)).endsWith("/files/galleries/12_1.png"));
        assertTrue(((String) photos.getAdapter().getItem(1)).endsWith("/files/galleries/12_2.png"));
    }

    @Test
    public void pickedCompositionsKeepTheirOwnPictures() throws Exception {
        final CompositionActivity page = Robolectric.buildActivity(CompositionActivity.class).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.xtselectcompositionListView);
        StudentClassTest.waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.xtcellselectcompositionLLinearLayout).performClick();
        }
        page.findViewById(R.id.xttopbarExtraTextView).performClick();

        ArrayList<CompositionInfo> picked = shadowOf(page).getResultIntent().getParcelableArrayListExtra("xt_selected_item");
        // Composition 0 has no pictures and composition 1 has two, so each picked item must carry
        // its own list rather than a shared one.
        assertEquals(0, picked.get(0).getPicture_url().size());
        assertEquals(2, picked.get(1).getPicture_url().size());
        assertTrue(picked.get(1).getPicture_url().get(0).endsWith("/files/galleries/12_1.png"));
        assertTrue(picked.get(1).getPicture_url().get(1).endsWith("/files/galleries/12_2.png"));
    }

    @Test
    public void textCompositionWithoutTitleShowsAllText() throws Exception {
        // The list page is skipped here: the intent is built by hand with id, type _word and text,
        // but no title extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseComposition.class)
                .putExtra("xt_composition_id", 1).putExtra("xt_intent_type", "_word")
                .putExtra("xt_intent_text", "我的妈妈是一名医生，她每天都很忙。");
        BrowseComposition browse = Robolectric.buildActivity(BrowseComposition.class, intent).setup().get();
        // With no title extra, both the title and the show-all title stay empty. The text keeps
        // its content, but the full-width comma in the extra is expected back as an ASCII comma.
        assertEquals("", ((TextView) browse.findViewById(R.id.tv_composition_title)).getText().toString());
        browse.findViewById(R.id.tv_showall).performClick();
        assertEquals("", ((TextView) browse.findViewById(R.id.tv_all_title)).getText().toString());
        assertEquals("我的妈妈是一名医生,她每天都很忙。", ((TextView) browse.findViewById(R.id.tv_all)).getText().toString());
    }

    /**
     * Opens the list and clicks the row at position, used as both position and id. It checks that
     * the started intent targets BrowseComposition, then builds that activity from the intent,
     * since Robolectric records the start but does not launch the activity.
     */
    private BrowseComposition browse(int position) throws Exception {
        final CompositionActivity page = Robolectric.buildActivity(CompositionActivity.class).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.xtselectcompositionListView);
        StudentClassTest.waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(BrowseComposition.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BrowseComposition.class, intent).setup().get();
    }

    private static String get(String path) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + TestServer.start().getPort() + "/" + path).openStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body;
    }
}
