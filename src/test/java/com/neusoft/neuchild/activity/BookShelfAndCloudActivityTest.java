/*
 * Exercises the bookshelf screen end to end through Robolectric, starting from the home screen
 * with a stub server and a saved user 1. Helpers open the shelf from the home button, optionally
 * sync the user's bought books first, and pump the main looper while background work finishes. The
 * tests cover what the shelf grid lists and opening a default book. They follow one synced book
 * through download, pause, resume and open, and check deleting books from the shelf and from the
 * series dialog. The favourites and purchased tabs are checked against the server.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.bookengine.engine.BookEngine;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.SeriesDetail;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookShelfAndCloudActivityTest {
    @Before
    public void setUp() {
        // Each test starts the stub server, reports external storage as mounted, and registers
        // free blocks for the book directory so download space checks pass.
        TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 下载目录所在的存储有空间
        ShadowStatFs.registerStats(AppUtils.bookDirectory, 100000, 100000, 100000);
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        // User 1 is saved before any screen opens. assertReaderStarts checks that this id reaches
        // the reader.
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等后台线程和网络回调 */
    private static void waitFor(Condition condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 seconds, idling the main looper each round so network
        // callbacks posted to it can run.
        for (int i = 0; i < 100 && !condition.met(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.met());
    }

    private static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes the whole response a single token, so next() returns the full
        // body.
        java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.next();
        in.close();
        return text;
    }

    /**
     * Idles once so the dialog is shown, clicks the positive button of the newest AlertDialog,
     * then idles again so work posted by the click runs.
     */
    private static void confirm() {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private interface Condition {
        boolean met();
    }

    private BookShelfAndCloudActivity openShelfFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return openShelf(home);
    }

    /** 主页写入默认读物，登录用户的已购读物同步到本地 */
    private MainActivity homeWithUserBooks() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Runs the sync directly on the test thread, so the user's book 12 and its queue row exist
        // before the shelf opens.
        new SyncUserBooksRunnable((MainApplication) RuntimeEnvironment.getApplication(), 1).run();
        return home;
    }

    /**
     * Clicks the home shelf button and checks the started intent. It then builds the shelf from
     * that same intent so any extras set by the home screen take effect.
     */
    private BookShelfAndCloudActivity openShelf(MainActivity home) {
        home.findViewById(R.id.btn_shelf).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BookShelfAndCloudActivity.class.getName(), intent.getComponent().getClassName());
        BookShelfAndCloudActivity shelf = Robolectric.buildActivity(BookShelfAndCloudActivity.class, intent).setup().get();
        idle();
        return shelf;
    }

    /**
     * Reads names through the adapter rather than the laid-out cells, so the result does not
     * depend on layout.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((Book) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void shelfFromHomeShowsDefaultAndUsersBooks() throws Exception {
        final BookDao bookDao = new BookDao(RuntimeEnvironment.getApplication());
        BookShelfAndCloudActivity shelf = openShelf(homeWithUserBooks());

        GridView grid = (GridView) shelf.findViewById(R.id.gridview_shelf);
        List<String> names = names(grid);
        // Two books: the default book written by the home screen and synced book 12.
        assertEquals(2, names.size());
        assertTrue(names.contains("哪吒闹海"));
        assertTrue(names.contains(bookDao.getBook(12).getName()));
        assertEquals(View.VISIBLE, shelf.deleteButton.getVisibility());
    }

    @Test
    public void defaultBookOpensInTheReader() throws Exception {
        BookShelfAndCloudActivity shelf = openShelfFromHome();
        GridView grid = (GridView) shelf.findViewById(R.id.gridview_shelf);
        // 半秒内再次打开读物被当作重复点击忽略（前一个测试可能刚打开过）
        Thread.sleep(600);
        grid.getAdapter().getView(names(grid).indexOf("哪吒闹海"), null, grid).performClick();

        assertReaderStarts(shelf, 1);
    }

    @Test
    public void syncedBookDownloadsPausesResumesAndOpensInTheReader() throws Exception {
        MainActivity home = homeWithUserBooks();
        BookShelfAndCloudActivity shelf = openShelf(home);
        final BookDao bookDao = new BookDao(RuntimeEnvironment.getApplication());
        GridView grid = (GridView) shelf.findViewById(R.id.gridview_shelf);
        int position = names(grid).indexOf(bookDao.getBook(12).getName());
        // A synced book starts with queue state 2, the paused state.
        assertEquals(2, bookDao.getDownloadQueue(12).getState());
        // 下载引擎先忙于一个不应答的下载，读物12的下载排在它后面
        ServerSocket silent = new ServerSocket(0);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getDownloadManager().startPackageDownload("http://127.0.0.1:" + silent.getLocalPort() + "/x.ygb");

        // 移动网络下先确认下载
        grid.getAdapter().getView(position, null, grid).performClick();
        confirm();
        assertEquals(1, bookDao.getDownloadQueue(12).getState());
        grid.getAdapter().getView(position, null, grid).performClick();
        assertEquals(2, bookDao.getDownloadQueue(12).getState());
        grid.getAdapter().getView(position, null, grid).performClick();
        confirm();
        assertEquals(1, bookDao.getDownloadQueue(12).getState());
        // Closing the silent socket makes the blocking download end. Book 12's download then runs
        // to state 5.
        silent.close();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return bookDao.getDownloadQueue(12).getState() == 5;
            }
        });

        // With the book in state 5, a tap opens the reader instead of resuming.
        grid.getAdapter().getView(position, null, grid).performClick();
        assertReaderStarts(shelf, 12);
    }

    /** 阅读器为读物启动（不另设 Robolectric 配置），以请求码6 */
    private static void assertReaderStarts(Activity activity, int bookId) {
        // The reader must be started for a result with request code 6, carrying the book id and
        // user 1. Building it then checks that it does not close at once.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BookEngine.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6, started.requestCode);
        assertEquals(bookId, started.intent.getIntExtra("bookId", -1));
        assertEquals(1, started.intent.getIntExtra("userId", -1));
        BookEngine reader = Robolectric.buildActivity(BookEngine.class, started.intent).setup().get();
        assertFalse(reader.isFinishing());
    }

    @Test
    public void longPressSelectAndDeleteAllTakesTheSelectedBooksOffTheShelf() throws Exception {
        MainActivity home = homeWithUserBooks();
        BookDao bookDao = new BookDao(RuntimeEnvironment.getApplication());
        // The default book's file must exist now, so the final check shows that deletion removed
        // it from disk.
        File defaultFile = new File(bookDao.getBook(1).getFilePathLocal());
        assertTrue(defaultFile.exists());
        // 读物12没有下载队列项（下载路径为空时读物已放上书架）：也能删除
        bookDao.deleteDownloadQueue(bookDao.getDownloadQueue(12));
        BookShelfAndCloudActivity shelf = openShelf(home);
        final GridView grid = (GridView) shelf.findViewById(R.id.gridview_shelf);
        // 长按进入删除模式，点选两本读物，删除所选并确认
        grid.getAdapter().getView(0, null, grid).performLongClick();
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.delete_area).getVisibility());
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        shelf.findViewById(R.id.btn_delete_all).performClick();
        confirm();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return grid.getAdapter().getCount() == 0;
            }
        });
        // After deletion the shelf table holds no books, neither book has a queue row, and the
        // default file is gone.
        assertEquals(0, bookDao.getShelfBooks().size());
        assertEquals(null, bookDao.getDownloadQueue(12));
        assertEquals(null, bookDao.getDownloadQueue(1));
        assertFalse(defaultFile.exists());
    }

    /** 菜单切到系列视图（可先进入删除模式），点开唯一的系列 */
    private SeriesDialogActivity openSeries(BookShelfAndCloudActivity shelf, boolean deleteMode) {
        // Opens the top menu popup and sends ACTION_UP to its series entry, which switches the
        // shelf to the series grid.
        shelf.findViewById(R.id.delelte_top).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.show_series_area).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        if (deleteMode) {
            // For delete mode the menu is opened a second time and its delete entry clicked, so
            // the dialog starts with isDeleteMode set.
            shelf.findViewById(R.id.delelte_top).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.delete_area).performClick();
        }
        GridView seriesGrid = (GridView) shelf.findViewById(R.id.gridview_shelf_series);
        assertEquals(View.VISIBLE, seriesGrid.getVisibility());
        assertEquals(View.GONE, shelf.findViewById(R.id.gridview_shelf).getVisibility());
        // Synced book 12 belongs to one series, so the series grid shows exactly one cell.
        assertEquals(1, seriesGrid.getAdapter().getCount());

        seriesGrid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(SeriesDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The dialog is built from the intent the shelf started. Its series_infos extra must hold
        // the series name and book 12.
        SeriesDetail detail = (SeriesDetail) intent.getSerializableExtra("series_infos");
        assertEquals("小熊成长系列", detail.getName());
        assertEquals(1, detail.getmSeriesBooks().size());
        assertEquals(12, detail.getmSeriesBooks().get(0).getId());
        return Robolectric.buildActivity(SeriesDialogActivity.class, intent).setup().get();
    }

    @Test
    public void menuSwitchesToSeriesViewAndASeriesBookDownloadsAndOpens() throws Exception {
        // 同步的读物12属于“小熊成长系列”（7），下载暂停中
        BookShelfAndCloudActivity shelf = openShelf(homeWithUserBooks());
        final BookDao bookDao = new BookDao(RuntimeEnvironment.getApplication());
        SeriesDialogActivity dialog = openSeries(shelf, false);
        GridView grid = (GridView) dialog.findViewById(R.id.gridview_series_books);

        // 移动网络下先确认下载
        grid.getAdapter().getView(0, null, grid).performClick();
        // Confirms the mobile-network dialog raised by the resume path, then waits for the
        // download to reach state 5.
        confirm();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return bookDao.getDownloadQueue(12).getState() == 5;
            }
        });
        grid.getAdapter().getView(0, null, grid).performClick();
        assertReaderStarts(dialog, 12);
    }

    @Test
    public void inDeleteModeASeriesBookTappedInTheDialogLeavesTheShelf() throws Exception {
        BookShelfAndCloudActivity shelf = openShelf(homeWithUserBooks());
        BookDao bookDao = new BookDao(RuntimeEnvironment.getApplication());
        // 没有下载队列项的读物也能删除
        bookDao.deleteDownloadQueue(bookDao.getDownloadQueue(12));
        SeriesDialogActivity dialog = openSeries(shelf, true);
        GridView grid = (GridView) dialog.findViewById(R.id.gridview_series_books);

        grid.getAdapter().getView(0, null, grid).performClick();
        // Confirming the delete of the only book removes it. The dialog then finishes itself with
        // hasDeleteBook true.
        confirm();
        assertEquals(null, bookDao.getDownloadQueue(12));
        assertTrue(dialog.isFinishing());
        Intent result = shadowOf(dialog).getResultIntent();
        assertTrue(result.getBooleanExtra("hasDeleteBook", false));
        // Feeds that result back to the shelf, which must reload and leave only the default book.
        shadowOf(shelf).receiveResult(new Intent(shelf, SeriesDialogActivity.class), Activity.RESULT_OK, result);
        idle();
        assertEquals(1, bookDao.getShelfBooks().size());
        assertEquals(Arrays.asList("哪吒闹海"), names((GridView) shelf.findViewById(R.id.gridview_shelf)));
    }

    @Test
    public void favoritesListFromServerAndRemovingOneRemovesItThere() throws Exception {
        BookShelfAndCloudActivity shelf = openShelfFromHome();
        // 刚打开的书架：点“收藏”标签切页
        ((ViewGroup) shelf.findViewById(R.id.tabStrip)).getChildAt(1).performClick();
        idle();
        assertEquals(1, shelf.viewPager.getCurrentItem());
        final RecyclerView list = (RecyclerView) shelf.viewPager.findViewById(R.id.ffRecyclerView);
        waitFor(new Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        });
        // Measuring and laying out at 320 × 2000 px makes the RecyclerView create its child cells,
        // so their views can be inspected.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        View first = list.getChildAt(0);
        TextView title = (TextView) first.findViewById(R.id.cfTitleView);
        assertEquals("月亮的味道", title.getText().toString());
        // 封面占满列宽，书名仍在格子里
        Rect titleRect = new Rect(0, 0, title.getWidth(), title.getHeight());
        ((ViewGroup) first).offsetDescendantRectToMyCoords(title, titleRect);
        assertTrue(titleRect.width() > 0 && titleRect.right <= first.getWidth());
        // Unfavouriting removes the cell locally. The GET below checks that the server's list lost
        // it as well.
        first.findViewById(R.id.cfFavoriteBtn).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        // 服务器上只剩另一本
        String favorites = get(ApiUrls.URL_GET_FAVORITES + "?user_id=1");
        assertFalse(favorites.contains("月亮的味道"));
        assertTrue(favorites.contains("猜猜我有多爱你"));
    }

    @Test
    public void purchasedTabListsBoughtBooks() throws Exception {
        BookShelfAndCloudActivity shelf = openShelfFromHome();
        ((ViewGroup) shelf.findViewById(R.id.tabStrip)).getChildAt(2).performClick();
        idle();
        final GridView grid = (GridView) shelf.viewPager.findViewById(R.id.gridview_bought);
        assertNotNull(grid);
        waitFor(new Condition() {
            public boolean met() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        assertEquals(12, ((Book) grid.getAdapter().getItem(0)).getId());
    }
}
