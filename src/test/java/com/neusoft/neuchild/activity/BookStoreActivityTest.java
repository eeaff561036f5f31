/*
 * Drives BookStoreActivity end to end against the local TestServer under Robolectric. Each test
 * enters the store through MainActivity's store button, then checks what the server data puts on
 * screen (ads, recommendation rows, content tags, publishers and packages) and which book id each
 * tap hands to BookDetailActivity. The store loads data off the main thread and posts the results
 * back, so every check that follows a load goes through waitFor, which drains the main looper and
 * polls a condition. The helpers keep no state between calls, and openStore comes first in each
 * test because everything after it works on the activity it returns.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.customerview.PackageListAdapter;
import com.neusoft.neuchild.customerview.PublisherListAdapter;
import com.neusoft.neuchild.customerview.StoreGridAdapter;
import com.neusoft.neuchild.data.BookPackage;
import com.neusoft.neuchild.data.PublisherLogo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {

    /**
     * Runs before each test. It starts the server the store's requests go to and reports external
     * storage as mounted, since MainActivityTest shows the home screen closes when storage is
     * removed.
     */
    @Before
    public void startServer() {
        TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void storeButtonOpensStoreWithServerData() throws Exception {
        final BookStoreActivity activity = openStore();
        ListView list = (ListView) activity.findViewById(R.id.store_list);
        StoreGridAdapter adapter = (StoreGridAdapter) list.getAdapter();
        // 广告栏与两个推荐栏目
        assertEquals(3, adapter.getCount());
        // getView with a null convertView inflates a fresh row, so these checks read the adapter's
        // own binding rather than whatever the ListView has laid out.
        ViewGroup ads = (ViewGroup) adapter.getView(0, null, list).findViewById(R.id.layout_ads);
        assertEquals(2, ads.getChildCount());
        assertEquals("小树苗童书专场", ads.getChildAt(0).getContentDescription());
        View recommend = adapter.getView(1, null, list);
        assertEquals("新书推荐", text(recommend, R.id.tv_recommend_title));
        ViewGroup books = (ViewGroup) recommend.findViewById(R.id.layout_recommend_books);
        assertEquals(4, books.getChildCount());
        assertEquals("恐龙去哪儿了", text(books.getChildAt(0), R.id.tv_book_name));

        // click drains the looper after the tap, so the tag row is built before it is counted; no
        // wait is needed because openStore already waited for tags and labels to be non-null.
        click(activity, R.id.btn_content);
        ViewGroup types = (ViewGroup) activity.findViewById(R.id.type_parent);
        assertEquals(4, types.getChildCount());
        assertEquals("数学启蒙", ((TextView) types.getChildAt(3)).getText().toString());

        click(activity, R.id.btn_publisher);
        PublisherListAdapter publishers = (PublisherListAdapter) list.getAdapter();
        assertEquals(2, publishers.getCount());
        assertEquals("小树苗童书", publishers.getItem(1).getName());

        // Unlike the content and publisher tabs, the package list loads after this click, so the
        // test polls until the ListView's adapter has been swapped for a PackageListAdapter.
        click(activity, R.id.btn_package);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.store_list)).getAdapter() instanceof PackageListAdapter;
            }
        });
        // list is the same ListView the store rows used; only its adapter changes from tab to tab.
        PackageListAdapter packages = (PackageListAdapter) list.getAdapter();
        assertEquals(2, packages.getCount());
        assertEquals("2册 15.00元", text(packages.getView(0, null, list), R.id.tv_package_info));
    }

    @Test
    public void bookTagPublisherAndPackageOpenBookDetail() throws Exception {
        BookStoreActivity activity = openStore();
        ListView list = (ListView) activity.findViewById(R.id.store_list);

        // 推荐读物 → 读物详情
        ViewGroup books = (ViewGroup) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.layout_recommend_books);
        // Tapping the second recommended book (index 1) must start the detail screen for book 21.
        books.getChildAt(1).performClick();
        assertDetail(activity, 21);

        // 内容标签“数学启蒙” → 该标签的读物
        click(activity, R.id.btn_content);
        ((ViewGroup) activity.findViewById(R.id.type_parent)).getChildAt(3).performClick();
        // waitForGrid waits for a new adapter on the grid and returns its count; this tag has 2
        // books.
        assertEquals(2, waitForGrid(activity));
        openGridBook(activity, 1);
        assertDetail(activity, 22);

        // 品牌“小树苗童书” → 该品牌的读物
        click(activity, R.id.btn_publisher);
        list.getAdapter().getView(1, null, list).findViewById(R.id.img_publisher_logo).performClick();
        assertEquals(3, waitForGrid(activity));
        openGridBook(activity, 2);
        assertDetail(activity, 24);

        // 套书“小熊成长套装” → 套书中的读物
        click(activity, R.id.btn_package);
        // A final alias so the anonymous Callable below can read the list.
        final ListView packageList = list;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return packageList.getAdapter() instanceof PackageListAdapter;
            }
        });
        BookPackage bookPackage = (BookPackage) list.getAdapter().getItem(0);
        // Performs the row click the way the ListView would, with position 0 and the package's own
        // id as the row id; the grid should then list that package's 2 books under the package
        // title.
        list.performItemClick(null, 0, bookPackage.getId());
        assertEquals(2, waitForGrid(activity));
        assertEquals("小熊成长套装", text(activity.getWindow().getDecorView(), R.id.tv_title));
        openGridBook(activity, 0);
        assertDetail(activity, 12);
    }

    /** 主页点书城按钮，启动它发出的Intent，等推荐列表显示 */
    static BookStoreActivity openStore() throws Exception {
        // Idling after setup runs the work MainActivity posted at start before the store button is
        // tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_stroe).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookStoreActivity.class.getName(), intent.getComponent().getClassName());
        // Building the store from the captured intent means it runs with whatever extras
        // MainActivity put into that intent.
        final BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready only when all three are present: the store adapter, tags and labels. Later
                // tab switches can then use that data without waiting again.
                return ((ListView) activity.findViewById(R.id.store_list)).getAdapter() instanceof StoreGridAdapter
                        && activity.tags != null && activity.labels != null;
            }
        });
        return activity;
    }

    private static void click(BookStoreActivity activity, int id) {
        // Draining the main looper after the tap lets work the click posted run before the next
        // assertion.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等网格显示读物，返回读物数 */
    private static int waitForGrid(final BookStoreActivity activity) throws Exception {
        // Keeps the current adapter so the wait ends only when a different one is set. Otherwise a
        // grid that already showed other books would pass the check at once and return a stale
        // count.
        final ListAdapter old = ((GridView) activity.findViewById(R.id.gridview_store)).getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = ((GridView) activity.findViewById(R.id.gridview_store)).getAdapter();
                return adapter != null && adapter != old;
            }
        });
        return ((GridView) activity.findViewById(R.id.gridview_store)).getAdapter().getCount();
    }

    private static void openGridBook(BookStoreActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview_store);
        // Simulates the grid item click with a null view, passing the position and the adapter's
        // id for it.
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
    }

    private static void assertDetail(BookStoreActivity activity, int bookId) {
        // getNextStartedActivity consumes the recorded intent, so each call checks the one launch
        // since the previous check. The -1 default makes a missing book_id extra fail the id
        // comparison.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bookId, intent.getIntExtra("book_id", -1));
    }

    private static String text(View parent, int id) {
        // Fails with NullPointerException if the id is not inside parent, because findViewById
        // then returns null.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** 等待后台线程把结果发到主线程 */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds of wall time. The looper is drained before the first check,
        // so a result that is already posted passes without sleeping. Once time runs out, a last
        // check through assertTrue reports "timed out".
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out", condition.call());
    }
}
