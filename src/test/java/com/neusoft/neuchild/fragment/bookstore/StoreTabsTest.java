/*
 * Drives the bookstore main activity under Robolectric against the local stub server, checking
 * what each tab loads and where clicks lead. setUp starts the server, marks external storage as
 * mounted and saves user 1, so the screens see that user as current. Each test builds the
 * activity, clicks tab buttons, and then polls through waitForRows, firstNewBook or banner. Those
 * helpers sleep and drain the main looper until rows or pages appear, because the data arrives
 * from background requests. Started activities are read from the shadow activity's queue of
 * started intents, and each getNextStartedActivity call takes one intent off it in start order.
 */
package com.neusoft.neuchild.fragment.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.WrapperListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.activity.BookDetailActivity;
import com.neusoft.neuchild.activity.BookStoreMainActivity;
import com.neusoft.neuchild.activity.PackageDetailActivity;
import com.neusoft.neuchild.activity.RecommendDetailActivity;
import com.neusoft.neuchild.activity.UserSignInActivity;
import com.neusoft.neuchild.activity.ProgramsActivity;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.GoodsLimitFree;
import com.neusoft.neuchild.data.Program;
import com.neusoft.neuchild.data.Recommend;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest {

    @Before
    public void setUp() {
        // The server is started before any activity is built, because the tabs fetch the rows that
        // the tests then poll for from it.
        TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        // The second test saves a guest with id -1 after this and before building its activity.
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    @Test
    public void storeOpensOnRecommendsAndSwitchesToFreeAndNewBooks() throws Exception {
        // setup() takes the activity through create, start and resume, so the first tab's view
        // exists, but its list stays empty until the server's rows arrive.
        BookStoreMainActivity activity = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        assertTrue(activity.getCurrentTab() instanceof BookstoreRecommendFragment);

        // 推荐页：当前节目一行，服务器按孩子年龄（4岁）给出的推荐栏目
        ListView list = (ListView) activity.getCurrentTab().getView().findViewById(R.id.new_store_list);
        // The count is three because waitForRows returns the adapter behind the header wrapper, so
        // the one header view is not one of the rows: row 0 is the programs list and rows 1 and 2
        // are recommend sections.
        Adapter recommends = waitForRows(list, 3);
        assertEquals(3, recommends.getCount());
        assertEquals(1, list.getHeaderViewsCount());
        // Row 0 holds a raw list of programs rather than a Recommend, hence the cast to List<?>.
        List<?> programs = (List<?>) recommends.getItem(0);
        assertEquals(1, programs.size());
        assertEquals("小熊的一周", ((Program) programs.get(0)).getTitle());
        Recommend newBooks = (Recommend) recommends.getItem(1);
        assertEquals("新书推荐", newBooks.getTitle());
        assertEquals(Arrays.asList("小猪学数数", "我的幼儿园", "好饿的小蛇"), names(newBooks.getBooks()));
        assertEquals("免费读物", ((Recommend) recommends.getItem(2)).getTitle());

        // 点读物打开详情页
        View row = recommends.getView(1, null, list);
        // getView builds row 1 detached from the list, and findText searches its view tree depth
        // first for a TextView whose text matches exactly.
        findText(row, "小猪学数数").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        // 21 is the id the stub server gives this title, and the same id comes back from the free
        // tab's banner and from the first item of the more list.
        assertEquals(21, next.getIntExtra("book_id", -1));

        // 免费页：仍在限免期的读物，再是免费读物
        activity.findViewById(R.id.tab_free).performClick();
        // Idling the main looper lets the work posted by the tab click run before getCurrentTab is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentTab() instanceof FreeBooksFragment);
        ListView freeList = (ListView) activity.getCurrentTab().getView().findViewById(R.id.new_store_list);
        // Only rows 1, 3 and 4 are cast to GoodsLimitFree and checked by name, and rows 0 and 2
        // are left unchecked.
        Adapter free = waitForRows(freeList, 5);
        assertEquals(5, free.getCount());
        assertEquals("小猪学数数", ((GoodsLimitFree) free.getItem(1)).getName());
        assertEquals("月亮的味道", ((GoodsLimitFree) free.getItem(3)).getName());
        assertEquals("好饿的小蛇", ((GoodsLimitFree) free.getItem(4)).getName());

        // 新书页：按出版日期从新到旧
        activity.findViewById(R.id.tab_hot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentTab() instanceof HotBooksFragment);
        GridView grid = (GridView) activity.getCurrentTab().getView().findViewById(R.id.gridview_store);
        // Waiting for 24 items makes sure the grid has loaded before the first two positions are
        // compared, and that order comes from the server's sorting.
        Adapter hot = waitForRows(grid, 24);
        assertEquals("猜猜我有多爱你", ((Goods) hot.getItem(0)).getName());
        assertEquals("小鸭子找妈妈", ((Goods) hot.getItem(1)).getName());
    }

    @Test
    public void recommendTabReloadsForTheUserWhoSignsIn() throws Exception {
        User guest = new User();
        guest.setUserId(-1);
        // The guest is saved before the activity is built, so the recommend tab's first load is
        // made as a guest.
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(guest);
        BookStoreMainActivity activity = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        ListView list = (ListView) activity.getCurrentTab().getView().findViewById(R.id.new_store_list);
        // 游客：推荐不按年龄挑选
        assertEquals("恐龙去哪儿了", firstNewBook(list, "恐龙去哪儿了"));

        // 登录页以用户1（4岁）登录：推荐页按他重新加载
        Intent intent = new Intent(activity, UserSignInActivity.class).putExtra("open_from", "");
        // The sign-in screen is a separate activity, but the store's list from before is the one
        // checked below, so the check passes only if signing in makes the already open recommend
        // tab reload.
        UserSignInActivity signIn = Robolectric.buildActivity(UserSignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.et_sign_in_name)).setText("xiaoming");
        ((EditText) signIn.findViewById(R.id.et_sign_in_psw)).setText("123456");
        // The sign-in request goes to the server asynchronously, and firstNewBook waits for its
        // effect.
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("小猪学数数", firstNewBook(list, "小猪学数数"));
    }

    @Test
    public void eachBannerShowsTheAdsOfItsPosition() throws Exception {
        BookStoreMainActivity activity = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        // 推荐页（广告位1）：两条广告
        assertEquals(2, banner(activity).getAdapter().getCount());
        // 免费页（广告位2）、节目页（广告位5）：各自的一条广告，点开它的读物
        int[] tabs = {R.id.tab_free, R.id.tab_programs};
        // These are the expected book ids, paired by index with tabs: 21 for the free tab's ad and
        // 12 for the programs tab's ad.
        int[] books = {21, 12};
        for (int i = 0; i < tabs.length; i++) {
            // The looper is not idled here, because banner() drains it while waiting for ad pages.
            activity.findViewById(tabs[i]).performClick();
            ViewPager banner = banner(activity);
            assertEquals(1, banner.getAdapter().getCount());
            // getNextStartedActivity also removes the intent from the queue, so the next pass of
            // the loop sees only the intent its own click started.
            banner.getChildAt(0).performClick();
            assertEquals(books[i], shadowOf(activity).getNextStartedActivity().getIntExtra("book_id", -1));
        }
    }

    /**
     * Polls up to 100 times, 50 ms apart, for about five seconds in all, until the current tab's
     * cover_flow view exists and has at least one child page. On timeout it returns whatever it
     * found, possibly null, and the caller's check then fails.
     */
    private static ViewPager banner(BookStoreMainActivity activity) throws Exception {
        View banner = null;
        // 等到横幅已有广告页
        for (int i = 0; i < 100 && (banner == null || ((ViewPager) banner).getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            banner = activity.getCurrentTab().getView().findViewById(R.id.cover_flow);
        }
        return (ViewPager) banner;
    }

    /** 等“新书推荐”栏目的第一本成为expected，返回它 */
    private static String firstNewBook(ListView list, String expected) throws Exception {
        String name = null;
        // name starts as null so the loop runs at least once, and expected must not be null
        // because equals is called on it.
        for (int i = 0; i < 100 && !expected.equals(name); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // With fewer than three rows the recommend sections are not loaded yet, so name stays
            // null. Otherwise it reads the first book of row 1 from the adapter behind the header
            // wrapper.
            name = rows(list) < 3 ? null : ((Recommend) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter()
                    .getItem(1)).getBooks().get(0).getName();
        }
        return name;
    }

    @Test
    public void programsTabListsCurrentProgramsThenThePreviousEntry() throws Exception {
        BookStoreMainActivity activity = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        activity.findViewById(R.id.tab_programs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The programs tab is a BookstoreFragment, and its list has its own id, bsaListView,
        // rather than new_store_list.
        assertTrue(activity.getCurrentTab() instanceof BookstoreFragment);
        ListView list = (ListView) activity.getCurrentTab().getView().findViewById(R.id.bsaListView);
        // There are two rows: row 0 lists the current programs, and row 1 holds one Program
        // flagged as the entry to earlier ones.
        Adapter programs = waitForRows(list, 2);
        // 进行中的节目；已结束的只在往期入口后
        assertEquals(2, programs.getCount());
        assertEquals("小熊的一周", ((List<Program>) programs.getItem(0)).get(0).getTitle());
        Program previous = ((List<Program>) programs.getItem(1)).get(0);
        // The entry item must be marked as the previous-entry item and must also report that
        // earlier programs exist.
        assertTrue(previous.isPreviousEnter() && previous.hasPrevious());
        findText(programs.getView(1, null, list), "往期节目").performClick();
        assertEquals(ProgramsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recommendMoreAndPackageListTheirBooks() throws Exception {
        BookStoreMainActivity store = Robolectric.buildActivity(BookStoreMainActivity.class).setup().get();
        ListView list = (ListView) store.getCurrentTab().getView().findViewById(R.id.new_store_list);
        Adapter recommends = waitForRows(list, 3);
        // “新书推荐”的更多：该栏目的全部读物，点读物打开详情
        findText(recommends.getView(1, null, list), "更多").performClick();
        Intent more = shadowOf(store).getNextStartedActivity();
        assertEquals(RecommendDetailActivity.class.getName(), more.getComponent().getClassName());
        RecommendDetailActivity recommend = Robolectric.buildActivity(RecommendDetailActivity.class, more).setup().get();
        ListView books = (ListView) recommend.findViewById(R.id.book_list);
        // The full section has four books, while the store row showed three.
        assertEquals(4, waitForRows(books, 4).getCount());
        assertEquals("新书推荐", ((TextView) recommend.findViewById(R.id.book_list_title)).getText().toString());
        // Position 1 leads to book 21, the same id as the first title in the store row.
        books.performItemClick(null, 1, 1);
        assertEquals(21, shadowOf(recommend).getNextStartedActivity().getIntExtra("book_id", -1));

        // 套书：套书中的读物
        Intent bundle = new Intent().putExtra("bundle_id", 1);
        PackageDetailActivity pack = Robolectric.buildActivity(PackageDetailActivity.class, bundle).setup().get();
        Adapter packBooks = waitForRows((ListView) pack.findViewById(R.id.book_list), 2);
        // String.equals matches only strings, so this check requires the adapter's items to be the
        // name strings themselves.
        assertEquals(Arrays.asList("小熊过河", "月亮的味道"), Arrays.asList(packBooks.getItem(0), packBooks.getItem(1)));
        assertEquals("套书", ((TextView) pack.findViewById(R.id.book_list_title)).getText().toString());
    }

    /**
     * Polls up to 100 times at 50 ms, draining the main looper each time, until the unwrapped
     * adapter holds at least count items. It then asserts that the count was reached and returns
     * the unwrapped adapter, so item positions leave out any header views.
     */
    private static Adapter waitForRows(android.widget.AbsListView list, int count) throws Exception {
        for (int i = 0; i < 100 && rows(list) < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(rows(list) >= count);
        Adapter adapter = list.getAdapter();
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Counts the items in the adapter behind any header or footer wrapper and treats an adapter
     * that is not set yet as zero, so polling can start before the list has one.
     */
    private static int rows(android.widget.AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private static List<String> names(List<Book> books) {
        List<String> names = new ArrayList<>();
        for (Book book : books) {
            names.add(book.getName());
        }
        return names;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals text
     * exactly, or null when none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
