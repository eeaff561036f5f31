/*
 * Tests the bookstore rank tab for saved user 1. After the tab click, the grid of rank items and
 * the list of rank indexes are found by id on the activity. The first test waits for seven items
 * and checks the sales order. It then checks the detail intent for the third item, and that
 * clicking the second index reloads the grid with a different first item. The second test seeds an
 * empty index list in CacheManager under "rank_cache_key_index" and still expects three indexes
 * from the server. `waitForItems` asserts an exact count, and `waitForFirst` fails if the first
 * item never matches.
 */
package com.neusoft.neuchild.fragment.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.data.RankIndex;
import com.neusoft.neuchild.data.RankItem;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.utils.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

    @Before
    public void setUp() {
        TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    @Test
    public void rankTabShowsItemsInRankOrderAndOpensDetail() throws Exception {
        BookStoreMainActivity activity = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        activity.findViewById(R.id.tab_rank).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.rankRankGridView);
        // Seven items must be present, and no more.
        waitForItems(grid, 7);
        ListView indexes = (ListView) activity.findViewById(R.id.rankIndexListView);
        // Three rank indexes are listed.
        assertEquals(3, indexes.getAdapter().getCount());
        // 畅销榜：按销量从高到低
        String[] bySales = {"好饿的小蛇", "月亮的味道", "恐龙去哪儿了", "小熊过河", "猜猜我有多爱你", "小猪学数数", "我的幼儿园"};
        for (int i = 0; i < bySales.length; i++) {
            assertEquals(bySales[i], ((RankItem) grid.getAdapter().getItem(i)).getName());
        }

        // 读物打开详情页（VIP读物带上is_vip_goods，详情页检查VIP）
        grid.performItemClick(grid, 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        // The third book has id 22 and is a VIP book, so the flag is 1.
        assertEquals(22, next.getIntExtra("book_id", -1));
        assertEquals(1, next.getIntExtra("is_vip_goods", -1));

        // 好评榜
        indexes.getAdapter().getView(1, null, indexes).performClick();
        // The reload is asynchronous. Wait until the first item is the top book of the second
        // index.
        waitForFirst(grid, "猜猜我有多爱你");
    }

    @Test
    public void emptyCachedIndexesLoadFromServer() throws Exception {
        // Stored before the activity is built, so the rank page starts with an empty cached index
        // list.
        CacheManager.getInstance().put("rank_cache_key_index", new ArrayList<RankIndex>());
        BookStoreMainActivity activity = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        activity.findViewById(R.id.tab_rank).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.rankRankGridView);
        // Waits until the first item is the top-selling book, which shows that ranks loaded
        // despite the empty cache.
        waitForFirst(grid, "好饿的小蛇");
        ListView indexes = (ListView) activity.findViewById(R.id.rankIndexListView);
        assertEquals(3, indexes.getAdapter().getCount());
    }

    private static void waitForItems(GridView grid, int count) throws Exception {
        // Polls up to 100 rounds of 50 ms. The exact assert afterwards means a count above the
        // target fails too.
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < count); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, grid.getAdapter().getCount());
    }

    private static void waitForFirst(GridView grid, String name) throws Exception {
        for (int i = 0; i < 100; i++) {
            // The count check guards `getItem(0)` on an empty adapter.
            if (grid.getAdapter().getCount() > 0 && name.equals(((RankItem) grid.getAdapter().getItem(0)).getName())) {
                return;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Always fails if this point is reached, with the expected name in the message.
        assertTrue("first item should be " + name, false);
    }
}
