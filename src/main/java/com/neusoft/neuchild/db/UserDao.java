/*
 * Stores the logged-in user in the SQLite user table and marks that row with current = 1. It keeps
 * each user's VIP state and days in a private SharedPreferences file, keyed by user id.
 * getCurrentUser rebuilds a User from that row plus the preferences, so saveVipStatus only takes
 * effect after saveUser has made a user current. Purchased books are kept as user and book id
 * pairs in the user_book table.
 */
package com.neusoft.neuchild.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.data.VipStatus;
import com.neusoft.neuchild.storage.DatabaseHelper;

/**
 * 用户表操作：当前用户（未登录时为游客）
 */
public class UserDao {
    private final DatabaseHelper helper;
    private final Context context;

    public UserDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
        // Only the application context is kept, so holding this DAO does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public User getUser() {
        return getCurrentUser();
    }

    public User getCurrentUser() {
        Cursor c = helper.getReadableDatabase().query("user", null, "current = 1", null, null, null, null);
        try {
            // Takes the first row flagged current and returns null when no row is.
            if (!c.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.setUserId(c.getInt(c.getColumnIndex("user_id")));
            user.setName(c.getString(c.getColumnIndex("name")));
            user.setEmail(c.getString(c.getColumnIndex("email")));
            user.setMobile(c.getString(c.getColumnIndex("mobile")));
            user.setBindPhoneState(c.getInt(c.getColumnIndex("bind_phone")));
            // VIP fields come from preferences, not the table; for example, user 42 reads keys
            // vip_state_42 and vip_days_42, and gets 0 for each when nothing was saved.
            SharedPreferences vip = context.getSharedPreferences(VIP_PREFS, Context.MODE_PRIVATE);
            user.setVipState(vip.getInt("vip_state_" + user.getUserId(), 0));
            user.setVipDays(vip.getInt("vip_days_" + user.getUserId(), 0));
            return user;
        } finally {
            // Closed in finally, which also covers the early null return.
            c.close();
        }
    }

    /**
     * 保存用户并设为当前用户
     */
    public void saveUser(User user) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Clears the flag on every row first, so after the replace below the saved user is the
        // only row flagged current.
        ContentValues none = new ContentValues();
        none.put("current", 0);
        db.update("user", none, null, null);
        // VIP fields are not written to the table; they live only in preferences.
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserId());
        values.put("name", user.getName());
        values.put("email", user.getEmail());
        values.put("mobile", user.getMobile());
        values.put("bind_phone", user.getBindPhoneState());
        values.put("current", 1);
        db.replace("user", null, values);
    }

    /**
     * 用户是否已购买该读物
     */
    public boolean isBought(int userId, int bookId) {
        Cursor c = helper.getReadableDatabase().query("user_book", null, "user_id = ? AND book_id = ?",
                new String[]{String.valueOf(userId), String.valueOf(bookId)}, null, null, null);
        try {
            // True if at least one matching row exists.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * 记录用户已购买的读物
     */
    public void setBought(int userId, int bookId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("book_id", bookId);
        helper.getWritableDatabase().replace("user_book", null, values);
    }

    /** 当前用户是否为合作图书馆会员 */
    public boolean isLibraryMember() {
        User user = getCurrentUser();
        // False when no user is current.
        return user != null && user.isLibrary();
    }

    public User getLoginUser() {
        return getCurrentUser();
    }

    private static final String VIP_PREFS = "user_vip_status";

    /**
     * 保存当前用户的VIP状态
     */
    public void saveVipStatus(VipStatus status) {
        User user = getCurrentUser();
        // Nothing is stored without a current user, or when the status is null.
        if (user == null || status == null) {
            return;
        }
        // commit writes synchronously, so the next getCurrentUser already sees the new values.
        context.getSharedPreferences(VIP_PREFS, Context.MODE_PRIVATE).edit()
                .putInt("vip_state_" + user.getUserId(), status.getVipState())
                .putInt("vip_days_" + user.getUserId(), status.getVipDays())
                .commit();
    }
}
