/*
 * A base class for request helpers. It holds the Volley tag and provides inner listeners that
 * translate Volley errors and JsonHelper status codes into calls on a RankRequest.RankCallback.
 * The listeners are non-static inner classes, so they must be created from inside a subclass
 * instance.
 */
package com.solvolix.net;

import com.telvitor.net.json.JsonHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.book.utils.Logger;

public abstract class NetRequest {
	private static final String TAG = "AbsNetRequest";
	protected Object requestTag;

	public NetRequest(Object requestTag) {
		this.requestTag = requestTag;
	}

	public class UserKeys {
		public static final String USER_ID = "user_id";
	}

	public class ErrorListener implements Response.ErrorListener {
		private RankRequest.RankCallback callback;
		public ErrorListener(RankRequest.RankCallback callback)	{
			super();
			this.callback = callback;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.e(TAG, error.getMessage(), error.getCause());
			// With no response, or with any status other than 200, the callback gets status 1 and
			// an empty message. A null callback is skipped after the error is logged.
			if (callback != null && (error.networkResponse == null || (error.networkResponse != null && error.networkResponse.statusCode != 200))) {
				callback.onResult(1,"");
			}
		}
	}
	
	public class ResponseListener implements JsonHelper.StatusListener
	{
		private RankRequest.RankCallback callback;
		public ResponseListener(RankRequest.RankCallback callback)	{
			super();
			this.callback = callback;
		}

		@Override
		public void onStatus(int code, String msg) {
			if (callback != null) {
				callback.onResult(code,msg);
			}
		}
	}
}
