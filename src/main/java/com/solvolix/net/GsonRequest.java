/*
 * A Volley request that sends either form parameters or a raw JSON string, then decodes the
 * response body into a given class using the Gson from GsonCreator. The private constructor fixes
 * a body mode, and getBodyContentType and getBody both switch on it. The public constructors pick
 * the mode by their third argument: a map selects form mode and a string selects raw mode. Parsing
 * happens in parseNetworkResponse, and deliverResponse hands the parsed object to the listener.
 */
package com.solvolix.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.book.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

	protected static final String CHARSET_UTF8 = "utf-8";
	private static final String CONTENT_TYPE = String.format("application/json; charset=%s", CHARSET_UTF8);
	private static final int METHOD_BODY_JSON = 0;
	private static final int METHOD_RAW = 1;
	private final Response.Listener<T> listener;
	/**
	 * Despite its name, this map is what getParams returns, so in form mode it becomes the
	 * form-encoded body. The constructor replaces null with an empty map, so it is never null.
	 */
	private final Map<String, String> headers;
	private final String body;
	private final int bodyMode;
	private Gson gson = GsonCreator.createGson();
	private Class<T> clazz;

	private GsonRequest(final int httpMethod, final String url, final int bodyMode,
			final Map<String, String> headers, final String body, final Class<T> clazz,
			final Response.Listener<T> listener,
			final Response.ErrorListener errorListener) {
		super(httpMethod, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
		this.bodyMode = bodyMode;
		this.body = body;
		if (headers == null) {
			this.headers = Collections.emptyMap();
		} else {
			this.headers = headers;
		}
	}

	public GsonRequest(final int httpMethod, final String url, final Map<String, String> headers,
			final Class<T> clazz,
			final Response.Listener<T> listener,
			final Response.ErrorListener errorListener) {
		this(httpMethod, url, METHOD_BODY_JSON, headers, null, clazz, listener, errorListener);
	}

	public GsonRequest(final int httpMethod, final String url, final String body,
			final Class<T> clazz,
			final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
		this(httpMethod, url, METHOD_RAW, null, body, clazz, listener, errorListener);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        Response<T> result;
        try {
            // The body is decoded with the charset from the Content-Type header, falling back to
            // UTF-8 when the header names none.
            jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, CHARSET_UTF8));
            Logger.log(clazz.getSimpleName(), jsonString);
            // The cache entry comes from the response's cache headers. A JsonSyntaxException,
            // including one thrown by GsonCreator's integer adapter, is turned into a ParseError
            // for the error listener.
            result = Response.success(gson.fromJson(jsonString,clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (final UnsupportedEncodingException ex) {
            result = Response.error(new ParseError(ex));
        } catch (final JsonSyntaxException jsonError) {
            result = Response.error(new ParseError(jsonError));
        }
        return result;
	}
	
	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return headers;
	}

	@Override
	public String getBodyContentType() {
		final String contentType;
		switch (bodyMode) {
		// Raw mode always declares JSON with UTF-8. Form mode keeps Volley's default form content
		// type.
		case METHOD_RAW:
			contentType = CONTENT_TYPE;
			break;
		case METHOD_BODY_JSON:
		default:
			contentType = super.getBodyContentType();
			break;
		}
		return contentType;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] result;
		switch (bodyMode) {
		case METHOD_RAW:
			try {
				// A null body sends no body at all. Otherwise the string is encoded as UTF-8,
				// matching the declared charset.
				result = body == null ? null : body.getBytes(CHARSET_UTF8);

			} catch (final UnsupportedEncodingException ex) {
				VolleyLog.d(
						"Unsupported Encoding while trying to get the bytes of %s using %s",
						body, CHARSET_UTF8);
				result = null;
			}
			break;
		case METHOD_BODY_JSON:
		default:
			// Volley's default, which form-encodes the getParams map when it is non-empty.
			result = super.getBody();
			break;
		}
		return result;
	}
}
