package com.app.neuapps.API.Widget.Telephony;

import android.webkit.JavascriptInterface;

import java.util.Date;

/**
 * JIL Widget.Telephony.CallRecord: one entry of the phone's call log.
 */
public class CallRecord {
    private String callRecordId;
    private String callRecordAddress;
    private String callRecordName;
    private String callRecordType;
    private Date callRecordStartTime;
    private Long callRecordDuration;

    @JavascriptInterface
    public String getCallRecordId() {
        return callRecordId;
    }

    @JavascriptInterface
    public void setCallRecordId(String id) {
        callRecordId = id;
    }

    @JavascriptInterface
    public String getCallRecordAddress() {
        return callRecordAddress;
    }

    @JavascriptInterface
    public void setCallRecordAddress(String address) {
        callRecordAddress = address;
    }

    @JavascriptInterface
    public String getCallRecordName() {
        return callRecordName;
    }

    @JavascriptInterface
    public void setCallRecordName(String name) {
        callRecordName = name;
    }

    @JavascriptInterface
    public String getCallRecordType() {
        return callRecordType;
    }

    @JavascriptInterface
    public void setCallRecordType(String type) {
        callRecordType = type;
    }

    @JavascriptInterface
    public Date getCallRecordStartTime() {
        return callRecordStartTime;
    }

    @JavascriptInterface
    public void setCallRecordStartTime(long millis) {
        callRecordStartTime = new Date(millis);
    }

    @JavascriptInterface
    public Long getCallRecordDuration() {
        return callRecordDuration;
    }

    @JavascriptInterface
    public void setCallRecordDuration(long duration) {
        callRecordDuration = Long.valueOf(duration);
    }
}
