package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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
        assertEquals("0001", text(lottery, R.id.randomText));
        assertEquals(View.GONE, lottery.findViewById(R.id.tv_today_have_no_chance).getVisibility());

        lottery.findViewById(R.id.img_sign_lottery_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lottery.findViewById(R.id.tv_today_have_no_chance).getVisibility() == View.VISIBLE;
            }
        });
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
        assertTrue(prize, prize.length() > 0);

        // 同一天再抽：进入页面时按钮已不可用，服务器也拒绝
        final SignLotteryActivity again = openLottery(2);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_today_have_no_chance).getVisibility());
        again.findViewById(R.id.img_sign_lottery_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "抽奖失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void retroactiveCardFillsMissedDay() throws Exception {
        // 用户1前天、大前天签到，昨天漏签，有一张补签卡
        final SignLotteryActivity lottery = openLottery(1);
        assertEquals("0001", text(lottery, R.id.randomText));
        assertEquals("补签卡：1张", text(lottery, R.id.btn_finish));

        lottery.findViewById(R.id.btn_finish).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "补签卡：0张".equals(text(lottery, R.id.btn_finish));
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0004", text(lottery, R.id.randomText));
        assertEquals("补签成功", ShadowToast.getTextOfLatestToast());
    }

    /** 以该用户登录，从任务中心点签到抽奖，打开签到抽奖页 */
    private SignLotteryActivity openLottery(int userId) throws Exception {
        User user = new User();
        user.setUserId(userId);
        user.setName("user" + userId);
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
        final Activity center = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        center.findViewById(R.id.btnSignLottery).performClick();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return lottery;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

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
