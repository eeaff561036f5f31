/*
 * Turns the AMap location callback into a city result: each callback first stops the client it was
 * given, then calls onCityLocated when the fix has error code 0 and a city name, otherwise
 * onLocationFailed.
 */
package com.neusoft.neuchild.utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位城市：定位成功回调城市名，失败回调 onLocationFailed；回调后停止定位
 */
public abstract class CityLocationListener implements AMapLocationListener {
    private final AMapLocationClient client;

    public CityLocationListener(AMapLocationClient client) {
        this.client = client;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        client.stopLocation();
        // A null location, a nonzero error code or a missing city all count as failure.
        if (location != null && location.getErrorCode() == 0 && location.getCity() != null) {
            onCityLocated(location.getCity());
        } else {
            onLocationFailed();
        }
    }

    public abstract void onCityLocated(String city);

    public abstract void onLocationFailed();
}
