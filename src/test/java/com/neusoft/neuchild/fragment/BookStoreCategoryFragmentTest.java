/*
 * Exercises the bookstore category tab. Before each test a signed-in user (id 1, "xiaoming") is
 * saved and external storage is reported as mounted. `openCategories` switches to the category tab
 * and polls until its RecyclerView has an adapter and at least three laid-out children. The tests
 * then reach cells through their data-binding objects and check which activity intents are started
 * when buttons or tags are clicked. The second test follows a publisher tag into
 * BookSearchDetailActivity and waits for that page's grid to fill.
 */
package com.neusoft.neuchild.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.activity.BookSearchDetailActivity;
import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.activity.PartnerActivity;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.databinding.CellCategoryItemBinding;
import com.neusoft.neuchild.databinding.CellCategoryPublisherBinding;
import com.neusoft.neuchild.databinding.CellCategoryTagBinding;
import com.neusoft.neuchild.db.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookStoreCategoryFragmentTest {

    @Before
    public void setUp() {
        TestServer.start();
        // Set before any activity is built, so the store sees external storage as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        // Saving the user locally makes the store run as user 1, a user who is not a
        // partner-library member.
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    /** 打开书城的分类页，等服务器的分类显示 */
    private static RecyclerView openCategories(BookStoreMainActivity activity) throws Exception {
        activity.findViewById(R.id.tab_category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list lives in the view of the fragment the tab click made current.
        RecyclerView categories = (RecyclerView) activity.getCurrentTab().getView().findViewById(R.id.fbscRecyclerView);
        // Waits up to 100 rounds of 50 ms (about 5 s). At least three children are needed because
        // position 2 is the first category group. The loop returns even if that is never reached.
        for (int i = 0; i < 100 && (categories.getAdapter() == null || categories.getChildCount() < 3); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return categories;
    }

    @Test
    public void partnerCellOpensPublishersAndKeepsTheLibraryAreaToMembers() throws Exception {
        BookStoreMainActivity activity = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        RecyclerView categories = openCategories(activity);
        // Position 3 may not be laid out yet. Scrolling and idling lets the list create and bind
        // its holder, since `findViewHolderForAdapterPosition` gives null for unbound positions.
        categories.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        CellCategoryPublisherBinding cell = DataBindingUtil.getBinding(categories.findViewHolderForAdapterPosition(3).itemView);

        // 品牌：打开出版社合作方
        cell.publisherButton.performClick();
        // `getNextStartedActivity` removes the intent it returns, so the later check sees only
        // activities started after this point.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PartnerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("_publisher", next.getStringExtra("partner"));

        // 图书馆专区：不是合作图书馆会员的用户进不去
        cell.libraryButton.performClick();
        // Null means the library click started nothing new, because the partner intent was already
        // consumed above.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("您不是合作图书馆会员，不能进入图书馆专区。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryCellShowsServerCategoryAndOpensItsBooks() throws Exception {
        BookStoreMainActivity activity = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        RecyclerView categories = openCategories(activity);
        // 头像行、热门标签行之后是“出版社”标签组（数据绑定布局）
        assertEquals(5, categories.getAdapter().getItemCount());
        // No scrolling has happened in this test, so child index 2 is also adapter position 2.
        CellCategoryItemBinding cell = DataBindingUtil.getBinding(categories.getChildAt(2));
        assertNotNull(cell);
        assertEquals("出版社", cell.titleText.getText().toString());
        RecyclerView tags = cell.tagRecyclerView;
        assertEquals(2, tags.getAdapter().getItemCount());
        CellCategoryTagBinding tag = DataBindingUtil.getBinding(tags.getChildAt(0));
        assertEquals("东方童画出版社", tag.tagView.getText().toString());

        // 点标签：打开该标签的读物
        tag.tagView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookSearchDetailActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the tag's params string and its title as extras.
        assertEquals("3|301", next.getStringExtra("params"));
        assertEquals("东方童画出版社", next.getStringExtra("title"));

        // Built from the captured intent, so the results page gets exactly the extras the tag
        // click set.
        BookSearchDetailActivity results = Robolectric.buildActivity(BookSearchDetailActivity.class, next).setup().get();
        GridView books = (GridView) results.findViewById(R.id.gridview_store);
        // The books arrive asynchronously. Poll for up to about 5 s until at least four are in the
        // adapter.
        for (int i = 0; i < 100 && books.getAdapter().getCount() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 该出版社的读物
        assertEquals(4, books.getAdapter().getCount());
        assertEquals("小熊过河", ((Goods) books.getAdapter().getItem(0)).getName());
        assertEquals("好饿的小蛇", ((Goods) books.getAdapter().getItem(3)).getName());
    }
}
