// Stand-in for the AMap location SDK's AMapLocation (not served by any registry): a city, or error 12
// (no location) when none is known.
package com.amap.api.location;

/**
 * Unlike AMap's class, this one does not extend Location.
 */
public class AMapLocation {
    private final String city;

    public AMapLocation(String city) {
        this.city = city;
    }

    public int getErrorCode() {
        return city == null ? 12 : 0;
    }

    public String getCity() {
        return city;
    }
}
