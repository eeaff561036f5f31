package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void showsBookDetailFromServer() throws Exception {
        final BookDetailActivity activity = launch(12);
        final TextView title = (TextView) activity.findViewById(R.id.tv_title);
        final TextView count = (TextView) activity.findViewById(R.id.comment_num);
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
    }

    @Test
    public void unknownBookShowsNotFound() throws Exception {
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

    private static BookDetailActivity launch(int bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("book_id", bookId);
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    private static String text(BookDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 等待后台线程把结果发到主线程 */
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
