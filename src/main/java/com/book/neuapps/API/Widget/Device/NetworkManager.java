/*
 * Wraps one shared Apache HTTP client for the whole process, created lazily by getInstance under a
 * class lock. requestURL builds a GET or a POST, attaches headers and a body, and executes it on
 * the calling thread. It then passes either the response or an error to the caller's handler. Two
 * cookie maps are filled from response cookie strings by handleResponseCookie: a temporary map
 * holding every valid cookie, and a permanent map holding only those whose text mentions an
 * expiry. A form entity set through setUrlEntity stays on the instance and is reused by later
 * POSTs.
 */
package com.book.neuapps.API.Widget.Device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.URLUtil;

import com.book.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class NetworkManager {
    private static NetworkManager sInstance = null;
    private DefaultHttpClient mHttpClient = null;
    /**
     * Name to value for every cookie accepted by handleResponseCookie; a later cookie with the
     * same name overwrites the earlier value.
     */
    protected Map<String, String> mTmpCookies = new HashMap<String, String>();
    /**
     * Subset of the temporary cookies whose original text contained "expires"; clearAllCookies is
     * the only shown code that empties it.
     */
    protected Map<String, String> mPermCookies = new HashMap<String, String>();
    protected String mCookie = null;
    /**
     * Stays set until replaced, so every later POST starts with this entity unless a non-empty
     * byte body replaces it.
     */
    private UrlEncodedFormEntity mUrlEntity = null;

    private NetworkManager(Context appContext) {
        mHttpClient = new DefaultHttpClient();
        clearAllCookies();
    }

    
    /**
     * A new map is built on each call, so a caller may change it without affecting other callers.
     */
    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "ExampleVendor/JadeSpring/OMS/1.0/JILWIDEGET/1.1");
        headers.put("Content-Type", "text/xml, text/html," +
                "application/xhtml+xml, image/png, text/plain, */*;q=0.8");

        return headers;
    }

    /**
     * Get a singleton instance.
     */
    public static NetworkManager getInstance(Context appContext) {
        // Locking on the class makes two threads calling first get the same instance; later calls
        // ignore their context argument.
        synchronized (NetworkManager.class) {
            if (sInstance == null) {
                sInstance = new NetworkManager(appContext);
            }
            return sInstance;
        }
    }

    /**
     * Adds an HTTP header to the specified request.
     * 
     * @param request
     *            the http request
     * @param name
     *            the name of the header, must not be null
     * @param value
     *            the value of the header, must not be null or empty
     */
    void addHeader(HttpUriRequest request, String name, String value) {
        if (name == null) {
        
            Logger.error("NetworkManager", "Null http header name");
            throw new NullPointerException("Null http header name");
        }

        if (value == null || value.length() == 0) {
            // parameter error
            String info = "Null or empty value for header \"" + name + "\"";
            Logger.error("NetworkManager", info);
            throw new RuntimeException(info);

        }

        request.addHeader(name, value);
    }

    void addHeaders(HttpUriRequest request, Map<?, ?> headers) {
        if (headers == null)
            return;

        Iterator<?> iter = headers.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
                    .next();
            // Each key and value is cast to String, so a map holding other types throws
            // ClassCastException, and one bad entry stops the loop partway.
            addHeader(request,
                    (String) entry.getKey(),
                    (String) entry.getValue());
        }
    }

    public void clearAllCookies() {
        mPermCookies.clear();
        mTmpCookies.clear();

        CookieStore store = mHttpClient.getCookieStore();
        if (store != null) {
            store.clear();
        }
    }

    /**
     * Joins the entries as name=value pairs separated by "; ", skipping null or empty keys and
     * values; for example a=1 and b=2 give "a=1; b=2", with order following the HashMap. A null or
     * empty map gives "", never null.
     */
    protected String encodeCookie(Map<String, String> cookies) {
        String rtn = "";
        if (cookies != null && cookies.size() > 0) {
            Iterator<?> keys = cookies.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = (String) cookies.get(key);

                if (value != null && key != null && value.length() > 0 && key.length() > 0) {
                    if (rtn.length() > 0)
                        rtn += "; ";

                    rtn += (key + "=" + value);
                }
            }
        }

        return rtn;
    }

    /**
     * Puts the permanent pairs first, then the temporary ones, adding "; " between them only when
     * both parts are non-empty.
     */
    protected String getCookieStr() {
        String rtn = "";

        String perm = getPermCookies();
        if (perm != null)
            rtn += perm;

        String tmp = getTmpCookies();
        if (tmp != null && tmp.length() > 0) {
            if (rtn.length() > 0)
                rtn += "; ";
            rtn += tmp;
        }

        Logger.info("NetworkManager", "cookie:" + rtn);

        return rtn;
    }

    public String getPermCookies() {
        return encodeCookie(mPermCookies);
    }

    public String getTmpCookies() {
        return encodeCookie(mTmpCookies);
    }

    @SuppressLint("DefaultLocale")
    public void handleResponseCookie(ArrayList<?> cookies) {
        if (cookies == null || cookies.size() < 1)
            return;

        Iterator<?> itcookies = cookies.iterator();
        while (itcookies.hasNext()) {
            String cookie = (String) itcookies.next();
            if (cookie == null || cookie.length() < 1)
                continue;

            // Only the text before the first ';' is kept, which drops attributes such as path or
            // expiry. The split happens at the first '=', so "sid=a=b; Path=/" yields the name sid
            // and the value "a=b".
            int beginIndex = cookie.indexOf(";");
            String tmp = cookie;
            if (beginIndex >= 0)
                tmp = tmp.substring(0, beginIndex);

            beginIndex = tmp.indexOf("=");
            String name = "";
            String value = "";
            // An index above zero requires a non-empty name, so a string with no '=' or starting
            // with '=' is skipped.
            if (beginIndex > 0) {
                name = tmp.substring(0, beginIndex).trim();
                value = tmp.substring(beginIndex + 1).trim();
            }

            // cookies carrying an expiry are also kept as permanent cookies
            String test = cookie.toLowerCase();
            if (name.length() > 0 && value.length() > 0) {
                // The search runs over the whole lowercased cookie, so "expires" anywhere in it,
                // including inside the value, marks the cookie as permanent.
                if (test.indexOf("expires") >= 0) {
                    mPermCookies.put(name, value);
                }
                mTmpCookies.put(name, value);
            }

        }
    }

    /**
     * Any method other than GET, compared case-insensitively, becomes a POST. The method returns
     * true only when both execute and handleResponse finish without an exception, and false after
     * an invalid URL or any caught exception.
     */
    public boolean requestURL(String method, String destination, Map<?, ?> headers, byte[] RequestBody, AbstractHttpHandler responseHandler) {

        Logger.info("NetworkManager", "Ready requestURL ");
        if (URLUtil.isValidUrl(destination)) {
            Logger.info("NetworkManager", "requestURL:" + destination);
            HttpRequestBase request = null;
            if ("GET".equalsIgnoreCase(method)) {
                request = new HttpGet(destination);
            } else {
                request = new HttpPost(destination);
                if (mUrlEntity != null)
                    ((HttpPost) request).setEntity(mUrlEntity);
                // Set after the form entity, so a non-empty byte body replaces it; a null or empty
                // body leaves the form entity, or no entity, in place.
                if(RequestBody != null && RequestBody.length > 0)
                {
                    new StringBuilder().append("Request Entity:");
                    Logger.info("NetworkManager", RequestBody.toString());
                    ((HttpPost) request).setEntity(new ByteArrayEntity(RequestBody));
                }
            }

            // Runs outside the try block, so an invalid header throws straight to the caller
            // instead of reaching responseHandler.error.
            addHeaders(request, headers);
            responseHandler.setNetworkManager(this);
            responseHandler.setCachedRequestParam(method, destination, headers,RequestBody);
            HttpParams parms = mHttpClient.getParams();
            if (parms != null) {
                // Sets, in milliseconds, the wait for a connection from the client's connection
                // manager: 5000 is five seconds. It is stored in the shared client's parameters,
                // so it also applies to all later requests.
                ConnManagerParams.setTimeout(parms, 5000L);
            }
            try {
                Logger.info("NetworkManager", " HttpResponse execute start  ");
                // An exception raised inside handleResponse is caught here too, so the handler can
                // get an error call after it has already begun processing the response.
                responseHandler.handleResponse(mHttpClient.execute(request));
                Logger.info("NetworkManager", " Request end  ");
            } catch (Exception e) {

                e.printStackTrace();
                responseHandler.error(-1, "Request failed:" + destination);
                return false;
            }


            return true;
        } else {
            // No request is sent: the handler gets error -1 and the method returns false.
            Logger.error("NetworkManager", "Invalid URL:" + destination);
            responseHandler.error(-1, "Invalid URL:" + destination);
        }
        return false;
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public void setUrlEntity(UrlEncodedFormEntity paramEntity) {
        mUrlEntity = paramEntity;
    }
}
