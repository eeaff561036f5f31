/*
 * Robolectric test that a connectivity broadcast brings up SdkInitializer only once a network is
 * connected. It sets the shadow ConnectivityManager's info for mobile and Wi-Fi and sends the
 * system connectivity action. It then drains the main looper, through which Robolectric delivers
 * the broadcast.
 */
package com.neusoft.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    @Test
    public void sdkIsInitializedWhenNetworkComesUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the context field of the shared SdkInitializer through reflection before any
        // broadcast, so the first assertion starts from that state.
        ReflectionHelpers.setField(SdkInitializer.getInstance(), "context", null);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

        // 无网络：广播到达，什么也不做
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, false));
        // Both types are marked disconnected, so no network reports a connection when the first
        // broadcast arrives.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Receivers get the broadcast only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SdkInitializer.getInstance().isInitialized());

        // 网络连上：清单里声明的 NetworkReceiver 收到广播，执行 NetworkConnectedTask
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, true));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SdkInitializer.getInstance().isInitialized());
    }

    /**
     * Builds a NetworkInfo whose detailed and simple states both follow connected, with subtype 0
     * and marked available.
     */
    private static NetworkInfo networkInfo(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
