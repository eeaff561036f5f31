package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.data.SeriesDetail;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.net.ApiUrls;
import com.neusoft.neuchild.storage.BookDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookShelfAndCloudActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等后台线程和网络回调 */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.met(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.met());
    }

    private static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.next();
        in.close();
        return text;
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
        new SyncUserBooksRunnable((MainApplication) RuntimeEnvironment.getApplication(), 1).run();
        return home;
    }

    private BookShelfAndCloudActivity openShelf(MainActivity home) {
        home.findViewById(R.id.btn_shelf).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BookShelfAndCloudActivity.class.getName(), intent.getComponent().getClassName());
        BookShelfAndCloudActivity shelf = Robolectric.buildActivity(BookShelfAndCloudActivity.class, intent).setup().get();
        idle();
        return shelf;
    }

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
        assertEquals(2, names.size());
        assertTrue(names.contains("哪吒闹海"));
        assertTrue(names.contains(bookDao.getBook(12).getName()));
        assertEquals(View.VISIBLE, shelf.deleteButton.getVisibility());
    }

    @Test
    public void longPressSelectAndDeleteAllTakesADownloadedBookOffTheShelf() throws Exception {
        MainActivity home = homeWithUserBooks();
        // 读物12已下载完成
        BookDao bookDao = new BookDao(RuntimeEnvironment.getApplication());
        Book book = bookDao.getBook(12);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books/12" + book.getExt());
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        book.setFilePathLocal(file.getPath());
        bookDao.saveBook(book);
        DownloadQueue downloaded = new DownloadQueue();
        downloaded.setBookid(12);
        downloaded.setState(5);
        bookDao.saveDownloadQueue(downloaded);
        BookShelfAndCloudActivity shelf = openShelf(home);
        final GridView grid = (GridView) shelf.findViewById(R.id.gridview_shelf);
        int position = names(grid).indexOf(book.getName());
        // 长按进入删除模式，点选读物，删除所选并确认
        grid.getAdapter().getView(position, null, grid).performLongClick();
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.delete_area).getVisibility());
        grid.getAdapter().getView(position, null, grid).performClick();
        shelf.findViewById(R.id.btn_delete_all).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        assertEquals("哪吒闹海", names(grid).get(0));
        assertEquals(1, bookDao.getShelfBooks().size());
        assertEquals(null, bookDao.getDownloadQueue(12));
        assertFalse(file.exists());
    }

    @Test
    public void menuSwitchesToSeriesViewAndASeriesOpensItsBooks() throws Exception {
        MainActivity home = homeWithUserBooks();
        // 读物12属于“小熊系列”（7）
        BookDao bookDao = new BookDao(RuntimeEnvironment.getApplication());
        Book book = bookDao.getBook(12);
        Series series = new Series();
        series.setId(7);
        series.setName("小熊系列");
        book.setSeries(series);
        bookDao.saveBook(book);
        BookShelfAndCloudActivity shelf = openShelf(home);

        shelf.findViewById(R.id.delelte_top).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.show_series_area).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        GridView seriesGrid = (GridView) shelf.findViewById(R.id.gridview_shelf_series);
        assertEquals(View.VISIBLE, seriesGrid.getVisibility());
        assertEquals(View.GONE, shelf.findViewById(R.id.gridview_shelf).getVisibility());
        assertEquals(1, seriesGrid.getAdapter().getCount());

        seriesGrid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(SeriesDialogActivity.class.getName(), intent.getComponent().getClassName());
        SeriesDetail detail = (SeriesDetail) intent.getSerializableExtra("series_infos");
        assertEquals("小熊系列", detail.getName());
        assertEquals(1, detail.getmSeriesBooks().size());
        assertEquals(12, detail.getmSeriesBooks().get(0).getId());
    }

    @Test
    public void favoritesListFromServerAndRemovingOneRemovesItThere() throws Exception {
        BookShelfAndCloudActivity shelf = openShelfFromHome();
        shelf.viewPager.setCurrentItem(1);
        idle();
        final RecyclerView list = (RecyclerView) shelf.viewPager.findViewById(R.id.ffRecyclerView);
        waitFor(new Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        View first = list.getChildAt(0);
        assertEquals("月亮的味道", ((TextView) first.findViewById(R.id.cfTitleView)).getText().toString());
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
        shelf.viewPager.setCurrentItem(2);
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
