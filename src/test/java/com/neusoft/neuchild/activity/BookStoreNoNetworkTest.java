/*
 * Checks that BookStoreActivity survives an unreachable server. Setup points the neuchild.server
 * system property at a local port that has just been freed. The test then opens the store, waits
 * for the loading dialog to close, and asserts that the lists stay empty, no toast appears and the
 * activity is not finishing. The property's earlier value is saved before each test and put back
 * afterwards, so other tests keep their server address.
 */
package com.neusoft.neuchild.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * 服务器不可达时的书城。ApiUrls.SERVER 在类加载时读取设置，所以这里用单独的沙箱
 * (instrumentedPackages 不同)，在应用类加载前把设置指向一个已关闭的端口，测试后还原。
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.neusoft.neuchild.nonetwork")
public class BookStoreNoNetworkTest {
    /**
     * The neuchild.server value from before the test, or null if it was unset.
     */
    private String saved;

    @Before
    public void pointAtClosedPort() throws Exception {
        saved = System.getProperty("neuchild.server");
        // Binding port 0 lets the system choose a free port. Closing it at once leaves an address
        // with nothing listening, so the store's connections fail.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("neuchild.server", "http://127.0.0.1:" + port + "/");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void restore() {
        // Clears the property instead of setting it, because System.setProperty throws on a null
        // value.
        if (saved == null) {
            System.clearProperty("neuchild.server");
        } else {
            System.setProperty("neuchild.server", saved);
        }
    }

    @Test
    public void unreachableServerLeavesStoreEmptyWithoutCrash() throws Exception {
        // Guards the premise. If ApiUrls.SERVER held any other address, the null checks below
        // would not be testing a failed load.
        assertEquals(System.getProperty("neuchild.server"), ApiUrls.SERVER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStoreActivity.class);
        final BookStoreActivity activity = Robolectric.buildActivity(BookStoreActivity.class, intent).setup().get();
        // 广告、推荐、标签、品牌的请求都失败后加载框关闭
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check comes first because the loading dialog may not exist yet when
                // polling starts.
                return activity.dialog != null && !activity.dialog.isShowing();
            }
        });
        assertNull(((ListView) activity.findViewById(R.id.store_list)).getAdapter());
        assertNull(activity.tags);
        assertNull(activity.labels);
        // 首次加载失败时书城不提示（notifyUpdateFailed 只在网格已显示过时提示）
        assertNull(ShadowToast.getTextOfLatestToast());

        // 切到内容标签，读物请求同样失败，网格保持为空，界面仍在
        activity.findViewById(R.id.btn_content).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the dialog shown for the tab's book request to close again.
                return !activity.dialog.isShowing();
            }
        });
        assertNull(((GridView) activity.findViewById(R.id.gridview_store)).getAdapter());
        assertFalse(activity.isFinishing());
    }

    /** 等待后台线程把结果发到主线程 */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Unlike the store test's version, this one sleeps before each drain. A condition that
        // holds before the request has even started, such as a dialog not yet shown, is therefore
        // less likely to pass on the first check.
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out", condition.call());
    }
}
