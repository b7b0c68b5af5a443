// Stand-in for AMap location (com.amap.api.location, a closed location SDK not served by the registry):
// a fix with the AMap error code and the address parts (only the city is known here).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int ERROR_CODE_FAILURE_LOCATION = 13;
    public static final int LOCATION_TYPE_FIX_CACHE = 4;

    private int errorCode;
    private String errorInfo = "success";
    private String city;

    public AMapLocation(String provider) {
        super(provider);
    }

    void setErrorCode(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setCity(String city) {
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return LOCATION_TYPE_FIX_CACHE;
    }

    public String getAddress() {
        return city;
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNum() {
        return null;
    }
}
