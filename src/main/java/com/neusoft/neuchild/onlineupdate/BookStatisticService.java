/*
 * Uploads one finished reading span per start command. The end time is start_millis plus duration,
 * so a start of 1000 with a duration of 5000 records 1000 to 6000. Spans with a non-positive book
 * id or start time are dropped, and the service stops itself after each command.
 */
package com.neusoft.neuchild.onlineupdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.neusoft.neuchild.activity.MainApplication;

/**
 * 阅读器演示的埋点服务（NewMediaEngine.recordReadingTime 按类名启动）：
 * 按开始时间 start_millis 与时长 duration（毫秒）上传阅读时长
 */
public class BookStatisticService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int bookId = Integer.parseInt(intent.getStringExtra("book_id"));
            long startTime = intent.getLongExtra("start_millis", 0);
            // A missing start_millis reads as 0, so no upload happens; a missing duration reads as
            // 0, giving a zero-length span.
            if (bookId > 0 && startTime > 0) {
                ((MainApplication) getApplication()).uploadStudyTime(bookId, startTime,
                        startTime + intent.getLongExtra("duration", 0), -1, intent.getIntExtra("series_id", -1));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
