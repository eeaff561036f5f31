/*
 * Reads the current user from the local database on a new background thread, then posts the
 * result, which may be null, back to the caller on the main thread through a shared main-looper
 * Handler.
 */
package com.neusoft.neuchild.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;

/**
 * 当前用户：在后台线程读本地数据库，在主线程回调
 */
public class UserRepository {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void loadUser(Context context, final DataCallback<User> callback) {
        // Only the application context reaches the worker thread, so the thread holds no reference
        // to the caller's Activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final User user = new UserDao(appContext).getCurrentUser();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(user);
                    }
                });
            }
        }).start();
    }
}
