/*
 * Drives TaskCenterActivity, whose buttons open task pages inside a ContainerFragment. `taskList`
 * finds the page's fragment by class-name tag in the container's child manager, waits for more
 * than one item, then measures and lays out its RecyclerView so item views can be clicked.
 * `states` joins each task's state into a string: tasks in states 1, 2, 1, 3 give "1213". The
 * tests cover guest and signed-in newbie tasks, claiming a bonus once, a share task that needs
 * ShareAppActivity's result, daily tasks after signing in, and the rules web page with the back
 * key.
 */
package com.neusoft.neuchild.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.activity.ShareAppActivity;
import com.neusoft.neuchild.activity.TaskCenterActivity;
import com.neusoft.neuchild.activity.UserSignInActivity;
import com.neusoft.neuchild.adapter.BaseRecyclerAdapter;
import com.neusoft.neuchild.data.NewbieTask;
import com.neusoft.neuchild.data.User;
import com.neusoft.neuchild.db.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    @Before
    public void startServer() {
        // Runs before each test, ahead of building any TaskCenterActivity.
        TestServer.start();
    }

    @Test
    public void newbieTasksShowStateAndBonusIsClaimedOnceAndGuestSignsInFirst() throws Exception {
        // 游客：任务可见，点任务先去登录
        TaskCenterActivity center = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // Clicking the newbie button puts NewbieTaskFragment2 into the container. `taskList` then
        // waits for its data.
        center.findViewById(R.id.btnNewbieTask).performClick();
        final RecyclerView list = taskList(center, NewbieTaskFragment2.class);
        // A guest sees all four tasks in state 1.
        assertEquals("1111", states(list));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Read as a started-for-result intent so it can be handed back later through
        // `receiveResult`.
        Intent signIn = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(UserSignInActivity.class.getName(), signIn.getComponent().getClassName());

        // 登录成功（4099）后重新加载用户1的任务：102已完成可领奖励，104已领过
        login(1);
        // Hands the captured sign-in intent back with code 4099, as the sign-in page would return
        // it.
        shadowOf(center).receiveResult(signIn, 4099, null);
        // The reload is asynchronous. Poll until the second task shows state 2 and the fourth
        // shows state 3.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1213".equals(states(list));
            }
        });

        // 领取102的奖励：变为已领取；再进入也还是已领取
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the second task, which is in state 2, claims it. Poll until it turns to 3.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1313".equals(states(list));
            }
        });
        // A new activity builds a new list, so the 3 it shows cannot come from the first list's
        // in-memory data.
        TaskCenterActivity again = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        again.findViewById(R.id.btnNewbieTask).performClick();
        final RecyclerView reloaded = taskList(again, NewbieTaskFragment2.class);
        assertEquals("1313", states(reloaded));
        // Position 1 of the reloaded list is the task titled "搜索读物".
        assertEquals("搜索读物", ((TextView) reloaded.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.ctTitleText)).getText().toString());
    }

    @Test
    public void shareTaskBonusIsClaimedAfterTheAppIsShared() throws Exception {
        // 用户2已完成“分享给好友”（101）：领奖励前先分享应用，分享成功后领取
        login(2);
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // With WeChat installed, the WeChat button on the share page has a client to send to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
        TaskCenterActivity center = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        center.findViewById(R.id.btnNewbieTask).performClick();
        final RecyclerView list = taskList(center, NewbieTaskFragment2.class);
        // User 2's first task starts in state 2, while the other three are in state 1.
        assertEquals("2111", states(list));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's positive button start the share page.
        shadowOf(Looper.getMainLooper()).idle();
        // The share page is started for a result, which is returned manually further down.
        Intent share = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(ShareAppActivity.class.getName(), share.getComponent().getClassName());

        // Built from the captured intent so ShareAppActivity gets the extras the task page set.
        ShareAppActivity shareApp = Robolectric.buildActivity(ShareAppActivity.class, share).setup().get();
        shareApp.findViewById(R.id.btn_share_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A successful WeChat share finishes the page with RESULT_OK.
        assertTrue(shareApp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shareApp).getResultCode());
        // Passes the share page's own result intent back to the task center, as the framework
        // would.
        shadowOf(center).receiveResult(share, Activity.RESULT_OK, shadowOf(shareApp).getResultIntent());
        // After the share result the first task moves from 2 to 3.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3111".equals(states(list));
            }
        });
    }

    @Test
    public void dailyTasksShowWhatWasDoneToday() throws Exception {
        login(1);
        TaskCenterActivity center = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // 签到（打开签到抽奖页前服务器记下今天），再看每日任务
        center.findViewById(R.id.btnSignLottery).performClick();
        // Final alias so the anonymous Callable can refer to the activity.
        final TaskCenterActivity c = center;
        // `getNextStartedActivity` removes what it returns, so this polls until the lottery button
        // has started an activity. That intent is then discarded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(c).getNextStartedActivity() != null;
            }
        });
        center.findViewById(R.id.btnDailyTask).performClick();
        RecyclerView list = taskList(center, DailyTaskFragment.class);
        // Unchecked cast so the task objects themselves can be read, not only the bound views.
        List<NewbieTask> tasks = ((BaseRecyclerAdapter<NewbieTask>) list.getAdapter()).getDataList();
        assertEquals(2, tasks.size());
        assertEquals("每日签到", tasks.get(0).getTitle());
        assertEquals(true, tasks.get(0).isComplete());
        assertEquals("每日抽奖", tasks.get(1).getTitle());
        assertEquals(false, tasks.get(1).isComplete());
        // The first daily task's bonus text.
        assertEquals("5积分", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.ctBonusText)).getText().toString());
    }

    @Test
    public void taskWebPageOpensInContainerAndBackReturns() throws Exception {
        TaskCenterActivity center = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        center.findViewById(R.id.btnTaskRules).performClick();
        // Idling commits the fragment change made by the rules button before the fragments are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ContainerFragment container = (ContainerFragment) center.getFragmentManager().findFragmentById(R.id.taskCenterContent);
        // Both fragments are found by their class names, which serve as their tags in the
        // container's child manager.
        TaskWebFragment web = (TaskWebFragment) container.getChildFragmentManager()
                .findFragmentByTag(TaskWebFragment.class.getName());
        BaseFragment home = (BaseFragment) container.getChildFragmentManager()
                .findFragmentByTag(UntitledContentFragment.class.getName());
        assertTrue(web.isVisible());
        assertTrue(home.isHidden());
        assertEquals("任务说明", ((TextView) web.getView().findViewById(R.id.ftwTitleView)).getText().toString());
        WebView webView = (WebView) ((ViewGroup) web.getView().findViewById(R.id.ftwWebViewContainer)).getChildAt(0);
        // The shadow records the URL the WebView was last asked to load. It is then fetched over
        // real HTTP and must answer 200.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("files/downloads/task_rules.html"));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());

        // 返回键：退回任务中心首页，不关闭页面
        center.onBackPressed();
        // Idling lets the back press apply to the container's fragments.
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the web page off the container's child back stack, leaving it empty and
        // showing the home fragment again.
        assertEquals(0, container.getChildFragmentManager().getBackStackEntryCount());
        assertTrue(home.isVisible());
        assertFalse(center.isFinishing());
    }

    private static void login(int userId) {
        User user = new User();
        user.setUserId(userId);
        // The name is "user" followed by the id, so `login(2)` saves "user2".
        user.setName("user" + userId);
        new UserDao(RuntimeEnvironment.getApplication()).saveUser(user);
    }

    /** 容器中打开的任务页的列表，等到任务加载完 */
    private static RecyclerView taskList(TaskCenterActivity center, Class<?> page) throws Exception {
        // Idling commits the click's fragment transaction, so the page's fragment can be found by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        final ContainerFragment container = (ContainerFragment) center.getFragmentManager().findFragmentById(R.id.taskCenterContent);
        final NewbieTaskBaseFragment fragment = (NewbieTaskBaseFragment) container.getChildFragmentManager()
                .findFragmentByTag(page.getName());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.Adapter adapter = fragment.recyclerView.getAdapter();
                // Requires at least two items. The daily list, for example, has exactly 2.
                return adapter != null && adapter.getItemCount() > 1;
            }
        });
        // `measure(0, 0)` passes unspecified sizes, and `layout` then gives a 320×2000 area.
        // Without this the RecyclerView has no children, and `findViewHolderForAdapterPosition`
        // returns null.
        fragment.recyclerView.measure(0, 0);
        fragment.recyclerView.layout(0, 0, 320, 2000);
        return fragment.recyclerView;
    }

    private static String states(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (Object task : ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataList()) {
            // Appends each state as a number, with no separator between them.
            sb.append(((NewbieTask) task).getState());
        }
        return sb.toString();
    }

    /**
     * Up to 100 rounds, each idling the looper and then sleeping 50 ms (about 5 s). It throws
     * AssertionError on timeout rather than returning.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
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
