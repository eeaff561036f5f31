/*
 * Started service that keeps one reading session across start commands, in static fields. A page
 * turn starts the session or keeps it going; an exit uploads the session's span through
 * MainApplication.uploadStudyTime and then resets it. Menu and share events go straight to the
 * MobclickAgent analytics calls. Every command ends by stopping the service with its own start id
 * and asks not to be restarted.
 */
package com.neusoft.neuchild.onlineupdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.neusoft.neuchild.activity.MainApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 阅读器的统计服务（BookEngine 按类名启动）：
 * type 0 翻页（记下本次阅读的读物与开始时间），1 退出阅读（上传阅读时长），2 菜单操作，3 分享
 */
public class BookStatisticPageReadTimeService extends Service {

    /**
     * Static so that one reading session survives across separate start commands, even if the
     * service instance is destroyed in between.
     */
    private static int bookId = -1;
    private static int seriesId = -1;
    private static long startTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing or unknown type does nothing but still stops the service.
            switch (intent.getIntExtra("type", -1)) {
                case 0:
                    // A missing or non-numeric book_id parses to -1, which can start a session,
                    // but that session never uploads.
                    int id = parseId(intent.getStringExtra("book_id"));
                    // 换了读物或刚开始阅读时重新计时
                    if (id != bookId || startTime == 0) {
                        // Later turns in the same book keep the first start time: a first turn in
                        // book 5 at T and an exit at T+600000 upload T to T+600000; a turn into
                        // book 6 in between restarts the clock at that turn.
                        bookId = id;
                        seriesId = intent.getIntExtra("series_id", -1);
                        startTime = System.currentTimeMillis();
                    }
                    break;
                case 1:
                    // An exit with no prior page turn, or after an invalid id, uploads nothing;
                    // the session is reset either way.
                    if (bookId > 0 && startTime > 0) {
                        ((MainApplication) getApplication()).uploadStudyTime(bookId, startTime,
                                System.currentTimeMillis(), -1, seriesId);
                    }
                    bookId = -1;
                    startTime = 0;
                    break;
                case 2:
                    MobclickAgent.onEvent(this, "engine_menu", intent.getStringExtra("key"));
                    break;
                case 3:
                    MobclickAgent.onEvent(this, "engine_share", intent.getStringExtra("orientation"));
                    break;
                default:
                    break;
            }
        }
        // stopSelf(startId) stops the service only if no newer start has arrived, so overlapping
        // commands are not cut off.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
