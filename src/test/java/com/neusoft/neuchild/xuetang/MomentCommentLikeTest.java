/*
 * Opens one moment's detail page as a teacher and adds a like and a comment. After the like click,
 * the test waits until the liked-by line shows the teacher and the button changes to its cancel
 * label. The comment button starts the comment page for a result; that page is built from the
 * started intent, filled in and sent. Its result is then handed back to the detail page, which
 * must show the new comment and still show the like.
 */
package com.neusoft.neuchild.xuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.xuetang.activity.ClassMomentDetailActivity;
import com.neusoft.neuchild.xuetang.activity.CommentMomentActivity;
import com.neusoft.neuchild.xuetang.common.RoleType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A teacher likes and comments on a student's moment; the detail page shows both. */
@RunWith(RobolectricTestRunner.class)
public class MomentCommentLikeTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    @Test
    public void commentAndLikeShowOnDetail() throws Exception {
        MomentTestSupport.login(901, "t");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassMomentDetailActivity.class);
        intent.putExtra("xt_intent_role_type", RoleType.TEACHER);
        // The moment id selects which moment the detail page loads, so its list holds a single
        // row.
        intent.putExtra("xt_intent_moment_id", 2);
        ClassMomentDetailActivity detail = Robolectric.buildActivity(ClassMomentDetailActivity.class, intent).setup().visible().get();
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.rv_moment);
        // Waits for both the count and a bound row view, because the item lookup can return null
        // before layout.
        XtTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1 && MomentTestSupport.item(list, 0) != null);
        View item = MomentTestSupport.item(list, 0);
        assertEquals("春游去了植物园", text(item, R.id.xtitemmomentContentTxtView));

        item.findViewById(R.id.xtitemmomentLikeBtn).performClick();
        XtTestSupport.waitUntil(() -> "王丽".equals(text(MomentTestSupport.item(list, 0), R.id.xtitemmomentLikedTxtView)));
        assertEquals("取消赞", text(MomentTestSupport.item(list, 0), R.id.xtitemmomentLikeBtn));

        MomentTestSupport.item(list, 0).findViewById(R.id.xtitemmomentCommentBtn).performClick();
        // Uses the exact intent the detail page started for a result, so the comment page gets the
        // same extras.
        Intent commentIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(CommentMomentActivity.class.getName(), commentIntent.getComponent().getClassName());
        CommentMomentActivity comment = Robolectric.buildActivity(CommentMomentActivity.class, commentIntent).setup().get();
        View send = comment.findViewById(R.id.xttopbarExtraImageButton);
        // Send starts disabled while the text box is empty.
        assertTrue(!send.isEnabled());
        ((EditText) comment.findViewById(R.id.xtpostmomentEditTxt)).setText("照片拍得真好");
        // Setting text enables send at once, with no looper idle needed.
        assertTrue(send.isEnabled());
        send.performClick();
        // The page finishes only after sending completes, so the wait also covers the request.
        XtTestSupport.waitUntil(() -> comment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());

        // Results do not pass between separately built activities by themselves, so the comment
        // page's result is delivered to the detail page by hand.
        shadowOf(detail).receiveResult(commentIntent, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        XtTestSupport.waitUntil(() -> text(MomentTestSupport.item(list, 0), R.id.xtitemmomentCommentsTxtView).contains("照片拍得真好"));
        View shown = MomentTestSupport.item(list, 0);
        // A comment line is shown as the commenter's name, a full-width colon, then the text.
        assertEquals("王丽：照片拍得真好", text(shown, R.id.xtitemmomentCommentsTxtView));
        // The like is still shown after the comment reloads the row.
        assertEquals("王丽", text(shown, R.id.xtitemmomentLikedTxtView));
    }

    /**
     * Returns an empty string while the row has no view, so callers such as contains() in wait
     * conditions never see null.
     */
    static String text(View item, int id) {
        return item == null ? "" : ((TextView) item.findViewById(id)).getText().toString();
    }
}
