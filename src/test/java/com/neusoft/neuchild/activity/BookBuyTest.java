package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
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

import java.util.concurrent.Callable;

/**
 * 详情页的价格按钮经购买流程（PurchaseTask）向服务器购买：未支付时提示，支付后购买并下载。
 */
@RunWith(RobolectricTestRunner.class)
public class BookBuyTest {
    private StubServer server;
    private UserDao users;
    private BookDao books;

    @Before
    public void setUp() {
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
        // 未支付：提示，读物在服务器和应用中都未购买
        BookDetailActivity detail = openDetail(18);
        detail.findViewById(R.id.btn_download).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("未完成支付，《猜猜我有多爱你》未购买", ShadowToast.getTextOfLatestToast());
        assertFalse(users.isBought(2, 18));
        assertFalse(ownedOnServer(18));
        assertEquals("4.00", downloadButtonText(detail));

        // 测试自己在支付替身上记下支付：同一按钮购买读物，确认后下载
        BuyApi.pay(server, 2, 18);
        ShadowToast.reset();
        detail.findViewById(R.id.btn_download).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return books.getDownloadQueue(18) != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return books.getDownloadQueue(18) != null && books.getDownloadQueue(18).getState() == 5;
            }
        });
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(users.isBought(2, 18));
        assertTrue(ownedOnServer(18));
    }

    @Test
    public void recordingAPurchaseOwnsAPricedBookOnlyWhenPaid() {
        OnlineService online = new OnlineService(RuntimeEnvironment.getApplication());
        assertFalse(online.recordPurchase(2, 21, 3.0f, 0, 0));
        assertFalse(ownedOnServer(21));
        assertTrue(online.recordPurchase(2, 23, 0f, 0, 0));
        assertTrue(ownedOnServer(23));
    }

    private static boolean ownedOnServer(int bookId) {
        for (Book book : new OnlineService(RuntimeEnvironment.getApplication()).getUserBooks(2)) {
            if (book.getId() == bookId) {
                return true;
            }
        }
        return false;
    }

    private static BookDetailActivity openDetail(int bookId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("book_id", bookId);
        final BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.book != null && activity.book.getPrice() != null
                        && downloadButtonText(activity).length() > 0;
            }
        });
        // 等服务器的详情（含购买状态）刷新界面
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static String downloadButtonText(BookDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.btn_download)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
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
