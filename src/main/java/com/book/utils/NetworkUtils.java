/*
 * Static network helpers that fetch bitmaps and files over HTTP, percent-encode CJK and full-width
 * characters in URLs, check connectivity and airplane mode, cache logos under a fixed local
 * directory, and report shares to the server for credits. downloadBitmap supplies saveBitmap,
 * which writes PNG files. downloadFile serves the logo cache methods; cacheSeriesLogo then records
 * the saved path through BookDao. The directory constants are computed from external storage when
 * the class loads.
 */
package com.book.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.BriraRio.activity.ShareMedalActivity;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.AddCredits;
import com.BriraRio.data.Book;
import com.BriraRio.data.Series;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class NetworkUtils {

	private static final String LOG_TAG = "InternetUtils";

	// 服务器地址
public static final String SERVER_URL = "http://www.server.example/analysis/web/index.php?";

	/**
	 * PNG is lossless, so Bitmap.compress ignores this quality value for the format used in
	 * saveBitmap.
	 */
	private static final int COMPRESS_QUALITY = 100;

	/**
	 * Computed once when the class loads, from the external storage root. Each path ends in '/' so
	 * file names can be appended directly.
	 */
	public static final String MSG_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/KidsReader/bookcover/msg/";

	public static final String BOOK_COVER_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/KidsReader/bookcover/";

	public static final String GALLERY_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/KidsReader/bookcover/gallery/";
	
	public static final String AD_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/KidsReader/ad/";
	
	public static final String PUBLISHER_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/KidsReader/publisher/";
	
	public static final String PACKAGE_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/KidsReader/package/";

	/**
	 * A fixed absolute path; the logo cache methods append "logo_..." file names to it.
	 */
	@SuppressLint("SdCardPath")
	public static final String LOGO_DIR = "/data/data/com.example.kidsreader/logo/";

	/**
	 * 下载位图
	 * 
	 * @param urlString
	 *            url
	 * @return bitmap
	 */
	public static Bitmap downloadBitmap(String urlString) {
		Bitmap bitmap = null;
		URL url = null;
		InputStream is = null;

		// A null URL skips all work and returns null. A malformed URL returns null after its stack
		// trace is printed.
		if (urlString != null) {
			try {
				url = new URL(urlString);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			}
			try {
				URLConnection urlConnection = url.openConnection();
				// Only HTTP or HTTPS connections are read; other schemes leave bitmap null.
				if (urlConnection != null
						&& urlConnection instanceof HttpURLConnection) {
					HttpURLConnection httpURLConnection = (HttpURLConnection) url
							.openConnection();
					// A connect timeout of 0 means waiting indefinitely.
					httpURLConnection.setConnectTimeout(0);
					httpURLConnection.setDoInput(true);
					httpURLConnection.connect();
					is = httpURLConnection.getInputStream();
					// decodeStream returns null when the bytes are not a decodable image, so
					// callers get null in that case too.
					bitmap = BitmapFactory.decodeStream(is);
				}
			} catch (IOException e) {
				Logger.e(LOG_TAG, "Fail to get stream.", e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Logger.e(LOG_TAG, "Fail to close stream.", e);
					}
				}
			}
		}
		return bitmap;
	}

	public static void downloadFile(String url, String saveFileName)
			throws FileNotFoundException, IOException, InterruptedException {
		// Each character from a needsEncoding block is replaced throughout the URL by its UTF-8
		// percent escapes. For example, a CJK ideograph is three bytes in UTF-8 and becomes three
		// %XX groups, while ASCII, including spaces, is left unchanged.
		char[] chars = url.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char oneC = chars[i];
			if (needsEncoding(oneC)) {
				String encode = URLEncoder.encode(String.valueOf(chars[i]),
						"UTF-8");
				url = url.replaceAll(String.valueOf(oneC), encode);
			}
		}
		// 获取资源并向服务器请求数据
		URL _url = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
		conn.setRequestMethod("GET");
		// Connecting may take up to five seconds before the call fails.
		conn.setConnectTimeout(5000);

		// Any status other than 200 leaves the target file untouched and returns without an error.
		if (conn.getResponseCode() == 200) {
			File file = new File(saveFileName);
			// Parent directories are created and any earlier file is deleted, so the download
			// fully replaces it.
			file.getParentFile().mkdirs();
			file.delete();
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			InputStream is = conn.getInputStream();
			// Reads up to 50 KB per read and sleeps 200 ms after each one. A 1 MB file therefore
			// needs at least 21 reads and 4.2 s of sleeping.
			byte[] buffer = new byte[50 * 1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				// An interrupt during the sleep reaches the caller as InterruptedException.
				Thread.sleep(200);
			}
			fos.flush();
			is.close();
			fos.close();
		}
		conn.disconnect();
	}

	/**
	 * Applies the same per-character encoding as downloadFile but returns the URL instead of
	 * fetching it. UTF-8 is always supported, so the catch is not expected to run.
	 */
	public static String encodeUrl(String url) {
		char[] chars = url.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char oneC = chars[i];
			if (needsEncoding(oneC)) {
				String encode = null;
				try {
					encode = URLEncoder.encode(String.valueOf(chars[i]),
							"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = url.replaceAll(String.valueOf(oneC), encode);
			}
		}
		return url;
	}

	/**
	 * Matches the CJK ideograph blocks, general and CJK punctuation, and half-width and full-width
	 * forms. ASCII letters, digits, '/', ':' and '?' are in Basic Latin and are never flagged.
	 */
	private static final boolean needsEncoding(char c) {
		Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
		if (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		}
		return false;
	}

	public static String reencodeUrl(String data)
			throws UnsupportedEncodingException {
		// Encoding and then decoding with one charset is a round trip, so well-formed text comes
		// back equal to its input. For example, "a b" becomes "a+b" and then "a b" again.
		data = URLEncoder.encode(data, "UTF-8");
		return URLDecoder.decode(data, "UTF-8");
	}

	public static String decodeText(String text) {
		if (text == null) {
			return null;
		}
		try {
			// A '+' decodes to a space. A bad escape such as "%zz" makes URLDecoder throw, and the
			// catch then returns the text unchanged.
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	public static int findPublisherIndex(String publisher) {
		try {
			// Surrounding whitespace is trimmed, so " 12 " gives 12. Non-numeric text gives -1,
			// but a null argument throws NullPointerException, which is not caught here.
			return Integer.parseInt(publisher.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static void clearCache(Context context) {
		// Clears only the memory cache, and only if the loader has been initialised; the disk
		// cache is kept.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Returns "NONE" when there is no active network or it is not connected; otherwise it
		// returns the platform type name, such as "WIFI" or "MOBILE".
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}

	/**
	 * 保存文件到file
	 * 
	 * @param urlString
	 *            图片链接
	 * @param filePath
	 *            保存的文件路径
	 * @param createDir
	 *            文件目录不存在时是否创建
	 * @return
	 */
	public static boolean saveBitmap(String urlString, String filePath,
			boolean createDir) {
		Bitmap bitmap = null;
		boolean result = false;

		// An empty or null path returns false without downloading anything.
		if (!TextUtils.isEmpty(filePath)) {
			bitmap = NetworkUtils.downloadBitmap(urlString);

			if (bitmap != null) {
				// The parent directory is everything before the last '/', so "/a/b/c.png" gives
				// "/a/b".
				File parentDir = new File(filePath.substring(0,
						filePath.lastIndexOf("/")));
				// mkdir creates only that one level, so a missing grandparent makes the method
				// return false. With createDir false, the parent must already exist.
				if (parentDir.exists() || (createDir && parentDir.mkdir())) {
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}

					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file);
						// result is true only when compress reports success. Flush and close
						// errors are logged but do not reset it.
						result = bitmap.compress(Bitmap.CompressFormat.PNG,
								COMPRESS_QUALITY, fos);
						fos.flush();
					} catch (FileNotFoundException e) {
						Logger.e(LOG_TAG, "Fail to find file.", e);
					} catch (IOException e) {
						Logger.e(LOG_TAG, "Fail to flush stream.", e);
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								Logger.e(LOG_TAG, "Fail to close stream.", e);
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns true if wifi or cellular data is turned on.
	 * 
	 * @param context
	 *            上下文
	 * @return 网络可用返回true
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Airplane mode with Wi-Fi disconnected counts as offline at once. Airplane mode with
		// Wi-Fi connected falls through to the active-network check.
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		/* 检测是否是飞行模式 */
		if (isAirplaneModeOn(context) && !wifiNetworkInfo.isConnected()) {
			return false;
		}

		/* 检测网络是否连接 */
		NetworkInfo activeNetInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Tests isAvailable rather than isConnected, so a network that is available but still
		// connecting returns true here, while getNetworkType would report "NONE".
		return activeNetInfo != null && activeNetInfo.isAvailable();
	}

	/**
	 * 检测飞行模式是否被打开
	 * 
	 * @param context
	 *            上下文
	 * @return 飞行模式打开返回true
	 */
	public static boolean isAirplaneModeOn(Context context) {
		// Reads the system setting with 0 as the default, so any nonzero stored value counts as
		// on.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * 缓存丛书logo
	 * 
	 * @param series
	 *            丛书
	 * @param context
	 *            上下文
	 * @return 成功与否
	 */
	public static boolean cacheSeriesLogo(Series series, Context context) {
		// A null series fails immediately.
		if (series == null) {
			return false;
		}

		// A series that already has a local logo path is treated as cached and returns true
		// without network access. So does a series with no remote logo URL.
		if (series.getLogo_path_loc() == null) {
			// 获取logo链接
			String logoUrl = series.getLogo_path();

			// The local name keeps the remote extension from the last '.': id 7 with a URL ending
			// in ".png" gives LOGO_DIR + "logo_7.png".
			if (logoUrl != null) {
				// 本地存储路径
				String filePath = NetworkUtils.LOGO_DIR
						+ "logo_"
						+ series.getId()
						+ logoUrl.substring(logoUrl.lastIndexOf("."),
								logoUrl.length());

				try {
					// 缓存相应的文件logo
					if (series.getLogo_path_loc() == null) {
						NetworkUtils.downloadFile(logoUrl, filePath);
					} else {
						File file = new File(filePath);
						if (!file.exists()) {
							NetworkUtils.downloadFile(logoUrl, filePath);
						}
					}

					// 数据库记下本地储存路径
					BookDao bookDao = new BookDao(context);
					// The path is stored only after downloadFile returns normally. Each of its
					// three exception types makes the method return false instead.
					bookDao.setSeriesLogoPath(series.getId(), filePath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 缓存书籍logo
	 * 
	 * @param book
	 *            书籍
	 * @param context
	 *            上下文
	 * @return 成功与否
	 */
	public static boolean cacheBookLogo(Book book, Context context) {
		// A null book fails immediately.
		if (book == null) {
			return false;
		}

		String bangUrl = "";

		
		// An empty URL, or the literal text "null", means there is no logo to fetch, which counts
		// as success.
		if (TextUtils.isEmpty(bangUrl) || "null".equals(bangUrl)) {
			return true;
		} else {

			// The local name is LOGO_DIR + "logo_book_" + id + the URL's extension from its last
			// '.'.
			if (bangUrl != null) {
				// 获取logo链接
				String logoUrl = bangUrl;

				// 本地存储路径 
				String filePath = NetworkUtils.LOGO_DIR + "logo_book_"
						+ book.getId()
						+ logoUrl.substring(logoUrl.lastIndexOf("."));

				String localPath = "书籍的本地存储路径";

				try {
					// 缓存相应的文件logo
					if (localPath == null) {
						NetworkUtils.downloadFile(logoUrl, filePath);
					} else {
						File file = new File(filePath);
						if (!file.exists()) {
							NetworkUtils.downloadFile(logoUrl, filePath);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} catch (InterruptedException e) {
					e.printStackTrace();
					return false;
				}
			}
		}

		return true;
	}

	public static void shareApp(Context context) {
		// Shares of the app itself are reported with type "_share".
		submitShare(context, "_share");
	}

	public static void submitShare(final Context context,
			String type) {
		// Takes the user id from UserDbManager's current user and sends it with type to
		// ADD_CREDITS_URL. The response is parsed as AddCredits.
		Map<String, String> params = RequestParams.buildUserTypeParams(
				new UserDbManager(context).getCurrentUser().getUserId(), type);
		RequestManager manager = new RequestManager(context, null);
		manager.request(1, Urls.ADD_CREDITS_URL,
				params, AddCredits.class,
				new RequestCallback<AddCredits>(context) {
					@Override
					public void onSuccess(AddCredits response) {
						// The base callback's onSuccess handling runs before the toast and medal
						// logic.
						super.onSuccess(response);
						String text = "分享成功";
						// Credits are appended only when present and nonzero, so "5" gives
						// "分享成功+5积分". Non-numeric credits make Integer.valueOf throw
						// NumberFormatException.
						if (!StringUtils.isEmpty(response.getCredits())&&Integer
								.valueOf(response.getCredits()) != 0) {
							text += "+" + response.getCredits() + "积分";
						}
						UiHelper.showToast(context, text);
						if (response.hasMedal()) {
							Intent medalIntent = new Intent(context,
									ShareMedalActivity.class);
							medalIntent.putExtra("medal_type", 1);
							medalIntent.putExtra("intent_medal", response);
							// FLAG_ACTIVITY_NEW_TASK lets the medal screen start even when context
							// is not an Activity, such as an application context.
							medalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(medalIntent);
						}
					}
				});
	}
}
