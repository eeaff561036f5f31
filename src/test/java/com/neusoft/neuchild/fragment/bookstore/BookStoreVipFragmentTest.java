/*
 * Checks the bookstore VIP tab for saved user 1, with external storage reported as mounted. The
 * test opens the tab and polls until the list has an adapter and five children. It then checks the
 * membership row, the category title and first book, the detail intent from a cover click, and the
 * item count after expanding the category.
 */
package com.neusoft.neuchild.fragment.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookStoreVipFragmentTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Set before the activity is built, so the store sees external storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    @Test
    public void vipTabShowsMembershipAndFirstRowOfEachCategoryThenExpands() throws Exception {
        BookStoreMainActivity activity = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        // The tab click makes the VIP fragment current. `getCurrentTab` then supplies the view
        // holding the list.
        activity.findViewById(R.id.tab_vip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.getCurrentTab().getView().findViewById(R.id.recyclerView);
        // Up to 100 rounds of 50 ms. The loop needs all five rows laid out, because children are
        // read by index below.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getChildCount() < 5); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 用户行（会员有效）、分类标题、一行三本VIP读物
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("会员身份:哪咒看书会员", ((TextView) list.getChildAt(0).findViewById(R.id.vipTypeView)).getText().toString());
        // The membership row shows both the member type and the expiry date.
        assertEquals("到期时间:2099-12-31", ((TextView) list.getChildAt(0).findViewById(R.id.deadlineView)).getText().toString());
        assertEquals("VIP经典绘本", ((TextView) list.getChildAt(1).findViewById(R.id.titleView)).getText().toString());
        // Child 2 is the first book under the category title.
        assertEquals("小鸭子找妈妈", ((TextView) list.getChildAt(2).findViewById(R.id.titleView)).getText().toString());

        // 读物打开详情页，带上VIP标记（详情页检查VIP）
        list.getChildAt(2).findViewById(R.id.coverClickView).performClick();
        // Reading the intent removes it, so any later reads see only newer starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        // A default of -1 makes a missing extra show up as a mismatch. The VIP flag must be 1.
        assertEquals(101, next.getIntExtra("book_id", -1));
        assertEquals(1, next.getIntExtra("is_vip_goods", -1));

        // 展开：显示该分类的全部读物
        list.getChildAt(1).findViewById(R.id.moreIcon).performClick();
        // Idling applies the expansion before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getAdapter().getItemCount() > 5);
        // That is 2 non-book rows plus the category's 26 books. Before expanding only 3 books
        // showed, which made 5 items.
        assertEquals(2 + 26, list.getAdapter().getItemCount());
    }
}
