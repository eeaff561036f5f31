// Stand-in for the AMap (高德) location SDK's AMapLocationClient, which no registry serves: it reports
// the city set by setTestCity (a test or the device settings stand-in), or a failure when none is set.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static String testCity;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    /** The city the next location reports; null makes it fail. */
    public static void setTestCity(String city) {
        testCity = city;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Reports once; AMap by default keeps reporting until stopLocation.
     */
    public void startLocation() {
        final AMapLocation location = new AMapLocation(testCity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
    }
}
