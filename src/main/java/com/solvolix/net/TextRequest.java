/*
 * A Volley string request that always decodes the response body as UTF-8, whatever charset the
 * headers declare, and keeps Volley's cache metadata from those headers.
 */
package com.solvolix.net;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

public class TextRequest extends StringRequest {

    public TextRequest(String url, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        // 0 为 GET
        this(0, url, listener, errorListener);
    }

    public TextRequest(int method, String url, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Every Java platform must support UTF-8, so the fallback to the platform default
            // charset below only matters in theory.
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }

        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
