/*
 * Tests how BookDownloadUtils opens downloaded books, records reading and queues downloads, using
 * the stub server. The helpers seed the state the code reads: login() saves user 1 as current,
 * book() saves a Book whose remote path points into the server's files/books folder, and queue()
 * saves a download-queue entry with a given type and state. The open tests call openBook on a
 * plain Activity and inspect the intent it starts for result. The download tests call
 * checkAccountAndDownload or startDownload and poll the BookDao until the queue state changes, and
 * attemptedStatement polls the server for the statement sent when a book opens.
 */
package com.neusoft.neuchild.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.neusoft.bookengine.engine.BookEngine;
import com.neusoft.bs.newmedia.data.Bookmark;
import com.neusoft.bs.newmedia.orm.OrmProvider;
import com.neusoft.bs.newmedia.orm.Session;
import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.activity.DiscoveryActivity;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.activity.UserBindingPhoneActivity;
import com.neusoft.neuchild.activity.UserSignInActivity;
import com.neusoft.neuchild.activity.WebViewActivity;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.epubreader.EpubReaderActivity;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.server.XApiApi;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.xuetang.activity.StudentCreateInfoa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadUtilsTest {
    private MainApplication app;
    private BookDao bookDao;

    @Before
    public void setUp() {
        TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cast to MainApplication gives the tests its reading flag, its preferences and its
        // download manager.
        app = (MainApplication) RuntimeEnvironment.getApplication();
        bookDao = new BookDao(app);
    }

    @Test
    public void downloadedBookOpensInTheReader() throws Exception {
        openReaderAfterHalfSecond();
        User user = login();
        File file = new File(AppUtils.bookDirectory, "15.ygb");
        // The reader needs the file only to exist, so it is created empty.
        new FileOutputStream(file).close();
        Book book = book(15, file.getPath());
        // Each open test saves a queue entry of type 11 and state 5 for the book before opening
        // it.
        queue(15, 11, 5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BookDownloadUtils.openBook(activity, book, bookDao, user);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BookEngine.class.getName(), started.intent.getComponent().getClassName());
        // The reader is started for result with request code 6, and bookRootPath is the local path
        // with a trailing slash added.
        assertEquals(6, started.requestCode);
        assertEquals(file.getPath() + "/", started.intent.getStringExtra("bookRootPath"));
        assertEquals(15, started.intent.getIntExtra("bookId", 0));
        assertEquals(1, started.intent.getIntExtra("userId", 0));
        assertEquals(book.getFilePath(), started.intent.getStringExtra("url"));
        assertEquals("both", started.intent.getStringExtra("orientation"));
        assertEquals(false, started.intent.getBooleanExtra("probation", true));
        // Opening the book also sets the application's reading flag.
        assertTrue(app.isReading());
    }

    @Test
    public void packageAndEpubBooksOpenInTheirReadersAndAMissingFileIsReported() throws Exception {
        User user = login();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 组件包：config.xml 指定的入口页在 WebViewActivity 中打开
        File widget = new File(AppUtils.bookDirectory, "16");
        // mkdirs must return true, so this folder must not be left over from another test.
        assertTrue(widget.mkdirs());
        // config.xml names index.html as the content page, and the started intent points
        // index_html at that file inside the widget folder.
        Files.write(new File(widget, "config.xml").toPath(), ("<widget id=\"16\" version=\"1.0\">"
                + "<name>小熊过河</name><content src=\"index.html\"/></widget>").getBytes("UTF-8"));
        Files.write(new File(widget, "index.html").toPath(), "<html></html>".getBytes("UTF-8"));
        Series series = new Series();
        // The package and EPUB books here belong to a series, while
        // epubBookWithoutSeriesSavesItsOpenRecord covers an EPUB that has none.
        series.setId(7);
        Book book = book(16, widget.getPath());
        book.setExt(".package");
        book.setSeries(series);
        bookDao.saveBook(book);
        queue(16, 11, 5);
        BookDownloadUtils.openBook(activity, book, bookDao, user);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(widget.getPath() + "/index.html", started.getStringExtra("index_html"));

        // EPUB：EpubReaderActivity 打开解压目录
        File epub = new File(AppUtils.bookDirectory, "17");
        assertTrue(epub.mkdirs());
        book = book(17, epub.getPath());
        book.setExt(".epub");
        book.setSeries(series);
        bookDao.saveBook(book);
        queue(17, 11, 5);
        // The sleep keeps this second open from being ignored, for the same reason as in
        // openReaderAfterHalfSecond.
        Thread.sleep(600);
        BookDownloadUtils.openBook(activity, book, bookDao, user);
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EpubReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(epub.getPath(), started.getStringExtra("filePath"));

        // 本地文件已不在：提示，不打开
        book = book(18, new File(AppUtils.bookDirectory, "18.ygb").getPath());
        Thread.sleep(600);
        BookDownloadUtils.openBook(activity, book, bookDao, user);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.str_file_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void epubBookWithoutSeriesSavesItsOpenRecord() throws Exception {
        openReaderAfterHalfSecond();
        User user = login();
        File epub = new File(AppUtils.bookDirectory, "17");
        assertTrue(epub.mkdirs());
        Book book = book(17, epub.getPath());
        book.setExt(".epub");
        bookDao.saveBook(book);
        queue(17, 11, 5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BookDownloadUtils.openBook(activity, book, bookDao, user);

        assertEquals(EpubReaderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        String record = app.getSharedPreferences("neuchild_prefs", 0).getString("read_record", "");
        // The read record is stored in the neuchild_prefs preferences as a pipe-separated string
        // and must contain this segment with book id 17.
        assertTrue(record, record.contains("|-1|17|0|1|"));
        assertNotNull("no attempted statement", attemptedStatement(17));
    }

    @Test
    public void openingABookSendsAttemptedStatement() throws Exception {
        openReaderAfterHalfSecond();
        User user = login();
        File file = new File(AppUtils.bookDirectory, "15.ygb");
        new FileOutputStream(file).close();
        Book book = book(15, file.getPath());
        queue(15, 11, 5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BookDownloadUtils.openBook(activity, book, bookDao, user);
        assertNotNull("reader not opened", shadowOf(activity).getNextStartedActivityForResult());

        // 学习记录服务收到“阅读”记录，内容是 XApiStatements 生成的 JSON
        JsonObject statement = attemptedStatement(15);
        assertNotNull("no attempted statement", statement);
        assertEquals("阅读", statement.getAsJsonObject("verb").getAsJsonObject("display").get("zh-CN").getAsString());
        assertEquals("Agent", statement.getAsJsonObject("actor").get("objectType").getAsString());
        // accountId is the user id as a string, and name is the user's name.
        assertEquals("1", statement.getAsJsonObject("actor").get("accountId").getAsString());
        assertEquals("xiaoming", statement.getAsJsonObject("actor").get("name").getAsString());
        assertEquals("Activity", statement.getAsJsonObject("object").get("objectType").getAsString());
        assertEquals("小兔子找妈妈", statement.getAsJsonObject("object").getAsJsonObject("definition")
                .getAsJsonObject("name").get("zh-CN").getAsString());
        assertEquals("neuchild", statement.getAsJsonObject("context").get("accountId").getAsString());
        assertEquals(36, statement.get("statementId").getAsString().length());
        // matches needs the whole string to fit, so the timestamp must be exactly
        // yyyy-MM-ddTHH:mm:ss, with no fraction and no zone suffix.
        assertTrue(statement.get("timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void readerOpensAtTheSavedBookmark() throws Exception {
        openReaderAfterHalfSecond();
        User user = login();
        File file = new File(AppUtils.bookDirectory, "15.ygb");
        new FileOutputStream(file).close();
        Book book = book(15, file.getPath());
        queue(15, 11, 5);
        Bookmark mark = new Bookmark();
        mark.bookId = 15;
        mark.userId = 1;
        mark.chapterIndex = 2;
        mark.pageIndex = 5;
        Session session = new Session(app);
        // The bookmark for user 1 and book 15 is saved through the ORM session after
        // openReaderAfterHalfSecond has registered OrmProvider.
        session.prepareSave(mark).save();
        session.destroy();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BookDownloadUtils.openBook(activity, book, bookDao, user);

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The reader starts at chapter 2 and page 5, the values taken from the bookmark.
        assertEquals(2, intent.getIntExtra("chapterIndex", 0));
        assertEquals(5, intent.getIntExtra("pageIndex", 0));
        // 从书签处继续阅读也发送“阅读”记录
        assertNotNull("no attempted statement", attemptedStatement(15));
    }

    @Test
    public void bookNotDownloadedIsQueuedAndDownloadedFromTheServer() throws Exception {
        login();
        // The local path starts out as the directory-style path bookDirectory/15/, and after
        // downloading it must be bookDirectory/15.ygb.
        Book book = book(15, AppUtils.bookDirectory + "15/");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<DownloadQueue> added = new ArrayList<DownloadQueue>();

        // The callback collects each queue entry the call adds, and 11 is the same queue type the
        // other tests save.
        BookDownloadUtils.checkAccountAndDownload(book, bookDao, activity, app.getDownloadManager(), true, null, 11,
                new PurchaseTask.DownloadCallback() {
                    @Override
                    public void onQueueAdded(DownloadQueue queue) {
                        added.add(queue);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // A dialog appears first, and only its positive button goes on to add the queue entry.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, added.size());
        // The new entry starts in state 1.
        assertEquals(1, added.get(0).getState());
        // The download runs off the main thread, so this loop only sleeps, for up to about five
        // seconds, until the entry reaches state 5.
        for (int i = 0; i < 100 && bookDao.getDownloadQueue(15).getState() != 5; i++) {
            Thread.sleep(50);
        }
        assertEquals(5, bookDao.getDownloadQueue(15).getState());
        File local = new File(AppUtils.bookDirectory, "15.ygb");
        assertEquals(local.getPath(), bookDao.getBook(15).getFilePathLocal());
        // The downloaded book is also given a shelf flag of 1.
        assertEquals(1, bookDao.getBook(15).getBooshelfBook());
        // The downloaded bytes must equal the server's file, which is read relative to the working
        // directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/books/15.ygb").toPath()),
                Files.readAllBytes(local.toPath()));
    }

    @Test
    public void waitingBookIsDownloadedAsItsPackageWhenTheShelfComesBack() throws Exception {
        login();
        // 从详情页入队的读物，本地路径已是下载包
        book(15, AppUtils.bookDirectory + "15.ygb");
        // A waiting entry in state 4 and the application's need-download flag are the inputs from
        // which startDownload must bring the book to state 5.
        queue(15, 11, 4);
        app.setNeedDownload(true);

        BookDownloadUtils.startDownload(Robolectric.buildActivity(Activity.class).setup().get());

        for (int i = 0; i < 100 && bookDao.getDownloadQueue(15).getState() != 5; i++) {
            Thread.sleep(50);
        }
        assertEquals(new File(AppUtils.bookDirectory, "15.ygb").getPath(), bookDao.getBook(15).getFilePathLocal());
    }

    @Test
    public void guestIsSentToSignInFirst() {
        // This test calls no login(), so no user is saved by it before the download check.
        Book book = book(15, AppUtils.bookDirectory + "15/");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BookDownloadUtils.checkAccountAndDownload(book, bookDao, activity, app.getDownloadManager(), true, null, 11, null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserSignInActivity.class.getName(), intent.getComponent().getClassName());
        // The sign-in intent carries flag_buy_book 4105, and no queue entry is created.
        assertEquals(4105, intent.getIntExtra("flag_buy_book", 0));
        assertNull(bookDao.getDownloadQueue(15));
    }

    @Test
    public void unboundUserWithFiveDownloadsBindsAPhoneFirst() throws Exception {
        login();
        for (int i = 0; i < 5; i++) {
            // Five downloads are counted for user 1, who has no bound phone, so
            // checkAccountAndDownload opens the binding screen instead of queueing.
            PrefsUtils.increaseDownloadCount(app, 1);
        }
        Book book = book(15, AppUtils.bookDirectory + "15/");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BookDownloadUtils.checkAccountAndDownload(book, bookDao, activity, app.getDownloadManager(), true, null, 11, null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserBindingPhoneActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(bookDao.getDownloadQueue(15));

        // 绑定手机后服务器和当前用户都记下该号码
        UserBindingPhoneActivity binding = Robolectric.buildActivity(UserBindingPhoneActivity.class, intent).setup().get();
        // The form is reached by position: it is the first child of the content view, its child 0
        // is the phone field and its child 1 is the submit control, so changing the layout order
        // breaks this test.
        ViewGroup form = (ViewGroup) ((ViewGroup) binding.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("13800000001");
        form.getChildAt(1).performClick();
        // Polls until the binding activity finishes after the server answers.
        for (int i = 0; i < 100 && !binding.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The binding screen finishes with result code 4105, the same value the sign-in intent
        // carried as its flag.
        assertEquals(4105, shadowOf(binding).getResultCode());
        assertEquals("13800000001", new UserDao(app).getCurrentUser().getMobile());
        assertEquals(1, new UserDao(app).getCurrentUser().getBindPhoneState());
        // 绑定成功后继续这次下载
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog that follows the binding queues book 15.
        assertNotNull(bookDao.getDownloadQueue(15));

        // 再次登录（或在另一台设备上）：服务器的回答带着绑定的手机，进学堂不用再绑定
        assertEquals("0", new OnlineService(app).login("xiaoming", "123456"));
        // The bind state must come back as 1 from the server's answer to this new login, not only
        // from the local save made earlier.
        assertEquals(1, new UserDao(app).getCurrentUser().getBindPhoneState());
        DiscoveryActivity xuetang = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        // Choosing the student role must lead straight to StudentCreateInfoa, with no binding
        // step.
        xuetang.findViewById(R.id.xtselectroleStudentImageView).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so the assertion below can still
        // take it.
        for (int i = 0; i < 100 && shadowOf(xuetang).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(StudentCreateInfoa.class.getName(),
                shadowOf(xuetang).getNextStartedActivity().getComponent().getClassName());
    }

    /** 等服务器收到读物的“阅读”记录（应用的 Volley 请求队列是共用的，可能要等前面的请求） */
    public static JsonObject attemptedStatement(int bookId) throws InterruptedException {
        // Polls up to 400 times at 50 ms, about 20 seconds, idling the main looper so that queued
        // requests can complete. On each pass it scans every statement the server holds and
        // returns the first whose verb id is attempted and whose object id is the book id as a
        // string, or null on timeout.
        for (int i = 0; i < 400; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (JsonElement e : XApiApi.statements(TestServer.start())) {
                JsonObject s = e.getAsJsonObject();
                if (s.getAsJsonObject("verb").get("id").getAsString().equals("http://adlnet.gov/expapi/verbs/attempted")
                        && s.getAsJsonObject("object").get("id").getAsString().equals(String.valueOf(bookId))) {
                    return s;
                }
            }
        }
        return null;
    }

    private void openReaderAfterHalfSecond() throws InterruptedException {
        // OrmProvider is registered under the app's package name, and the Session used in
        // readerOpensAtTheSavedBookmark is created after this.
        Robolectric.setupContentProvider(OrmProvider.class, app.getPackageName());
        // 半秒内再次打开读物被当作重复点击忽略（另一个测试可能刚打开过）
        Thread.sleep(600);
    }

    private User login() {
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        new UserDao(app).saveUser(user);
        return user;
    }

    private Book book(int id, String localPath) {
        Book book = new Book();
        book.setId(id);
        book.setName("小兔子找妈妈");
        book.setExt(".ygb");
        // The remote URL is the neuchild.server system property followed by files/books/<id>.ygb,
        // and every book starts with the .ygb extension until a test changes it.
        book.setFilePath(System.getProperty("neuchild.server") + "files/books/" + id + ".ygb");
        book.setFilePathLocal(localPath);
        // The book is saved at once, so tests that later change its extension or series save it
        // again.
        bookDao.saveBook(book);
        return book;
    }

    private void queue(int bookId, int type, int state) {
        DownloadQueue queue = new DownloadQueue();
        queue.setBookid(bookId);
        queue.setType(type);
        queue.setState(state);
        bookDao.saveDownloadQueue(queue);
    }
}
