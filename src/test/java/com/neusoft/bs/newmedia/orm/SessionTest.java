/*
 * Checks the ORM Session against OrmProvider, registered under the app's package name as its
 * authority. Two bookmarks for user 7 are saved under different books, and loading by user and
 * book must return only the matching one with its fields intact. A second save of the same object
 * must update its row, not add one.
 */
package com.neusoft.bs.newmedia.orm;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.neusoft.bs.newmedia.data.Bookmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Session 经 content://<包名>/Bookmark 访问 OrmProvider
        Robolectric.setupContentProvider(OrmProvider.class, context.getPackageName());
    }

    /**
     * Builds a bookmark for user 7 whose path is derived from the book id, e.g. 42 gives
     * /sdcard/books/42/.
     */
    private static Bookmark bookmark(int bookId, int chapterIndex, int pageIndex) {
        Bookmark bookmark = new Bookmark();
        bookmark.bookId = bookId;
        bookmark.description = "";
        bookmark.bookPath = "/sdcard/books/" + bookId + "/";
        bookmark.chapterIndex = chapterIndex;
        bookmark.pageIndex = pageIndex;
        bookmark.userId = 7;
        return bookmark;
    }

    /**
     * The two ? placeholders are filled in order from args: userId 7 first, then the book id.
     */
    private ArrayList<Bookmark> loadByBook(Session session, int bookId) {
        String[] args = {"7", String.valueOf(bookId)};
        return session.prepareLoad(Bookmark.class).setSelection("userId =? and bookId =? ", args).load();
    }

    @Test
    public void savesABookmarkAndReadsItBackByBook() {
        Session session = new Session(context);
        Bookmark saved = bookmark(42, 2, 5);
        session.prepareSave(saved).save();
        session.prepareSave(bookmark(43, 1, 9)).save();
        // Saving writes the generated row id back into the object, and the later update relies on
        // that id.
        assertEquals(true, saved.id > 0);

        ArrayList<Bookmark> marks = loadByBook(session, 42);
        assertEquals(1, marks.size());
        assertEquals(saved.id, marks.get(0).id);
        assertEquals(2, marks.get(0).chapterIndex);
        assertEquals(5, marks.get(0).pageIndex);
        assertEquals("/sdcard/books/42/", marks.get(0).bookPath);

        // 同一行再保存是更新，不是新增
        saved.pageIndex = 6;
        session.prepareSave(saved).save();
        marks = loadByBook(session, 42);
        assertEquals(1, marks.size());
        assertEquals(6, marks.get(0).pageIndex);
        // Releases the session once the test is done with it.
        session.destroy();
    }
}
