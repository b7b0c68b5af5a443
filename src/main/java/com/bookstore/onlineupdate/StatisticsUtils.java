/*
 * Reports client statistics to a server over HTTP: app startup and quit, account signup,
 * purchases, downloads, page turns, reading time, user actions and crash logs. Most methods build
 * a GET URL by appending key=value pairs to BASE_URL plus a path. They run it through a fresh
 * client from createHttpClient and read the whole body as one JSON object, where a status of 0
 * means success and getJsonString reads "result" when an id is wanted. The batch and crash uploads
 * post form fields instead, and sendBehavior builds its URL with appendCommonParams and hands it
 * to a RequestManager. Every method that calls createHttpClient executes synchronously and catches
 * all exceptions, returning a default value instead.
 */
package com.bookstore.onlineupdate;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.daldaro.app.AppSettings;
import com.BriraRio.data.Model;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.book.utils.AppUtils;
import com.book.utils.Constants2;
import com.book.utils.FileUtils2;
import com.book.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static reporting calls with no instance members and no mutable state, so nothing has
 * to be created or called first, apart from the AppSettings singleton that appendCommonParams
 * reads.
 */
public class StatisticsUtils {

	/** 统计接口公共请求参数 */
	private static final String KEY_USER = "user";
	/**
	 * Common keys. syncUser, startSession, reportPurchase, startOrder and reportReading write
	 * user, client, platform, version and channel themselves. appendCommonParams writes all of
	 * these but user, and adds device and date.
	 */
	private static final String KEY_CLIENT = "client";
	private static final String KEY_PLATFORM = "platform";
	private static final String KEY_VERSION = "version";
	private static final String KEY_CHANNEL = "channel";

	/** 在响应数据中的返回参数名 */
	private static final String KEY_RESULT = "result";
	/**
	 * Every response parser reads status. The GET methods convert it with Integer.valueOf and
	 * compare it with 0, while the POST methods compare the raw string with "0".
	 */
	private static final String KEY_STATUS = "status";

	/**
	 * Query key of endSession, which sends no other parameter.
	 */
	private static final String KEY_STARTUP_ID = "startupId";

	private static final String KEY_PUBLISHER = "publisher";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_SERIES = "series";
	private static final String KEY_GOODS = "goods";
	/**
	 * Query key used alone by cancelOrder.
	 */
	private static final String KEY_DOWNLOAD_ID = "downloadId";

	private static final String KEY_CHAPTER = "chapter";
	/**
	 * Used with two kinds of value: sendBehavior puts a free-text string here, URL-encoded, while
	 * reportReading and uploadPendingRecords put a page number.
	 */
	private static final String KEY_PAGE = "page";

	private static final String KEY_PRICE = "price";

	/**
	 * Appears only in the per-record JSON of uploadPendingRecords, taken from the sixth separated
	 * field.
	 */
	private static final String KEY_TIME = "time";

	/**
	 * Sent by reportReading only when its previousId is non-empty, and as the sole parameter of
	 * endReading.
	 */
	private static final String KEY_PREVIOUS_READ_ID = "previousReadId";

	/**
	 * device and date are added only by appendCommonParams, so only sendBehavior carries them.
	 */
	private static final String KEY_DEVICE = "device";
	private static final String KEY_DATE = "date";

	/**
	 * Form field that carries the whole crash.log text in sendHeartbeat.
	 */
	private static final String KEY_LOG = "log";

	/**
	 * sendBehavior always sends action_name but sends action_value only when the value is
	 * non-null.
	 */
	private static final String KEY_ACTION_NAME = "action_name";
	private static final String KEY_ACTION_VALUE = "action_value";

	/** 用户动作统计接口 */
	private static final String PATH_BEHAVIOR = "client/behavior";

	/** 用户登录帐号统计接口 */
	private static final String PATH_SIGNUP = "client/signup";

	/** 启动应用接口 */
	private static final String PATH_STARTUP = "client/startup";

	/** 退出应用接口 */
	private static final String PATH_QUIT = "client/quit";

	/** 购买接口 */
	private static final String PATH_PURCHASE = "client/purchase";

	/** 下载接口 */
	private static final String PATH_DOWNLOAD = "client/download";

	/** 下载完成接口 */
	private static final String PATH_DOWNLOADED = "client/downloaded";

	/** 前一段阅读中翻页记录接口 */
	private static final String PATH_TURN_TO_PAGE = "client/turn_to_page";
	/**
	 * Same string as PATH_TURN_TO_PAGE. uploadPendingRecords posts the batched list to it, while
	 * reportReading sends single records there by GET.
	 */
	private static final String PATH_TURN_TO_PAGE_ALT = "client/turn_to_page";

	/** 阅读的一段时间结束接口 */
	private static final String PATH_QUIT_READING = "client/quit_reading";

	/** 崩溃日志接口 */
	private static final String PATH_CRASH = "client/crash";


	/**
	 * Both go to createHttpClient as connection and socket timeouts in milliseconds, 10 seconds
	 * each. An unreachable server therefore makes a blocking call throw after about that long, and
	 * the caller returns its default value.
	 */
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int SOCKET_TIMEOUT_MS = 10000;

	private static final String LOG_TAG = "StatisticsUtils";

	/**
	 * Read once when the class loads. The paths are appended with no separator, so a value given
	 * through the stats.url system property needs a trailing slash for paths such as client/quit
	 * to join correctly.
	 */
	private static final String BASE_URL = System.getProperty("stats.url", "http://statistics.example/");

	/** 客户端编号 */
	public static final String CLIENT_ID = "kidreader";
	/** 客户端运行的平台 */
	public static final String PLATFORM_ANDROID = "android";

	/**
	 * Starts the query string with '?', so the given URL must not already carry a query. The
	 * result always contains client, platform, version, channel, device and date. Version and
	 * channel come from AppSettings as they are. Device joins Build.MODEL and
	 * Build.VERSION.RELEASE with '_', and the date uses the pattern yyyy/MM/dd HH:mm:ss in the
	 * default locale. Both of those are URL-encoded because they can contain spaces and slashes.
	 */
	public static String appendCommonParams(String requestUrl) {
		StringBuffer params = new StringBuffer(requestUrl);
		params.append("?" + KEY_CLIENT + "=" + CLIENT_ID);
		params.append("&" + KEY_PLATFORM + "=" + PLATFORM_ANDROID);
		params.append("&" + KEY_VERSION + "=" + AppSettings.getInstance().getVersion());
		params.append("&" + KEY_CHANNEL + "=" + AppSettings.getInstance().getChannel());
		params.append("&" + KEY_DEVICE + "=" + AppUtils.urlEncode(android.os.Build.MODEL + "_" + android.os.Build.VERSION.RELEASE));
		// A new SimpleDateFormat is made on each call, so no instance of that non-thread-safe
		// class is shared between callers.
		params.append("&" + KEY_DATE + "=" + AppUtils.urlEncode((new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())).format(new Date())));
		
		return params.toString();
	}
	
	/**
	 * 发送用户动作统计
	 * @param userId
	 * @param page
	 * @param actionName
	 */
	public static void sendBehavior(Context context, int userId, String page, String actionName, String actionValue) {
		// The URL already ends in the common query, so the behaviour fields are appended with '&'.
		String requestUrl = appendCommonParams(BASE_URL + PATH_BEHAVIOR);
		StringBuffer postParams = new StringBuffer(requestUrl);
		postParams.append("&" + KEY_USER + "=" + userId);
		postParams.append("&" + KEY_PAGE + "=" + AppUtils.urlEncode(page));
		postParams.append("&" + KEY_ACTION_NAME + "=" + AppUtils.urlEncode(actionName));
		// A null actionValue leaves the key out instead of sending the text null.
		if (actionValue != null)
			postParams.append("&" + KEY_ACTION_VALUE + "=" + AppUtils.urlEncode(actionValue));

		// A new RequestManager is made for each call, with the context passed as both constructor
		// arguments. getFromUrl receives the Model response type and an empty callback subclass
		// whose loading and error-toast flags are set to false.
		RequestManager mRequestManager = new RequestManager(context, context);
		mRequestManager.getFromUrl(postParams.toString(), Model.class,
				new RequestCallback<Model>(context) {}.setShowLoading(false).setShowErrorToast(false));
	}
	
	/**
	 * 操作：发送注册设备帐户信息
	 * @param userId
	 * @return 服务器返回的result；没有收到响应或响应失败为空字符串
	 */
	public static String syncUser(int userId, String version, String channel) {
		// Stays "" unless a 200 reply parses to status 0. Any network, parse or number error is
		// caught below and leaves "" as the return value.
		String startupId = "";
		try {
			StringBuffer params = new StringBuffer();
			params.append(BASE_URL + PATH_SIGNUP);
			params.append("?" + KEY_USER + "=" + userId);
			params.append("&" + KEY_CLIENT + "=" + CLIENT_ID);
			params.append("&" + KEY_PLATFORM + "=" + PLATFORM_ANDROID);
			params.append("&" + KEY_VERSION + "=" + version);
			params.append("&" + KEY_CHANNEL + "=" + channel);

			// Each call builds its own client and pool through createHttpClient and shuts that
			// pool down after reading, so no connection is reused across reports.
			HttpGet httpGet = new HttpGet(params.toString());
			HttpClient httpCilent = createHttpClient(version);
			HttpResponse httpResponse = httpCilent.execute(httpGet);
			Logger.debug(LOG_TAG, "httpResponse.getStatusLine().getStatusCode() = " + httpResponse.getStatusLine().getStatusCode());

			// Only HTTP 200 is parsed. Any other code skips straight to cleanup and keeps the
			// default.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
				// The body is read line by line and joined without line breaks, which the JSON
				// parser accepts because whitespace between tokens carries no meaning. The reader
				// uses the platform default charset.
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				// getJsonString returns "" for a missing status, and Integer.valueOf("") throws
				// NumberFormatException. The catch of Exception turns that into the default return
				// value.
				int status = Integer.valueOf(getJsonString(jsonObject, KEY_STATUS));

				if (status == 0) {
					startupId = getJsonString(jsonObject, KEY_RESULT);
				}
			}

			// abort releases the request's connection, and shutdown closes the per-call pool
			// created above.
			httpGet.abort();
			httpCilent.getConnectionManager().shutdown();

		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return startupId;
	}

	/**
	 * 操作：发送启动应用信息
	 * @param userId
	 * @param version
	 * @param channel
	 * @return 服务器返回的result；没有收到响应或响应失败为空字符串
	 */
	public static String startSession(int userId, String version, String channel) {
		// Same request shape and parsing as syncUser but against the startup path. The reply's
		// result is returned on status 0, and "" is returned otherwise.
		String startupId = "";
		try {
			StringBuffer params = new StringBuffer();
			params.append(BASE_URL + PATH_STARTUP);
			params.append("?" + KEY_USER + "=" + userId);
			params.append("&" + KEY_CLIENT + "=" + CLIENT_ID);
			params.append("&" + KEY_PLATFORM + "=" + PLATFORM_ANDROID);
			params.append("&" + KEY_VERSION + "=" + version);
			params.append("&" + KEY_CHANNEL + "=" + channel);

			HttpGet httpGet = new HttpGet(params.toString());
			HttpClient httpCilent = createHttpClient(version);
			HttpResponse httpResponse = httpCilent.execute(httpGet);
			Logger.debug(LOG_TAG, "httpResponse.getStatusLine().getStatusCode() = " + httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				int status = Integer.valueOf(getJsonString(jsonObject, KEY_STATUS));

				if (status == 0) {
					startupId = getJsonString(jsonObject, KEY_RESULT);
				}
			}

			httpGet.abort();
			httpCilent.getConnectionManager().shutdown();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return startupId;
	}

	/**
	 * Sends only startupId, without user, client or channel; version is used only to build the
	 * User-Agent. Returns 0 when the reply is 200 with status 0, and 3 in every other case,
	 * including thrown exceptions, because successful starts at 3. A null startupId is sent as the
	 * text null through string concatenation.
	 */
	public static int endSession(String startupId, String version) {
		int successful = 3;

		try {
			StringBuffer params = new StringBuffer();
			params.append(BASE_URL + PATH_QUIT);
			params.append("?" + KEY_STARTUP_ID + "=" + startupId);

			HttpGet httpGet = new HttpGet(params.toString());
			HttpClient httpCilent = createHttpClient(version);
			HttpResponse httpResponse = httpCilent.execute(httpGet);
			Logger.debug(LOG_TAG, "httpResponse.getStatusLine().getStatusCode() = " + httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				int status = Integer.valueOf(getJsonString(jsonObject, KEY_STATUS));

				if (status == 0) {
					successful = 0;
				} else {
					successful = 3;
				}
			} else {
				successful = 3;
			}

			httpGet.abort();
			httpCilent.getConnectionManager().shutdown();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return successful;
	}

	/**
	 * Sends user, the client fields, publisher, the fixed category "8", series, goods and price as
	 * query parameters. Price is a float written by Float.toString, so 12.5f appends price=12.5
	 * and 3f appends price=3.0. Returns 0 or 3 in the same way as endSession.
	 */
	public static int reportPurchase(int userId, String version, String channel, int goodsId, float price, int publisherId, int seriesId) {
		int successful = 3;
		try {
			StringBuffer params = new StringBuffer();
			params.append(BASE_URL + PATH_PURCHASE);
			params.append("?" + KEY_USER + "=" + userId);
			params.append("&" + KEY_CLIENT + "=" + CLIENT_ID);
			params.append("&" + KEY_PLATFORM + "=" + PLATFORM_ANDROID);
			params.append("&" + KEY_VERSION + "=" + version);
			params.append("&" + KEY_CHANNEL + "=" + channel);
			params.append("&" + KEY_PUBLISHER + "=" + publisherId);
			params.append("&" + KEY_CATEGORY + "=" + "8");
			params.append("&" + KEY_SERIES + "=" + seriesId);
			params.append("&" + KEY_GOODS + "=" + goodsId);
			params.append("&" + KEY_PRICE + "=" + price);

			HttpGet httpGet = new HttpGet(params.toString());
			HttpClient httpCilent = createHttpClient(version);
			HttpResponse httpResponse = httpCilent.execute(httpGet);
			Logger.debug(LOG_TAG, "httpResponse.getStatusLine().getStatusCode() = " + httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				int status = Integer.valueOf(getJsonString(jsonObject, KEY_STATUS));

				if (status == 0) {
					successful = 0;
				} else {
					successful = 3;
				}
			} else {
				successful = 3;
			}

			httpGet.abort();
			httpCilent.getConnectionManager().shutdown();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return successful;
	}

	/**
	 * Same parameters as reportPurchase without price, sent to the download path. Returns the
	 * reply's result on status 0 and "" otherwise.
	 */
	public static String startOrder(int userId, String version, String channel, int goodsId, int publisherId, int seriesId) {
		String downloadId = "";
		try {
			StringBuffer params = new StringBuffer();
			params.append(BASE_URL + PATH_DOWNLOAD);
			params.append("?" + KEY_USER + "=" + userId);
			params.append("&" + KEY_CLIENT + "=" + CLIENT_ID);
			params.append("&" + KEY_PLATFORM + "=" + PLATFORM_ANDROID);
			params.append("&" + KEY_VERSION + "=" + version);
			params.append("&" + KEY_CHANNEL + "=" + channel);
			params.append("&" + KEY_PUBLISHER + "=" + publisherId);
			params.append("&" + KEY_CATEGORY + "=" + "8");
			params.append("&" + KEY_SERIES + "=" + seriesId);
			params.append("&" + KEY_GOODS + "=" + goodsId);

			HttpGet httpGet = new HttpGet(params.toString());
			HttpClient httpCilent = createHttpClient(version);
			HttpResponse httpResponse = httpCilent.execute(httpGet);
			Logger.debug(LOG_TAG, "httpResponse.getStatusLine().getStatusCode() = " + httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				int status = Integer.valueOf(getJsonString(jsonObject, KEY_STATUS));

				if (status == 0) {
					downloadId = getJsonString(jsonObject, KEY_RESULT);
				}
			}

			httpGet.abort();
			httpCilent.getConnectionManager().shutdown();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return downloadId;
	}

	/**
	 * 操作：发送下载完成信息
	 * @param downloadId
	 * @param version
	 * @return 0或3，表示成功或失败
	 */
	public static int cancelOrder(String downloadId, String version) {
		// Only a 200 reply with status 0 changes this to 0. A null downloadId is still sent, as
		// downloadId=null through string concatenation.
		int successful = 3;

		try {
			StringBuffer params = new StringBuffer();
			params.append(BASE_URL + PATH_DOWNLOADED);
			params.append("?" + KEY_DOWNLOAD_ID + "=" + downloadId);

			HttpGet httpGet = new HttpGet(params.toString());
			HttpClient httpCilent = createHttpClient(version);
			HttpResponse httpResponse = httpCilent.execute(httpGet);
			Logger.debug(LOG_TAG, "httpResponse.getStatusLine().getStatusCode() = " + httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				int status = Integer.valueOf(getJsonString(jsonObject, KEY_STATUS));

				if (status == 0) {
					successful = 0;
				} else {
					successful = 3;
				}
			} else {
				successful = 3;
			}

			httpGet.abort();
			httpCilent.getConnectionManager().shutdown();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return successful;
	}
	
	/**
	 * 发送前一段阅读中的翻页记录
	 * @param previousId
	 * @param goodsId
	 * @param chapter
	 * @param page
	 * @return 该条阅读记录id,用于判断发送状态 
	 */
	public static String reportReading(int userId, String version, String channel, int goodsId, long chapter, long page, String previousId, int publisherId, int seriesId) {
		// chapter and page are longs written in decimal. TextUtils.isEmpty is true for both null
		// and "", so either leaves previousReadId off. The result on status 0 is returned and ""
		// is returned otherwise. If a caller feeds the return back as previousId on the next call,
		// a failed call therefore drops the link.
		String readId = "";
		
		try {
			StringBuffer params = new StringBuffer();
			params.append(BASE_URL + PATH_TURN_TO_PAGE);
			params.append("?" + KEY_USER + "=" + userId);
			params.append("&" + KEY_CLIENT + "=" + CLIENT_ID);
			params.append("&" + KEY_PLATFORM + "=" + PLATFORM_ANDROID);
			params.append("&" + KEY_VERSION + "=" + version);
			params.append("&" + KEY_CHANNEL + "=" + channel);
			params.append("&" + KEY_PUBLISHER + "=" + publisherId);
			params.append("&" + KEY_CATEGORY + "=" + "8");
			params.append("&" + KEY_SERIES + "=" + seriesId);
			params.append("&" + KEY_GOODS + "=" + goodsId);
			params.append("&" + KEY_CHAPTER + "=" + chapter);
			params.append("&" + KEY_PAGE + "=" + page);

			if (!TextUtils.isEmpty(previousId))
				params.append("&" + KEY_PREVIOUS_READ_ID + "=" + previousId);

			HttpGet httpGet = new HttpGet(params.toString());
			HttpClient httpCilent = createHttpClient(version);
			HttpResponse httpResponse = httpCilent.execute(httpGet);
			Logger.debug(LOG_TAG, "httpResponse.getStatusLine().getStatusCode() = " + httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				int status = Integer.valueOf(getJsonString(jsonObject, KEY_STATUS));

				if (status == 0) {
					readId = getJsonString(jsonObject, KEY_RESULT);
				}
			}

			httpGet.abort();
			httpCilent.getConnectionManager().shutdown();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return readId;
	}

	/**
	 * 根据商品和章的记录，批量发送阅读时长信息
	 * @param input
	 * @param version
	 * @return
	 */
	public static String uploadPendingRecords(Set input, int userId, String version, String channel ){
		// Defaults to "3" and becomes "0" only when the server answers 200 with the status string
		// "0".
		String reult = "3";

		try {
			HttpPost httpPost = new HttpPost(BASE_URL + PATH_TURN_TO_PAGE_ALT);
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			JSONObject errorInfo = new JSONObject();

			JSONObject jsonObject = null;
			JSONArray jsonArray = new JSONArray();

			// Each member must be a String, or the cast throws ClassCastException and the whole
			// upload ends in the catch with "3". The separator is passed to String.split, which
			// treats it as a regular expression. Each non-empty record needs at least six fields;
			// otherwise items[5] throws with the same outcome. Example: fields p, s, g, c, pg, t
			// give {publisher:p, series:s, goods:g, chapter:c, page:pg, time:t, category:"8"}.
			for(Object oMember : input){
				String s = (String) oMember;
				jsonObject = new JSONObject();
				// Empty strings are skipped, so they neither add an entry nor cause an error.
				if(!s.isEmpty()){
					String[] items = s.split(Constants2.RECORD_SEPARATOR);
					jsonObject.put(KEY_PUBLISHER, items[0]);
					jsonObject.put(KEY_SERIES, items[1]);
					jsonObject.put(KEY_GOODS, items[2]);
					jsonObject.put(KEY_CHAPTER, items[3]);
					jsonObject.put(KEY_PAGE, items[4]);
					jsonObject.put(KEY_TIME, items[5]);
					jsonObject.put(KEY_CATEGORY, "8");
					jsonArray.put(jsonObject);
				}
			}

			nvps.add(new BasicNameValuePair(KEY_USER, ""+userId));
			nvps.add(new BasicNameValuePair(KEY_CLIENT, CLIENT_ID));
			nvps.add(new BasicNameValuePair(KEY_PLATFORM, PLATFORM_ANDROID));
			nvps.add(new BasicNameValuePair(KEY_VERSION, version));
			nvps.add(new BasicNameValuePair(KEY_CHANNEL, channel));
			// The whole array is sent as one form field holding the JSON text, and the form is
			// URL-encoded as UTF-8 below.
			nvps.add(new BasicNameValuePair("list", jsonArray.toString()));

			// With no usable records no request is made and the result is "3", the same value a
			// failed upload returns.
			if(jsonArray.length() == 0)
				reult = "3";
			else{
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

				HttpClient httpCilent = createHttpClient(version);
				HttpResponse httpResponse = httpCilent.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

					for (String s = reader.readLine(); s != null; s = reader.readLine()) {
						builder.append(s);
					}
					JSONObject result = new JSONObject(builder.toString());
					if (result.getString(KEY_STATUS).equals("0"))
						reult = "0";
					else {
						reult = errorInfo.getString("error");
					}
				} else {
					// A non-200 reply is logged with its code under an empty tag and gives "3".
					Logger.error("", "发送批量翻页统计失败，失败code = " + httpResponse.getStatusLine().getStatusCode());
					reult = "3";
				}
				httpPost.abort();
				httpCilent.getConnectionManager().shutdown();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reult;
	}


	/**
	 * 上传崩溃信息
	 * @param userId
	 * @param version
	 * @param channel
	 * @return 上传状态：successful表示没有日志文件；"0"为成功上传日志文件；"3"为上传出错
	 */
	public static String sendHeartbeat(int userId, String version, String channel) {
		// Stays null until an outcome is known, so the catch blocks set "3" only when the failure
		// came before any result.
		String reult = null;
		// The log is looked up as crash.log directly under the external storage root. When it is
		// absent the method returns the string "successful", which differs from the "0" returned
		// after an upload.
		File crashLog = new File(Environment.getExternalStorageDirectory().getPath() + "/crash.log");

		if (!crashLog.exists())
			reult = "successful";
		else {

			try {
				// The whole file text is read into memory and sent as a single form field.
				String sLogFile = FileUtils2.readTextFile(Environment.getExternalStorageDirectory().getPath(), "crash.log");
				HttpPost httpPost = new HttpPost(BASE_URL + PATH_CRASH);
				List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
				JSONObject errorInfo = new JSONObject();

				nvps.add(new BasicNameValuePair(KEY_USER, "" + userId));
				nvps.add(new BasicNameValuePair(KEY_CLIENT, CLIENT_ID));
				nvps.add(new BasicNameValuePair(KEY_PLATFORM, PLATFORM_ANDROID));
				nvps.add(new BasicNameValuePair(KEY_VERSION, version));
				nvps.add(new BasicNameValuePair(KEY_CHANNEL, channel));
				nvps.add(new BasicNameValuePair(KEY_LOG, sLogFile));

				httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

				HttpClient httpCilent = createHttpClient(version);
				HttpResponse httpResponse = httpCilent.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

					for (String s = reader.readLine(); s != null; s = reader.readLine()) {
						builder.append(s);
					}
					JSONObject result = new JSONObject(builder.toString());
					// The log is deleted whenever the server answers 200, whatever the status, so
					// the next call finds no file and sends nothing. A non-200 reply, or an
					// exception before this point, leaves the file for a later call.
					if (result.getString(KEY_STATUS).equals("0")) {
						reult = "0";

						FileUtils2.deleteFile(new File(Environment.getExternalStorageDirectory(), "crash.log"));
					} else {
						FileUtils2.deleteFile(new File(Environment.getExternalStorageDirectory(), "crash.log"));
						reult = errorInfo.getString("error");
					}
				} else {
					Logger.error("", "发送崩溃信息失败，失败code = " + httpResponse.getStatusLine().getStatusCode());
					reult = "3";
				}
				httpPost.abort();
				httpCilent.getConnectionManager().shutdown();
			} catch (SocketException e) {
				// 已得到上传结果后出错时保留该结果
				if (reult == null)
					reult = "3";
				e.printStackTrace();
			} catch (Exception e) {
				if (reult == null)
					reult = "3";
				e.printStackTrace();
			}
		}
		return reult;
	}

	/**
	 * 阅读的一段时间结束接口
	 * @param pre_read_id
	 * @param version
	 * @return 0或3，表示成功或失败
	 */
	public static int endReading( String pre_read_id, String version) {
		// Sends only previousReadId to the quit-reading path and returns 0 on a 200 reply with
		// status 0, else 3. A null id is sent as the text null.
		int successful = 3;

		try {
			StringBuffer params = new StringBuffer();
			params.append(BASE_URL + PATH_QUIT_READING);
			params.append("?" + KEY_PREVIOUS_READ_ID + "=" + pre_read_id);

			HttpGet httpGet = new HttpGet(params.toString());
			HttpClient httpCilent = createHttpClient(version);
			HttpResponse httpResponse = httpCilent.execute(httpGet);
			Logger.debug(LOG_TAG, "httpResponse.getStatusLine().getStatusCode() = " + httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				int status = Integer.valueOf(getJsonString(jsonObject, KEY_STATUS));

				if (status == 0) {
					successful = 0;
				} else {
					successful = 3;
				}
			} else {
				successful = 3;
			}

			httpGet.abort();
			httpCilent.getConnectionManager().shutdown();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return successful;
	}
	
	/**
	 * Builds a fresh HTTP/1.1 client with its own thread-safe pool (20 connections per route, 100
	 * in total), 10-second timeouts and Expect: 100-continue for request bodies; callers shut the
	 * pool down after one request. The User-Agent is kidreader/ plus the version, followed by
	 * everything from the first " (" of the http.agent system property. For example, version 2.0
	 * and the agent "Dalvik/2.1.0 (Linux; U; Android 9)" give "kidreader/2.0 (Linux; U; Android
	 * 9)".
	 */
	private static HttpClient createHttpClient(String version) {
		HttpParams httpPrams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpPrams, HttpVersion.HTTP_1_1);
		String sDefaultUserAgent = System.getProperty("http.agent");
		HttpProtocolParams.setUserAgent(httpPrams, "kidreader/" + version + sDefaultUserAgent.substring(sDefaultUserAgent.indexOf(" (")));
		HttpProtocolParams.setUseExpectContinue(httpPrams, true);
		httpPrams.setParameter("http.connection.timeout", Integer.valueOf(CONNECT_TIMEOUT_MS));
		httpPrams.setParameter("http.socket.timeout", Integer.valueOf(SOCKET_TIMEOUT_MS));
		// 注册http和https协议，并使用连接池
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ConnManagerParams.setMaxConnectionsPerRoute(httpPrams, new ConnPerRouteBean(20));
		ConnManagerParams.setMaxTotalConnections(httpPrams, 100);
		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpPrams, schemeRegistry);
		return new DefaultHttpClient(ccm, httpPrams);
	}
	
	/**
	 * Turns a missing key or any JSONException into "", so callers get a String instead of an
	 * exception. The id methods then return "" as "no id", and in the GET methods an empty status
	 * fails Integer.valueOf.
	 */
	private static String getJsonString(JSONObject jsonObject, String name) {
		String result = "";
		try {
			result = jsonObject.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
