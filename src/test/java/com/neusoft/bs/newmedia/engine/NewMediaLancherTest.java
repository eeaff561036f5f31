/*
 * Drives the book-package launcher and the reader engine under Robolectric. The first two tests
 * write a one-page zip. They reach the launcher either through a file VIEW intent or through a
 * document picker result backed by a fake content provider. Each then waits until the launcher
 * extracts the zip to external storage and finishes. The third test binds the download service by
 * hand, starts the reader in download-while-reading mode, and checks the callback events, task
 * states and a 404 failure. It then drives a reading-time report through the statistics service to
 * the stub server, and finally checks that closing the reader unbinds the service.
 */
package com.neusoft.bs.newmedia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.neusoft.bs.newmedia.booktest.R;
import com.neusoft.bs.newmedia.downloadservice.DownloadService;
import com.neusoft.bs.newmedia.downloadservice.ICallBack;
import com.neusoft.bs.newmedia.downloadservice.IDownloadService;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.onlineupdate.BookStatisticService;
import com.neusoft.neuchild.server.RecordApi;
import com.neusoft.neuchild.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NewMediaLancherTest {

    /**
     * Writes story.ygb into the app cache directory as a zip with one entry, pages/page1.txt,
     * whose text is the UTF-8 string checked later.
     */
    private static File writeBook() throws Exception {
        File ygb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "story.ygb");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ygb));
        zip.putNextEntry(new ZipEntry("pages/page1.txt"));
        zip.write("第一页".getBytes("UTF-8"));
        zip.close();
        return ygb;
    }

    /** 解压在AsyncTask的工作线程中进行，结果送回主线程；解压后启动器关闭 */
    private static void assertUnzipped(NewMediaLancher lancher) throws Exception {
        // Polls for up to 300 × 10 ms, about 3 seconds. Each round idles the main looper so the
        // result posted back from the worker thread can run and finish the launcher.
        for (int i = 0; i < 300 && !lancher.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(lancher.isFinishing());
        // Extraction lands under booktest/ in external storage. Reading the first line proves the
        // entry was written out with its UTF-8 text intact.
        assertEquals("第一页", new Scanner(new File(Environment.getExternalStorageDirectory() + "/booktest/",
                "pages/page1.txt"), "UTF-8").nextLine());
    }

    @Test
    public void unzipsTheBookAndOpensTheEngine() throws Exception {
        File ygb = writeBook();

        // 文件管理器打开.ygb文件：清单的VIEW过滤器把它交给NewMediaLancher
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(ygb));
        // Confirms that the manifest's VIEW filter, and not the test, routes a file URI to the
        // launcher.
        assertEquals(NewMediaLancher.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() runs create, start and resume, so the launcher begins unpacking as soon as it is
        // built.
        NewMediaLancher lancher = Robolectric.buildActivity(NewMediaLancher.class, intent).setup().get();
        assertUnzipped(lancher);

        String bookRoot = Environment.getExternalStorageDirectory() + "/booktest/";
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewMediaEngine.class.getName(), next.getComponent().getClassName());
        // The engine receives the extraction directory, including its trailing slash, as
        // bookRootPath.
        assertEquals(bookRoot, next.getStringExtra("bookRootPath"));

        // 返回键关闭阅读器
        NewMediaEngine engine = Robolectric.buildActivity(NewMediaEngine.class, next).setup().get();
        engine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(engine.isFinishing());
    }

    /** 文件管理器的文档provider：content URI只带文档id，文件名在显示名里 */
    public static class DocumentsProvider extends ContentProvider {
        /**
         * Static because Robolectric instantiates the provider itself. The test must set the field
         * before the picker result arrives.
         */
        static File file;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row holding only the display name. The launcher has to learn the .ygb
            // file name from this query, since the URI path carries just a document id.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{file.getName()});
            return cursor;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the test zip for any URI, read-only, so the launcher copies from this
            // descriptor rather than from a file path.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void bookPickedInTheDocumentPickerIsUnzipped() throws Exception {
        DocumentsProvider.file = writeBook();
        // The registered authority must match the host of the content URI returned below, or the
        // resolver would find no provider.
        Robolectric.setupContentProvider(DocumentsProvider.class, "com.android.providers.downloads.documents");
        NewMediaLancher lancher = Robolectric.buildActivity(NewMediaLancher.class).setup().get();
        // The button starts the document picker for a result. The test reads that intent so it can
        // answer it.
        lancher.findViewById(R.id.imageButton1).performClick();
        Intent chooser = shadowOf(lancher).getNextStartedActivityForResult().intent;
        // Answers the picker as though document 1234 had been chosen. The launcher then needs both
        // query and openFile to reach the zip.
        shadowOf(lancher).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/1234")));
        assertUnzipped(lancher);
    }

    @Test
    public void downloadsTheBookWhileReadingAndRecordsTheReadingTime() throws Exception {
        final StubServer server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        new UserDao(app).saveUser(user);
        // 绑定时Android创建下载服务并交出它的binder; 这里由测试代劳，并注册下载回调
        IBinder binder = Robolectric.buildService(DownloadService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
        IDownloadService downloads = IDownloadService.Stub.asInterface(binder);
        // Synchronized because the download service may deliver callbacks on threads other than
        // the one running the test's waitFor reads.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        downloads.registerCallBack(new ICallBack.Stub() {
            public void onProcessChanged(String bookId, int progress) {
                events.add(bookId + " " + progress + "%");
            }

            public void onDownlodComplete(String bookId) {
                events.add(bookId + " complete");
            }

            public void onDownlodError(String bookId, int returnCode) {
                events.add(bookId + " error " + returnCode);
            }
        });

        // 边下边看(barStyle 2)：引擎绑定下载服务，开始下载书的文件
        File root = new File(app.getFilesDir(), "books/21");
        Intent intent = new Intent(app, NewMediaEngine.class);
        intent.putExtra("bookRootPath", root.getPath() + "/");
        intent.putExtra("bookId", 21);
        intent.putExtra("seriesId", 7);
        intent.putExtra("url", "http://127.0.0.1:" + server.getPort() + "/files/books/21.ygb");
        // Download-while-reading style, which the in-code note gives as 2. In this mode the engine
        // binds the download service and starts fetching the book.
        intent.putExtra("barStyle", NewMediaEngine.NAVIGATOR_BOOKSTORE);
        ActivityController<NewMediaEngine> controller = Robolectric.buildActivity(NewMediaEngine.class, intent).setup();
        NewMediaEngine engine = controller.get();
        waitFor(() -> events.contains("21 complete"));
        // Only the last two events are compared, so any earlier progress steps are tolerated. The
        // run must end with 100% followed by complete.
        assertEquals(Arrays.asList("21 100%", "21 complete"), events.subList(events.size() - 2, events.size()));
        assertEquals("小猪学数数", new Scanner(new File(root, "21.ygb"), "UTF-8").nextLine());
        // 3 is the state reported for the finished task. An id that was never started reports -1.
        assertEquals(3, downloads.getTaskState("21"));
        assertTrue(NewMediaEngine.isBookFinished("21"));
        assertTrue(NewMediaEngine.isFileReady("21", "21.ygb"));
        assertEquals(-1, downloads.getTaskState("nosuch"));
        assertFalse(NewMediaEngine.isBookFinished("nosuch"));

        // 服务器上没有的文件：任务失败并报告HTTP状态
        downloads.startDownloadTask("99", "http://127.0.0.1:" + server.getPort() + "/files/books/99.ygb", root.getPath(), "");
        waitFor(() -> events.contains("99 error 404"));
        assertTrue(NewMediaEngine.isBookFailed("99"));
        assertFalse(NewMediaEngine.isBookFinished("99"));

        // 渲染器报告阅读时长：65秒（先清掉绑定下载服务的记录）
        shadowOf(app).clearStartedServices();
        long start = System.currentTimeMillis() - 65000;
        // Pipe-separated report: action name, start time in milliseconds, then duration in
        // milliseconds. 65000 ms arrives at the server as 65 seconds.
        NewMediaEngine.cocosCallback("action|recordReadingTime|" + start + "|65000");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BookStatisticService.class.getName(), service.getComponent().getClassName());
        // Runs the statistics service's onStartCommand with flags 0 and start id 1, which makes it
        // upload the record.
        Robolectric.buildService(BookStatisticService.class, service).create().startCommand(0, 1);
        waitFor(() -> RecordApi.studyTimes(server).size() > 0);
        JsonObject record = RecordApi.studyTimes(server).get(0).getAsJsonObject();
        // The book and series ids in the record are the bookId 21 and seriesId 7 extras given to
        // the engine, not values in the report string.
        assertEquals(21, record.get("book_id").getAsInt());
        assertEquals(7, record.get("series_id").getAsInt());
        assertEquals(65, record.get("seconds").getAsInt());

        // 返回按钮关闭阅读器
        engine.findViewById(R.id.engine_fanhui_view).performClick();
        assertTrue(engine.isFinishing());
        // 关闭后解除对下载服务的绑定
        controller.destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    /**
     * Polls for up to 200 × 50 ms, about 10 seconds, idling the main looper between checks. A
     * final check fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }
}
