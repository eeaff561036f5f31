/*
 * Checks buying a book from the stub server, once through the detail screen and once through
 * OnlineService directly. setUp starts the shared server, mounts storage, gives the book directory
 * free space and saves user 2, the id every check uses. The UI test opens the detail screen from
 * the store and clicks the price button twice: first without payment, then after recording one on
 * the stub. It waits each time for the asynchronous result and confirms the download dialog in
 * between. Both tests read ownership back from the server through ownedCount.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.onlineupdate.OnlineService;
import com.neusoft.neuchild.server.BuyApi;
import com.neusoft.neuchild.server.StubServer;
import com.neusoft.neuchild.storage.BookDao;
import com.neusoft.neuchild.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * 从主页经书城打开读物详情：价格按钮经购买流程（PurchaseTask）向服务器购买，未支付时提示，支付后购买并下载。
 */
@RunWith(RobolectricTestRunner.class)
public class BookBuyTest {
    private StubServer server;
    private UserDao users;
    private BookDao books;

    @Before
    public void setUp() {
        // Returns the same server on every call, so data from earlier tests stays on it.
        server = TestServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 下载目录所在的存储有空间
        ShadowStatFs.registerStats(AppUtils.bookDirectory, 100000, 100000, 100000);
        users = new UserDao(RuntimeEnvironment.getApplication());
        books = new BookDao(RuntimeEnvironment.getApplication());
        User user = new User();
        user.setUserId(2);
        user.setName("teacher_li");
        users.saveUser(user);
    }

    @Test
    public void priceButtonBuysOnlyWhenPaidAndThenDownloads() throws Exception {
        // 主页 → 书城 → 推荐的“小猪学数数”（3.00元）的详情
        BookStoreActivity store = BookStoreActivityTest.openStore();
        // List item 1 holds the recommended row, and its second child is the priced book; the
        // click starts the detail screen for book 21.
        ListView list = (ListView) store.findViewById(R.id.store_list);
        ((ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.layout_recommend_books))
                .getChildAt(1).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(21, intent.getIntExtra("book_id", -1));
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        BookDetailActivityTest.assertText("3.00", detail, R.id.btn_download);

        // 未支付：提示，读物在服务器和应用中都未购买
        detail.findViewById(R.id.btn_download).performClick();
        // The purchase answers later, so the test polls until a toast appears.
        BookDetailActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("未完成支付，《小猪学数数》未购买", ShadowToast.getTextOfLatestToast());
        assertFalse(users.isBought(2, 21));
        assertFalse(ownedOnServer(21));
        // After the refused purchase the button still shows the price.
        assertEquals("3.00", ((TextView) detail.findViewById(R.id.btn_download)).getText().toString());

        // 测试自己在支付替身上记下支付：同一按钮购买读物，确认后下载
        BuyApi.pay(server, 2, 21);
        // Cleared so the later assertNull shows that the paid path raised no toast.
        ShadowToast.reset();
        detail.findViewById(R.id.btn_download).performClick();
        // A queue row for book 21 shows the purchase went through and the confirmation dialog is
        // up.
        BookDetailActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return books.getDownloadQueue(21) != null;
            }
        });
        // Confirming the dialog starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BookDetailActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return books.getDownloadQueue(21).getState() == 5;
            }
        });
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(users.isBought(2, 21));
        assertTrue(ownedOnServer(21));
        // The book's local file must exist once the download has run.
        assertTrue(new File(books.getBook(21).getFilePathLocal()).exists());
    }

    @Test
    public void recordingAPurchaseOwnsAPricedBookOnlyWhenPaid() {
        OnlineService online = new OnlineService(RuntimeEnvironment.getApplication());
        // A priced book with no recorded payment is refused and stays off the user's list on the
        // server, while a free book is recorded and owned.
        assertFalse(online.recordPurchase(2, 18, 4.0f, 0, 0));
        assertFalse(ownedOnServer(18));
        assertTrue(online.recordPurchase(2, 23, 0f, 0, 0));
        assertTrue(ownedOnServer(23));
        // 再次记录：用户的读物中只有一本
        assertTrue(online.recordPurchase(2, 23, 0f, 0, 0));
        // Recording the same free book again must not add a second copy.
        assertEquals(1, ownedCount(23));
    }

    private static boolean ownedOnServer(int bookId) {
        return ownedCount(bookId) > 0;
    }

    /**
     * Fetches user 2's book list from the server on each call and counts entries with this id;
     * ownedOnServer is true when the count is at least one.
     */
    private static int ownedCount(int bookId) {
        int count = 0;
        for (Book book : new OnlineService(RuntimeEnvironment.getApplication()).getUserBooks(2)) {
            if (book.getId() == bookId) {
                count++;
            }
        }
        return count;
    }
}
