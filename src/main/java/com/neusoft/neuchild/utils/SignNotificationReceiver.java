/*
 * Daily sign-in reminder. Every broadcast it receives sets the next alarm to itself for 9:00 the
 * following day. When the broadcast comes from that alarm, it posts a notification unless the
 * "signDate" in the "Login" preferences equals today. A broadcast without the notify extra only
 * starts the chain.
 */
package com.neusoft.neuchild.utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 签到提醒：收到 com.neuchild.intent.action.signreminder 后定好明天的提醒；
 * 提醒时若当天还没签到（Login 中的 signDate 不是今天），发一条通知
 */
public class SignNotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_SIGN_REMINDER = "com.neuchild.intent.action.signreminder";
    private static final String EXTRA_NOTIFY = "notify";
    private static final String CHANNEL_ID = "sign_reminder";
    /**
     * Hour of the day, on the 24-hour clock, for the reminder alarm.
     */
    private static final int REMIND_HOUR = 9;

    /** 今天的日期 yyyy-MM-dd */
    public static String getSignDate() {
        // Compared as a string with the stored signDate, so both must use this exact format and
        // the device's local date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(EXTRA_NOTIFY, false)) {
            // Empty when the user has never signed in, which never equals today, so the
            // notification shows.
            String signDate = context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("signDate", "");
            if (!getSignDate().equals(signDate)) {
                showNotification(context);
            }
        }
        // Rescheduled on every receive, whether or not a notification was shown, so the chain goes
        // on each day.
        scheduleTomorrow(context);
    }

    private void scheduleTomorrow(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Adding a day and then setting the time means that, whatever time this runs today, the
        // alarm lands at 09:00:00 tomorrow; the millisecond field keeps its current value.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, REMIND_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Intent alarm = new Intent(context, SignNotificationReceiver.class);
        alarm.setAction(ACTION_SIGN_REMINDER);
        alarm.putExtra(EXTRA_NOTIFY, true);
        // The request code and intent are the same each time, so with FLAG_UPDATE_CURRENT the same
        // PendingIntent is reused and set() replaces any earlier pending alarm instead of adding a
        // second one.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
    }

    private void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification.Builder builder;
        // From API 26 a notification needs a channel, and creating the same channel id again is
        // allowed.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "签到提醒",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new android.app.Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new android.app.Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle("签到提醒")
                .setContentText("今天还没有签到哦，快来签到抽奖吧！")
                .setAutoCancel(true);
        // The notification id is fixed, taken from the channel string, so a new reminder replaces
        // an unread one instead of adding another.
        manager.notify(CHANNEL_ID.hashCode(), builder.build());
    }
}
