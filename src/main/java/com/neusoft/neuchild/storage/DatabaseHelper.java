/*
 * Creates the app's local SQLite schema the first time the database file is opened, and seeds it
 * with a guest user marked as current. Callers go through getInstance, which keeps one helper
 * bound to the application context. onCreate runs lazily on the first getReadableDatabase or
 * getWritableDatabase call, after the constructor has stored the context it needs for the guest
 * name. Books, store goods, coupons, the download queue, preview images, purchases, store labels
 * and users each get their own table.
 */
package com.neusoft.neuchild.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.neusoft.neuchild.R;

/**
 * 本地数据库：读物、商品、优惠券、下载队列、用户
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "neuchild.db";
    private static final int DB_VERSION = 1;
    /**
     * Cached helper shared by every caller; the synchronized getInstance guards it.
     */
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Contexts are compared by reference, so a different application context replaces the
        // cached helper; only the application context is kept, so the helper never holds an
        // Activity.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns declared INTEGER PRIMARY KEY alias the rowid, so ids come from the inserted data
        // when given and SQLite picks one otherwise; book prices are TEXT here while goods prices
        // are REAL.
        db.execSQL("CREATE TABLE book (id INTEGER PRIMARY KEY, name TEXT, desc TEXT, image_path TEXT,"
                + " image_path_local TEXT, file_path TEXT, file_path_local TEXT, total_size TEXT, price TEXT,"
                + " ext TEXT, bookshelf_book INTEGER, operate_time INTEGER, download_state INTEGER, publisher TEXT,"
                + " pubdate TEXT, ages TEXT, pay_status INTEGER, free_tag TEXT, original_price TEXT, epub_list TEXT,"
                + " probation_url TEXT, probation_path_local TEXT, have_trail_file INTEGER, file_size_sd TEXT,"
                + " regional_restriction INTEGER, series TEXT, bookstore_book INTEGER)");
        db.execSQL("CREATE TABLE goods (id INTEGER PRIMARY KEY, name TEXT, desc TEXT, img_original TEXT,"
                + " file TEXT, size INTEGER, price REAL, ext TEXT, img_local_path TEXT, thumb_local TEXT,"
                + " publisher_id INTEGER, series_id INTEGER)");
        db.execSQL("CREATE TABLE coupon (id INTEGER PRIMARY KEY, co_id TEXT, name TEXT, claimed INTEGER)");
        // AUTOINCREMENT keeps queue ids from being reused after rows are deleted, so a new task
        // never takes an old task's id.
        db.execSQL("CREATE TABLE download_queue (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER,"
                + " state INTEGER, type INTEGER, complete_percent INTEGER)");
        // 读物预览图
        db.execSQL("CREATE TABLE gallery (id INTEGER PRIMARY KEY, book_id INTEGER, original_url TEXT,"
                + " url_local_path TEXT)");
        // 用户已购读物
        db.execSQL("CREATE TABLE user_book (user_id INTEGER, book_id INTEGER, PRIMARY KEY (user_id, book_id))");
        // 书城：品牌、内容标签、品牌图标
        db.execSQL("CREATE TABLE label (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE tag (id INTEGER PRIMARY KEY, text TEXT)");
        db.execSQL("CREATE TABLE publisher_logo (id INTEGER PRIMARY KEY, name TEXT, cover_path TEXT,"
                + " cover_path_local TEXT)");
        db.execSQL("CREATE TABLE user (user_id INTEGER PRIMARY KEY, name TEXT, email TEXT, current INTEGER,"
                + " mobile TEXT, bind_phone INTEGER)");
        // 游客
        ContentValues guest = new ContentValues();
        // Guest id -1 is not positive, so AppUtils.isLoggedIn reports the guest as logged out.
        guest.put("user_id", -1);
        guest.put("name", context.getString(R.string.vister));
        guest.put("current", 1);
        // Runs inside the transaction SQLiteOpenHelper opens for onCreate, so the guest row exists
        // whenever the schema does.
        db.insert("user", null, guest);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
