/*
 * Checks that the update service compares the app's version with the one the stub server reports
 * and broadcasts a download hint only when the server's is newer. setUp reads the server's private
 * data field by reflection to edit the app_update entry in place and remembers its version. It
 * also registers a local receiver that records every download or install hint. tearDown writes the
 * remembered version back, so later tests see the original data, and check() starts the service
 * and waits until it has read the server version.
 */
package com.neusoft.neuchild.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.neusoft.neuchild.TestServer;
import com.neusoft.neuchild.activity.MainApplication;
import com.neusoft.neuchild.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private JsonObject update;
    private String serverVersion;
    private final List<Intent> hints = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        StubServer server = TestServer.start();
        Field data = StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        // This is the live JsonObject the server answers from, so addProperty in a test changes
        // what the service receives.
        update = ((JsonObject) data.get(server)).getAsJsonObject("app_update");
        serverVersion = update.get("version").getAsString();
        IntentFilter filter = new IntentFilter("com.neusoft.neuchild.update.hint.download");
        filter.addAction("com.neusoft.neuchild.update.hint.install");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                hints.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        update.addProperty("version", serverVersion);
    }

    @Test
    public void newerServerVersionSendsDownloadHint() throws Exception {
        update.addProperty("version", "1.1.0");
        UpdateService service = check();
        assertEquals(1, hints.size());
        assertEquals("com.neusoft.neuchild.update.hint.download", hints.get(0).getAction());
        assertEquals("1.1.0", hints.get(0).getStringExtra("latestVersion"));
        assertEquals("1.1.0", ((MainApplication) service.getApplication()).getLatestVersion());
    }

    @Test
    public void longerServerVersionSendsDownloadHint() throws Exception {
        // The app's version equals 1.0, as sameVersionDoesNothing shows, and 1.0.1 still counts as
        // newer than it, though only a part is added.
        update.addProperty("version", "1.0.1");
        check();
        assertEquals(1, hints.size());
        assertEquals("com.neusoft.neuchild.update.hint.download", hints.get(0).getAction());
        assertEquals("1.0.1", hints.get(0).getStringExtra("latestVersion"));
    }

    @Test
    public void sameVersionDoesNothing() throws Exception {
        update.addProperty("version", "1.0");
        UpdateService service = check();
        assertTrue(hints.isEmpty());
        // When there is nothing to offer, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** 启动服务检查版本，等到服务器的版本号读到为止 */
    private UpdateService check() throws Exception {
        UpdateService service = Robolectric.setupService(UpdateService.class);
        // onStartCommand is called directly with start id 1 and the info-with-download extra set.
        service.onStartCommand(new Intent().putExtra(UpdateService.EXTRA_GET_INFO_WITH_DOWNLOAD, true), 0, 1);
        // Polls up to 100 times, 50 ms apart, while the latest version is still empty. The one
        // extra idle afterwards delivers local broadcasts that were posted after the version was
        // read.
        for (int i = 0; i < 100 && service.getLatestVersion().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }
}
