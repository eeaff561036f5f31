/*
 * Opens SeriesDetailActivity with the same extras a series click in the book store sends, then
 * waits for the series books to load from the test server. It checks the header fields and the two
 * titles in the list. Clicking a row must start BookDetailActivity with that book's id and the
 * caller tag.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SeriesDetailActivityTest {

    @Before
    public void startServer() {
        // Only the server is needed here; no user is saved for this test.
        TestServer.start();
    }

    @Test
    public void showsSeriesBooksAndABookOpensItsDetail() throws Exception {
        // 书城的系列点击（BaseBookStoreFragment.onSeriesClick）发出的 extras
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("seriesid", 7);
        bundle.putString("seriesname", "小熊成长系列");
        bundle.putString("publisher_name", "东方童画出版社");
        bundle.putString("ages_text", "3-6岁");
        bundle.putString("content", "小熊的成长故事");
        intent.putExtras(bundle);
        intent.putExtra("SERIES_DETAIL_FROM", "rank");
        final SeriesDetailActivity activity = Robolectric.buildActivity(SeriesDetailActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.series_books);
        // Polls for up to 10 s, idling the looper each round; if time runs out, the count
        // assertion below fails.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The header text comes straight from the extras, not from the server.
        assertEquals("小熊成长系列", ((TextView) activity.findViewById(R.id.series_name)).getText().toString());
        assertEquals("东方童画出版社", ((TextView) activity.findViewById(R.id.series_publisher)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        // The list adapter's items are plain title strings.
        assertEquals("小熊过河", list.getAdapter().getItem(0));
        assertEquals("月亮的味道", list.getAdapter().getItem(1));

        // Position 1 is "月亮的味道", whose server id is 15.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(15, started.getIntExtra("book_id", -1));
        // CALLER carries the tag that the series screen sets when it opens a book.
        assertEquals("SeriesDetailPopup", started.getStringExtra("CALLER"));
    }
}
