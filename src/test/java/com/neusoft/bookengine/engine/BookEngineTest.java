/*
 * Robolectric tests of the BookEngine reader activity. ShadowBookEngine replaces its native
 * methods, records the root path and page info they receive, and reports an undefined orientation.
 * The tests start the activity with the extras a book opener sends, then drive it through
 * cocosCallback strings as the renderer would. They check the saved bookmark, which activities
 * media and link commands start, the buy result returned from a trial book, and the reading time
 * that reaches the StubServer through the statistics service.
 */
package com.neusoft.bookengine.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.FrameLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.neusoft.bs.newmedia.data.Bookmark;
import com.neusoft.bs.newmedia.orm.OrmProvider;
import com.neusoft.bs.newmedia.orm.Session;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.onlineupdate.BookStatisticPageReadTimeService;
import com.neusoft.neuchild.server.RecordApi;
import com.neusoft.neuchild.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * 阅读器的 native 库(libgame.so)不在这里: BookEngine 被 Robolectric 插桩, System.loadLibrary 不做事,
 * native 方法由下面的 ShadowBookEngine 作答, 它记下引擎收到的书籍信息。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookEngineTest.ShadowBookEngine.class)
public class BookEngineTest {

    @Implements(BookEngine.class)
    public static class ShadowBookEngine extends ShadowActivity {
        /**
         * Static, so values last across tests; only the first test reads them.
         */
        static String rootPath;
        static String pageInfo;

        @Implementation
        protected static void setBookRootPath(String bookRootPath) {
            rootPath = bookRootPath;
        }

        @Implementation
        protected static void setPageInfo(int chapterIndex, int pageIndex, boolean isReset, String bookID,
                String key, boolean probation, String probationURL, String userID, String userName,
                boolean isejiPath, String ejiPath, boolean is_autoturn, boolean is_record) {
            // Records chapter, page, book id, key, probation, user id, user name, auto-turn and
            // record flags joined by "|", leaving out the reset flag and the probation and path
            // arguments.
            pageInfo = chapterIndex + "|" + pageIndex + "|" + bookID + "|" + key + "|" + probation + "|"
                    + userID + "|" + userName + "|" + is_autoturn + "|" + is_record;
        }

        @Implementation
        protected static int getOrientation() {
            // Undefined here, so the requested orientation checked below comes from the activity's
            // own handling of the extras.
            return BookEngine.SCREEN_UNDEFINED;
        }
    }

    @Test
    public void opensTheBookAndSavesItsBookmark() {
        // Registers OrmProvider under the package name so the bookmark written by the activity and
        // read through Session share one database.
        Robolectric.setupContentProvider(OrmProvider.class, RuntimeEnvironment.getApplication().getPackageName());
        // BookDownloadUtils.openBook 发送的 extras (key 由 DeviceUtils.getBookKey 给出, 这里没有)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookEngine.class);
        intent.putExtra("isDownloadSee", false);
        intent.putExtra("bookRootPath", "/sdcard/neuchild/books/42/");
        intent.putExtra("bookId", 42);
        intent.putExtra("catId", 3);
        intent.putExtra("url", "http://127.0.0.1/books/42.ygb");
        intent.putExtra("seriesId", 5);
        intent.putExtra("shopId", 8);
        intent.putExtra("probation", false);
        intent.putExtra("orientation", "vertical");
        intent.putExtra("userName", "小明");
        // The int 1 shows up as auto-turn true and is_record 0 as false in the recorded page info.
        intent.putExtra("is_automatic_page", 1);
        intent.putExtra("is_record", 0);
        intent.putExtra("chapterIndex", 0);
        intent.putExtra("pageIndex", 1);
        intent.putExtra("userId", 7);
        BookEngine engine = Robolectric.buildActivity(BookEngine.class, intent).setup().get();

        assertTrue(engine.findViewById(android.R.id.content) instanceof FrameLayout);
        assertEquals("/sdcard/neuchild/books/42/", ShadowBookEngine.rootPath);
        // Traced: chapter 0, page 1, book 42, empty key, probation false, user 7, 小明, auto-turn
        // true, record false.
        assertEquals("0|1|42||false|7|小明|true|false", ShadowBookEngine.pageInfo);
        // With the native orientation undefined, the "vertical" extra yields a portrait request.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, engine.getRequestedOrientation());

        // 渲染器翻到第2章第5页时回调书签
        BookEngine.cocosCallback("action|showBookMarkDialog|/sdcard/neuchild/books/42/|2|5|0");
        Session session = new Session(engine);
        String[] args = {"7", "42"};
        // Selection arguments follow the placeholder order: user id 7, then book id 42.
        ArrayList<Bookmark> marks = session.prepareLoad(Bookmark.class).setSelection("userId =? and bookId =? ", args).load();
        assertEquals(1, marks.size());
        // Chapter 2 and page 5 are the fourth and fifth fields of the callback string.
        assertEquals(2, marks.get(0).chapterIndex);
        assertEquals(5, marks.get(0).pageIndex);
        // Saving a bookmark leaves the reader open.
        assertFalse(engine.isFinishing());
    }

    @Test
    public void mediaAndLinksOpenTheirPagesAndBuyFromTrialReturnsToTheBuyFlow() {
        // 试读文件打开的阅读器（BookDownloadUtils.openBook 的 extras，probation=true）
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookEngine.class);
        intent.putExtra("bookRootPath", "/sdcard/neuchild/books/12_try/");
        intent.putExtra("bookId", 12);
        intent.putExtra("seriesId", 7);
        intent.putExtra("shopId", 8);
        intent.putExtra("probation", true);
        intent.putExtra("orientation", "vertical");
        intent.putExtra("userId", 7);
        BookEngine engine = Robolectric.buildActivity(BookEngine.class, intent).setup().get();

        BookEngine.cocosCallback("action|openMedia|/sdcard/neuchild/books/12_try/media/song.mp4");
        // getNextStartedActivity removes what it returns, so each call gets the next activity in
        // start order.
        Intent video = Shadows.shadowOf(engine).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("/sdcard/neuchild/books/12_try/media/song.mp4", video.getStringExtra("path"));

        // The command name is matched exactly as the renderer sends it.
        BookEngine.cocosCallback("action|huperlink|http://127.0.0.1/about.html");
        Intent web = Shadows.shadowOf(engine).getNextStartedActivity();
        assertEquals(EngineWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/about.html", web.getData().toString());

        // 试读中点购买：阅读器关闭，把购买交回打开它的界面（请求码6的购买流程）
        BookEngine.cocosCallback("action|web_view_command_buybook");
        assertTrue(engine.isFinishing());
        Intent result = Shadows.shadowOf(engine).getResultIntent();
        assertTrue(result.getBooleanExtra("isBuy", false));
        // Book, shop and series ids in the result come back from the extras 12, 8 and 7.
        assertEquals(12, result.getIntExtra("book_id", -1));
        assertEquals(8, result.getIntExtra("shop_id", -1));
        assertEquals(7, result.getIntExtra("series_id", -1));
    }

    @Test
    public void readingTimeReachesTheStatisticsService() throws Exception {
        // Started first so the statistics service has a server to send reading time to.
        StubServer server = TestServer.start();
        Robolectric.setupContentProvider(OrmProvider.class, RuntimeEnvironment.getApplication().getPackageName());
        User user = new User();
        user.setUserId(1);
        user.setName("xiaoming");
        // User 1 saved locally so the reading record carries user_id 1.
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookEngine.class);
        intent.putExtra("bookRootPath", "/sdcard/neuchild/books/12/");
        intent.putExtra("bookId", 12);
        intent.putExtra("seriesId", 7);
        intent.putExtra("userId", 1);
        Robolectric.buildActivity(BookEngine.class, intent).setup().get();

        // 渲染器报告翻页，1秒多后读者退出（书签对话框的回调）
        BookEngine.cocosCallback("action|recordPageReadingTime|/sdcard/neuchild/books/12/|0|1");
        // Robolectric only records started services, so each start is run by hand here.
        runStatisticService();
        // The real 1100 ms between the page report and the exit is what the expected seconds value
        // of 1 rests on.
        Thread.sleep(1100);
        BookEngine.cocosCallback("action|showBookMarkDialog|/sdcard/neuchild/books/12/|0|3|0");
        runStatisticService();

        JsonObject record = null;
        // Polls the server up to 200 times at 50 ms, about 10 seconds, for a record of user 1 and
        // book 12.
        for (int i = 0; i < 200 && record == null; i++) {
            Thread.sleep(50);
            for (JsonElement e : RecordApi.studyTimes(server)) {
                if (e.getAsJsonObject().get("user_id").getAsInt() == 1
                        && e.getAsJsonObject().get("book_id").getAsInt() == 12) {
                    record = e.getAsJsonObject();
                }
            }
        }
        assertNotNull("no study time", record);
        assertEquals(1, record.get("seconds").getAsInt());
        // series_id 7 comes from the seriesId extra.
        assertEquals(7, record.get("series_id").getAsInt());
    }

    /** 运行阅读器按类名启动的统计服务 */
    private static void runStatisticService() {
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails unless the activity's last started service is the statistics service.
        assertEquals(BookStatisticPageReadTimeService.class.getName(), service.getComponent().getClassName());
        // Builds, creates and starts the service with flags 0 and start id 1 on the intent the
        // activity sent.
        Robolectric.buildService(BookStatisticPageReadTimeService.class, service).create().startCommand(0, 1);
    }
}
