package com.app.neuapps.nems.widgetmanager.exception;

/**
 * Widget manager business error carrying a numeric error code.
 */
public class BusinessException extends Exception {
    private final int errorCode;

    public BusinessException(int errorCode) {
        super("business error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
