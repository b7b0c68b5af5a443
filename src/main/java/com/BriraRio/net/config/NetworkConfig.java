package com.BriraRio.net.config;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 持有全局的Volley请求队列
 */
public class NetworkConfig {

    private static RequestQueue requestQueue;

    public static synchronized void init(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static <T> Request<T> add(Request<T> request, Object tag) {
        request.setTag(tag);
        return requestQueue.add(request);
    }

    public static void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
