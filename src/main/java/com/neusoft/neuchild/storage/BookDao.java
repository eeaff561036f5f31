/*
 * Keeps the app's local catalog in SQLite tables reached through the DatabaseHelper instance, and
 * keeps bookmarks through the orm Session. The tables hold books, goods details, coupons, download
 * queue entries, gallery images, publisher labels, tags and publisher logos. Private helpers turn
 * a cursor into objects and close it in a finally block. Public getters wrap those helpers with a
 * where clause and take the first row or null. Writes use replace, or update-then-insert, keyed on
 * id, except download queue rows, which are keyed on book id. Book rows store their series as Gson
 * JSON and their download state by id only.
 */
package com.neusoft.neuchild.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.neusoft.bs.newmedia.data.Bookmark;
import com.neusoft.bs.newmedia.orm.Session;
import com.neusoft.neuchild.data.Book;
import com.neusoft.neuchild.data.BookGallery;
import com.neusoft.neuchild.data.BookLabel;
import com.neusoft.neuchild.data.BookTag;
import com.neusoft.neuchild.data.CouponInfo;
import com.neusoft.neuchild.data.DownloadQueue;
import com.neusoft.neuchild.data.DownloadState;
import com.neusoft.neuchild.data.Goods;
import com.neusoft.neuchild.data.GoodsInfo;
import com.neusoft.neuchild.data.PublisherLogo;
import com.neusoft.neuchild.data.Series;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.utils.FileUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读物、商品、优惠券、下载队列的表操作
 */
public class BookDao {
    /** 随应用安装的默认读物 */
    private static final String DEFAULT_BOOKS = "default_books.json";
    /**
     * Needed for asset access in insertDefaults.
     */
    private final Context context;
    private final DatabaseHelper helper;

    public BookDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Every book row, ordered by operate_time descending, including rows that are not on the
     * shelf.
     */
    public List<Book> queryAll() {
        return queryBooks(null, null);
    }

    /**
     * 首次启动时写入默认读物
     */
    public void insertDefaults() {
        // Parses the bundled JSON array and copies each book's file from assets/books/<id><ext>
        // into AppUtils.bookDirectory. It then saves a book row and a queue entry so the book
        // shows as already downloaded. Any exception ends the loop and is only printed: books
        // handled before it stay saved and later ones are skipped.
        try {
            Reader reader = new InputStreamReader(context.getAssets().open(DEFAULT_BOOKS), "UTF-8");
            // Gson maps the JSON array straight onto Book objects by field name.
            Book[] books = new Gson().fromJson(reader, Book[].class);
            reader.close();
            for (Book book : books) {
                // 读物文件复制到下载目录，作为已下载的读物放上书架
                String path = AppUtils.bookDirectory + book.getId() + book.getExt();
                FileUtils.copyFile(context.getAssets().open("books/" + book.getId() + book.getExt()), path);
                book.setFilePathLocal(path);
                // Stamping the current time puts these books at the front of the shelf order,
                // which sorts by operate_time.
                book.setOperatetime(System.currentTimeMillis());
                saveBook(book);
                DownloadQueue queue = new DownloadQueue();
                queue.setBookid(book.getId());
                // The entry is saved with type 11, state 5 and complete percent 1000. Because the
                // state is not 1, hasDownloading and getCurrentQueue do not treat it as active.
                queue.setType(11);
                queue.setState(5);
                queue.setCompletePercent(1000);
                saveDownloadQueue(queue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Book getBook(int id) {
        // The id column identifies the book, so the first match is taken and null is returned when
        // no row has that id.
        List<Book> books = queryBooks("id = ?", new String[]{String.valueOf(id)});
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * 书架上的读物（书架标识为1，不含只看过详情的和已从书架删除的），最近操作的在前
     */
    public ArrayList<Book> getShelfBooks() {
        // The query already orders by operate_time descending. Sorting the copied list again keeps
        // that order for the returned ArrayList.
        List<Book> list = queryBooks("bookshelf_book = 1", null);
        ArrayList<Book> books = new ArrayList<Book>(list);
        java.util.Collections.sort(books, new java.util.Comparator<Book>() {
            @Override
            public int compare(Book a, Book b) {
                // Comparing b before a sorts in descending order, so times 200 and 100 put the 200
                // book first. Long.compare avoids the overflow a subtraction could cause.
                return Long.compare(b.getOperatetime(), a.getOperatetime());
            }
        });
        return books;
    }

    public Book queryBook(int id) {
        // Same lookup as getBook.
        return getBook(id);
    }

    /**
     * 系列中书架上的读物
     */
    public ArrayList<Book> getSeriesBooks(int seriesId) {
        // Matches on the series decoded from each shelf book's stored JSON. Books without a series
        // are skipped, and the result keeps the shelf's most-recent-first order.
        ArrayList<Book> list = new ArrayList<Book>();
        for (Book book : getShelfBooks()) {
            if (book.getSeries() != null && book.getSeries().getId() == seriesId) {
                list.add(book);
            }
        }
        return list;
    }

    /**
     * 书架读物中的系列，没有时为null
     */
    public Series getSeries(int seriesId) {
        // Returns the Series stored with the most recently operated shelf book in that series, so
        // its prices are the ones that book saved.
        for (Book book : getShelfBooks()) {
            if (book.getSeries() != null && book.getSeries().getId() == seriesId) {
                return book.getSeries();
            }
        }
        return null;
    }

    public ArrayList<DownloadQueue> getDownloadQueues() {
        // Every queue row, ordered by id.
        return queryQueues(null, null);
    }

    public DownloadQueue getDownloadQueueByState(int state) {
        return getQueueByState(state);
    }

    public DownloadQueue getBookDownloadQueue(int bookId) {
        return getDownloadQueue(bookId);
    }

    /** 有正在下载的读物 */
    public boolean hasDownloading() {
        // State 1 marks a running download here and in getCurrentQueue; any other state counts as
        // not downloading.
        return getQueueByState(1) != null;
    }

    public void saveBook(Book book) {
        // replace removes any row that conflicts on a key and inserts this one, so the stored row
        // ends up holding exactly this Book's values. For a partial change, load the Book from
        // this table first.
        ContentValues v = new ContentValues();
        v.put("id", book.getId());
        v.put("name", book.getName());
        v.put("desc", book.getDesc());
        v.put("image_path", book.getImagePath());
        v.put("image_path_local", book.getImagePathLocal());
        v.put("file_path", book.getFilePath());
        v.put("file_path_local", book.getFilePathLocal());
        v.put("total_size", book.getTotalSize());
        v.put("price", book.getPrice());
        v.put("ext", book.getExt());
        v.put("bookshelf_book", book.getBooshelfBook());
        v.put("operate_time", book.getOperatetime());
        v.put("publisher", book.getPublisher());
        v.put("pubdate", book.getPubdate());
        v.put("ages", book.getAges());
        v.put("pay_status", book.getPay_status());
        v.put("free_tag", book.getFree_tag());
        v.put("original_price", book.getOriginal_price());
        v.put("epub_list", book.getEpubList());
        v.put("probation_url", book.getFileUrlForProbation());
        v.put("probation_path_local", book.getProbationPathLocal());
        // Booleans are stored as 1 or 0 and read back in queryBooks by comparing with 1.
        v.put("have_trail_file", book.isHaveTrailFile() ? 1 : 0);
        v.put("file_size_sd", book.getFileSizeSd());
        v.put("regional_restriction", book.isRegionalRestriction() ? 1 : 0);
        // The series is stored as Gson JSON text and decoded in queryBooks. A null column means
        // the book has no series.
        v.put("series", book.getSeries() == null ? null : new Gson().toJson(book.getSeries()));
        v.put("bookstore_book", book.getBookstoreBook());
        // Only the download state's id is kept. queryBooks rebuilds a DownloadState holding just
        // that id.
        if (book.getDownloadState() != null) {
            v.put("download_state", book.getDownloadState().getId());
        } else {
            v.putNull("download_state");
        }
        helper.getWritableDatabase().replace("book", null, v);
    }

    /**
     * 更新读物
     *
     * @param touch 为true时同时刷新操作时间
     */
    public void updateBook(Book book, boolean touch) {
        if (touch) {
            // Refreshing the time moves the book to the front of getShelfBooks.
            book.setOperatetime(System.currentTimeMillis());
        }
        saveBook(book);
    }

    public Goods getGoods(int id) {
        // Reads from the goods table. Apart from the id, only publisher and series ids are filled.
        Cursor c = goodsCursor(id);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Goods goods = new Goods();
            goods.setId(id);
            goods.setPublisherId(c.getInt(c.getColumnIndex("publisher_id")));
            goods.setSeriesId(c.getInt(c.getColumnIndex("series_id")));
            return goods;
        } finally {
            // Closing in finally also covers the early null return when no row exists.
            c.close();
        }
    }

    /**
     * 保存商品在书城中的状态（对应读物的bookstore_book）
     */
    public void updateGoods(Goods goods) {
        ContentValues v = new ContentValues();
        // Writes to the book table, not goods, treating the goods id as a book id. If no book row
        // has that id, nothing changes.
        v.put("bookstore_book", goods.getBookstoreBook());
        helper.getWritableDatabase().update("book", v, "id = ?", new String[]{String.valueOf(goods.getId())});
    }

    public GoodsInfo getGoodsInfo(int id) {
        Cursor c = goodsCursor(id);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            GoodsInfo info = new GoodsInfo();
            info.setId(id);
            info.setName(c.getString(c.getColumnIndex("name")));
            info.setDesc(c.getString(c.getColumnIndex("desc")));
            info.setImg_original(c.getString(c.getColumnIndex("img_original")));
            info.setFile(c.getString(c.getColumnIndex("file")));
            // size is read as a long and price as a float, while book rows keep price as a string.
            info.setSize(c.getLong(c.getColumnIndex("size")));
            info.setPrice(c.getFloat(c.getColumnIndex("price")));
            info.setExt(c.getString(c.getColumnIndex("ext")));
            info.setImgLocalPath(c.getString(c.getColumnIndex("img_local_path")));
            info.setThumbLocal(c.getString(c.getColumnIndex("thumb_local")));
            return info;
        } finally {
            c.close();
        }
    }

    public void saveGoodsInfo(GoodsInfo info) {
        // The row is updated first and inserted only when the update changed no rows. This keeps
        // one row per id without the delete that replace performs.
        ContentValues v = new ContentValues();
        v.put("id", info.getId());
        v.put("name", info.getName());
        v.put("desc", info.getDesc());
        v.put("img_original", info.getImg_original());
        v.put("file", info.getFile());
        v.put("size", info.getSize());
        v.put("price", info.getPrice());
        v.put("ext", info.getExt());
        v.put("img_local_path", info.getImgLocalPath());
        v.put("thumb_local", info.getThumbLocal());
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update("goods", v, "id = ?", new String[]{String.valueOf(info.getId())}) == 0) {
            db.insert("goods", null, v);
        }
    }

    /**
     * 已领取读物的优惠券
     */
    public CouponInfo findCouponById(int id) {
        // Matches the numeric id but only among claimed coupons, so an unclaimed coupon with that
        // id returns null.
        List<CouponInfo> list = queryCoupons("id = ? AND claimed = 1", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public CouponInfo findCoupon(String coId) {
        // Looks up by the co_id string, whether or not the coupon is claimed.
        List<CouponInfo> list = queryCoupons("co_id = ?", new String[]{coId});
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<CouponInfo> getCoupons() {
        return queryCoupons(null, null);
    }

    public void saveCoupon(CouponInfo coupon) {
        // Claimed is stored as 1 or 0 and read back by comparing with 1.
        ContentValues v = new ContentValues();
        v.put("id", coupon.getId());
        v.put("co_id", coupon.getCoId());
        v.put("name", coupon.getName());
        v.put("claimed", coupon.isClaimed() ? 1 : 0);
        helper.getWritableDatabase().replace("coupon", null, v);
    }

    /**
     * 以用户的优惠券替换本地保存的优惠券
     */
    public void replaceCoupons(List<CouponInfo> coupons) {
        // Clears every stored coupon before saving the given ones, so an empty list leaves the
        // table empty.
        helper.getWritableDatabase().delete("coupon", null, null);
        for (CouponInfo coupon : coupons) {
            saveCoupon(coupon);
        }
    }

    /**
     * 正在下载的队列项（状态1）
     */
    public DownloadQueue getCurrentQueue() {
        // Ordered by id, so if several rows have state 1 the earliest inserted wins. Unlike
        // queryQueues, this lookup does not fill complete percent.
        Cursor c = helper.getReadableDatabase().query("download_queue", null, "state = 1", null, null, null, "id");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DownloadQueue queue = new DownloadQueue();
            queue.setId(c.getInt(c.getColumnIndex("id")));
            queue.setBookid(c.getInt(c.getColumnIndex("book_id")));
            queue.setState(c.getInt(c.getColumnIndex("state")));
            queue.setType(c.getInt(c.getColumnIndex("type")));
            return queue;
        } finally {
            c.close();
        }
    }

    public void saveDownloadQueue(DownloadQueue queue) {
        ContentValues v = new ContentValues();
        v.put("book_id", queue.getBookid());
        v.put("state", queue.getState());
        v.put("type", queue.getType());
        v.put("complete_percent", queue.getCompletePercent());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting by book id first keeps at most one queue row per book. The new row gets a fresh
        // id, which is cast to int and written back onto the queue object.
        db.delete("download_queue", "book_id = ?", new String[]{String.valueOf(queue.getBookid())});
        queue.setId((int) db.insert("download_queue", null, v));
    }

    /**
     * 读物的下载队列项，没有时为null
     */
    public DownloadQueue getDownloadQueue(int bookId) {
        // saveDownloadQueue keeps at most one row per book, so the first match is that book's
        // entry.
        List<DownloadQueue> list = queryQueues("book_id = ?", new String[]{String.valueOf(bookId)});
        return list.isEmpty() ? null : list.get(0);
    }

    public void updateDownloadQueue(DownloadQueue queue) {
        // Rows are matched by book id, not by the queue's own id. If the book has no queue row,
        // nothing is written.
        ContentValues v = new ContentValues();
        v.put("state", queue.getState());
        v.put("type", queue.getType());
        v.put("complete_percent", queue.getCompletePercent());
        helper.getWritableDatabase().update("download_queue", v, "book_id = ?",
                new String[]{String.valueOf(queue.getBookid())});
    }

    public DownloadQueue getQueueByState(int state) {
        // Picks the matching row with the lowest id.
        List<DownloadQueue> list = getQueuesByState(state);
        return list.isEmpty() ? null : list.get(0);
    }

    public ArrayList<DownloadQueue> getQueuesByState(int state) {
        return queryQueues("state = ?", new String[]{String.valueOf(state)});
    }

    /**
     * 读物的全部下载队列项
     */
    public ArrayList<DownloadQueue> getQueuesByBookId(int bookId) {
        // Returns a list, though saveDownloadQueue keeps one row per book.
        return queryQueues("book_id = ?", new String[]{String.valueOf(bookId)});
    }

    public void deleteDownloadQueue(DownloadQueue queue) {
        // Removes every queue row for the queue's book, whatever its id.
        helper.getWritableDatabase().delete("download_queue", "book_id = ?",
                new String[]{String.valueOf(queue.getBookid())});
    }

    /**
     * 删除读物记录
     */
    public void deleteBooks(List<Integer> ids) {
        // Runs one delete per id and ignores ids with no row. Queue and gallery rows for these
        // books are left in place.
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Integer id : ids) {
            db.delete("book", "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * 用户的全部书签（阅读器经OrmProvider保存）
     */
    public static ArrayList<Bookmark> getBookmarksByUser(Context context, int userId) {
        // Bookmarks are read through the orm Session instead of this class's DatabaseHelper.
        return loadBookmarks(context, "userId =? ", new String[]{String.valueOf(userId)});
    }

    /**
     * 用户在某本读物中的书签
     */
    public static ArrayList<Bookmark> getBookmarksByBook(Context context, int userId, int bookId) {
        return loadBookmarks(context, "userId =? and bookId =? ",
                new String[]{String.valueOf(userId), String.valueOf(bookId)});
    }

    public static void deleteBookmark(Context context, Bookmark bookmark) {
        // Each call opens its own Session and destroys it once the delete has run.
        Session session = new Session(context);
        session.prepareDelete(bookmark).delete();
        session.destroy();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Bookmark> loadBookmarks(Context context, String where, String[] args) {
        Session session = new Session(context);
        // load is not typed to Bookmark, hence the unchecked suppression on this method.
        ArrayList<Bookmark> list = session.prepareLoad(Bookmark.class).setSelection(where, args).load();
        session.destroy();
        return list;
    }

    public BookGallery getGallery(int id) {
        // Gallery ids are unique per row, so the first match or null is returned.
        List<BookGallery> list = queryGalleries("id = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<BookGallery> getGalleries(int bookId) {
        return queryGalleries("book_id = ?", new String[]{String.valueOf(bookId)});
    }

    public void saveGallery(BookGallery gallery) {
        // Keyed on the gallery id, so saving the same gallery again overwrites its URLs and local
        // path.
        ContentValues v = new ContentValues();
        v.put("id", gallery.getId());
        v.put("book_id", gallery.getBookId());
        v.put("original_url", gallery.getOriginal_urlPath());
        v.put("url_local_path", gallery.getUrlLocalPath());
        helper.getWritableDatabase().replace("gallery", null, v);
    }

    /**
     * 按品牌查询本地读物（9999 全部品牌），下载失败（-1）的除外
     */
    public void queryBooks(int labelId, List<Book> books) {
        // Clears and refills the caller's list in place. Rows with bookstore_book -1 are skipped.
        // A book matches a label when the label's name equals its publisher: for example, a label
        // with id 3 named X matches books whose publisher is X. A book whose publisher matches no
        // label gets -1, so it appears only for 9999.
        books.clear();
        for (Book book : queryAll()) {
            if (book.getBookstoreBook() != -1 && (labelId == 9999 || labelId == publisherLabelId(book))) {
                books.add(book);
            }
        }
    }

    /**
     * Returns the id of the first label, in id order, whose name equals the book's publisher, or
     * -1 when none does.
     */
    private int publisherLabelId(Book book) {
        for (BookLabel label : getLabels()) {
            if (label.getName().equals(book.getPublisher())) {
                return label.getId();
            }
        }
        return -1;
    }

    public BookLabel getLabel(String name) {
        // Exact, case-sensitive name match, taking the lowest label id first. Returns null when no
        // label has the name.
        for (BookLabel label : getLabels()) {
            if (label.getName().equals(name)) {
                return label;
            }
        }
        return null;
    }

    public void insertLabel(BookLabel label) {
        // replace keeps one row per label id and overwrites its name.
        ContentValues v = new ContentValues();
        v.put("id", label.getId());
        v.put("name", label.getName());
        helper.getWritableDatabase().replace("label", null, v);
    }

    public List<BookLabel> getLabels() {
        List<BookLabel> list = new ArrayList<BookLabel>();
        // Ordered by id, which sets the matching order for getLabel and publisherLabelId.
        Cursor c = helper.getReadableDatabase().query("label", null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                BookLabel label = new BookLabel();
                label.setId(c.getInt(c.getColumnIndex("id")));
                label.setName(c.getString(c.getColumnIndex("name")));
                list.add(label);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public BookTag getTag(String text) {
        // Exact text match, taking the lowest tag id first.
        List<BookTag> list = queryTags("text = ?", new String[]{text});
        return list.isEmpty() ? null : list.get(0);
    }

    public void insertTag(BookTag tag) {
        ContentValues v = new ContentValues();
        v.put("id", tag.getId());
        v.put("text", tag.getText());
        // replace keeps one row per tag id and overwrites its text.
        helper.getWritableDatabase().replace("tag", null, v);
    }

    /**
     * 服务器下发的内容标签（不含本地的“全部内容”）
     */
    public List<BookTag> getTags() {
        // Keeps only tags with ids of 0 or above, so any tag stored with a negative id is left
        // out.
        return queryTags("id >= 0", null);
    }

    private List<BookTag> queryTags(String where, String[] args) {
        List<BookTag> list = new ArrayList<BookTag>();
        // Results are ordered by id.
        Cursor c = helper.getReadableDatabase().query("tag", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                BookTag tag = new BookTag();
                tag.setId(c.getInt(c.getColumnIndex("id")));
                tag.setText(c.getString(c.getColumnIndex("text")));
                list.add(tag);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * 保存品牌图标，保留已下载的本地图片路径
     */
    public void savePublisherLogo(PublisherLogo logo) {
        ContentValues v = new ContentValues();
        v.put("name", logo.getName());
        v.put("cover_path", logo.getCoverPath());
        // cover_path_local is written only when non-null, so an update without a local path keeps
        // the one already stored.
        if (logo.getCoverPath_local() != null) {
            v.put("cover_path_local", logo.getCoverPath_local());
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update("publisher_logo", v, "id = ?", new String[]{String.valueOf(logo.getId())}) == 0) {
            // The id is added only for the insert, because the update targets the row through its
            // where clause.
            v.put("id", logo.getId());
            db.insert("publisher_logo", null, v);
        }
    }

    public ArrayList<PublisherLogo> getPublisherLogos() {
        ArrayList<PublisherLogo> list = new ArrayList<PublisherLogo>();
        // Logos come back in id order.
        Cursor c = helper.getReadableDatabase().query("publisher_logo", null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                PublisherLogo logo = new PublisherLogo();
                logo.setId(c.getInt(c.getColumnIndex("id")));
                logo.setName(c.getString(c.getColumnIndex("name")));
                logo.setCoverPath(c.getString(c.getColumnIndex("cover_path")));
                logo.setCoverPath_local(c.getString(c.getColumnIndex("cover_path_local")));
                list.add(logo);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private ArrayList<DownloadQueue> queryQueues(String where, String[] args) {
        ArrayList<DownloadQueue> list = new ArrayList<DownloadQueue>();
        // Ordered by id, so the first match in getQueueByState is the oldest row.
        Cursor c = helper.getReadableDatabase().query("download_queue", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                DownloadQueue queue = new DownloadQueue();
                queue.setId(c.getInt(c.getColumnIndex("id")));
                queue.setBookid(c.getInt(c.getColumnIndex("book_id")));
                queue.setState(c.getInt(c.getColumnIndex("state")));
                queue.setType(c.getInt(c.getColumnIndex("type")));
                queue.setCompletePercent(c.getInt(c.getColumnIndex("complete_percent")));
                list.add(queue);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private List<BookGallery> queryGalleries(String where, String[] args) {
        List<BookGallery> list = new ArrayList<BookGallery>();
        Cursor c = helper.getReadableDatabase().query("gallery", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                BookGallery gallery = new BookGallery();
                gallery.setId(c.getInt(c.getColumnIndex("id")));
                gallery.setBookId(c.getInt(c.getColumnIndex("book_id")));
                gallery.setOriginal_urlPath(c.getString(c.getColumnIndex("original_url")));
                gallery.setUrlLocalPath(c.getString(c.getColumnIndex("url_local_path")));
                list.add(gallery);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private Cursor goodsCursor(int id) {
        // The caller owns the returned cursor and must close it, as getGoods and getGoodsInfo do
        // in finally.
        return helper.getReadableDatabase().query("goods", null, "id = ?", new String[]{String.valueOf(id)},
                null, null, null);
    }

    private List<Book> queryBooks(String where, String[] args) {
        List<Book> books = new ArrayList<Book>();
        // Ordered by operate_time descending, so the most recently touched book comes first.
        Cursor c = helper.getReadableDatabase().query("book", null, where, args, null, null, "operate_time DESC");
        try {
            while (c.moveToNext()) {
                Book book = new Book();
                book.setId(c.getInt(c.getColumnIndex("id")));
                book.setName(c.getString(c.getColumnIndex("name")));
                book.setDesc(c.getString(c.getColumnIndex("desc")));
                book.setImagePath(c.getString(c.getColumnIndex("image_path")));
                book.setImagePathLocal(c.getString(c.getColumnIndex("image_path_local")));
                book.setFilePath(c.getString(c.getColumnIndex("file_path")));
                book.setFilePathLocal(c.getString(c.getColumnIndex("file_path_local")));
                book.setTotalSize(c.getString(c.getColumnIndex("total_size")));
                book.setPrice(c.getString(c.getColumnIndex("price")));
                book.setExt(c.getString(c.getColumnIndex("ext")));
                book.setBooshelfBook(c.getInt(c.getColumnIndex("bookshelf_book")));
                book.setOperatetime(c.getLong(c.getColumnIndex("operate_time")));
                book.setPublisher(c.getString(c.getColumnIndex("publisher")));
                book.setPubdate(c.getString(c.getColumnIndex("pubdate")));
                book.setAges(c.getString(c.getColumnIndex("ages")));
                book.setPay_status(c.getInt(c.getColumnIndex("pay_status")));
                book.setFree_tag(c.getString(c.getColumnIndex("free_tag")));
                book.setOriginal_price(c.getString(c.getColumnIndex("original_price")));
                book.setEpubList(c.getString(c.getColumnIndex("epub_list")));
                book.setFileUrlForProbation(c.getString(c.getColumnIndex("probation_url")));
                book.setProbationPathLocal(c.getString(c.getColumnIndex("probation_path_local")));
                book.setHaveTrailFile(c.getInt(c.getColumnIndex("have_trail_file")) == 1);
                book.setFileSizeSd(c.getString(c.getColumnIndex("file_size_sd")));
                book.setRegionalRestriction(c.getInt(c.getColumnIndex("regional_restriction")) == 1);
                book.setBookstoreBook(c.getInt(c.getColumnIndex("bookstore_book")));
                // A non-null column is the Gson text written by saveBook, decoded back into a
                // Series.
                String series = c.getString(c.getColumnIndex("series"));
                if (series != null) {
                    book.setSeries(new Gson().fromJson(series, Series.class));
                }
                int state = c.getColumnIndex("download_state");
                // The null test keeps downloadState null for books saved without one, instead of
                // creating a state with id 0.
                if (!c.isNull(state)) {
                    DownloadState downloadState = new DownloadState();
                    downloadState.setId(c.getInt(state));
                    book.setDownloadState(downloadState);
                }
                books.add(book);
            }
        } finally {
            c.close();
        }
        return books;
    }

    private ArrayList<CouponInfo> queryCoupons(String where, String[] args) {
        ArrayList<CouponInfo> list = new ArrayList<CouponInfo>();
        // Coupons are returned in id order.
        Cursor c = helper.getReadableDatabase().query("coupon", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                CouponInfo coupon = new CouponInfo();
                coupon.setId(c.getInt(c.getColumnIndex("id")));
                coupon.setCoId(c.getString(c.getColumnIndex("co_id")));
                coupon.setName(c.getString(c.getColumnIndex("name")));
                coupon.setClaimed(c.getInt(c.getColumnIndex("claimed")) == 1);
                list.add(coupon);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
