// Stand-in for AMap location (com.amap.api.location, a closed location SDK not served by the registry).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
