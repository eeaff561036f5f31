package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.fragment.search.SearchBaseFragment;
import com.neusoft.neuchild.server.BuyApi;
import com.neusoft.neuchild.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * 详情页的购买按钮把购买交给打开它的界面（请求码6），由那里的购买流程（PurchaseTask）完成。
 */
@RunWith(RobolectricTestRunner.class)
public class BookBuyTest {
    private StubServer server;
    private UserDao users;

    @Before
    public void setUp() {
        server = TestServer.start();
        users = new UserDao(RuntimeEnvironment.getApplication());
        User user = new User();
        user.setUserId(2);
        user.setName("teacher_li");
        users.saveUser(user);
    }

    @Test
    public void unpaidLeavesTheBookUnboughtAndPaidMarksItBought() throws Exception {
        // 未支付：读物仍未购买，并提示
        buyFromDetail(21);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("未完成支付，《小猪学数数》未购买", ShadowToast.getTextOfLatestToast());
        assertFalse(users.isBought(2, 21));
        assertEquals("3.00", downloadButtonText(openDetail(21)));

        // 测试自己在支付替身上记下支付：购买后读物记为已购，详情页显示“重新下载”
        BuyApi.pay(server, 2, 21);
        ShadowToast.reset();
        buyFromDetail(21);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return users.isBought(2, 21);
            }
        });
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        final BookDetailActivity detail = openDetail(21);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "重新下载".equals(downloadButtonText(detail));
            }
        });
        assertEquals("重新下载", downloadButtonText(detail));
    }

    /** 从筛选页的读物打开详情，点购买按钮，把详情页的结果交回筛选页 */
    private void buyFromDetail(int bookId) throws Exception {
        BookFilterActivity host = Robolectric.buildActivity(BookFilterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchBaseFragment tab = null;
        for (Fragment f : host.getFragmentManager().getFragments()) {
            if (f instanceof SearchBaseFragment) {
                tab = (SearchBaseFragment) f;
            }
        }
        BookDetailActivity detail = openDetail(bookId);
        detail.findViewById(R.id.btn_download).performClick();
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(result.getBooleanExtra("isBuy", false));
        tab.onActivityResult(6, Activity.RESULT_OK, result);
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
