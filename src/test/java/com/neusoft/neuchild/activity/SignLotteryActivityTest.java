/*
 * Robolectric tests for the sign-in lottery: drawing once per day, the records page, a retroactive
 * sign-in card, the gift-package page, bonus missions, and the daily reminder alarm. openLottery
 * saves the given user, opens TaskCenterActivity, clicks its sign-lottery button and builds
 * SignLotteryActivity from the intent that click starts. The server keeps draw and sign-in state
 * between calls within a test, so a second openLottery sees the first draw. Users 1 and 2 start
 * with different records on the server; user 1 has one card and a missed day.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.utils.SignNotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SignLotteryActivityTest {

    @Before
    public void startServer() {
        TestServer.start();
    }

    @Test
    public void drawGivesPrizeListedInRecordsAndOnlyOncePerDay() throws Exception {
        final SignLotteryActivity lottery = openLottery(2);
        // User 2 starts with "0001" shown and the "no chance today" notice hidden.
        assertEquals("0001", text(lottery, R.id.randomText));
        assertEquals(View.GONE, lottery.findViewById(R.id.tv_today_have_no_chance).getVisibility());

        lottery.findViewById(R.id.img_sign_lottery_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lottery.findViewById(R.id.tv_today_have_no_chance).getVisibility() == View.VISIBLE;
            }
        });
        // Moves the looper clock ahead 10 s so any delayed posts from the draw run before the
        // records page is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        lottery.findViewById(R.id.img_winning_details).performClick();
        Intent next = shadowOf(lottery).getNextStartedActivity();
        final WinningDetailsActivity details = Robolectric.buildActivity(WinningDetailsActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) details.findViewById(R.id.lv_winning_details)).getAdapter() != null;
            }
        });
        ListView records = (ListView) details.findViewById(R.id.lv_winning_details);
        assertEquals(1, records.getAdapter().getCount());
        String prize = ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.tv_bonus_name)).getText().toString();
        // The prize text doubles as the failure message; any non-empty name passes.
        assertTrue(prize, prize.length() > 0);

        // 同一天再抽：进入页面时按钮已不可用，服务器也拒绝
        final SignLotteryActivity again = openLottery(2);
        // The server remembers today's draw, so the new screen shows the notice right away.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_today_have_no_chance).getVisibility());
        again.findViewById(R.id.img_sign_lottery_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A second draw is rejected, and the rejection appears as the "抽奖失败" toast.
                return "抽奖失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void everyVisitOfTheDayShowsTheNextPrize() throws Exception {
        // 当天第二次进入也显示下一个奖品
        for (int visit = 0; visit < 2; visit++) {
            SignLotteryActivity lottery = openLottery(2);
            // Each of the two visits must show "神秘礼包" on its own line in the serial text.
            assertTrue(text(lottery, R.id.current_serial).contains("\n神秘礼包\n"));
        }
    }

    @Test
    public void retroactiveCardFillsMissedDay() throws Exception {
        // 用户1前天、大前天签到，昨天漏签，有一张补签卡
        final SignLotteryActivity lottery = openLottery(1);
        assertEquals("0001", text(lottery, R.id.randomText));
        assertEquals("补签卡：1张", text(lottery, R.id.btn_finish));

        lottery.findViewById(R.id.btn_finish).performClick();
        // The card button opens a confirm dialog; its positive button spends the card.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "补签卡：0张".equals(text(lottery, R.id.btn_finish));
            }
        });
        // Runs delayed posts so the updated value and the toast are in place before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the missed day is filled, user 1 shows "0004" instead of "0001".
        assertEquals("0004", text(lottery, R.id.randomText));
        assertEquals("补签成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftPackagePageOpens() throws Exception {
        SignLotteryActivity lottery = openLottery(2);
        lottery.findViewById(R.id.current_serial).performClick();
        Intent next = shadowOf(lottery).getNextStartedActivity();
        assertEquals(WebViewCmmnPopupActivity.class.getName(), next.getComponent().getClassName());
        WebViewCmmnPopupActivity page = Robolectric.buildActivity(WebViewCmmnPopupActivity.class, next).setup().get();
        assertEquals("了解礼包", text(page, R.id.tv_page_title));
        // The WebView must have loaded exactly the url passed in the intent extra.
        String url = shadowOf((WebView) page.findViewById(R.id.webview_popup)).getLastLoadedUrl();
        assertEquals(next.getStringExtra("url"), url);
        // 服务器上有这一页
        assertTrue(fetch(url).contains("礼包"));
    }

    @Test
    public void bonusMissionShowsRulesAndGoClosesLotteryScreens() throws Exception {
        final SignLotteryActivity lottery = openLottery(2);
        ListView missions = (ListView) lottery.findViewById(R.id.lv_mission);
        // The first mission row is the comment mission, which the extra below confirms.
        missions.getAdapter().getView(0, null, missions).performClick();
        Intent next = shadowOf(lottery).getNextStartedActivity();
        assertEquals(BonusMissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BonusMissionActivity.MISSION_TYPE_COMMENT, next.getIntExtra("missionType", -1));

        final BonusMissionActivity mission = Robolectric.buildActivity(BonusMissionActivity.class, next).setup().get();
        final ListView rules = (ListView) mission.findViewById(R.id.lv_task_description);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rules.getAdapter() != null;
            }
        });
        assertEquals(2, rules.getAdapter().getCount());
        assertEquals("在书城找到读过的读物，写下评论。", rules.getAdapter().getItem(0));

        // 书架上没有书：去书城，签到抽奖的页面都关闭
        mission.findViewById(R.id.tv_gofinish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent go = shadowOf(mission).getNextStartedActivity();
        // Matched by class name string rather than by a class literal.
        assertEquals("com.neusoft.neuchild.activity.BookStoreMainActivity", go.getComponent().getClassName());
        assertTrue(mission.isFinishing());
        // Going to the store finishes both the mission screen and the lottery screen opened
        // earlier.
        assertTrue(lottery.isFinishing());

        // 购买任务：去VIP页
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), BonusMissionActivity.class)
                .putExtra("missionType", BonusMissionActivity.MISSION_TYPE_BUY);
        BonusMissionActivity buyMission = Robolectric.buildActivity(BonusMissionActivity.class, buy).setup().get();
        buyMission.findViewById(R.id.tv_gofinish).performClick();
        assertEquals(VipReadActivity.class.getName(),
                shadowOf(buyMission).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the whole response in 4 KB chunks and decodes it as UTF-8; this makes a real HTTP
     * request to the test server.
     */
    private static String fetch(String url) throws Exception {
        java.io.InputStream in = new java.net.URL(url).openStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** 以该用户登录，从任务中心点签到抽奖，打开签到抽奖页 */
    @Test
    public void visitRecordsSignDateAndRemindsTomorrowOnlyIfNotSigned() throws Exception {
        // Opening the lottery records today's sign date and schedules the reminder checked below.
        openLottery(2);
        // 进入签到页记下今天，并定好明天9点的提醒
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The reminder is set for 9 o'clock and lies in the future, which makes it tomorrow's.
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The alarm's saved intent is handed straight to the receiver, standing in for the alarm
        // going off.
        Intent remind = shadowOf(alarm.operation).getSavedIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // 今天已签到：不提醒
        new SignNotificationReceiver().onReceive(app, remind);
        assertEquals(0, shadowOf(notifications).size());
        // 没签到的一天：发通知
        app.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("signDate", "2000-01-01").commit();
        new SignNotificationReceiver().onReceive(app, remind);
        assertEquals(1, shadowOf(notifications).size());
    }

    /**
     * Logs in as userId, opens the task center, follows its sign-lottery button, and returns the
     * lottery activity after 1 s of looper time.
     */
    private SignLotteryActivity openLottery(int userId) throws Exception {
        User user = new User();
        user.setUserId(userId);
        user.setName("user" + userId);
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
        final Activity center = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // Runs the task center's pending startup work before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        center.findViewById(R.id.btnSignLottery).performClick();
        // A one-element array lets the anonymous callback hand back the intent.
        // getNextStartedActivity removes what it returns, so the first non-null result has to be
        // kept.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(center).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(SignLotteryActivity.class.getName(), started[0].getComponent().getClassName());
        SignLotteryActivity lottery = Robolectric.buildActivity(SignLotteryActivity.class, started[0]).setup().get();
        // Gives the lottery's requests and delayed posts 1 s of looper time before tests read its
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return lottery;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 100 times with a 50 ms sleep, about 5 s. It idles before each check and fails
     * with an AssertionError on timeout.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
