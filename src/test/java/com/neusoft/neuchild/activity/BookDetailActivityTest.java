/*
 * Robolectric tests for the book detail screen, run against a local test server. Each test
 * launches BookDetailActivity with a "book_id" extra and waits for background loading to show up
 * in its views. The tests then check how the download button, trial button and progress bar follow
 * the book's price, region, purchase and download-queue state. They also cover signing in from the
 * detail screen, downloading and opening a book in the reader. The static helpers launchAndWait,
 * assertText and waitFor are package-visible, so other tests can poll for results in the same way.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.bookengine.engine.BookEngine;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.customerview.NeuProgressBar;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.BookDownloadUtilsTest;
import com.neusoft.neuchild.utils.AppUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    /**
     * Starts the test server once, before any test in the class runs, so every detail request has
     * something to answer it.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void showsBookDetailFromServer() throws Exception {
        final BookDetailActivity activity = launch(12);
        final TextView title = (TextView) activity.findViewById(R.id.tv_title);
        final TextView count = (TextView) activity.findViewById(R.id.comment_num);
        // The title and the comment count can be filled by separate callbacks, so the test waits
        // until both are non-empty before it asserts on either.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().length() > 0 && count.getText().length() > 0;
            }
        });

        assertEquals("小熊过河", title.getText().toString());
        assertEquals("6.00元", text(activity, R.id.tv_price));
        assertEquals("东方童画出版社", text(activity, R.id.tv_publishername));
        assertEquals("3-6岁", text(activity, R.id.tv_age));
        // 游客未购买：按钮显示价格
        assertEquals("6.00", ((Button) activity.findViewById(R.id.btn_download)).getText().toString());
        assertEquals("2条评论", count.getText().toString());
        assertEquals(2, activity.commentListView.getAdapter().getCount());

        // 系列：打开读物所属的系列，显示系列和其中的读物
        activity.findViewById(R.id.btn_other).performClick();
        // The series screen is built from the intent the detail screen started, so the test
        // follows the button's real navigation target. setup() runs it through create, start and
        // resume.
        SeriesDetailActivity series = Robolectric.buildActivity(SeriesDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) series.findViewById(R.id.series_books);
        // The series list fills in asynchronously, so the test waits for both series books to
        // arrive before checking the series name.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("小熊成长系列", ((TextView) series.findViewById(R.id.series_name)).getText().toString());
    }

    /**
     * Several detail screens are launched one after another in the same test, and the queue row
     * and user saved along the way stay in the database. Order therefore matters: the row for book
     * 18 is saved before book 18 is launched, and the signed-in case comes last so that it does
     * not affect the earlier guest cases.
     */
    @Test
    public void buttonsFollowTheBookState() throws Exception {
        BookDao books = new BookDao(RuntimeEnvironment.getApplication());
        UserDao users = new UserDao(RuntimeEnvironment.getApplication());

        // 免费读物：免费下载，价格显示“免费”；没有试读文件，试读按钮不可用
        BookDetailActivity free = launchAndWait(15);
        assertText("免费下载", free, R.id.btn_download);
        assertEquals("免费", text(free, R.id.tv_price));
        assertFalse(free.findViewById(R.id.btn_try).isEnabled());

        // 收费读物有试读文件：按钮显示价格，可以试读
        BookDetailActivity trial = launchAndWait(12);
        assertText("6.00", trial, R.id.btn_download);
        assertTrue(trial.findViewById(R.id.btn_try).isEnabled());

        // 下载中：按钮显示“下载中”，试读不可用，进度条显示
        DownloadQueue queue = new DownloadQueue();
        queue.setBookid(18);
        queue.setType(11);
        queue.setState(1);
        books.saveDownloadQueue(queue);
        BookDetailActivity downloading = launchAndWait(18);
        assertText("下载中", downloading, R.id.btn_download);
        assertFalse(downloading.findViewById(R.id.btn_try).isEnabled());
        assertEquals(View.VISIBLE, downloading.findViewById(R.id.progressBar).getVisibility());

        // 仅限中国大陆的读物：按钮不可用
        BookDetailActivity restricted = launchAndWait(119);
        assertText("仅限中国大陆地区", restricted, R.id.btn_download);
        assertFalse(restricted.findViewById(R.id.btn_download).isEnabled());

        // 已登录且服务器记录已购买（用户1买过读物12）：重新下载
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        users.saveUser(user);
        BookDetailActivity bought = launchAndWait(12);
        assertText("重新下载", bought, R.id.btn_download);
        assertTrue(users.isBought(1, 12));
    }

    @Test
    public void guestFreeDownloadOpensSignInFirstThenDownloadsForTheSignedInUser() throws Exception {
        final BookDao books = new BookDao(RuntimeEnvironment.getApplication());
        // Storage is reported as mounted and given free space at the book directory, so the
        // download path can go ahead once sign-in succeeds.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(AppUtils.bookDirectory, 100000, 100000, 100000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("book_id", 23);
        ActivityController<BookDetailActivity> controller = Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
        BookDetailActivity activity = controller.get();
        assertText("免费下载", activity, R.id.btn_download);

        activity.findViewById(R.id.btn_download).performClick();

        // As a guest, the free download first opens the sign-in screen with flag 4105. It creates
        // no queue row yet, as the null check shows.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserSignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4105, next.getIntExtra("flag_buy_book", 0));
        assertNull(books.getDownloadQueue(23));

        // 在打开的登录页登录：下载继续，返回详情后“打开”为该用户打开阅读器
        signIn(next);
        // Pausing and resuming the detail screen lets it react to the completed sign-in. It then
        // shows a confirm dialog, which the next line accepts.
        controller.pause().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check comes first because the queue row may not be written yet when
                // polling starts, and calling getState on null would throw.
                return books.getDownloadQueue(23) != null && books.getDownloadQueue(23).getState() == 5;
            }
        });
        assertText("打开", activity, R.id.btn_download);
        // A second open within half a second is ignored as a repeated tap, so the test waits 600
        // ms before pressing the button.
        Thread.sleep(600);
        activity.findViewById(R.id.btn_download).performClick();
        // The reader must be opened for the newly signed-in user 1, and the statement recorded for
        // book 23 must carry account id "1" as its actor.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("userId", -1));
        assertEquals("1", BookDownloadUtilsTest.attemptedStatement(23).getAsJsonObject("actor").get("accountId").getAsString());
    }

    /**
     * The guest taps download, backs out of the sign-in screen and leaves the detail screen. A
     * later, unrelated sign-in must not revive that pending download.
     */
    @Test
    public void aDownloadTheGuestBackedOutOfIsNotRunByALaterSignInElsewhere() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<BookDetailActivity> controller = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book_id", 23)).setup();
        assertText("免费下载", controller.get(), R.id.btn_download);
        controller.get().findViewById(R.id.btn_download).performClick();
        // 游客从登录页退回，离开详情
        Robolectric.buildActivity(UserSignInActivity.class, shadowOf(controller.get()).getNextStartedActivity())
                .setup().pause().stop().destroy();
        controller.pause().stop().destroy();

        // 之后在别处（任务中心）打开的登录页登录：不再询问下载这本书
        signIn(new Intent(RuntimeEnvironment.getApplication(), UserSignInActivity.class));
        // The sleep gives background work time to post results, and idling the main looper then
        // runs them before the dialog check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // 最后的对话框是登录时的等待框
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertNull(new BookDao(RuntimeEnvironment.getApplication()).getDownloadQueue(23));
    }

    /** 在登录页以xiaoming登录 */
    private static void signIn(Intent intent) throws Exception {
        final UserSignInActivity signIn = Robolectric.buildActivity(UserSignInActivity.class, intent).setup().get();
        ((TextView) signIn.findViewById(R.id.et_sign_in_name)).setText("xiaoming");
        ((TextView) signIn.findViewById(R.id.et_sign_in_psw)).setText("123456");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signIn.isFinishing();
            }
        });
    }

    @Test
    public void downloadShowsProgressPausesResumesIsRecordedAndOpensInTheReader() throws Exception {
        final BookDao books = new BookDao(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 下载目录所在的存储有空间
        ShadowStatFs.registerStats(AppUtils.bookDirectory, 100000, 100000, 100000);
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
        // 另一本读物（23）从详情开始下载，下载引擎还忙于一个不应答的下载：新的下载先排队等待
        ServerSocket silent = new ServerSocket(0);
        ((MainApplication) RuntimeEnvironment.getApplication()).getDownloadManager()
                .startPackageDownload("http://127.0.0.1:" + silent.getLocalPort() + "/x.ygb");
        startDownload(launchAndWait(23));
        // Book 23 is started first, so the engine already has queued work before book 15 is tried.
        assertEquals(1, books.getDownloadQueue(23).getState());
        final BookDetailActivity activity = launchAndWait(15);
        assertText("免费下载", activity, R.id.btn_download);
        NeuProgressBar progress = (NeuProgressBar) activity.findViewById(R.id.progressBar);

        startDownload(activity);
        // With the engine busy, book 15 moves to state 4, which the test pairs with the progress
        // bar's waiting label.
        assertEquals(4, books.getDownloadQueue(15).getState());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("等待", progress.getText().toString());

        // 点进度条暂停
        progress.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the progress bar while waiting pauses the download: the row moves to state 2 and
        // the button and bar switch to paused.
        assertEquals(2, books.getDownloadQueue(15).getState());
        assertText("暂停", activity, R.id.btn_download);
        assertEquals(NeuProgressBar.STATE_PAUSED, progress.getState());

        // 点进度条继续：另一本还在下载，又排队等待；它下载完后这本自己开始，从服务器下载完成并记录
        progress.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming while the engine is still busy puts the row back to state 4. Closing the socket
        // next ends the stalled request, so the queued downloads can run.
        assertEquals(4, books.getDownloadQueue(15).getState());
        silent.close();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return books.getDownloadQueue(15).getState() == 5;
            }
        });
        assertText("打开", activity, R.id.btn_download);
        // A finished download is recorded with a complete percent of 1000.
        assertEquals(1000, books.getDownloadQueue(15).getCompletePercent());
        File local = new File(books.getBook(15).getFilePathLocal());
        // The file is saved as "<id>.ygb" in the book directory, and its bytes must match the stub
        // file the server serves.
        assertEquals(new File(AppUtils.bookDirectory, "15.ygb"), local);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/books/15.ygb").toPath()),
                Files.readAllBytes(local.toPath()));

        // 打开：和书架一样为当前用户打开阅读器，并发送“阅读”记录
        Thread.sleep(600);
        activity.findViewById(R.id.btn_download).performClick();
        ShadowActivity.IntentForResult reader = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BookEngine.class.getName(), reader.intent.getComponent().getClassName());
        // The reader is started for a result with request code 6 and the current user id. A
        // reading statement must also exist for book 15.
        assertEquals(6, reader.requestCode);
        assertEquals(1, reader.intent.getIntExtra("userId", -1));
        assertNotNull("no attempted statement", BookDownloadUtilsTest.attemptedStatement(15));
    }

    /** 点下载并确认 */
    private static void startDownload(BookDetailActivity activity) {
        activity.findViewById(R.id.btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boughtBookWaitingOnTheShelfResumesFromTheDetailAsItsPackage() throws Exception {
        final BookDao books = new BookDao(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
        // 登录后同步的已购读物（用户1买过读物12）在书架上等待下载
        new SyncUserBooksRunnable((MainApplication) RuntimeEnvironment.getApplication(), 1).run();
        BookDetailActivity activity = launchAndWait(12);

        // For a queued book, tapping the progress bar resumes it. The test expects the download to
        // finish and store its path as 12.ygb in the book directory.
        activity.findViewById(R.id.progressBar).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return books.getDownloadQueue(12).getState() == 5;
            }
        });
        assertEquals(new File(AppUtils.bookDirectory, "12.ygb").getPath(), books.getBook(12).getFilePathLocal());
    }

    @Test
    public void unknownBookShowsNotFound() throws Exception {
        // Book 999 is not on the server, so the screen shows a not-found toast and leaves the
        // title empty. launchAndWait would time out here, which is why launch is used.
        final BookDetailActivity activity = launch(999);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bookdetail_not_found),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.tv_title));
    }

    /**
     * Returns as soon as the activity is resumed, without waiting for any server data.
     */
    private static BookDetailActivity launch(int bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("book_id", bookId);
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    /**
     * A non-empty title is the sign that the detail data has arrived. A book that never loads
     * makes this time out after waitFor's 10 seconds.
     */
    static BookDetailActivity launchAndWait(int bookId) throws Exception {
        final BookDetailActivity activity = launch(bookId);
        final TextView title = (TextView) activity.findViewById(R.id.tv_title);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().length() > 0;
            }
        });
        return activity;
    }

    /** 等到服务器数据刷新后控件显示所期望的文字 */
    static void assertText(String expected, final BookDetailActivity activity, final int id) throws Exception {
        final String want = expected;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return want.equals(text(activity, id));
            }
        });
        assertEquals(expected, text(activity, id));
    }

    /**
     * Casting to TextView also works for the Button views, since Button extends TextView.
     */
    private static String text(BookDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 等待后台线程把结果发到主线程 */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 seconds. Each round idles the main looper so callbacks posted by
        // background threads run, checks the condition, then sleeps 50 ms. After the deadline, the
        // condition is checked one last time and a "timed out" failure is raised if it is still
        // false.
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
