package com.BriraRio.data;

import android.text.TextUtils;

/**
 * 服务器应答的基类: {statuscode, error}, statuscode为0时成功.
 */
public class Model {
    private int statuscode;
    private String error;

    public int getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(int statuscode) {
        this.statuscode = statuscode;
    }

    /** BookstoreClient 解析时以字符串设置应答码. */
    public void setStatuscode(String statuscode) {
        this.statuscode = Integer.parseInt(statuscode);
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return statuscode == 0;
    }

    protected boolean isNonEditableStringNull(String value) {
        return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
    }
}
