package com.BriraRio.data;

/**
 * BookstoreClient解析的应答基类: statuscode为字符串, "0"为成功.
 */
public class BaseModel {
    private String statuscode;
    private String error;

    public String getStatuscode() {
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return "0".equals(statuscode);
    }
}
