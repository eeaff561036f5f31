/*
 * Covers two flows against the test server. In the first, a student favourites the newest moment
 * in the feed. The moment is checked on the favourites page and in the server's favourites list,
 * and un-favouriting it there removes it from both. In the second, a teacher's feed header shows a
 * new-message count; clicking it opens the message list, and clicking a comment entry opens the
 * detail page for that comment's moment. The helpers build role intents, find a row by its content
 * text and query the server's favourites.
 */
package com.neusoft.neuchild.xuetang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.xuetang.activity.ClassMomentActivity;
import com.neusoft.neuchild.xuetang.activity.ClassMomentDetailActivity;
import com.neusoft.neuchild.xuetang.activity.CollectionMomentActivity;
import com.neusoft.neuchild.xuetang.activity.MomentNewMessageActivity;
import com.neusoft.neuchild.xuetang.common.RoleType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favouriting a moment and removing it again; a teacher's new comments and likes and the moment one opens. */
@RunWith(RobolectricTestRunner.class)
public class MomentFavouriteNewsTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    @Test
    public void favouriteAppearsInFavouritesAndIsRemoved() throws Exception {
        // 张华（学生 2）收藏最新的一条动态
        MomentTestSupport.login(903, "s");
        // The role extra decides which identity the feed loads for; this helper is shared with the
        // favourites page.
        ClassMomentActivity feed = Robolectric.buildActivity(ClassMomentActivity.class, role(ClassMomentActivity.class, RoleType.STUDENT))
                .setup().visible().get();
        final RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_moment);
        XtTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 2);
        // Row 1 is the first moment after the header. Its content is kept to find the same moment
        // on the favourites page, where positions can differ.
        final String content = ClassMomentFeedTest.content(list, 1);
        // The button label shows the current favourite state: one label before favouriting,
        // another after.
        assertEquals("收藏", text(MomentTestSupport.item(list, 1), R.id.xtitemmomentCollectBtn));
        MomentTestSupport.item(list, 1).findViewById(R.id.xtitemmomentCollectBtn).performClick();
        // The click goes to the server asynchronously, so the test waits for the label to flip.
        XtTestSupport.waitUntil(() -> "取消收藏".equals(text(MomentTestSupport.item(list, 1), R.id.xtitemmomentCollectBtn)));
        assertEquals("取消收藏", text(MomentTestSupport.item(list, 1), R.id.xtitemmomentCollectBtn));

        CollectionMomentActivity favourites = Robolectric.buildActivity(CollectionMomentActivity.class,
                role(CollectionMomentActivity.class, RoleType.STUDENT)).setup().visible().get();
        final RecyclerView saved = (RecyclerView) favourites.findViewById(R.id.rv_moment);
        // Searches by content rather than position, because the favourites list has its own order.
        XtTestSupport.waitUntil(() -> position(saved, content) >= 0);
        int at = position(saved, content);
        assertEquals(content, ClassMomentFeedTest.content(saved, at));
        // The server-side list must hold exactly this one favourite, which requires the student to
        // start with none.
        assertEquals(1, favourites().length());

        // The same collect button on the favourites page toggles the favourite off.
        MomentTestSupport.item(saved, at).findViewById(R.id.xtitemmomentCollectBtn).performClick();
        // position returns -1 once the row has left the list.
        XtTestSupport.waitUntil(() -> position(saved, content) < 0);
        assertEquals(-1, position(saved, content));
        assertEquals(0, favourites().length());
    }

    @Test
    public void newCommentsAndLikesOpenTheirMoment() throws Exception {
        // 王丽的“新学期新气象”有张华的评论和刘洋的赞
        MomentTestSupport.login(901, "t");
        ClassMomentActivity feed = Robolectric.buildActivity(ClassMomentActivity.class, role(ClassMomentActivity.class, RoleType.TEACHER))
                .setup().visible().get();
        final RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_moment);
        // Waits for the header row and for its new-message text to become visible, since that text
        // is shown only when there are new messages.
        XtTestSupport.waitUntil(() -> MomentTestSupport.item(list, 0) != null
                && MomentTestSupport.item(list, 0).findViewById(R.id.xtitemmomentheaderNewsTxtView).getVisibility() == View.VISIBLE);
        View header = MomentTestSupport.item(list, 0);
        // Two new messages here: one like and one comment.
        assertEquals("2条新消息", text(header, R.id.xtitemmomentheaderNewsTxtView));

        header.findViewById(R.id.xtitemmomentheaderNewsTxtView).performClick();
        // The message page is started with a plain start, not for a result, so it is read with
        // getNextStartedActivity.
        Intent newsIntent = shadowOf(feed).getNextStartedActivity();
        assertEquals(MomentNewMessageActivity.class.getName(), newsIntent.getComponent().getClassName());
        final MomentNewMessageActivity news = Robolectric.buildActivity(MomentNewMessageActivity.class, newsIntent).setup().get();
        final ListView messages = (ListView) news.findViewById(R.id.xtmomentnewmessageListView);
        // The adapter can be null until the messages load, so the wait checks it before counting.
        XtTestSupport.waitUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        assertEquals(2, messages.getAdapter().getCount());
        // getView with no recycled view builds fresh rows without layout. The like comes first at
        // 0 and the comment at 1.
        View like = messages.getAdapter().getView(0, null, messages);
        View comment = messages.getAdapter().getView(1, null, messages);
        assertEquals("刘洋", text(like, R.id.xtcellmomentnewmessageNameTxtView));
        assertEquals("赞了你的班级圈", text(like, R.id.xtcellmomentnewmessageCommentTxtView));
        assertEquals("张华", text(comment, R.id.xtcellmomentnewmessageNameTxtView));
        assertEquals("老师辛苦了", text(comment, R.id.xtcellmomentnewmessageCommentTxtView));

        // performItemClick calls the list's item click listener directly with position 1 and id 1,
        // which is the comment entry.
        messages.performItemClick(comment, 1, 1);
        Intent detail = shadowOf(news).getNextStartedActivity();
        assertEquals(ClassMomentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The comment entry carries moment id 16, and the detail page below loads that moment.
        assertEquals(16, detail.getIntExtra("xt_intent_moment_id", 0));
        ClassMomentDetailActivity page = Robolectric.buildActivity(ClassMomentDetailActivity.class, detail).setup().visible().get();
        final RecyclerView one = (RecyclerView) page.findViewById(R.id.rv_moment);
        XtTestSupport.waitUntil(() -> one.getAdapter().getItemCount() == 1 && MomentTestSupport.item(one, 0) != null);
        assertEquals("新学期新气象", ClassMomentFeedTest.content(one, 0));
    }

    /**
     * Asks the server for up to 100 favourites of user 2 with identity 2 and returns the raw
     * array.
     */
    private static org.json.JSONArray favourites() throws Exception {
        return MomentTestSupport.post("xt/moment_album_list", "{\"user_id\":2,\"identity\":2,\"offset\":0,\"limit\":100}")
                .getJSONObject("result").getJSONArray("informations");
    }

    private static Intent role(Class<?> page, RoleType role) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        intent.putExtra("xt_intent_role_type", role);
        return intent;
    }

    /**
     * Scans every adapter position and skips rows with no view or no content text, such as the
     * header and footer. It returns the first row whose content matches, or -1.
     */
    private static int position(RecyclerView list, String content) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = MomentTestSupport.item(list, i);
            if (item != null && item.findViewById(R.id.xtitemmomentContentTxtView) != null
                    && content.equals(text(item, R.id.xtitemmomentContentTxtView))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike the comment test's helper, this one has no null check, so callers must pass a bound
     * row.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
