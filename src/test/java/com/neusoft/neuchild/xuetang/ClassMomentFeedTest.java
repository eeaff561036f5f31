/*
 * Checks the teacher-role class feed against the test server. The test first waits for the first
 * page and records how many moments the server's album endpoint holds. It then publishes a new
 * moment directly through the server and pulls to refresh with synthetic touches. Last, it scrolls
 * to the end until every moment is loaded. List counts include one header row and one footer row
 * around the moments, which is why the expected counts add 2.
 */
package com.neusoft.neuchild.xuetang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.xuetang.activity.ClassMomentActivity;
import com.neusoft.neuchild.xuetang.common.RoleType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The class feed lists the class's moments from the server, newest first, pulls to refresh and loads more. */
@RunWith(RobolectricTestRunner.class)
public class ClassMomentFeedTest {

    @Before
    public void startServer() {
        // Started before each test, because both the activity's own requests and the direct posts
        // in the test go to it.
        TestServer.start();
    }

    @Test
    public void feedListsRefreshesAndLoadsMore() throws Exception {
        MomentTestSupport.login(901, "t");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassMomentActivity.class);
        intent.putExtra("xt_intent_role_type", RoleType.TEACHER);
        // visible() attaches the window so the RecyclerView lays out and item views can be looked
        // up.
        ClassMomentActivity page = Robolectric.buildActivity(ClassMomentActivity.class, intent).setup().visible().get();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_moment);
        // More than 2 rows means at least one moment row has arrived besides the header and
        // footer.
        XtTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 2);
        // 个人信息头 + 第一页 15 条 + 底部
        assertEquals(17, list.getAdapter().getItemCount());
        assertEquals("王丽", ((TextView) MomentTestSupport.item(list, 0).findViewById(R.id.xtitemmomentheaderNameTxtView)).getText().toString());
        // Reads up to 100 moments from offset 0 to learn the total before the new post. The limit
        // of 100 caps the total it can report.
        int total = MomentTestSupport.post("xt/moment_album", "{\"user_id\":1,\"identity\":1,\"offset\":0,\"limit\":100}")
                .getJSONObject("result").getJSONArray("informations").length();

        // 同班学生发了一条，下拉刷新后在最前
        MomentTestSupport.post("xt/publish_moment?user_id=1&identity=2&content=%E6%96%B0%E5%8A%A8%E6%80%81", "");
        View pull = page.findViewById(R.id.pull_to_refresh);
        long t = SystemClock.uptimeMillis();
        // Down, move and up together make a 290-pixel downward drag from near the top of the
        // pull-to-refresh view within 100 ms, which starts the refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        XtTestSupport.waitUntil(() -> "新动态".equals(content(list, 1)));
        assertEquals("新动态", content(list, 1));
        // The count stays at 17 because the refresh reloads only a first page of 15. The new
        // moment pushes an older one off that page instead of adding a row.
        assertEquals(17, list.getAdapter().getItemCount());

        // 滑到底部加载更多：全部动态都在列表中，底部显示没有更多
        list.scrollBy(0, 100000);
        // The expected count is the old total plus the new moment plus header and footer. For
        // example, a total of 20 gives 23.
        XtTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == total + 1 + 2);
        assertEquals(total + 1 + 2, list.getAdapter().getItemCount());
        View footer = MomentTestSupport.item(list, list.getAdapter().getItemCount() - 1);
        assertEquals("没有更多了", ((TextView) footer.findViewById(R.id.xtitemmomentfooterTxtView)).getText().toString());
        // Confirms there was more than one page of 15, so the load-more path really ran.
        assertTrue(total + 1 > 15);
    }

    /**
     * Returns the content text of the row at position, or null while that row has no bound view;
     * the other feed tests reuse it.
     */
    static String content(RecyclerView list, int position) {
        View item = MomentTestSupport.item(list, position);
        return item == null ? null : ((TextView) item.findViewById(R.id.xtitemmomentContentTxtView)).getText().toString();
    }
}
