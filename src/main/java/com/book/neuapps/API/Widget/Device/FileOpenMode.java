/*
 * Holds numeric codes for the file open modes as package fields with getters and setters, on top
 * of a DeviceJS built from the given ApiJsBridge. Create through WriteOnly start at 0 to 5, while
 * Append starts null.
 */
package com.book.neuapps.API.Widget.Device;

import com.app.neuapps.API.JSBridge.ApiJsBridge;

public class FileOpenMode extends DeviceJS {

    /**
     * Starts null, unlike the other modes, so getAppend returns null until setAppend is called.
     */
    Number Append;

    Number Create = 0;

    Number Exclusive = 1;

    Number ReadOnly = 2;

    Number ReadWrite = 3;

    Number Truncate = 4;

    Number WriteOnly = 5;

    public Number getAppend() {
        return Append;
    }

    public void setAppend(Number append) {
        this.Append = append;
    }

    public Number getCreate() {
        return Create;
    }

    public void setCreate(Number create) {
        this.Create = create;
    }

    public Number getExclusive() {
        return Exclusive;
    }

    public void setExclusive(Number exclusive) {
        this.Exclusive = exclusive;
    }

    public Number getReadOnly() {
        return ReadOnly;
    }

    public void setReadOnly(Number readOnly) {
        this.ReadOnly = readOnly;
    }

    public Number getReadWrite() {
        return ReadWrite;
    }

    public void setReadWrite(Number readWrite) {
        this.ReadWrite = readWrite;
    }

    public Number getTruncate() {
        return Truncate;
    }

    public void setTruncate(Number truncate) {
        this.Truncate = truncate;
    }

    public Number getWriteOnly() {
        return WriteOnly;
    }

    public void setWriteOnly(Number writeOnly) {
        this.WriteOnly = writeOnly;
    }

    public FileOpenMode(ApiJsBridge jsHandler) {
        super(jsHandler);
    }

}
