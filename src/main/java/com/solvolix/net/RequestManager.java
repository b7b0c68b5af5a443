/*
 * The front end for JSON API calls. get, post and request build a URL, check the network through
 * the callback, add common parameters to POST calls, and queue a GsonRequest whose listeners
 * report to a ResponseCallback. Every request is queued under the tag passed to the constructor,
 * and cancelAll cancels by that same tag. sendBodyRequest skips the network check and the common
 * parameters and sends a raw string body instead.
 */
package com.solvolix.net;

import android.content.Context;

import com.BriraRio.data.Model;
import com.BriraRio.net.config.NetworkConfig;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class RequestManager {
    private static final int DEFAULT_TIMEOUT_MS = 5000;
    private Object tag;

    public RequestManager(Object tag) {
        this.tag = tag;
    }

    @Deprecated
    public RequestManager(Context context,Object tag) {
        this.tag = tag;
    }

    public <T extends Model> void get(String method, Class<T> clazz, ResponseCallback<T> callback) {
        requestApi(Request.Method.GET, method, null, clazz, callback);
    }

    public <T extends Model> void post(String method, Map<String, String> params, Class<T> clazz,
            ResponseCallback<T> callback) {
        requestApi(Request.Method.POST, method, params, clazz, callback);
    }

    public synchronized <T extends Model> void getFromUrl(String url, Class<T> clazz, ResponseCallback<T> callback) {
        request(Request.Method.GET, url, (Map<String, String>) null, clazz, callback);
    }

    public synchronized <T extends Model> void request(int method, String url, Map<String, String> params,
            Class<T> clazz, ResponseCallback<T> callback) {
		checkAndSend(method, url, params, clazz, callback);
    }

    private <T extends Model> void requestApi(int method, String handler, Map<String, String> params, Class<T> clazz,
            ResponseCallback<T> callback) {
		// Any handler that starts with http, which includes https, is used as a full URL. Anything
		// else is passed to Urls.buildBaseApiUrl.
		String url = handler.startsWith("http") ? handler : Urls.buildBaseApiUrl(handler);
		checkAndSend(method, url, params, clazz, callback);
    }

    private <T extends Model> void checkAndSend(int method, String url, Map<String, String> params, Class<T> clazz,
                                      ResponseCallback<T> callback) {
        // A null callback sends the request without any network check. When checkNetwork returns
        // false, the request is dropped and no callback method is invoked.
        if (callback == null || callback.checkNetwork()) {
            if (method == Request.Method.POST) {
                // A GET keeps its null map. A POST always gets a map so Urls.putCommonParams has
                // somewhere to add its entries, and a map supplied by the caller is changed in
                // place.
                if (params == null) {
                    params = new HashMap<>();
                }
                Urls.putCommonParams(params);
            }
            sendParamsRequest(method, url, params, clazz, callback);
        }
    }

    public void cancelAll() {
        NetworkConfig.cancelAll(tag);
    }

    public <T extends Model> void sendParamsRequest(int method, String url, Map<String, String> params, Class<T> clazz,
                                    ResponseCallback<T> callback) {
        GsonRequest<T> request = new GsonRequest<T>(method, url, params, clazz,
                new SuccessCallbackAdapter<T>(callback), new ErrorCallbackAdapter<T>(callback));
        enqueue(request);
    }

    public <T extends Model> void sendBodyRequest(int method, String url, String body, Class<T> clazz,
                                    ResponseCallback<T> callback) {
        GsonRequest<T> request = new GsonRequest<T>(method, url, body, clazz,
                new SuccessCallbackAdapter<T>(callback), new ErrorCallbackAdapter<T>(callback));
        enqueue(request);
    }

    private void enqueue(GsonRequest request) {
        // One retry with a backoff multiplier of 1.0. The first attempt times out after 5000 ms;
        // Volley then grows the timeout by the multiplier, so the retry allows 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, 1.0F));
        NetworkConfig.add(request, tag);
    }

    private static class ErrorCallbackAdapter<T extends Model> implements Response.ErrorListener {
        private ResponseCallback<T> callback;

        ErrorCallbackAdapter(ResponseCallback<T> callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Code -999 marks a transport or parse failure. A ParseError from GsonRequest carries
            // no network response, so it also reaches onFailure.
            if (callback != null && (error.networkResponse == null || (error.networkResponse != null && error.networkResponse.statusCode != 200))) {
                callback.onFailure(-999, error.getMessage());
            }
        }
    }

    private static class SuccessCallbackAdapter<T extends Model> implements Response.Listener<T> {
        private ResponseCallback<T> callback;

        SuccessCallbackAdapter(ResponseCallback<T> callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void onResponse(T response) {
            if (callback != null) {
                // A response that parsed correctly can still report a server-side failure. That
                // case goes to onFailure with the model's own status code and error text.
                if (response.isSuccess()) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response.getStatuscode(), response.getError());
                }
            }
        }
    }
}
