package com.book.neuapps.API.Widget.Device;

import com.book.utils.Logger;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Receives the answer of a NetworkManager request: keeps the request parameters, status and body.
 */
public class AbstractHttpHandler {
    private NetworkManager mNetworkManager;
    private String mMethod;
    private String mUrl;
    private Map<?, ?> mHeaders;
    private byte[] mRequestBody;
    protected int mStatusCode = -1;
    protected byte[] mResponseBody = null;
    protected String mError = null;

    public void setNetworkManager(NetworkManager networkManager) {
        mNetworkManager = networkManager;
    }

    public void setCachedRequestParam(String method, String url, Map<?, ?> headers, byte[] body) {
        mMethod = method;
        mUrl = url;
        mHeaders = headers;
        mRequestBody = body;
    }

    public void handleResponse(HttpResponse response) throws IOException {
        mStatusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        mResponseBody = entity == null ? null : EntityUtils.toByteArray(entity);
        if (mStatusCode != 200) {
            error(mStatusCode, "HTTP " + mStatusCode + " " + mMethod + " " + mUrl);
        }
    }

    public void error(int code, String message) {
        mStatusCode = code;
        mError = message;
        Logger.e("AbstractHttpHandler", message);
    }
}
