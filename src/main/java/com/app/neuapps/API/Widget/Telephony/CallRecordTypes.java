package com.app.neuapps.API.Widget.Telephony;

/**
 * JIL Widget.Telephony.CallRecordTypes names.
 */
public class CallRecordTypes {
    public static final String MISSED = "Widget.Telephony.CallRecordTypes.MISSED";
    public static final String OUTGOING = "Widget.Telephony.CallRecordTypes.OUTGOING";
    public static final String RECEIVED = "Widget.Telephony.CallRecordTypes.RECEIVED";
}
