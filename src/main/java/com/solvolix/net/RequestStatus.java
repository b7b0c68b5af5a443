/*
 * Two status constants: statusOk is 0 and statusError is 1.
 */
package com.solvolix.net;

public class RequestStatus {

    public static final int statusOk = 0;
    public static final int statusError = 1;

}
