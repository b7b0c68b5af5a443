/*
 * Talks to the bookstore's JSON web service over Apache HttpClient and turns each reply into the
 * app's data models, stored database rows and cached flags. Nearly every public method follows one
 * path: it builds a URL by appending path segments or by replacing marker characters in a
 * template, opens a fresh client from createHttpExecutor, executes, reads the body line by line,
 * checks the reply's "statuscode" field, maps fields through the lenient getJson helpers, and then
 * aborts the request and shuts the client down. Results come back as small integer codes, strings,
 * or BaseModel-style objects whose statuscode is "0" on success and another value for server,
 * network or parsing failure. Shared state lives outside the object: the cache manager holds the
 * bought-goods id list that syncGoodsIds writes and the listing methods read, plus the red-point
 * timestamps that checkRedPoints sends and refreshes, while BookDao and UserDbManager persist
 * books and the current user.
 */
package com.bookstore.onlineupdate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.AddCredits;
import com.BriraRio.data.BalanceModel;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.BillModel;
import com.BriraRio.data.BillsModel;
import com.BriraRio.data.BindModel;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookGallery;
import com.BriraRio.data.BookLabel;
import com.BriraRio.data.BookPackage;
import com.BriraRio.data.BookTag;
import com.BriraRio.data.CardInfo;
import com.BriraRio.data.CashCoupon;
import com.BriraRio.data.ChatModel;
import com.BriraRio.data.Combination;
import com.BriraRio.data.CommentModel;
import com.BriraRio.data.Goods;
import com.BriraRio.data.GoodsLimitFree;
import com.BriraRio.data.Library;
import com.BriraRio.data.LimitedFree;
import com.BriraRio.data.OrgModel;
import com.BriraRio.data.PayByCoupon;
import com.BriraRio.data.PrivilegeGoods;
import com.BriraRio.data.ProxyModel;
import com.BriraRio.data.PublisherLogo;
import com.BriraRio.data.Recommend;
import com.BriraRio.data.Series;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.data.SortDetailInfo;
import com.BriraRio.data.SortInfo;
import com.BriraRio.data.SubSortInfo;
import com.BriraRio.data.User;
import com.BriraRio.data.ValidationMobileModel;
import com.BriraRio.fragment.account.AccountMoveFragment;
import com.BriraRio.orm.Session;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ConfigPrefs;
import com.book.utils.DeviceInfo2;
import com.book.utils.Logger;
import com.book.utils.LoginPathUtils;
import com.book.utils.ShareHelper;
import com.solvolix.net.converter.VipStateConverter;
import com.daldaro.app.AppSettings;
import com.solvolix.net.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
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
 * Each instance is bound to one Context. Most request methods are synchronized on the instance, so
 * two of them never run their network round trips at the same time on one client. The
 * unsynchronized ones, such as login, register, checkRedPoints or fetchBook, can overlap with
 * those calls and with each other.
 */
public class BookstoreClient {


	/**
	 * Created in the constructor. Of the methods shown, only fetchBooks with a parameter map and a
	 * SeriesInfo reads this field, to list shelf books. The other methods that touch books open
	 * their own BookDao, and that local variable hides this field inside them.
	 */
	private BookDao bookDao;
	/**
	 * Used for package info, system services, string resources and shared preferences, and passed
	 * to the cache manager and to every DAO and Session this class creates.
	 */
	private final Context context;
	/**
	 * Persists users and tracks which one is current. The login, registration, binding and
	 * password methods read the current user from it, change that user and write it back.
	 */
	private UserDbManager userStore;


	// Bookstore
	private static final String HOST_URL = Urls.getBaseUrl();
	/**
	 * Same value as HOST_URL. Every endpoint below is this base followed by a relative path with
	 * no leading slash, so the base has to end with a slash for the joined strings to form valid
	 * URLs.
	 */
	public static final String API_URL = HOST_URL;

	/**
	 * The five instance URLs starting here are assigned once in the constructor rather than at
	 * their declaration. The ones holding # or % are templates that callers fill with
	 * String.replace before sending.
	 */
	private final String PUBLISHERS_URL;
	/**
	 * Template where # becomes the goods id and % the user id. loadBookDetail and syncBookDetail
	 * fill it. Replace swaps every occurrence of a marker, so a marker must appear only once in
	 * the template.
	 */
	private final String BOOK_DETAIL_URL;
	/**
	 * Template where # becomes the user id. loadBoughtBooks appends limit, offset, client and
	 * version segments after it.
	 */
	private final String MY_BOOKS_URL;
	
	/**
	 * Template where # fills the bookid segment and % the type segment. recordUpdateCount puts its
	 * user_id argument into the bookid slot.
	 */
	private final String UPDATE_NUM_URL;

	/**
	 * Target of the form POST in registerTempUser, which sends only the non-empty profile fields.
	 */
	private final String SIGNUP_URL;

	
	// loginUrl -- 登陆url
	private static final String loginUrl = HOST_URL + "userserver/userLogin/format/json";
	// 邀请码登陆
	private static final String inviteLoginUrl = HOST_URL + "users/login_by_invite_code/format/json";
	// 京东登陆URL
	private static final String jdLoginUrl = HOST_URL + "userserver/jd_login/format/json";
	
	//注册URL  
	private static final String registerUrl = API_URL + "userserver/userRegister/format/json";
	
	//礼包url
	private static final String bundlesUrl = API_URL + "bookstoreserver/bundles/format/json/client/neuchild/";
	//购买url
	private static final String purchaseUrl = API_URL + "transaction/purchase/format/json/type/0/";
	//推送注册url
	private static final String PUSH_REGISTER_URL = API_URL
			+ "notification/register/format/json/platform/android/client/neuchild/";
	//图书列表URL地址
	private static final String CHILDREN_GOODS_URL = API_URL
			+ "children/goods/format/json/client/neuchild/category/8/order_by/publishing_time/sort/";
	
	//已购图书url
	private static final String boughtBookIdsUrl = API_URL + "bookstoreserver/boughtBookIds/client/neuchild/format/json/";
	
	//特权
	private static final String privilegeGoodsUrl = API_URL
			+ "children/privilege_goods/format/json/client/neuchild/platform/android";
	
	//标签
	private static final String TAGS_URL = API_URL + "tag/tags/format/json/client/neuchild/platform/android";

	//系列标签
	private static final String seriesUrl = API_URL + "tag/series/format/json/client/neuchild/platform/android";

	//系列
	private static final String SERIES_URL = API_URL + "products/series/format/json/series/";

	// 短信验证
	private static final String SEND_SMS_URL = API_URL + "userserver/send_validation_sms/format/json";
	/**
	 * Both SMS endpoints, this one and SEND_SMS_URL above, take their parameters as /key/value
	 * segments built by buildQueryString from the caller's map.
	 */
	private static final String VALIDATE_MOBILE_URL = API_URL + "userserver/validate_mobile/format/json";
	
	// 账户
	private static final String BALANCE_URL = API_URL + "transaction/balance/format/json";
	/**
	 * fetchBills appends buildQueryString segments to BILL_URL. EXPEND_URL on the next line gets
	 * /user and /goods segments in fetchPurchasedFiles, each left out when its value is "-1" or
	 * empty.
	 */
	private static final String BILL_URL = API_URL + "transaction/bill/format/json";
	private static final String EXPEND_URL = API_URL + "transaction/expend/format/json";
	//检测是否已购
	private static final String IS_PAID_URL = API_URL + "children/is_paid/client/neuchild/format/json/";
	//是否有新书
	private static final String HAS_NEW_URL = API_URL + "children/has_new/category/8/client/neuchild/format/json/";
	
	//积分商品
	private static final String SCORE_GOODS_URL = API_URL + "score/goods/format/json";
	//兑换券
	private static final String COUPON_COLLECTED_URL = API_URL + "coupon/collected/format/json";
	//图书列表
	private static final String BOOK_LIST_URL = API_URL
			+ "children/books/category/8/format/json/user/#/offset/$/limit/%/goods/*/category/8/client/neuchild/type/book/version/^";
	//热门标签
	private static final String HOT_TAGS_URL = API_URL + "tag/tags/client/neuchild/platform/android/hot/1/format/json";
	
	
	//荐读
	private static final String PROPOSAL_URL = API_URL + "bookstoreserver/getProposal/format/json/offset/$/limit/*/user/#";
	
	/**
	 * # is the user, * the target id and $ the target type. hasRead fixes the type to goods, so
	 * user 5 and target 12 give .../user/5/target/12/type/goods.
	 */
	private static final String HAS_READ_URL = API_URL + "score/has_read/format/json/user/#/target/*/type/$";
	
	/**
	 * fetchLimitedFree appends its paging, filter, user, time zone and osl segments after the
	 * fixed client_id part.
	 */
	private static final String LIMITED_FREE_URL = API_URL + "bookstoreserver/limitedFree/format/json/client_id/neuchild";
	
	/**
	 * # is the user id and & the page. fetchCashCoupons fills both, so user 5 and page 2 end the
	 * URL in /user/5/page/2.
	 */
	private static final String CASH_COUPON_USER_URL = API_URL + "transaction/cash_coupon_user/format/json/user/#/page/&";
	
	//获得出版社名
	private static final String PUBLISHER_NAMES_URL = API_URL + "products/publisher_names/format/json/ids/";
	
	//获取可兑换的商品
	private static final String SCORE_GOODS_LIST_URL = API_URL + "score/goods/format/json";
	
	//启动活动
	private static final String APP_STARTUP_URL = API_URL + "activity/app_startup/format/json/user/#/version/$";
	
	// 机构版
	// 获取机构信息
	private static final String ORGANIZATION_URL = API_URL + "organization/getOrganization/format/json/user_id/#";
	// 获取已关联的系列
	private static final String ORG_SERIES_URL = API_URL
			+ "organization/getOrgSeries/format/json/org_id/#/limit/^/offset/*/age/$/catid/@";
	// 获取系列下的书籍
	private static final String ORG_BOOKS_URL = API_URL + "organization/getBooks/format/json/series_id/#/org_id/$";
	// 获取图书详情
	private static final String BOOK_URL = API_URL + "organization/getBook/format/json/goods_id/#";
	// 下载图书
	private static final String BOOK_DOWNLOAD_URL = API_URL
			+ "organization/download/format/json/user_id/#/goods_id/$/org_id/&";
	
	// 消费
	private static final String CASH_COUPON_EXPEND_URL = API_URL
			+ "transaction/cash_coupon_expend/format/json/client/neuchild";
	
	// 图书馆一卡通
	// 获取图书馆信息
	private static final String LIBRARIES_URL = API_URL + "library/getLibraries/format/json";
	// 图书馆登陆
	private static final String LIBRARY_LOGIN_URL = API_URL + "library/user_login/format/json";
	
	// 第三方登陆
	private static final String THIRD_LOGIN_URL = API_URL + "thirdlogin/login/format/json";
	
	// 获取子分类
	private static final String CHILD_CATEGORY_URL = API_URL + "category/child/format/json/age/";
	/**
	 * Markers: # category, $ subcategory, % age, ^ sort, & limit, * offset, filled in that order
	 * by loadBooksByCategory. Because each replace scans the whole string, a value substituted
	 * early must not contain a marker used by a later replace, or that later replace would alter
	 * it.
	 */
	private static final String BOOKS_BY_CATEGORY_URL = API_URL
			+ "category/books/format/json/plantform/android/cat/#/subcat/$/age/%/sort/^/limit/&/offset/*";
	
	// 发送短信
	private static final String SEND_MESSAGE_URL = API_URL + "userserver/send_message/format/json/mobile/";
	// 修改密码
	private static final String REVISE_PASSWORD_URL = API_URL + "userserver/revisePwd/format/json";
	// 为手机绑定获取礼包
	private static final String GIFT_BINDING_URL = API_URL
			+ "userserver/giftForBindingMobile/format/json/user_id/$/mobile/^/code/*/is_welfare/@";
	// 为手机转移获取赠送
	private static final String GIFT_MIGRATE_URL = API_URL
			+ "userserver/giftForMigrateMobile/format/json/user_id/$/mobile/^/code/*/is_welfare/@/password/#";
	// 为手机绑定图书馆
	private static final String LIB_BINDING_URL = API_URL
			+ "userserver/libBindingMobile/format/json/user_id/$/mobile/^/code/*/is_welfare/@";
	// 转移
	private static final String MIGRATE_URL = API_URL + "userserver/getMigrate/format/json/user_id/*";
	// 发送短信
	private static final String SEND_MESSAGE_PLAIN_URL = API_URL + "userserver/sendMessage/format/json/mobile/";
	// 为用户发送短信
	private static final String SEND_MESSAGE_FOR_USER_URL = API_URL + "userserver/sendMessageForUser/format/json/mobile/";
	// 更改手机号
	private static final String CHANGE_MOBILE_URL = API_URL
			+ "userserver/changeMobileForMobile/format/json/mobile/*/code/#";
	// 使用新手机号绑定
	private static final String CHANGE_NEW_MOBILE_URL = API_URL
			+ "userserver/changeMobileForNewMobile/format/json/old_mobile/*/new_mobile/&/code/#";
	
	// 显示福利
	private static final String SHOW_WELFARE_URL = API_URL + "userserver/showWelfare/format/json";
	// 发送短信（京东）
	private static final String SEND_MESSAGE_FOR_JD_URL = API_URL
			+ "userserver/sendMessageForJD/format/json/mobile/*/user_id/#";
	// 手机号与京东账号绑定
	private static final String JD_BINDING_URL = API_URL
			+ "userserver/jdBindingMobile/format/json/jd_pin/*/mobile/#/code/$/is_welfare/^";
	
	// 获得VIP会员图书
	private static final String VIP_DOWNLOAD_URL = API_URL + "vip/vipDownload/format/json/user_id/#/goods_id/*";
	
	// 推荐
	private static final String RECOMMENDATIONS_URL = API_URL
			+ "bookstoreserver/recommendations/format/json/client/neuchild";
    private static final String PURCHASE_URL = API_URL + "transaction/purchase/format/json/type/0/";
    private static final String PRIVILEGE_GOODS_URL = API_URL
            + "children/privilege_goods/format/json/client/neuchild/platform/android";
	
	/**
	 * Static, so every instance shares the version read by the most recently constructed client.
	 * Several URL builders append it and treat an empty string as an unknown version;
	 * loadRecommendation and queryWelfareStatus append it even when empty.
	 */
	public static String appVersion = "";

	/**
	 * Used for both the connect timeout and the socket read timeout in createHttpExecutor: 20000
	 * milliseconds, that is twenty seconds per wait.
	 */
	private static final int TIMEOUT_MS = 20000;
	private static final int CONNECT_TIMEOUT = 20000;
	private final String serverUrl;

	/**
	 * Cache shared through CacheManager.getInstance. This class keeps the red-point section
	 * objects, their clicked or unclicked flags, the feedback timestamp and the comment timestamp
	 * in it, and reads the bought-ids list from it.
	 */
	private CacheManager cacheHelper;

	private int userId;

	public void setUserId(int userId) {
		this.userId = userId;
	}


	/**
	 * Fills the instance URL templates, opens the book and user stores, reads the app's own
	 * version name into the static appVersion and grabs the shared cache. The package lookup asks
	 * for this app's own package; pinfo is dereferenced right after, so that lookup has to succeed
	 * for construction to complete.
	 */
	public BookstoreClient(Context conetxt) {
		PackageInfo pinfo = null;
		this.serverUrl = "UpdateDatabase";
		this.PUBLISHERS_URL = API_URL + "children/publishers/category/8/format/json";
		this.BOOK_DETAIL_URL = API_URL + "children/book/category/8/goods/#/user/%/format/json/client/neuchild";
		this.MY_BOOKS_URL = API_URL + "bookstoreserver/my_books/user/#/format/json";
		this.UPDATE_NUM_URL = API_URL + "bookstoreserver/updateNum/bookid/#/type/%/format/json";
		this.SIGNUP_URL = API_URL + "userserver/signup/format/json";
		this.bookDao = null;
		this.userStore = null;
		this.context = conetxt;
		this.bookDao = new BookDao(this.context);
		this.userStore = new UserDbManager(this.context);

		PackageManager manager = this.context.getPackageManager();
		try {
			pinfo = manager.getPackageInfo(this.context.getPackageName(), 0x4000);  //PackageManager.GET_CONFIGURATIONS = 0x4000
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appVersion = pinfo.versionName;
		// The cache is a singleton per process, so the same instance is shared with every other
		// user of CacheManager, and values written here are seen there.
		cacheHelper = CacheManager.getInstance(this.context);
	}

	/**
	 * Joins the body's lines with no separators, so line breaks disappear; a JSON body still
	 * parses because line breaks between JSON tokens are only whitespace and JSON strings cannot
	 * hold raw line breaks. InputStreamReader uses the platform default charset, which on Android
	 * is UTF-8. The stream is not closed here; the caller's abort or shutdown releases it.
	 */
	private String readResponseString(HttpResponse response)
			throws IllegalStateException, IOException {
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		String line = reader.readLine();
		while (line != null) {
			builder.append(line);
			line = reader.readLine();
		}
		return builder.toString();
	}

	/**
	 * Runs the request and returns the response only for HTTP 200. Any other status is written
	 * into output as its numeric text together with the generic retry message, the request and
	 * client are released, and null is returned, so callers must stop on null. Example: a 503
	 * reply leaves output with statuscode "503" and a null return.
	 */
	private HttpResponse checkResponse(HttpRequestBase request,
			HttpClient httpExecutor, BaseModel output)
					throws ClientProtocolException, IOException {
		HttpResponse response = httpExecutor.execute(request);
		String statusCode = String.valueOf(response.getStatusLine().getStatusCode());
		if (statusCode.equals("200")) {
			return response;
		} else {
			output.setStatuscode(statusCode);
			output.setError("网络请求失败，请稍后再试。");
			releaseResources(request, httpExecutor);
			response = null;
			return null;
		}
	}

	/**
	 * Aborting the request drops its connection, and shutting down the manager closes every pooled
	 * connection. Each client here owns its manager, so this ends that client for good. Null
	 * arguments are skipped, which lets finally blocks call it before the request or client was
	 * assigned.
	 */
	private void releaseResources(HttpRequestBase request,
			HttpClient httpExecutor) {
		if (request != null) {
			request.abort();
		}
		if (httpExecutor != null) {
			httpExecutor.getConnectionManager().shutdown();
		}
	}

	// 获取图书详情
	public synchronized Book loadBookDetail(Map<String, String> signParam,
			int bookId, int userId) {
		// Fetches one book's detail, merges it into the stored Book or a new one, saves the book
		// and its gallery rows, and returns the book with a code in statuscode: "0" for an HTTP
		// 200 that parsed, "1" for another HTTP status or a socket failure, "2" for any parsing or
		// storage exception, and "3" when the server reports status 1. With code "1" or "2" the
		// returned object may be a new empty Book or a partly filled one, depending on where the
		// failure hit.
		Book localBook = new Book();
		// Example: book 42 for user 7 gives BOOK_DETAIL_URL with /goods/42/user/7/ in the middle.
		// The user id -1 is sent as is when there is no logged-in user id.
		String sendUrl = BOOK_DETAIL_URL.replace("#", String.valueOf(bookId))
				.replace("%", String.valueOf(userId));
		// The optional signing map adds time zone and osl segments. The time zone passes through
		// AppUtils.encodeParam, while osl is appended exactly as given, so it must already be
		// URL-safe.
		if (signParam != null) {
			sendUrl += (signParam.get("key_param_time_zone") != null ? ("/time_zone/" + AppUtils
					.encodeParam(signParam.get("key_param_time_zone"))) : "");// time_zone
			sendUrl += (signParam.get("key_param_osl") != null ? ("/osl/" + signParam
					.get("key_param_osl")) : "");// osl
		}
		try {
			// This local DAO hides the field for the rest of the method; all reads and writes
			// below go through it.
			BookDao bookDao = new BookDao(this.context);
			HttpGet request = new HttpGet(sendUrl);
			HttpClient httpExecutor = createHttpExecutor();
			HttpResponse response = httpExecutor.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				// statuscode arrives as a string and is parsed to an int. A missing or non-numeric
				// value throws, which lands in the generic catch and yields code "2".
				int statuscode = Integer.valueOf(jsonObject
						.getString("statuscode"));
				if (statuscode == 1) {
					request.abort();
					httpExecutor.getConnectionManager().shutdown();
					// 书籍为空
					localBook.setStatuscode("3");
					return localBook;
				}
				// Fields read with getString must be present or the whole update aborts with code
				// "2" before anything is saved. Those read through getJsonString or getJsonInt
				// fall back to "" or -1 instead.
				JSONObject bookObject = jsonObject.getJSONObject("book");
				/* 参数 */
				String id = bookObject.getString("id");
				String desc = bookObject.getString("desc");
				String name = bookObject.getString("name");
				String image = bookObject.getString("image");
				String file = bookObject.getString("file");
				String size = bookObject.getString("size");
				String file_sd = getJsonString(bookObject, "file_sd");
				String file_tr = getJsonString(bookObject, "file_tr");
				String sizeSd = getJsonString(bookObject, "size_sd");
				String sizeTr = getJsonString(bookObject, "size_tr");
				String isCopySd = getJsonString(bookObject, "is_copy_sd");
				String isCopy = getJsonString(bookObject, "is_copy");
				String extSd = getJsonString(bookObject, "ext_sd");
				String extTr = getJsonString(bookObject, "ext_tr");
				String price = bookObject.getString("price");
				String pay_code = bookObject.getString("pay_code");
				String pubDate = bookObject.getString("pubdate");
				String publisher = bookObject.getString("publisher_name"); // 出版社名称
				String publisher_short_name = bookObject.getString("publisher_short_name");  //出版社 简称
				String series_name = bookObject.getString("series_name");
				String ages_to = bookObject.getString("ages_to");
				String ages_from = bookObject.getString("ages_from");
				String ages = bookObject.getString("ages_text");
				String pay_status = bookObject.getString("pay_status");
				String fileupdatetime = bookObject.getString("fileupdatetime");
				String ext = bookObject.getString("ext");
				String score_average = bookObject.getString("score_average");
				String raters = bookObject.getString("raters");
				int seriesId = getJsonInt(bookObject, "series_id");
				int publisherId = getJsonInt(bookObject, "publisher_id");
				String epubList = getJsonString(bookObject,"epub_list");
				String regionalRestriction = getJsonString(bookObject, "regional_restriction");
				
				String seriesPrice = getJsonString(bookObject, "series_price");
				String seriesOriginalPrice = getJsonString(bookObject, "series_original_price");

				// Starting from the stored book keeps every field the response does not carry. A
				// book not yet stored starts empty and gets only what is set below.
				localBook = bookDao.getBookWithSeries(bookId);
				if (localBook == null)
					localBook = new Book();
				localBook.setAutoPage(getJsonInt(bookObject, "is_automatic_page"));
				localBook.setSupportRecord(getJsonInt(bookObject, "is_record"));
				localBook.setId(Integer.valueOf(id));
				localBook.setDesc(desc);
				localBook.setName(name);
				localBook.setImagePath(image);
				localBook.setFilePath(file);
				localBook.setTotalSize(size);
				// formatPrice turns the price into two decimals, e.g. "9.9" becomes "9.90". An
				// empty or non-numeric price throws and the method returns code "2".
				localBook.setPrice(formatPrice(price));
				localBook.setPublisher(publisher);
				localBook.setPublisher_short_name(publisher_short_name);
				localBook.setPubdate(pubDate);
				localBook.setAges(ages);
				localBook.setAges_from(ages_from);
				localBook.setAges_to(ages_to);
				// pay_status must be an integer string. A JSON null arrives as the text "null" and
				// makes valueOf throw.
				localBook.setPay_status(Integer.valueOf(pay_status));
				localBook.setFileupdatetime(fileupdatetime);
				localBook.setExt(ext);
				localBook.setPayCode(pay_code);
				
				// Keeps the integer part by cutting at the first dot, so "4.67" becomes "4". A
				// non-empty value must contain a dot: otherwise indexOf gives -1, substring(0, -1)
				// throws and the method returns code "2". A JSON null comes back from getString as
				// the text "null", hence that comparison.
				if (score_average != null && !score_average.equals("")
						&& !score_average.equals("null")) {
					localBook.setScore_average(score_average.substring(0,
							score_average.indexOf(".")));
				} else
					localBook.setScore_average("0");
				// raters is stored as sent when present; an empty or "null" value is stored as
				// "0".
				if (raters != null && !raters.equals("")
						&& !raters.equals("null")) {
					localBook.setRaters(raters);
				} else
					localBook.setRaters("0");
				
				// Series prices are formatted only when non-empty, so a book outside any priced
				// series keeps an empty price instead of making formatPrice throw.
				if(!AppUtils.isEmpty(seriesPrice)) {
					seriesPrice = formatPrice(seriesPrice);
				}
				if(!AppUtils.isEmpty(seriesOriginalPrice)) {
					seriesOriginalPrice = formatPrice(seriesOriginalPrice);
				}
				// setSeriesPricing reuses the book's existing Series object when there is one, so
				// any other series fields already loaded survive this update.
				setSeriesPricing(localBook, seriesId, series_name, seriesPrice, seriesOriginalPrice);
				localBook.setPublisherId(publisherId);
				// SD and trial file URLs and sizes are overwritten only when the response carries
				// a URL. An empty value keeps whatever the stored book had, so a file removed on
				// the server stays known locally.
				if (!TextUtils.isEmpty(file_sd)) {
					localBook.setFileUrlForSD(file_sd);
					localBook.setFileSizeSd(sizeSd);
				}
				if (!TextUtils.isEmpty(file_tr)) {
					localBook.setFileUrlForProbation(file_tr);
					localBook.setFileSizeProbation(sizeTr);
				}
				localBook.setIsCopySd(isCopySd);
				localBook.setIsCopy(isCopy);
				localBook.setExtSd(extSd);
				localBook.setExtTr(extTr);
				localBook.setEpubList(epubList);
				localBook.setRegionalRestriction(regionalRestriction);
				localBook.setFree_tag(getJsonString(bookObject, "free_tag"));
				localBook.setOriginal_price(getJsonString(bookObject, "original_price"));
				// AppUtils.parseCollection turns the collection text into whatever form Book
				// stores; an absent field hands it "".
				localBook.setCollection(AppUtils.parseCollection(getJsonString(bookObject, "collection")));
				// A missing or non-array gallery gives null and the loop is skipped; the book is
				// still saved below.
				JSONArray galleryArray = getJsonArray(bookObject,"gallery");
				if (galleryArray != null) { // 图片集
					for (int i = 0; i < galleryArray.length(); i++) {
						JSONObject item = galleryArray.getJSONObject(i);
						boolean _default = item.getBoolean("default");
						String thumbnail_url = item.getString("thumbnail_url");
						String url = item.getString("url");
						String original_url = item.getString("original_url");
						// 向数据库中添加图片路径记录
						BookGallery bookgallery = bookDao
								.getGalleryById((Integer.valueOf(id) * 10 + i));
						// Gallery row ids are the book id times ten plus the image index, so book
						// 57's third image is row 572. An existing row with that id is updated in
						// place rather than duplicated, and indices 0 to 9 stay within the ten ids
						// reserved for each book.
						if (bookgallery == null) {
							bookgallery = new BookGallery();
							bookgallery.setId(Integer.valueOf(id) * 10 + i);
						}
						// The row's book id comes from the method argument, while the row id is
						// built from the id in the response; the two agree whenever the server
						// returns the book that was asked for.
						bookgallery.setBookId(bookId);
						if (_default) {
							bookgallery.setDefaultImg(1);
						} else
							bookgallery.setDefaultImg(0);
						bookgallery.setUrlPath(url);
						bookgallery.setThumbnail_urlPath(thumbnail_url);
						bookgallery.setOriginal_urlPath(original_url);
						bookDao.saveGallery(bookgallery);
						localBook.getBookGallerys().add(bookgallery);
					}
				}
				// The book row is written before the Session stores the book-to-gallery relation,
				// so the relation refers to a stored book.
				bookDao.saveBook(localBook);
				// The Session step runs only when there was at least one gallery image; an empty
				// or missing gallery leaves any earlier relation untouched.
				if (galleryArray != null && galleryArray.length() > 0) {
					Session session = new Session(context);
					session.prepareSave(localBook, localBook.getBookGallerys(),
							BookGallery.class).save();
					session.destroy();
				}
			}
			// Reached both after a successful parse and when HTTP status was not 200, which is how
			// a non-200 reply maps to code "1" with an empty Book.
			localBook.setStatuscode(response.getStatusLine().getStatusCode() == 200 ? "0" : "1");
			// Releases the request's connection and the client's pool before returning.
			request.abort();
			httpExecutor.getConnectionManager().shutdown();
		} catch (SocketException e) {
			// 网络连接失败
			localBook.setStatuscode("1");
		} catch (Exception e) {
			// 参数获取错误
			localBook.setStatuscode("2");
		}
		return localBook;
	}

	/**
	 * 资源同步获取图书（不返回对象，只做更新）
	 * @param bookId
	 * @param userId
	 * @return 0为成功，1为网络失败，2参数错误，3获取不到图书
	 */
	public synchronized int syncBookDetail(int bookId, int userId) {
		// Same request and merge as loadBookDetail without the signing segments, returning only
		// the code. It copies fewer fields: regional restriction, collection and series prices are
		// not read, and only the series id and name are written. A non-200 reply leaves errorCode
		// at 0, so it returns 0 with nothing updated.
		String sendUrl = BOOK_DETAIL_URL.replace("#", String.valueOf(bookId))
				.replace("%", String.valueOf(userId));
		int errorCode = 0;
		try {
			BookDao bookDao = new BookDao(this.context);
			HttpGet request = new HttpGet(sendUrl);
			HttpClient httpExecutor = createHttpExecutor();
			HttpResponse response = httpExecutor.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				// The server's statuscode text must parse as an integer; anything else throws and
				// ends with code 2.
				int statuscode = Integer.valueOf(jsonObject
						.getString("statuscode"));
				// Server status 1 means there is no such book and is reported to the caller as 3.
				if (statuscode == 1) {
					request.abort();
					httpExecutor.getConnectionManager().shutdown();
					// 书籍为空
					errorCode = 3;
					return errorCode;
				}
				JSONObject bookObject = jsonObject.getJSONObject("book");
				/* 参数 */
				String id = bookObject.getString("id");
				String desc = bookObject.getString("desc");
				String name = bookObject.getString("name");
				String image = bookObject.getString("image");
				String file = bookObject.getString("file");
				String size = bookObject.getString("size");
				String file_sd = getJsonString(bookObject, "file_sd");
				String file_tr = getJsonString(bookObject, "file_tr");
				String sizeSd = getJsonString(bookObject, "size_sd");
				String sizeTr = getJsonString(bookObject, "size_tr");
				String isCopySd = getJsonString(bookObject, "is_copy_sd");
				String isCopy = getJsonString(bookObject, "is_copy");
				String extSd = getJsonString(bookObject, "ext_sd");
				String extTr = getJsonString(bookObject, "ext_tr");
				String price = bookObject.getString("price");
				String pay_code = bookObject.getString("pay_code");
				String pubDate = bookObject.getString("pubdate");
				String publisher = bookObject.getString("publisher_name"); // 出版社名称
				String publisher_short_name = bookObject.getString("publisher_short_name");  //出版社 简称
				String series_name = bookObject.getString("series_name");
				String ages_to = bookObject.getString("ages_to");
				String ages_from = bookObject.getString("ages_from");
				String ages = bookObject.getString("ages_text");
				String pay_status = bookObject.getString("pay_status");
				String fileupdatetime = bookObject.getString("fileupdatetime");
				String ext = bookObject.getString("ext");
				String score_average = bookObject.getString("score_average");
				String raters = bookObject.getString("raters");
				int seriesId = getJsonInt(bookObject, "series_id");
				int publisherId = getJsonInt(bookObject, "publisher_id");
				String epubList = getJsonString(bookObject,"epub_list");
				// The stored book is the starting point, as in loadBookDetail, so fields this
				// method does not read keep their stored values.
				Book localBook = bookDao.getBookWithSeries(bookId);
				if (localBook == null)
					localBook = new Book();
				localBook.setAutoPage(getJsonInt(bookObject, "is_automatic_page"));
				localBook.setSupportRecord(getJsonInt(bookObject, "is_record"));
				localBook.setId(Integer.valueOf(id));
				localBook.setDesc(desc);
				localBook.setName(name);
				localBook.setImagePath(image);
				localBook.setFilePath(file);
				localBook.setTotalSize(size);
				localBook.setPrice(formatPrice(price));
				localBook.setPublisher(publisher);
				localBook.setPublisher_short_name(publisher_short_name);
				localBook.setPubdate(pubDate);
				localBook.setAges(ages);
				localBook.setAges_from(ages_from);
				localBook.setAges_to(ages_to);
				localBook.setPay_status(Integer.valueOf(pay_status));
				localBook.setFileupdatetime(fileupdatetime);
				localBook.setExt(ext);
				localBook.setPayCode(pay_code);
				if (score_average != null && !score_average.equals("")
						&& !score_average.equals("null")) {
					localBook.setScore_average(score_average.substring(0,
							score_average.indexOf(".")));
				} else
					localBook.setScore_average("0");
				if (raters != null && !raters.equals("")
						&& !raters.equals("null")) {
					localBook.setRaters(raters);
				} else
					localBook.setRaters("0");
				// Only id and name reach the series here; its price fields keep whatever the
				// stored book had.
				setSeriesIdAndName(localBook, seriesId, series_name);
				localBook.setPublisherId(publisherId);
				if (!TextUtils.isEmpty(file_sd)) {
					localBook.setFileUrlForSD(file_sd);
					localBook.setFileSizeSd(sizeSd);
				}
				if (!TextUtils.isEmpty(file_tr)) {
					localBook.setFileUrlForProbation(file_tr);
					localBook.setFileSizeProbation(sizeTr);
				}
				localBook.setIsCopySd(isCopySd);
				localBook.setIsCopy(isCopy);
				localBook.setExtSd(extSd);
				localBook.setExtTr(extTr);
				localBook.setEpubList(epubList);
				localBook.setFree_tag(getJsonString(bookObject, "free_tag"));
				localBook.setOriginal_price(getJsonString(bookObject, "original_price"));
				JSONArray galleryArray = getJsonArray(bookObject,"gallery");
				if (galleryArray != null) { // 图片集
					for (int i = 0; i < galleryArray.length(); i++) {
						JSONObject item = galleryArray.getJSONObject(i);
						boolean _default = item.getBoolean("default");
						String thumbnail_url = item.getString("thumbnail_url");
						String url = item.getString("url");
						String original_url = item.getString("original_url");
						// 向数据库中添加图片路径记录
						BookGallery bookgallery = bookDao
								.getGalleryById((Integer.valueOf(id) * 10 + i));
						if (bookgallery == null) {
							bookgallery = new BookGallery();
							bookgallery.setId(Integer.valueOf(id) * 10 + i);
						}
						bookgallery.setBookId(bookId);
						if (_default) {
							bookgallery.setDefaultImg(1);
						} else
							bookgallery.setDefaultImg(0);
						bookgallery.setUrlPath(url);
						bookgallery.setThumbnail_urlPath(thumbnail_url);
						bookgallery.setOriginal_urlPath(original_url);
						bookDao.saveGallery(bookgallery);
						localBook.getBookGallerys().add(bookgallery);
					}
				}
				bookDao.saveBook(localBook);
				if (galleryArray != null && galleryArray.length() > 0) {
					Session session = new Session(context);
					session.prepareSave(localBook, localBook.getBookGallerys(),
							BookGallery.class).save();
					session.destroy();
				}
			}
			// Abort and shutdown run for both 200 and non-200 replies; the status-1 branch already
			// did both before returning.
			request.abort();
			httpExecutor.getConnectionManager().shutdown();
		} catch (SocketException e) {
			// 网络连接失败
			errorCode = 1;
		} catch (Exception e) {
			// 参数获取错误
			e.printStackTrace();
			errorCode = 2;
		}
		return errorCode;
	}


	/**
	 * Requests one page of goods for a listing and appends each entry to goodsList as a Goods
	 * tagged with the given label. Returns 0 on success, 1 for server status 1 or a socket
	 * failure, -1 for a non-200 reply and 2 for any other exception. The list is cleared only when
	 * last_update is 1, so other values append to whatever pages the caller already holds.
	 */
	public synchronized int fetchGoodsListWithParams(Map<String, String> params, BookLabel label, boolean all, String book_age, String book_pub, String book_series, int page, int page_size, int user_id, int last_update, boolean hasOpt, String book_query, List<Goods> goodsList, String sort_type) {
		int result = 2;
		try {
			// CHILDREN_GOODS_URL ends with sort/, so desc here is the sort direction. Example:
			// page 0, size 20, update 1 give desc/offset/0/limit/20/update/1; the page number goes
			// straight into the offset segment, and optional filters follow in a fixed order.
			String ext = "desc/offset/" + page + "/limit/" + page_size + "/update/" + last_update;
			// Sentinel values mark an absent filter: age "0", publisher and series "-1", user -1,
			// hasOpt false, and null for sort type and query.
			if (book_age != null && !book_age.equals("0")) {
				ext += "/ages/" + book_age;
			}
			if (book_pub != null && !book_pub.equals("-1")) {
				ext += "/publisher/" + book_pub;
			}
			// The series argument is sent under the tags segment name, not as a series segment.
			if (book_series != null && !book_series.equals("-1")) {
				ext += "/tags/" + book_series;
			}
			if (user_id != -1) {
				ext += ("/user/" + user_id);
			}
			// hasOpt restricts the listing to free goods by adding /charge/free.
			if (hasOpt) {
				ext += "/charge/free";
			}
			if (sort_type != null) {
				ext += "/type/" + sort_type;
			}
			// URLEncoder writes spaces as +, which a path segment would keep as a literal plus, so
			// + is rewritten to %20; "big cat" becomes big%20cat. A literal plus in the query was
			// already turned into %2B by the encoder and is left alone.
			if (book_query != null) {
				book_query = java.net.URLEncoder.encode(book_query, "UTF-8").replaceAll("[+]", "%20");
				ext += "/content/" + book_query;
			}


			if (params != null) {
				// This variant formats the time zone with AppUtils.formatTimeZone; other methods
				// use encodeParam, encodeTimeZone or encodeUrlParam for the same key.
				ext += (params.get("key_param_time_zone") != null ? "/time_zone/" + AppUtils.formatTimeZone(params.get("key_param_time_zone")) : "");
				ext += (params.get("key_param_osl") != null ? "/osl/" + params.get("key_param_osl") : "");
			}
			Logger.debug("UpdateDatabase", "请求书籍路径："+ CHILDREN_GOODS_URL + ext);

			JSONObject jsonObject = null;
			JSONArray goodsArray = null;

			// The full URL is logged just above at debug level under the UpdateDatabase tag before
			// the request is sent.
			HttpGet request = new HttpGet(CHILDREN_GOODS_URL + ext);
			HttpClient http_client = createHttpExecutor();
			HttpResponse response = http_client.execute(request);


			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder responseStr = new StringBuilder();
				BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = r.readLine();
				while (line != null) {
					responseStr.append(line);
					line = r.readLine();
				}

				jsonObject = new JSONObject(responseStr.toString());
				// Despite the local name this holds the server status, and 1 means there is no
				// data for the query.
				int raw_data_count = Integer.valueOf(jsonObject.getString("statuscode"));

				if (raw_data_count == 1) {
					request.abort();
					http_client.getConnectionManager().shutdown();
					result = 1;
				}else{

					// Clearing after a successful reply, rather than before sending, keeps the
					// caller's old list when the request fails.
					if (last_update == 1) {
						goodsList.clear();//清空原有数据
					}

					goodsArray = getJsonArray(jsonObject, "goods");
					// A reply without a goods array counts as success with nothing added; if
					// last_update was 1 the list has already been emptied.
					if (goodsArray == null) {
						return 0;
					}

					// Most fields are read strictly with getString, so one entry missing any of
					// them ends the call with code 2, leaving the entries before it in the list.
					for (int index = 0; index < goodsArray.length(); index++) {
						JSONObject goodsObject = goodsArray.getJSONObject(index);
						String goods_id = goodsObject.getString("id");
						String goods_name = goodsObject.getString("name");
						String goods_price = goodsObject.getString("price");
						String goods_orientation = goodsObject.getString("orientation");
						String goods_publishing_time = goodsObject.getString("publishing_time");
						String goods_creation_time = goodsObject.getString("creation_time");
						String goods_modification_time = goodsObject.getString("modification_time");
						String goods_is_bundle = goodsObject.getString("is_bundle");
						String goods_bundle_id = goodsObject.getString("bundle_id");
						String goods_bundle_goods_num = goodsObject.getString("bundle_goods_num");
						String goods_image_url = goodsObject.getString("image_url");
						String goods_thumb_url = goodsObject.getString("thumb_url");
						String goods_file_url = goodsObject.getString("file_url");
						String goods_file_ext = goodsObject.getString("file_ext");
						String goods_file_size = goodsObject.getString("file_size");
						String pay_status = goodsObject.getString("pay_status");
						int goods_series_id = getJsonInt(goodsObject, "series_id");
						int goods_publisher_id = getJsonInt(goodsObject, "publisher_id");
						String goods_regional_restriction = getJsonString(goodsObject, "regional_restriction");

						Goods goods = new Goods();
						goods.setId(Integer.valueOf(goods_id));
						goods.setName(goods_name);
						goods.setPrice(goods_price);
						// Orientation is optional: empty or "null" leaves the Goods default in
						// place.
						if (goods_orientation != null && !goods_orientation.equals("") && !goods_orientation.equals("null")) {
							goods.setOrientation(Integer.valueOf(goods_orientation));
						}
						goods.setPublishing_time(goods_publishing_time);
						goods.setCreation_time(goods_creation_time);
						goods.setModification_time(goods_modification_time);
						// is_bundle must parse as an integer. Only 1 copies the bundle id and
						// goods count, and then those two must parse as integers as well.
						int is_bundle = Integer.valueOf(goods_is_bundle);
						if (is_bundle == 1) {
							goods.setIs_bundle(is_bundle);
							goods.setBundle_id(Integer.valueOf(goods_bundle_id));
							goods.setBundle_goods_num(Integer.valueOf(goods_bundle_goods_num));
						}
						goods.setImage_url(goods_image_url);
						goods.setThumb_url(goods_thumb_url);
						goods.setFile_url(goods_file_url);
						goods.setFile_ext(goods_file_ext);
						goods.setFile_size(goods_file_size);

						// Only the text "1" counts as paid; anything else, including "null", sets
						// 0.
						if (pay_status != null && pay_status.equals("1")) {
							goods.setPay_status(1);
						}else{
							goods.setPay_status(0);
						}
						// Every goods on the page receives a reference to the same label object,
						// so changing the label later affects all of them.
						goods.getBookLabels().add(label);
						// Marks the entry as coming from the bookstore listing rather than from
						// local storage.
						goods.setBookstoreBook(1);
						goods.setRegionalRestriction(goods_regional_restriction);
						goods.setSeriesId(goods_series_id);
						goods.setPublisherId(goods_publisher_id);
						goods.setBookVipState(getJsonInt(goodsObject, "is_vip_goods"));
						goodsList.add(goods);
					}
					result = 0;
					request.abort();
					http_client.getConnectionManager().shutdown();
				}

			} else {
				// A non-200 reply is logged with its code and returns -1; the request is not
				// released on this path.
				Logger.error("UpdateDatabase", "打印Code:"+response.getStatusLine().getStatusCode());
				result = -1;
			}
		} catch(SocketException e) {
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
			result = 2;
		}

		return result;
	}


	/**
	 * Same listing request as fetchGoodsListWithParams without the time zone and osl segments. It
	 * returns -1 when the reply is not 200, and copies free tag, original price, age text and
	 * series name but no regional restriction.
	 */
	@SuppressLint({ "ParserError", "ParserError" })
	public synchronized int fetchGoodsList(BookLabel label, boolean all, String book_age, String book_pub, String book_series, int page, int page_size, int user_id, int last_update, boolean hasOpt, String book_query, List<Goods> goodsList, String sort_type) {
		// Starts at -1, so a non-200 reply returns -1 without any explicit assignment.
		int result = -1;
		try {
			String ext = "desc/offset/" + page + "/limit/" + page_size + "/update/" + last_update;
			if (book_age != null && !book_age.equals("0")) {
				ext += "/ages/" + book_age;
			}
			if (book_pub != null && !book_pub.equals("-1")) {
				ext += "/publisher/" + book_pub;
			}
			if (book_series != null && !book_series.equals("-1")) {
				ext += "/tags/" + book_series;
			}
			if (user_id != -1) {
				ext += ("/user/" + user_id);
			}
			if (hasOpt) {
				ext += "/charge/free";
			}
			if (sort_type != null) {
				ext += "/type/" + sort_type;
			}
			if (book_query != null) {
				book_query = java.net.URLEncoder.encode(book_query, "UTF-8").replaceAll("[+]", "%20");
				ext += "/content/" + book_query;
			}
			Logger.debug("UpdateDatabase", "请求书籍路径："+ CHILDREN_GOODS_URL + ext);

			JSONObject jsonObject = null;
			JSONArray goodsArray = null;

			HttpGet request = new HttpGet(CHILDREN_GOODS_URL + ext);
			HttpClient http_client = createHttpExecutor();
			HttpResponse response = http_client.execute(request);


			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder responseStr = new StringBuilder();
				BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = r.readLine();
				while (line != null) {
					responseStr.append(line);
					line = r.readLine();
				}

				jsonObject = new JSONObject(responseStr.toString());
				int raw_data_count = Integer.valueOf(jsonObject.getString("statuscode"));

				if (raw_data_count == 1) {
					request.abort();
					http_client.getConnectionManager().shutdown();
					result = 1;
				}else{

					// As in the variant above, an update value of 1 replaces the caller's list
					// instead of extending it.
					if (last_update == 1) {
						goodsList.clear();//清空原有数据
					}

					goodsArray = getJsonArray(jsonObject, "goods");

					if (goodsArray == null)
						return 0;

					for (int index = 0; index < goodsArray.length(); index++) {
						JSONObject goodsObject = goodsArray.getJSONObject(index);
						String goods_id = goodsObject.getString("id");
						String goods_name = goodsObject.getString("name");
						String goods_price = goodsObject.getString("price");
						String goods_orientation = goodsObject.getString("orientation");
						String goods_publishing_time = goodsObject.getString("publishing_time");
						String goods_creation_time = goodsObject.getString("creation_time");
						String goods_modification_time = goodsObject.getString("modification_time");
						String goods_is_bundle = goodsObject.getString("is_bundle");
						String goods_bundle_id = goodsObject.getString("bundle_id");
						String goods_bundle_goods_num = goodsObject.getString("bundle_goods_num");
						String goods_image_url = goodsObject.getString("image_url");
						String goods_thumb_url = goodsObject.getString("thumb_url");
						String goods_file_url = goodsObject.getString("file_url");
						String goods_file_ext = goodsObject.getString("file_ext");
						String goods_file_size = goodsObject.getString("file_size");
						String pay_status = goodsObject.getString("pay_status");

						int goods_series_id = getJsonInt(goodsObject, "series_id");
						int goods_publisher_id = getJsonInt(goodsObject, "publisher_id");

						Goods goods = new Goods();
						goods.setId(Integer.valueOf(goods_id));
						goods.setName(goods_name);
						goods.setPrice(goods_price);
						if (goods_orientation != null && !goods_orientation.equals("") && !goods_orientation.equals("null")) {
							goods.setOrientation(Integer.valueOf(goods_orientation));
						}
						goods.setPublishing_time(goods_publishing_time);
						goods.setCreation_time(goods_creation_time);
						goods.setModification_time(goods_modification_time);
						int is_bundle = Integer.valueOf(goods_is_bundle);
						if (is_bundle == 1) {
							goods.setIs_bundle(is_bundle);
							goods.setBundle_id(Integer.valueOf(goods_bundle_id));
							goods.setBundle_goods_num(Integer.valueOf(goods_bundle_goods_num));
						}
						goods.setImage_url(goods_image_url);
						goods.setThumb_url(goods_thumb_url);
						goods.setFile_url(goods_file_url);
						goods.setFile_ext(goods_file_ext);
						goods.setFile_size(goods_file_size);

						if (pay_status != null && pay_status.equals("1")) {
							goods.setPay_status(1);
						}else{
							goods.setPay_status(0);
						}
						goods.getBookLabels().add(label);
						goods.setBookstoreBook(1);
						// The goods is added to the list before its remaining fields are set; the
						// list holds the reference, so those later setters still show through it.
						goodsList.add(goods);

						goods.setSeriesId(goods_series_id);
						goods.setPublisherId(goods_publisher_id);
						goods.setFree_tag(getJsonString(goodsObject, "free_tag"));
						goods.setOriginal_price(getJsonString(goodsObject, "original_price"));
						goods.setAge_text(getJsonString(goodsObject, "ages_text"));
						goods.setSeriesName(getJsonString(goodsObject, "series_name"));

						goods.setBookVipState(getJsonInt(goodsObject, "is_vip_goods"));
					}
					result = 0;
					request.abort();
					http_client.getConnectionManager().shutdown();

				}

			} else {
				// A non-200 reply is only logged, leaving the result at -1.
				Logger.error("UpdateDatabase", "打印Code:"+response.getStatusLine().getStatusCode());
			}
		} catch(SocketException e) {
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
			result = 2;
		}

		return result;
	}


	/**
	 * Listing request that reports the server status in a BaseModel and then corrects paid flags
	 * from the cached bought-ids list. It sends no user segment, so when the cache is non-empty
	 * every entry's pay status comes from the cache instead. Status stays unset on a non-200
	 * reply, becomes "1" on a socket failure and "2" on other exceptions.
	 */
	public synchronized BaseModel fetchGoodsModel(Map<String, String> params, BookLabel label, boolean all, String book_age, String book_pub, String book_series, int page, int page_size, int user_id, int last_update, boolean hasOpt, String book_query, List<Goods> goodsList, String sort_type) {

		BaseModel baseModel = new BaseModel();
		try {
			String ext = "desc/offset/" + page + "/limit/" + page_size + "/update/" + last_update;
			if (book_age != null && !book_age.equals("0")) {
				ext += "/ages/" + book_age;
			}
			if (book_pub != null && !book_pub.equals("-1")) {
				ext += "/publisher/" + book_pub;
			}
			if (book_series != null && !book_series.equals("-1")) {
				ext += "/tags/" + book_series;
			}
			// hasOpt adds the free-only filter, sort_type picks the ordering and book_query a text
			// search, as in the other listing methods.
			if (hasOpt) {
				ext += "/charge/free";
			}
			if (sort_type != null) {
				ext += "/type/" + sort_type;
			}
			if (book_query != null) {
				book_query = java.net.URLEncoder.encode(book_query, "UTF-8").replaceAll("[+]", "%20");
				ext += "/content/" + book_query;
			}
			if (params != null) {
				ext += (params.get("key_param_time_zone") != null ? "/time_zone/" + AppUtils.formatTimeZone(params.get("key_param_time_zone")) : "");
				ext += (params.get("key_param_osl") != null ? "/osl/" + params.get("key_param_osl") : "");
			}
			Logger.debug("UpdateDatabase", "请求书籍路径："+ CHILDREN_GOODS_URL + ext);

			JSONObject jsonObject = null;
			JSONArray goodsArray = null;

			HttpGet request = new HttpGet(CHILDREN_GOODS_URL + ext);
			HttpClient http_client = createHttpExecutor();
			HttpResponse response = http_client.execute(request);


			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder responseStr = new StringBuilder();
				BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = r.readLine();
				while (line != null) {
					responseStr.append(line);
					line = r.readLine();
				}

				jsonObject = new JSONObject(responseStr.toString());
				// The raw status text is stored before being parsed, so the caller sees the
				// server's own value even when it is neither 0 nor 1.
				baseModel.setStatuscode(jsonObject.getString("statuscode"));
				int raw_data_count = Integer.valueOf(jsonObject.getString("statuscode"));

				// Status 1 releases the request and leaves goodsList untouched.
				if (raw_data_count == 1) {
					request.abort();
					http_client.getConnectionManager().shutdown();
				} else {

					if (last_update == 1) {
						goodsList.clear();// 清空原有数据
					}

					goodsArray = getJsonArray(jsonObject, "goods");
					// Without a goods array nothing is added and the cached flags are not applied.
					if (goodsArray != null) {
						for (int index = 0; index < goodsArray.length(); index++) {
							JSONObject goodsObject = goodsArray.getJSONObject(index);
							String goods_id = goodsObject.getString("id");
							String goods_name = goodsObject.getString("name");
							String goods_price = goodsObject.getString("price");
							String goods_orientation = goodsObject.getString("orientation");
							String goods_publishing_time = goodsObject.getString("publishing_time");
							String goods_creation_time = goodsObject.getString("creation_time");
							String goods_modification_time = goodsObject.getString("modification_time");
							String goods_is_bundle = goodsObject.getString("is_bundle");
							String goods_bundle_id = goodsObject.getString("bundle_id");
							String goods_bundle_goods_num = goodsObject.getString("bundle_goods_num");
							String goods_image_url = goodsObject.getString("image_url");
							String goods_thumb_url = goodsObject.getString("thumb_url");
							String goods_file_url = goodsObject.getString("file_url");
							String goods_file_ext = goodsObject.getString("file_ext");
							String goods_file_size = goodsObject.getString("file_size");
							String pay_status = goodsObject.getString("pay_status");
							int goods_series_id = getJsonInt(goodsObject, "series_id");
							int goods_publisher_id = getJsonInt(goodsObject, "publisher_id");
							String goods_regional_restriction = getJsonString(goodsObject, "regional_restriction");

							Goods goods = new Goods();
							goods.setId(Integer.valueOf(goods_id));
							goods.setName(goods_name);
							goods.setPrice(goods_price);
							if (goods_orientation != null && !goods_orientation.equals("") && !goods_orientation.equals("null")) {
								goods.setOrientation(Integer.valueOf(goods_orientation));
							}
							goods.setPublishing_time(goods_publishing_time);
							goods.setCreation_time(goods_creation_time);
							goods.setModification_time(goods_modification_time);
							int is_bundle = Integer.valueOf(goods_is_bundle);
							if (is_bundle == 1) {
								goods.setIs_bundle(is_bundle);
								goods.setBundle_id(Integer.valueOf(goods_bundle_id));
								goods.setBundle_goods_num(Integer.valueOf(goods_bundle_goods_num));
							}
							goods.setImage_url(goods_image_url);
							goods.setThumb_url(goods_thumb_url);
							goods.setFile_url(goods_file_url);
							goods.setFile_ext(goods_file_ext);
							goods.setFile_size(goods_file_size);

							if (pay_status != null && pay_status.equals("1")) {
								goods.setPay_status(1);
							} else {
								goods.setPay_status(0);
							}
							goods.getBookLabels().add(label);
							goods.setBookstoreBook(1);
							goods.setRegionalRestriction(goods_regional_restriction);
							goodsList.add(goods);

							goods.setSeriesId(goods_series_id);
							goods.setPublisherId(goods_publisher_id);
							goods.setFree_tag(getJsonString(goodsObject, "free_tag"));
							goods.setOriginal_price(getJsonString(goodsObject, "original_price"));
							goods.setAge_text(getJsonString(goodsObject, "ages_text"));
							goods.setSeriesName(getJsonString(goodsObject, "series_name"));
						}

						// 根据本地缓存的已购列表设置付费状态
						CacheManager cacheManager = CacheManager.getInstance(context);
						// The "good" cache entry is the id array saved by syncGoodsIds. A missing
						// or empty entry leaves the server's pay status as parsed.
						List<String> itemIds = new ArrayList<String>();
						JSONArray jsonArray = cacheManager.getArray("good");
						if (jsonArray != null && jsonArray.length() > 0) {
							itemIds.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								itemIds.add(jsonArray.getString(i));
							}
							if (itemIds != null && itemIds.size() > 0) {
								// Walks every goods in the caller's list, including entries from
								// earlier pages, and sets 1 or 0 by membership. Example: cached
								// ids ["3","8"] mark goods 8 paid and goods 5 unpaid. Every cached
								// id must parse as an integer, or the method ends with status "2".
								// The nested scan costs list length times id count comparisons.
								for (int k = 0; k < goodsList.size(); k++) {
									boolean bought = false;
									for (int j = 0; j < itemIds.size(); j++) {
										// The scan does not stop at the first match; a later id
										// cannot clear the flag once set, so the result is the
										// same.
										if (goodsList.get(k).getId() == Integer.parseInt(itemIds.get(j))) {
											bought = true;
										}
									}
									goodsList.get(k).setPay_status(bought ? 1 : 0);
								}
							}
						}
						request.abort();
						http_client.getConnectionManager().shutdown();
					}
				}

			} else {
				Logger.error("UpdateDatabase", "打印Code:"+response.getStatusLine().getStatusCode());
			}
		} catch (SocketException e) {
			baseModel.setStatuscode("1");
		} catch (Exception e) {
			e.printStackTrace();
			baseModel.setStatuscode("2");
		}

		return baseModel;
	}

	/**
	 * Asks the server which sections have new content since the user last viewed them, then
	 * updates red-point flags in ConfigPrefs and the cached section data. For each section whose
	 * cached flag reads clicked, the stored timestamp is sent; the reply's per-section counts then
	 * set each flag, and a positive count caches the new section object and resets the flag to
	 * unclicked, so the next call carries the newer timestamp. Returns 0 for server status 0, 1
	 * for other statuses or a socket failure, -1 for non-200 and 2 for other exceptions.
	 */
	public int checkRedPoints(int userId) {
        int resultCode;

		try {
			String path = HAS_NEW_URL;

			// 请求是否有新内容接口
			if (userId != -1) {
				// HAS_NEW_URL ends with a slash, so user 5 gives .../json/user/5, and each section
				// segment below starts with its own slash.
				path = path + "user/" + userId;
			}

			// Each call contributes /name/timestamp only when that section's object is cached and
			// its flag reads clicked, e.g. /series/a%2Bb; any other section adds nothing.
			path = path + getClickedValue("seriesState", "seriesState_flag",
					"/series/");
			path = path + getClickedValue("discoveryState",
					"discoveryState_flag", "/discovery/");
			path = path + getClickedValue("recommendationsState",
					"recommendationsState_flag", "/recommendations/");
			path = path
					+ getClickedValue("freeState", "freeState_flag", "/free/");
			path = path + getClickedValue("newbookState",
					"newbookState_flag", "/new/");
			path = path + getClickedValue("couponsState",
					"couponsState_flag", "/coupons/");
			path = path + getClickedValue("rechargeState",
					"rechargeState_flag", "/recharge/");
			path = path
					+ getClickedValue("cashCouponState",
							"cashCouponState_flag", "/cashcoupon/");
			path = path
					+ getClickedValue("books_all", "books_all_flag",
							"/books_all/");
			path = path
					+ getClickedValue("books_3_6", "books_3_6_flag",
							"/books_3_6/");
			path = path
					+ getClickedValue("books_6_9", "books_6_9_flag",
							"/books_6_9/");
			path = path
					+ getClickedValue("books_9_12", "books_9_12_flag",
							"/books_9_12/");
			path = path
					+ getClickedValue("books_12_15", "books_12_15_flag",
							"/books_12_15/");
			path = path
					+ getClickedValue("books_15_18", "books_15_18_flag",
							"/books_15_18/");

			// 16384 is 0x4000, the same flag passed by name as GET_CONFIGURATIONS elsewhere; only
			// versionName is used from the result.
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 16384);
			path = path + "/verno/" + info.versionName;

			// The feedback timestamp is cached as a plain string, unlike the sections above, which
			// are cached as JSON objects holding a timestamp field.
			String feedBack = fetchString("feedBackState");
			if (feedBack != null) {
				try {
					// 曾经点击过
					if (cacheHelper.getString("feedBackState_flag").equals(
							"clicked")) {
						// Spaces become + and then %2B, as does a literal plus, so "a b" is sent
						// as a%2Bb. Any failure while reading the flag or encoding is printed and
						// the feedback segment is left out.
						String tmp = URLEncoder.encode(feedBack, "UTF-8")
								.replace("+", "%2B");
						if (!AppUtils.isEmpty(tmp)) {
							path = path + "/proposal/" + tmp;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Logger.debug("UpdateDatabase", "请求书籍路径：" + path);
			HttpGet request = new HttpGet(path);
			HttpClient httpClient = createHttpExecutor();
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());
				// The status is compared as text, so only the exact string "0" counts as success.
				String status = jsonObject.getString("statuscode");

				if (status.equals("0")) {
					JSONObject jobjsonObject = jsonObject
							.getJSONObject("result");

					// getJSONObject throws when result is missing, which lands in the generic
					// catch with code 2, so this branch runs with an object in hand.
					if (jobjsonObject != null) {
						// The feedback and sign-in flags share one try: a missing proposal object,
						// count or signed field jumps to the catch, which clears only the feedback
						// flag and leaves the sign-in flag as it was.
						try {
							// 意见反馈
							int feedcount = jobjsonObject.getJSONObject(
									"proposal").getInt("count");
							String sign = jobjsonObject.getString("signed");
							if (feedcount > 0) {
								// A positive feedback count stores the new timestamp and marks it
								// unclicked, so the next request leaves the proposal segment out
								// until something sets the flag back to clicked.
								ConfigPrefs.setBooleanFlag(context,
										"red_point_feedback",
										true);
                                cacheHelper.putString("feedBackState", jobjsonObject.getJSONObject("proposal").getString("timestamp"));
								cacheHelper.putString("feedBackState_flag", "unclicked");
							} else {
								ConfigPrefs.setBooleanFlag(context,
										"red_point_feedback",
										false);
							}
							// The sign-in flag is stored per user by appending the user id to the
							// key, e.g. red_point_sign5. Only the text "1" turns it on.
							if (sign.equals("1")) {
								ConfigPrefs.setBooleanFlag(context,
										"red_point_sign" + userId, true);
							} else {
								ConfigPrefs.setBooleanFlag(context,
										"red_point_sign" + userId, false);
							}

                        } catch (Exception e) {
                            e.printStackTrace();
                        ConfigPrefs.setBooleanFlag(context,
                                "red_point_feedback",
                                false);
                        }
                        // Each call reads one section object from the result. A positive count
                        // turns the flag on and caches the object with an unclicked mark; a zero,
                        // missing or unparsable count, or a missing section, turns the flag off.
                        applyCountFlag(jobjsonObject, "series", "red_point_content", "seriesState", "seriesState_flag");
                        applyCountFlag(jobjsonObject, "recommendations", "red_point_recommend", "recommendationsState", "recommendationsState_flag");
                        applyCountFlag(jobjsonObject, "free", "red_point_free", "freeState", "freeState_flag");
                        applyCountFlag(jobjsonObject, "coupons", "red_point_coupons", "couponsState", "couponsState_flag");
                        applyCountFlag(jobjsonObject, "discovery", "red_point_discovery", "discoveryState", "discoveryState_flag");
                        applyCountFlag(jobjsonObject, "recharge", "red_point_recharge", "rechargeState", "rechargeState_flag");
                        applyCountFlag(jobjsonObject, "cashcoupon", "red_point_cashcoupon", "cashCouponState", "cashCouponState_flag");
                        // The version section drives the about-us flag and caches under
                        // aboutusState.
                        applyCountFlag(jobjsonObject, "version", "red_point_aboutus", "aboutusState", "aboutusState_flag");
                        // red_point_content is written by the series entry and by all six
                        // age-range entries; each call overwrites it, so its final value follows
                        // the last of them, books_15_18.
                        applyCountFlag(jobjsonObject, "books_all", "red_point_content", "books_all", "books_all_flag");
                        applyCountFlag(jobjsonObject, "books_3_6", "red_point_content", "books_3_6", "books_3_6_flag");
                        applyCountFlag(jobjsonObject, "books_6_9", "red_point_content", "books_6_9", "books_6_9_flag");
                        applyCountFlag(jobjsonObject, "books_9_12", "red_point_content", "books_9_12", "books_9_12_flag");
                        applyCountFlag(jobjsonObject, "books_12_15", "red_point_content", "books_12_15", "books_12_15_flag");
                        applyCountFlag(jobjsonObject, "books_15_18", "red_point_content", "books_15_18", "books_15_18_flag");
                    }
					// 0 here means the server answered with status 0, whatever the individual
					// flags turned out to be.
					resultCode = 0;
				} else {
					resultCode = 1;
				}
				request.abort();
				httpClient.getConnectionManager().shutdown();
			} else {
				Logger.error("UpdateDatabase", "打印Code:"
						+ response.getStatusLine().getStatusCode());
				resultCode = -1;
			}
		} catch (SocketException e) {
			resultCode = 1;
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = 2;
		}
		return resultCode;
	}

	/**
	 * 同步已购id 请求到的id列表放入缓存
	 */
	public int syncGoodsIds(List<Goods> list, int userId) {
        // Sends the given goods ids and the user to the server and caches the returned goods_ids
        // array under "good", the key that the listing and recommendation methods read to set paid
        // flags. Returns 0 for any HTTP 200 reply, even when the server reports status 1 and
        // nothing is cached, -1 for other HTTP statuses, 1 on a socket failure and 2 on other
        // exceptions.
        int resultCode;
		List<Goods> goodsList = new ArrayList<>();

		try {
			String pathURL = boughtBookIdsUrl;
			String goodsList2 = "";

			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					// Ids are joined with %2C, an encoded comma, with one after every id, so goods
					// 3 and 8 give 3%2C8%2C. A null or empty list leaves the goods segment out.
					goodsList2 = goodsList2 + list.get(i).getId() + "%2C";
				}
			}
			if (userId != -1) {
				// boughtBookIdsUrl ends with a slash, so user 5 gives .../json/user/5 and the
				// goods segment follows with its own slash.
				pathURL += "user/" + userId;
			}
			if (!goodsList2.equals("")) {
				pathURL += "/goods/" + goodsList2;
			}

			// appVersion is static and set at construction; when it is empty the version segment
			// is left out. The version segment ends with a slash.
			if (!appVersion.equals("")) {
				pathURL += "/version/" + appVersion + "/";
			}

			Logger.debug("UpdateDatabase", "请求书籍路径：" + pathURL);
			HttpGet request = new HttpGet(pathURL);
			HttpClient httpClient = createHttpExecutor();
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());
				String status = jsonObject.getString("statuscode");
				if (Integer.valueOf(status) == 1) {
					request.abort();
					httpClient.getConnectionManager().shutdown();
				} else if (Integer.valueOf(status) == 0) {
					goodsList.clear();// 先清除上一次的内容
					// A reply without goods_ids makes getJsonArray return null, and that null is
					// what gets handed to the cache.
					JSONArray goosJsonArray = getJsonArray(jsonObject,
							"goods_ids");
					// 保存goodIds
					CacheManager cacheHelper = CacheManager
							.getInstance(context);
					// Replaces the previous cached list wholesale, so ids missing from this reply
					// no longer count as bought in the listings.
					cacheHelper.putJsonArray("good", goosJsonArray);
				}
				request.abort();
				httpClient.getConnectionManager().shutdown();
				// Server status 1 and any other non-zero status still reach this line and report
				// 0.
				resultCode = 0;
			} else {
				Logger.error("UpdateDatabase", "打印Code:"
						+ response.getStatusLine().getStatusCode());
				resultCode = -1;
			}
		} catch (SocketException e) {
			resultCode = 1;
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = 2;
		}
		return resultCode;
	}

	/*
	 * 根据用户id和商品id查询已购状态
	 */
	public AddCredits queryPaymentCredits(int userId, String goods_id,
                                          String isPaid, String isPaid1, String isPaid2) {
        // Asks whether the user has paid for a goods item, optionally naming an order, a trade and
        // an order type, and returns the server status and credits in an AddCredits. State is -1
        // for a non-200 reply and the parsed statuscode otherwise. A JSONException returns at once
        // with the state reached so far, so a reply missing credits carries the server status with
        // empty credits.
        int resultCode = -1;
		AddCredits credits = new AddCredits();
		String credit = "";
		try {
			String url = IS_PAID_URL;

			// IS_PAID_URL ends with a slash, so user 5 gives .../json/user/5.
			if (userId != -1) {
				url += "user/" + userId;
			}

			// goods_id must be non-null; an empty string leaves the segment out.
			if (!goods_id.equals("")) {
				url += "/goods/" + goods_id;
			}

			// Segments after goods end with a slash and the next starts without one, so order A,
			// trade B and type C give /goods/12/orderId/A/tradeId/B/orderType/C/.
			if (isPaid != null && !isPaid.equals("")) {
				url += "/orderId/" + isPaid + "/";
			}

			if (isPaid1 != null && !isPaid1.equals("")) {
				url += "tradeId/" + isPaid1 + "/";
			}

			if (isPaid2 != null && !isPaid2.equals("")) {
				url += "orderType/" + isPaid2 + "/";
			}

			Logger.debug("UpdateDatabase", "请求书籍路径：" + url);
			HttpGet request = new HttpGet(url);
			HttpClient httpClient = createHttpExecutor();
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());
				String status = jsonObject.getString("statuscode");

				// The abort here does not return; the status is parsed again below and credits are
				// still read from the same reply.
				if (Integer.valueOf(status) == 1) {
					request.abort();
					httpClient.getConnectionManager().shutdown();
					resultCode = 1;
				}
                // Assigned before credits is read, so a reply that lacks credits still reports its
                // server status through the JSONException branch.
                resultCode = Integer.parseInt(status);
				credit = jsonObject.getString("credits");
				request.abort();
				httpClient.getConnectionManager().shutdown();
			} else {
				Logger.error("UpdateDatabase", "打印Code:"
						+ response.getStatusLine().getStatusCode());
			}
		} catch (JSONException jsonerror) {
			// Returns early with state only; credits stays unset on the returned object.
			credits.setState(resultCode);
			return credits;
		} catch (SocketException e) {
			resultCode = 1;
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = 2;
		}
		credits.setCredits(credit);
		credits.setState(resultCode);
		return credits;
	}

	/**
	 * Create the HTTP client for our API use.
	 */
	public HttpClient createHttpExecutor() {
		// Builds a new HttpClient for one request: HTTP/1.1, a custom user agent, expect-continue,
		// twenty-second connect and read timeouts, plain and TLS schemes on ports 80 and 443, and
		// a thread-safe pool of at most 20 connections per route and 100 in total. Each method in
		// this class creates its own client per call and is expected to shut down its connection
		// manager afterwards.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		PackageManager manager = context.getPackageManager();
		// Version used in the user agent when the package lookup fails.
		String version = "3.0.0";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					16384);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Set our own user agent string.
		String userAgent = System.getProperty("http.agent");
		// The agent is a fixed prefix and the app version followed by the platform agent from its
		// first " (" onward, so a system agent "X/1 (Linux; U)" with version 3.2 yields the prefix
		// plus "/3.2 (Linux; U)". The http.agent property must contain " (", since indexOf gives
		// -1 otherwise and substring(-1) throws.
		String releaseString = "neuchild/" + version
				+ userAgent.substring(userAgent.indexOf(" ("));
		HttpProtocolParams.setUserAgent(params, releaseString);

		// With expect-continue, requests with a body send Expect: 100-continue and wait for the
		// server's go-ahead before sending the body.
		HttpProtocolParams.setUseExpectContinue(params, true);

		// These string keys are the HttpClient parameters for connection and socket timeout, both
		// in milliseconds.
		params.setParameter("http.connection.timeout", TIMEOUT_MS);
		params.setParameter("http.socket.timeout", TIMEOUT_MS);

		// Only http and https are registered, so any other URL scheme fails when the request is
		// executed.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		schemeRegistry.register(new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443));

		// Pool limits matter little here because each client serves one request, but they bound
		// what a caller could run on it.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20)); // 设置连接池大小
		ConnManagerParams.setMaxTotalConnections(params, 100); // 设置最大连接数
		ThreadSafeClientConnManager tsccm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		// The client owns the manager built above; shutting the manager down ends the client.
		return new DefaultHttpClient(tsccm, params);
	}

    /**
     * Lists the user's bought books and appends them to alBoughtBooks without touching the
     * database. Returns 0 after any HTTP reply other than server status 1, 1 for that status or a
     * socket failure, and 2 on other exceptions, including a book whose required fields are
     * missing, which stops the loop with the earlier books already added.
     */
    public synchronized int loadBoughtBooks(int user_id, int target,
											int pageSize, List<Book> alBoughtBooks) {
        int resultCode;
		String boughtBooksUrl = MY_BOOKS_URL.replace("#",
				String.valueOf(user_id));

		// target goes into the limit segment and pageSize into the offset segment; -1 leaves
		// either out. Example: user 5, target 20, pageSize 40 give
		// .../user/5/format/json/limit/20/offset/40.
		if (target != -1) {
			boughtBooksUrl += "/limit/" + target;
		}

		if (pageSize != -1) {
			boughtBooksUrl += "/offset/" + pageSize;
		}

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info;
			try {
				info = manager.getPackageInfo(context.getPackageName(),
						16384);
				// Unlike most methods, this one appends client and version itself from a fresh
				// package lookup rather than using appVersion; a failed lookup leaves both out.
				boughtBooksUrl += "/client/neuchild/version/" + info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			HttpGet request = new HttpGet(
					boughtBooksUrl);

			HttpClient httpClient = createHttpExecutor();
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}

				JSONObject jsonObject = new JSONObject(sb.toString());
				String status = jsonObject.getString("statuscode");
				// Status 1 returns at once; any other status, including a non-zero one without
				// boughtbook, goes on to read the array.
				if (Integer.valueOf(status) == 1) {
					request.abort();
					httpClient.getConnectionManager().shutdown();
					return 1;
				}
				// boughtbook is read strictly, so a reply without it ends with code 2.
				JSONArray jsonArray = jsonObject.getJSONArray("boughtbook");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject booksJsonObject = jsonArray.getJSONObject(i);
					String book_id = booksJsonObject.getString("id");
					String bookDesc = booksJsonObject.getString("desc");
					String name = booksJsonObject.getString("name");
					String thumb = booksJsonObject.getString("thumb");
					String file = booksJsonObject.getString("file");
					String size = booksJsonObject.getString("size");
					String file_sd = getJsonString(booksJsonObject, "file_sd");
					String file_tr = getJsonString(booksJsonObject, "file_tr");
					String size_sd = getJsonString(booksJsonObject, "size_sd");
					String size_tr = getJsonString(booksJsonObject, "size_tr");
					String is_copy_sd = getJsonString(booksJsonObject, "is_copy_sd");
					String is_copy = getJsonString(booksJsonObject, "is_copy");
					String price = booksJsonObject.getString("price");
					// The publisher name comes from pubcompany here, not from publisher_name as in
					// the detail calls.
					String publisher = booksJsonObject.getString("pubcompany");
					String filePubDate = booksJsonObject
							.getString("fileupdatetime");

					// 注意判空
					String ext = getJsonString(booksJsonObject, "ext");
					String ext_sd = getJsonString(booksJsonObject, "ext_sd");
					String ext_tr = getJsonString(booksJsonObject, "ext_tr");
					String image_path = getJsonString(booksJsonObject, "image");
					String orientation = getJsonString(booksJsonObject,
							"orientation");

					int seriesId = getJsonInt(booksJsonObject, "series_id");
					int publisherId = getJsonInt(booksJsonObject, "publisher_id");
					String seriesName = getJsonString(booksJsonObject,
							"seriesname");
					// The local names are crossed: pubdetaildate is stored as the book's pubdate
					// below, and fileupdatetime as its file update time.
					String fileUpdateTime = getJsonString(booksJsonObject,
							"pubdetaildate");
					// 购买时间
					String pDate = getJsonString(booksJsonObject, "dTime");

					Book book = new Book();
					book.setAutoPage(getJsonInt(booksJsonObject, "is_automatic_page"));
					book.setSupportRecord(getJsonInt(booksJsonObject, "is_record"));
					book.setOrientation(orientation);
					book.setPublisherId(publisherId);
					Series series = new Series();
					series.setId(seriesId);
					book.setSeries(series);
					book.setId(Integer.valueOf(book_id));
					book.setDesc(bookDesc);
					book.setName(name);
					// The image path is first set from thumb and replaced further down by the
					// image field, which is "" when absent, so the later value is the one that
					// stays.
					book.setImagePath(thumb);
					book.setFilePath(file);

					book.setTotalSize(size);

					book.setPrice(formatPrice(price));
					book.setPublisher(publisher);
					// dTime holds the purchase time and only its first ten characters are kept, so
					// a yyyy-MM-dd HH:mm:ss value keeps yyyy-MM-dd. A shorter value, including the
					// "" for a missing field, throws and ends the call with code 2.
					book.setPurchaseTime(pDate.substring(0, 10));
					book.setPubdate(fileUpdateTime);
					book.setFileupdatetime(filePubDate);
					book.setExt(ext);

					book.setImagePath(image_path);

					// setSeriesIdAndName reuses the Series attached a few lines up and adds its
					// name, so the book ends up with a single Series holding both.
					setSeriesIdAndName(book, seriesId, seriesName);

					book.setPublisherId(publisherId);

					if (!TextUtils.isEmpty(file_sd)) {
						book.setFileUrlForSD(file_sd);
						book.setFileSizeSd(size_sd);
					}

					if (!TextUtils.isEmpty(file_tr)) {
						book.setFileUrlForProbation(file_tr);
						book.setFileSizeProbation(size_tr);
					}

					book.setExtSd(ext_sd);
					book.setExtTr(ext_tr);
					book.setIsCopySd(is_copy_sd);
					book.setIsCopy(is_copy);
					book.setFree_tag(getJsonString(booksJsonObject, "free_tag"));

					// A null list still runs the parse, which then only reports whether the reply
					// is well formed.
					if (alBoughtBooks != null) {
						alBoughtBooks.add(book);
					}
				}
			}
			resultCode = 0;
			request.abort();
			httpClient.getConnectionManager().shutdown();
		} catch (SocketException e) {
			resultCode = 1;
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = 2;
		}
		return resultCode;
	}

	/**
	 * Sets only the series id, reusing the book's Series when present so a name or price already
	 * on it is kept; a book without one gets a new Series.
	 */
	private void setSeriesId(Book book, int seriesId) {
		Series series = book.getSeries();
		if (series == null) {
			series = new Series();
		}
		series.setId(seriesId);
		book.setSeries(series);
	}

	/**
	 * Like setSeriesId but also overwrites the name, with "" when the response lacked it.
	 */
	private void setSeriesIdAndName(Book book, int seriesId, String seriesName) {
		Series series = book.getSeries();
		if (series == null) {
			series = new Series();
		}
		series.setId(seriesId);
		series.setName(seriesName);
		book.setSeries(series);
	}

	/**
	 * Writes id, name and both series prices in one step. Callers pass prices already formatted,
	 * or empty strings when the server sent none.
	 */
	private void setSeriesPricing(Book book, int seriesId, String seriesName,
			String price, String originalPrice) {
		Series series = book.getSeries();
		if (series == null) {
			series = new Series();
		}
		series.setId(seriesId);
		series.setName(seriesName);
		series.setPrice(price);
		series.setOriginalPrice(originalPrice);
		book.setSeries(series);
	}

	// 更新次数接口
    public synchronized int recordUpdateCount(int user_id, int type) {
        // Reports an update count to the server for the given id and type; the reply is only
        // logged and checked for status 1. Returns 0 for any other reply, including non-200 ones,
        // 1 for status 1 or a socket failure, and 2 on other exceptions.
        int resultCode;
		// Example: user_id 9 and type 2 give .../updateNum/bookid/9/type/2/format/json.
		String pathString = UPDATE_NUM_URL.replace("#",
				String.valueOf(user_id)).replace("%", String.valueOf(type));
		try {
			HttpGet request = new HttpGet(
					pathString);
			HttpClient httpClient = createHttpExecutor();
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				// Logs the whole reply body at error level under the devtrace tag before parsing
				// it.
				Logger.error("devtrace", "更新次数：" + sb.toString());
				JSONObject jsonObject = new JSONObject(sb.toString());
				String status = jsonObject.getString("statuscode");
				// A statuscode that is not numeric throws here and yields 2.
				if (Integer.valueOf(status) == 1) {
					request.abort();
					httpClient.getConnectionManager().shutdown();
					return 1;
				}
			}
			resultCode = 0;
			request.abort();
			httpClient.getConnectionManager().shutdown();
		} catch (SocketException e) {
			resultCode = 1;
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = 2;
		}
		return resultCode;
	}

	/**
	 * 获取出版社
	 */
	public synchronized boolean loadPublishers(int user_id,
			List<PublisherLogo> alPublishers) {
        // Loads publisher logos into alPublishers and returns true only when the server status is
        // 0 and every entry parsed. Only URL, I/O and JSON exceptions are caught; a non-numeric id
        // or status raises NumberFormatException, which reaches the caller. Entries parsed before
        // a failure stay in the list.
        boolean resultCode = false;
        String URL;
        StringBuilder sb = null;
        JSONObject jsonObject;
        String statuscode;
        PublisherLogo publisherLogo;
        try {
            URL = PUBLISHERS_URL;
            // PUBLISHERS_URL has no trailing slash, so the user segment starts with one; -1 leaves
            // it out.
            if (user_id != -1) {
                URL += "/user/" + user_id;
            }
            HttpGet request1 = new HttpGet(
                    URL);
            HttpClient httpClient1 = createHttpExecutor();
            HttpResponse response1 = httpClient1.execute(request1);

            if (response1.getStatusLine().getStatusCode() == 200) {
                sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        response1.getEntity().getContent()));
                String line = br.readLine();
                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                }

                jsonObject = new JSONObject(sb.toString());
                statuscode = jsonObject.getString("statuscode");
                // Any non-zero status is logged with its value and leaves the result false.
                if (Integer.valueOf(statuscode) == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("publishers");
                    JSONObject json;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        json = jsonArray.getJSONObject(i);
                        String id = json.getString("id");
                        String name = json.getString("name");
                        String short_name = json.getString("short_name");
                        String img_url = json.getString("img_url");
                        String thumb_url = json.getString("thumb_url");
                        String original_url = json.getString("original_url");
                        publisherLogo = new PublisherLogo();
                        publisherLogo.setId(Integer.valueOf(id));
                        publisherLogo.setName(name);
                        publisherLogo.setShort_name(short_name);
                        publisherLogo.setImg_url(img_url);
                        publisherLogo.setThumb_url(thumb_url);
                        publisherLogo.setOriginal_url(original_url);
                        // Publishers are appended, not replacing what the caller's list already
                        // held.
                        alPublishers.add(publisherLogo);
                    }
                    resultCode = true;
                } else {
                    Logger.error("UpdateDatabase", "更新出版社标签失败！（出版社）,statuscode = " + statuscode);
                }
                request1.abort();
                httpClient1.getConnectionManager().shutdown();
            }
        } catch (MalformedURLException e) {
			Logger.error("getAllPublishers", " --MalformedURLException-- ");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.error("getAllPublishers", " --IOException-- ");
			e.printStackTrace();
		} catch (JSONException e) {
			Logger.error("getAllPublishers", " --JSONException-- ");
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 判断json是否包含指定name，包含则返回该name的值，不包含则返回空
	 **/
	private String getJsonString(JSONObject just, String name) {
		// Returns "" when the key is absent. A JSON null comes back from org.json's getString as
		// the text "null", which is why callers compare against "null" as well as "".
		String value = "";
		try {
			if (just.has(name)) {
				value = just.getString(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 判断json是否包含指定name，包含则返回该name的整型值，不包含则返回-1
	 **/
	private int getJsonInt(JSONObject just, String name) {
		// Reads the value as text and parses it, returning -1 when the key is absent, the text is
		// empty or "null", or it is not an integer. Examples: "12" and 12 give 12; "12.5" and
		// "abc" give -1. Since -1 is also the not-set marker, a real -1 from the server cannot be
		// told apart from a missing value.
		int value = -1;
		try {
			if (just.has(name)) {
				String v = just.getString(name);
				if (!"".equals(v) && !"null".equals(v) && null != v) {
					value = Integer.valueOf(v);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 判断json是否包含指定name，包含则返回该name的array，不包含则返回null
	 **/
	private JSONArray getJsonArray(JSONObject just, String name) {
		// Returns null when the key is absent or the value is not an array, e.g. JSON null,
		// because getJSONArray then throws and the exception is only printed.
		JSONArray value = null;
		try {
			if (just.has(name)) {
				value = just.getJSONArray(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 判断json是否包含指定name，包含则返回该name的object，不包含则返回null
	 **/
	private JSONObject getJsonObject(JSONObject just, String name) {
		// Same contract as getJsonArray for objects: null when absent or not an object.
		JSONObject value = null;
		try {
			if (just.has(name)) {
				value = just.getJSONObject(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	// 获取缓存的值
	private JSONObject fetchJsonObject(String key) {
		// Returns the cached JSON object for the key, or null when it is missing or the cache read
		// fails.
		JSONObject value = null;
		try {
			value = cacheHelper.getJsonObject(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}

	/**
	 * String counterpart of fetchJsonObject; any cache exception turns into null.
	 */
	private String fetchString(String key) {
		String value = null;
		try {
			value = cacheHelper.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}

	/**
	 * URL-encodes the object's timestamp field and turns + into %2B, so spaces and literal pluses
	 * both arrive as %2B; "a b" becomes a%2Bb. Returns null when the field is missing.
	 */
	private String encodeTimestamp(JSONObject json) {
		String retString = null;
		try {
			retString = json.getString("timestamp");
			retString = URLEncoder.encode(retString, "UTF-8");
			// The server reads the segment back with %2B decoded as a plus, which is the form a
			// space has here after encoding.
			retString = retString.replace("+", "%2B");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retString;

	}


    /**
     * Produces a segment such as /series/a%2Bb when the cache holds a JSON object under key and
     * the flag stored under paramName reads clicked; otherwise returns "". The flag is read only
     * after the object check, so a section never cached needs no flag entry.
     */
    private String getClickedValue(String key, String paramName, String prefixValue) {
        String retValue = "";
        JSONObject cacheValueJson2 = fetchJsonObject(key);
        // A section that was cached but not yet clicked sends nothing, so the server keeps
        // counting from the previous timestamp.
        if (cacheValueJson2 != null && cacheHelper.getString(paramName).equals("clicked")) {
            String timestamp = encodeTimestamp(cacheValueJson2); 
            if (!AppUtils.isEmpty(timestamp)) {
                retValue = prefixValue + timestamp;
            }
        }
        return retValue;
    }

    /**
     * Reads the section object named key from the result. A count above zero turns the red point
     * on, caches the section object under paramName so its timestamp goes out next time, and marks
     * cacheKey unclicked. A zero, missing or non-numeric count, or a missing section, turns the
     * point off and leaves the cache alone. Example: {"count":"3","timestamp":"t"} turns the flag
     * on and caches that object.
     */
    private void applyCountFlag(JSONObject jsonObject, String key, String flagName, String paramName, String cacheKey) {
        JSONObject tempJson = getJsonObject(jsonObject, key);
        if (tempJson != null) {
            // getJsonInt gives -1 for a missing or unparsable count, which falls into the off
            // branch.
            if (getJsonInt(tempJson, "count") > 0) {
                ConfigPrefs.setBooleanFlag(context, flagName, true);
                cacheHelper.putJson(paramName, tempJson);
                cacheHelper.putString(cacheKey, "unclicked");
            } else {
                ConfigPrefs.setBooleanFlag(context, flagName, false);
            }
        } else {
            ConfigPrefs.setBooleanFlag(context, flagName, false);
        }
    }

    /**
     * Posts the user's non-empty profile fields to the signup endpoint and returns "successful",
     * the server's error text, or a generic network message on any exception. A non-200 reply is
     * only logged and still returns "successful". On server success a user without an id takes the
     * server id and profile and becomes current; a user that already has an id is stored as a
     * separate record without switching.
     */
    public String registerTempUser(User user, boolean isKeepData) {
        String message = "successful";
        HttpPost httpPost = null;
        HttpClient httpClient = null;
        try {
            httpPost = new HttpPost(SIGNUP_URL);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // -1 marks a user the server has not assigned an id yet, so no id field is sent in
            // that case.
            if (user.getUserId() != -1) {
                params.add(new BasicNameValuePair("id", "" + user.getUserId()));
            }
            // Each field is sent only when AppUtils.isEmpty rejects it, so blank profile values
            // never overwrite server data.
            if (!AppUtils.isEmpty(user.getName())) {
                params.add(new BasicNameValuePair("username", user.getName()));
            }
            if (!AppUtils.isEmpty(user.getEmail())) {
                params.add(new BasicNameValuePair("email", user.getEmail()));
            }
            if (!AppUtils.isEmpty(user.getPassword()))
                params.add(new BasicNameValuePair("password", user.getPassword()));

            if (!AppUtils.isEmpty(user.getUser_truename())) {
                params.add(new BasicNameValuePair("user_truename", user.getUser_truename()));
            }
            if (!AppUtils.isEmpty(user.getUser_ico())) {
                params.add(new BasicNameValuePair("user_ico", user.getUser_ico()));
            }
            if (!AppUtils.isEmpty(user.getUser_gender())) {
                params.add(new BasicNameValuePair("user_gender", user.getUser_gender()));
            }
            if (!AppUtils.isEmpty(user.getUser_ages())) {
                // The age value travels under user_birthday and is read back from the same key on
                // success.
                params.add(new BasicNameValuePair("user_birthday", user.getUser_ages()));
            }

            // Form fields are encoded as UTF-8, so non-ASCII names reach the server intact.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            httpClient = createHttpExecutor();

            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                String readLine = reader.readLine();
                while (readLine != null) {
                    sb.append(readLine);
                    readLine = reader.readLine();
                }
                JSONObject jsonObject = new JSONObject(sb.toString());
                String result = jsonObject.getString("statuscode");
                if (result.equals("0")) {
                    // The caller's User object is changed in place, so after the call it carries
                    // the id assigned by the server.
                    if (user.getUserId() == -1) {
                        user.setUserId(Integer.valueOf(jsonObject.getString("user_id")));
                        user.setUser_truename(getJsonString(jsonObject, "user_truename"));
                        user.setUser_ico(getJsonString(jsonObject, "user_ico"));
                        user.setUser_gender(getJsonString(jsonObject, "user_gender"));
                        user.setUser_ages(getJsonString(jsonObject, "user_birthday"));
                        User oldUser = userStore.getCurrentUser();

                        // switchUser receives the previous current user so the store can replace
                        // it, and ShareHelper then gets that same old user to react to the change.
                        userStore.switchUser(oldUser, user);

                        ShareHelper.onUserChanged(context, oldUser);
                    } else {
                        User tempUser = new User();
                        tempUser.setUserId(jsonObject.getInt("user_id"));
                        tempUser.setName(user.getName());
                        // The login name is stored as the mobile as well, as register does.
                        tempUser.setMobile(user.getName());
                        tempUser.setEmail(user.getEmail());
                        tempUser.setPassword(user.getPassword());
                        // Login state is 1 when data is kept and -1 otherwise; both branches
                        // further down save the user the same way.
                        if(isKeepData)
                            tempUser.setLoginState(1);
                        else
                            tempUser.setLoginState(-1);
                        tempUser.setSnsName(user.getSnsName());
                        tempUser.setType(user.getType());
                        tempUser.setUser_truename(getJsonString(jsonObject, "user_truename"));
                        tempUser.setUser_ico(getJsonString(jsonObject, "user_ico"));
                        tempUser.setUser_gender(getJsonString(jsonObject, "user_gender"));
                        tempUser.setUser_ages(getJsonString(jsonObject, "user_birthday"));

                        // Server values win for age and gender; the caller's values fill in only
                        // when the reply left them empty.
                        if (tempUser.getUser_ages().equals("")) {
                            tempUser.setUser_ages(user.getUser_ages());
                        }

                        if (tempUser.getUser_gender().equals("")) {
                            tempUser.setUser_gender(user.getUser_gender());
                        }

                        if(isKeepData)
                            userStore.saveUser(tempUser);
                        else
                            userStore.saveUser(tempUser);
                    }
                } else {
                    // A server-side failure returns the error text as the message, so callers
                    // compare against "successful".
                    message = jsonObject.getString("error");
                }
            } else {
                Logger.e("UpdateDatabase", "注册临时账号失败，失败code = " + response.getStatusLine().getStatusCode());
            }
            httpPost.abort();
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a reply missing statuscode or a bad user_id, returns the
            // network message.
            message = "网络请求失败，请稍后再试。";
        } 
        return message;
    }

    /**
     * Logs in by invite code (loginType 7), by jd_pin, or by username and password, sending a
     * device identifier with each, and on status 0 builds a User from the reply and makes it
     * current. loginType -1 only checks the credentials and returns right after status 0 without
     * storing anything. Non-200 replies and exceptions report statuscode "101" with the generic
     * message; a server error keeps the server's status and error text.
     */
    public BaseModel login(String username, String password, String password_md5, String sns_name, int loginType,
                           String jd_pin, int third_id, boolean isUsePlatform) {
        BaseModel model = new BaseModel();
        HttpPost httpPost = null;
        HttpClient httpClient = null;
        try {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // Type 7 posts the mobile and code to the invite endpoint with a fixed invite code, an
            // app flag, and the MD5 password, empty when null.
            if (loginType == 7) {
                httpPost = new HttpPost(inviteLoginUrl);
                params.add(new BasicNameValuePair("mobile", username));
                params.add(new BasicNameValuePair("code", password));
                params.add(new BasicNameValuePair("invite_code", "neumedias"));
                params.add(new BasicNameValuePair("app_login", "1"));
                params.add(new BasicNameValuePair("MD5password", password_md5 == null ? "" : password_md5));
            } else if (!TextUtils.isEmpty(jd_pin)) {
                // When loginType is not 7, a non-empty jd_pin picks this route over username and
                // password; a current guest user with an id is sent along as user_id so the server
                // can link it.
                params.add(new BasicNameValuePair("jd_pin", jd_pin));
                httpPost = new HttpPost(jdLoginUrl);
                User user = userStore.getCurrentUser();
                if (user != null && AppUtils.isGuest(context, user)) {
                    if (user.getUserId() != -1){
                        params.add(new BasicNameValuePair("user_id", String.valueOf(user.getUserId())));
                    }
                }
            }else {
                // The plain username and password go to the regular login endpoint.
                params.add(new BasicNameValuePair("username", username));
                params.add(new BasicNameValuePair("password", password));
                httpPost = new HttpPost(loginUrl);
            }
            // The uid is the device MAC from WifiManager or DeviceInfo2, depending on
            // isDeviceIdInvalid, or a fallback made from the screen size: width 1080 and height
            // 1920 give unknown_emulator_width:1080height:1920 or
            // unknown_phoneOrPad_width:1080height:1920.
            String macAddress = null;
            if (isDeviceIdInvalid()) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                macAddress = info.getMacAddress();
                if(macAddress == null || macAddress.equals("")){
                    macAddress = "unknown_emulator_" + "width:" + AppUtils.getScreenWidth() + "height:" + AppUtils.getScreenHeight();
                }
            } else {
                DeviceInfo2 phoneInfo = new DeviceInfo2(
                        context);
                macAddress = phoneInfo.getMacAddress();
                if(macAddress == null || macAddress.equals("")){
                    macAddress = "unknown_phoneOrPad_" + "width:" + AppUtils.getScreenWidth() + "height:" + AppUtils.getScreenHeight();
                }
            }

            // The version is sent only when isUsePlatform is set, while platform, uid and type are
            // sent on every route.
            if(isUsePlatform) {
                params.add(new BasicNameValuePair("version", AppSettings.getInstance().getVersion()));
            }
            params.add(new BasicNameValuePair("platform", "android"));
            params.add(new BasicNameValuePair("uid", macAddress));
            // isDeviceIdInvalid is asked a second time here; the type field is _vm when it returns
            // true and _pm otherwise.
            params.add(new BasicNameValuePair("type", isDeviceIdInvalid()?"_vm":"_pm"));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            httpClient = createHttpExecutor();

            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                String readLine = reader.readLine();
                while (readLine != null) {
                    sb.append(readLine);
                    readLine = reader.readLine();
                }

                JSONObject jsonObject = new JSONObject(sb.toString());
                model.setStatuscode(jsonObject.getString("statuscode"));
                // Success is the exact text "0"; other statuses carry the server's error text
                // back.
                if (model.getStatuscode().equals("0")) {
                    // -1 is the credentials-only mode: the reply is not parsed further and no user
                    // is stored.
                    if (loginType == -1) {
                        return model;
                    }
                    User user = new User();

                    // userid must parse as an integer; a non-numeric value throws and the call
                    // reports "101".
                    user.setUserId(Integer.valueOf(jsonObject.getString("userid")));

                    String tempName = jsonObject.getString("username");
                    String tempMobile = jsonObject.getString("mobile");
                    String tempEmail = jsonObject.getString("email");

                    // The display name falls back from username to mobile to email, skipping empty
                    // values and the text "null"; if all three are blank the name stays unset. The
                    // username, mobile and email keys must exist, or getString throws before this
                    // point.
                    if (!TextUtils.isEmpty(tempName) && !tempName.equals("null")) {
                        user.setName(tempName);
                    } else {
                        if (!TextUtils.isEmpty(tempMobile)
                                && !tempMobile.equals("null")) {
                            user.setName(tempMobile);
                        } else {
                            if (!TextUtils.isEmpty(tempEmail)
                                    && !tempEmail.equals("null")) {
                                user.setName(tempEmail);
                            }
                        }
                    }

                    // Email is stored only when it is present and not the text "null".
                    if (!TextUtils.isEmpty(jsonObject.getString("email"))
                            && !jsonObject.getString("email").equals("null")) {
                        user.setEmail(jsonObject.getString("email"));
                    }

                    if (!TextUtils.isEmpty(jsonObject.getString("mobile"))
                            && !jsonObject.getString("mobile").equals("null")) {
                        // The mobile is stored only when mobile_check equals 1; other values,
                        // including a missing check, leave it unset.
                        if (getJsonInt(jsonObject, "mobile_check") == 1) {
                            user.setMobile(jsonObject.getString("mobile"));
                        }
                    }
                    user.setSnsName(sns_name);
                    user.setType(loginType);
                    // The password as typed by the user is stored on the User, together with the
                    // md5pw value from the reply below.
                    user.setPassword(password);

                    // The true name falls back through user_truename, sns_name, username, mobile
                    // and email, then is URL-decoded, so "a%20b" becomes "a b".
                    String alternativeStr = getJsonString(jsonObject, "user_truename");
                    alternativeStr = AppUtils.isEmpty(alternativeStr) ? sns_name : alternativeStr;
                    alternativeStr = AppUtils.isEmpty(alternativeStr) ? tempName : alternativeStr;
                    alternativeStr = AppUtils.isEmpty(alternativeStr) ? tempMobile : alternativeStr;
                    alternativeStr = AppUtils.isEmpty(alternativeStr) ? tempEmail : alternativeStr;
                    if(!AppUtils.isEmpty(alternativeStr)) {
                        user.setUser_truename(URLDecoder.decode(alternativeStr,"UTF-8"));
                    }

                    user.setMd5pw(getJsonString(jsonObject, "md5pw"));
                    user.setUser_ico(getJsonString(jsonObject, "user_ico"));
                    user.setUser_gender(getJsonString(jsonObject, "user_gender"));
                    user.setUser_ages(getJsonString(jsonObject, "user_birthday"));
                    user.setOrg_type(getJsonString(jsonObject, "org_type"));
                    user.setBindPhoneState(getJsonInt(jsonObject, "mobile_check"));
                    user.setShowAfficheState(getJsonInt(jsonObject, "show_affiche"));
                    user.setJdPin(getJsonString(jsonObject, "jd_pin"));
                    // With a jd_pin the caller's third_id is stored and the pin becomes the name
                    // if none was set. Otherwise third_id 0 and a lower-cased username whose end
                    // matches two letters, two letters or digits and four digits (e.g. ab1c2345)
                    // give -1, and invite logins give 7; other cases leave thirdId at the User
                    // default.
                    if (!AppUtils.isEmpty(jd_pin)) {
                        user.setThirdId(third_id);
                        if(user.getName() == null){
                            user.setName(jd_pin);
                        }
                    } else {
                        if (third_id == 0 && username != null && AppUtils.matches("[a-z]{2}[0-9a-zA-Z]{2}\\d{4}$", username.toLowerCase())) {
                            user.setThirdId(-1);
                        } else if (loginType == 7) {
                            user.setThirdId(7);
                        }
                    }

                    // VipStateConverter maps the integer flag, -1 when absent, to the state the
                    // User stores.
                    user.setVipState(VipStateConverter.convert(getJsonInt(jsonObject,"is_vip_user")));
                    user.setVipOutTime(getJsonString(jsonObject,"expire_date"));
                    user.setVipDays(getJsonString(jsonObject,"surplus_time"));

                    String countStr = getJsonString(jsonObject,"voucher_count");
                    // Counts are copied only when the text is all digits, so "12" is stored while
                    // "", "-1" and "1.5" are skipped.
                    if (!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr)) {
                        user.setVoucherCount(Integer.valueOf(countStr));
                    }

                    countStr = getJsonString(jsonObject,"gift_card_count");
                    if (!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr)) {
                        user.setGiftCardCount(Integer.valueOf(countStr));
                    }

                    countStr = getJsonString(jsonObject,"prepaid_card_balance");
                    if (!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr)) {
                        user.setPrepaidCardBalance(String.valueOf(countStr));
                    }

                    countStr = getJsonString(jsonObject,"credits");
                    if(!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr)){
                        user.setCredits(Integer.valueOf(countStr));
                    }

                    // getJsonInt returns an int and String.valueOf of an int is never empty, so
                    // the first branch runs: a missing headdress stores "-1", a present one its
                    // number.
                    int headDressValue = getJsonInt(jsonObject,"headdress");
                    if(!TextUtils.isEmpty(String.valueOf(headDressValue))) {
                        user.setFiara_ico(String.valueOf(headDressValue));
                    }else {
                        user.setFiara_ico("0");
                    }

                    String sunlightStr = getJsonString(jsonObject,"sunlight");
                    if(!TextUtils.isEmpty(sunlightStr))
                        user.setSunlight(sunlightStr);

                    String titleStr = getJsonString(jsonObject,"title");
                    if(!TextUtils.isEmpty(titleStr))
                        user.setTitle(titleStr);

                    String levelStr = getJsonString(jsonObject,"user_level");
                    if(!TextUtils.isEmpty(levelStr))
                        user.setLevel(AppUtils.parseLevel(levelStr));

                    String tagStr = getJsonString(jsonObject,"user_tag");
                    if(!TextUtils.isEmpty(tagStr))
                        user.setTaste(tagStr);

                    // The current user is read before the switch so that ShareHelper receives the
                    // user being replaced.
                    User oldUser = userStore.getCurrentUser();
                    userStore.switchUser(oldUser, user);
                    ShareHelper.onUserChanged(context, oldUser);

                } else {
                    model.setError(jsonObject.getString("error"));
                }
            } else {
                // 101 covers both non-200 replies and exceptions, so callers cannot tell them
                // apart by status.
                model.setStatuscode("101");
                model.setError("网络请求失败，请稍后再试。");
            }
            httpPost.abort();
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("e", e.getMessage() + "");
            model.setStatuscode("101");
            model.setError("网络请求失败，请稍后再试。");
        }

        return model;
    }


    /**
     * Logs in through a library (loginType 4) or an education platform (5); any other type throws
     * inside the try and is reported as "101" with the network message. On status 0 it builds and
     * switches to a User whose name is the server user id and whose thirdId is the org id, then
     * clears the date_today preferences. Resources are released in finally, so the early return
     * after checkResponse also ends with the request aborted and the client shut down.
     */
    public BaseModel loginByLibrary(int loginType,String user_name, String password,
                                    String org_id, boolean isUserPlatform,String version) {
        BaseModel model = new BaseModel();
        HttpPost httpPost = null;
        HttpClient httpClient = null;
        try {

            String url;
            // The switch picks only the endpoint; the form fields are the same for both routes.
            switch (loginType){
                case 4: // library login
                    url = LIBRARY_LOGIN_URL;
                    break;
                case 5: // education platform login
                    url = THIRD_LOGIN_URL;
                    break;
                default:
                    throw new Exception("现有代码没有处理你的loginType!");
            }
            httpPost = new HttpPost(url);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("org_id", org_id));
            params.add(new BasicNameValuePair("user_name", user_name));
            params.add(new BasicNameValuePair("password", password));
            // Platform and version are sent only when isUserPlatform is false, and the version
            // sent is appVersion.
            if(!isUserPlatform) {
                params.add(new BasicNameValuePair("platform", "android"));
                params.add(new BasicNameValuePair("version", appVersion));
            }
            String macAddress = null;
            String deviceType;
            // The MAC source follows the same choice as in login, but the fallback check below
            // runs once for both sources.
            if (isDeviceIdInvalid()) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                macAddress = info.getMacAddress();
                deviceType = "emulator_";
            } else {
                DeviceInfo2 phoneInfo = new DeviceInfo2(
                        context);
                macAddress = phoneInfo.getMacAddress();
                deviceType = "phoneOrPad_";
            }

            // deviceType picks the label in the fallback, e.g.
            // unknown_phoneOrPad_width:1080height:1920.
            if(macAddress == null || macAddress.equals("")){
                macAddress = "unknown_" + deviceType + "width:" + AppUtils.getScreenWidth() + "height:" + AppUtils.getScreenHeight();
            }

            params.add(new BasicNameValuePair("uid", macAddress));
            params.add(new BasicNameValuePair("type", isDeviceIdInvalid()?"_vm":"_pm"));

            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            httpClient = createHttpExecutor();

            // checkResponse returns null for a non-200 reply after storing the HTTP code and
            // message in model; that return still passes through finally.
            HttpResponse response = checkResponse(httpPost,httpClient,model);

            if(response == null){
                return model;
            }

            // The body is read through the shared helper instead of an inline loop.
            String result = readResponseString(response);
            JSONObject jsonObject = new JSONObject(result);
            model.setStatuscode(jsonObject.getString("statuscode"));
            if (model.getStatuscode().equals("0")) {
                User user = new User();

                String uid = jsonObject.getString("userid");
                String userTureName = getJsonString(jsonObject,"user_truename");

                // userid must be numeric, and the same text also becomes the user name.
                user.setUserId(Integer.valueOf(uid));
                user.setName(uid);
                user.setType(loginType);
                user.setPassword(password);
                // An empty user_truename falls back to the login name typed in; otherwise the
                // value is URL-decoded.
                user.setUser_truename(AppUtils.isEmpty(userTureName)?user_name:URLDecoder.decode(userTureName,"UTF-8"));
                user.setUser_ico(getJsonString(jsonObject, "user_ico"));
                user.setUser_gender(getJsonString(jsonObject,"user_gender"));
                user.setUser_ages(getJsonString(jsonObject,"user_birthday"));
                user.setOrg_type(getJsonString(jsonObject, "org_type"));
                // org_id must be numeric; a parse failure here, after the server accepted the
                // login, ends in the generic catch with "101".
                user.setThirdId(Integer.parseInt(org_id));
                // The login path is stored as the ordinal of a LoginPathUtils.LoginPath value, so
                // reordering that enum changes what already stored users mean.
                if(loginType == 4) {
                    user.setLoginPath(LoginPathUtils.LoginPath.LIBRARY.ordinal());
                }else{
                    user.setLoginPath(LoginPathUtils.LoginPath.EDU.ordinal());
                }
                user.setJdPin(getJsonString(jsonObject, "jd_pin"));
                String user_mobile = getJsonString(jsonObject, "mobile");
                // A JSON null mobile arrives as the text "null" and is stored as "".
                user.setMobile(user_mobile.equals("null")?"":user_mobile);
                user.setBindPhoneState(getJsonInt(jsonObject, "mobile_check"));

                user.setVipState(VipStateConverter.convert(getJsonInt(jsonObject,"is_vip_user")));
                user.setVipOutTime(getJsonString(jsonObject,"expire_date"));

                String countStr = getJsonString(jsonObject,"voucher_count");
                if (!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr)) {
                    user.setVoucherCount(Integer.valueOf(countStr));
                }

                countStr = getJsonString(jsonObject,"gift_card_count");
                if (!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr)) {
                    user.setGiftCardCount(Integer.valueOf(countStr));
                }

                countStr = getJsonString(jsonObject,"prepaid_card_balance");
                if (!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr)) {
                    user.setPrepaidCardBalance(String.valueOf(countStr));
                }

                countStr = getJsonString(jsonObject,"credits");
                if(!TextUtils.isEmpty(countStr) && TextUtils.isDigitsOnly(countStr)){
                    user.setCredits(Integer.valueOf(countStr));
                }

                // Unlike login, headdress is read as text and left unset when absent.
                String headDressStr = getJsonString(jsonObject,"headdress");
                if(!TextUtils.isEmpty(headDressStr)) {
                    user.setFiara_ico(headDressStr);
                }

                String sunlightStr = getJsonString(jsonObject,"sunlight");
                if(!TextUtils.isEmpty(sunlightStr))
                    user.setSunlight(sunlightStr);

                String titleStr = getJsonString(jsonObject,"title");
                if(!TextUtils.isEmpty(titleStr))
                    user.setTitle(titleStr);

                String tagStr = getJsonString(jsonObject,"user_tag");
                if(!TextUtils.isEmpty(tagStr))
                    user.setTaste(tagStr);

                User oldUser = userStore.getCurrentUser();
                userStore.switchUser(oldUser, user);

                ShareHelper.onUserChanged(context, oldUser);
                model.setStatuscode("0");
                // Clears the whole date_today preferences file on each successful library or
                // platform login.
                context.getSharedPreferences("date_today", Context.MODE_PRIVATE).edit().clear().commit();
            } else {
                model.setError(jsonObject.getString("error"));
                releaseResources(httpPost, httpClient);
            }
        } catch(JSONException e){
            Logger.e("e", e.getMessage() + "");
            model.setStatuscode("101");
            model.setError("网络数据解析失败！");
        }catch(Exception e){
            Logger.e("e", e.getMessage() + "");
            model.setStatuscode("101");
            model.setError("网络请求失败，请稍后再试。");
        } finally {
            // Runs on every exit, so callers never need to release anything.
            releaseResources(httpPost, httpClient);
        }

        return model;
    }


    /**
     * Fetches the library list into libraries, filling province, id and name, and reports the
     * result in the model: the server status on success, the HTTP code for non-200, "101" with a
     * parse or network message on exceptions. A reply without a libraries array makes getJsonArray
     * return null and the loop throw, which lands in the generic catch.
     */
    public BaseModel loadLibraries(List<Library> libraries) {
        // A GET despite the variable name; releaseResources accepts any request type.
        HttpGet httpPost = null;
        HttpClient httpClient = null;
        BaseModel model = new BaseModel();
        try {
            httpPost = new HttpGet(LIBRARIES_URL);

            httpClient = createHttpExecutor();

            // A null response means checkResponse already stored the HTTP code and released the
            // client.
            HttpResponse response = checkResponse(httpPost,httpClient,model);

            if(response == null){
                return model;
            }
            String result = readResponseString(response);

            JSONObject jsonObject = new JSONObject(result);
            model.setStatuscode(jsonObject.getString("statuscode"));

            // A non-zero status carries the server's error text and returns before the list is
            // touched.
            if (!model.getStatuscode().equals("0")) {
                model.setError(jsonObject.getString("error"));
                releaseResources(httpPost, httpClient);
                return model;
            }

            JSONArray jsonArray = getJsonArray(jsonObject,"libraries");

            for (int i=0; i<jsonArray.length(); i++) {
                Library library = new Library();
                JSONObject jsObject = jsonArray.getJSONObject(i);
                String province = jsObject.getString("province");
                String org_id = jsObject.getString("org_id");
                String org_name = jsObject.getString("org_name");
                library.setProvince(province);
                // org_id must be numeric; entries before a bad one stay in the list.
                library.setId(Integer.valueOf(org_id));
                library.setName(org_name);
                libraries.add(library);
            }
        } catch (JSONException e) {
            Logger.e("e", e.getMessage() + "");
            model.setStatuscode("101");
            model.setError("网络数据解析失败！");
        }catch (Exception e){
            Logger.e("e", e.getMessage() + "");
            model.setStatuscode("101");
            model.setError("网络请求失败，请稍后再试。");
        } finally {
            releaseResources(httpPost, httpClient);
        }

        return model;
    }

    /**
     * True when the telephony service reports no device id or a value of fifteen zeros. login and
     * loginByLibrary use it to choose the MAC source and the _vm or _pm type.
     */
    public boolean isDeviceIdInvalid() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID = telephonyManager.getDeviceId();
        // The null test comes first, so equals is reached only with a value.
        return (deviceID == null) || deviceID.equals("000000000000000");
    }


    /**
     * 用户注册
     *
     * @return "successful" 注册成功；否则为服务器返回的错误信息，请求失败时为 "9999" 或网络错误提示
     */
    public String register(String name, String password, String email, String snsName, int type) {
        // Posts name, password and email. On status 0 it stores a new User with the returned id,
        // the name reused as mobile and login state -1, without making it current. Returns
        // "successful", the server's error text, "9999" when the HTTP status is not 200, or the
        // network message on any exception.
        String userState = "9999";
        HttpPost httpRequest = null;
        HttpClient httpHostExecutor = null;
        HttpResponse httpResponse;
        try {
            httpRequest = new HttpPost(registerUrl);

            // Unlike registerTempUser, all three fields are sent even when empty.
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("username", name));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("email", email));
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            httpHostExecutor = createHttpExecutor();
            httpResponse = httpHostExecutor.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                StringBuilder builder = new StringBuilder();
                BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(httpResponse.getEntity().getContent()));
                String s = buffer.readLine();
                while (s != null) {
                    builder.append(s);
                    s = buffer.readLine();
                }

                JSONObject jsonObject = new JSONObject(builder.toString());
                String stateCode = jsonObject.getString("statuscode");
                if (stateCode.equals("0")) {
                    String userId = jsonObject.getString("userid");
                    User currentUser = new User();
                    // userid must be numeric; a bad value ends in the catch with the network
                    // message.
                    currentUser.setUserId(Integer.valueOf(userId));
                    currentUser.setName(name);
                    currentUser.setMobile(name);
                    currentUser.setEmail(email);
                    currentUser.setLoginState(-1);
                    currentUser.setSnsName(snsName);
                    currentUser.setType(type);
                    // saveUser only stores the record; the current user stays the same.
                    userStore.saveUser(currentUser);
                    userState = "successful";
                } else {
                    // A missing error field throws and returns the network message instead.
                    userState = jsonObject.getString("error");
                }
            }else {
                Logger.e("UpdateDatabase","注册失败，失败code = "+httpResponse.getStatusLine().getStatusCode());
            }
            httpRequest.abort();
            httpHostExecutor.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            userState = "网络请求失败，请稍后再试。";
        }
        return userState;
    }
    /**
     * Loads every recommendation block with its goods, marking a goods paid when its id is in the
     * cached "good" list. Status comes back as the HTTP code for non-200 replies, the server
     * status otherwise, and "1" on any exception; blocks parsed before an exception stay in
     * rootList.
     */
    public BaseModel loadRecommendations(List<Recommend> rootList, Map<String, String> params) {
        BaseModel baseModel = new BaseModel();
        try {
            String builderUrl = RECOMMENDATIONS_URL;
            // Each map key adds its segment only when present; with a null map only the trailing
            // slash is added.
            if (params != null) {
                // key_param_user is sent under an /offset/ segment and key_param_offset under
                // another /offset/ further along, exactly as written here.
                builderUrl = builderUrl + ((params.get("key_param_user") != null) ? ("/offset/" + params.get("key_param_user")) : "");
                builderUrl = builderUrl + ((params.get("key_param_client") != null) ? ("/client/" + params.get("key_param_client")) : "");
                // The version segment is added only when params is non-null and appVersion is
                // known.
                builderUrl = builderUrl + ((appVersion.equals("") ? "" : "/version/" + appVersion));
                builderUrl = builderUrl + ((params.get("key_param_recommendation") != null) ? ("/recommendation/" + params.get("key_param_recommendation")) : "");
                builderUrl = builderUrl + ((params.get("key_param_limit") != null) ? ("/limit/" + params.get("key_param_limit")) : "");
                builderUrl = builderUrl + ((params.get("key_param_offset") != null) ? ("/offset/" + params.get("key_param_offset")) : "");
                builderUrl = builderUrl + ((params.get("key_param_time_zone") != null) ? ("/time_zone/" + AppUtils.encodeParam(params.get("key_param_time_zone"))) : "");
                builderUrl = builderUrl + ((params.get("key_param_osl") != null) ? ("/osl/" + params.get("key_param_osl")) : "");
                builderUrl = builderUrl + ((params.get("age") != null) ? ("/age/" + params.get("age")) : "");
                builderUrl = builderUrl + ((params.get("user") != null) ? ("/user/" + params.get("user")) : "");
            }
            // A trailing slash closes the path in every case, e.g. .../age/3/user/5/.
            builderUrl += "/";
            Logger.d("UpdateDatabase", "请求推荐路径：" + builderUrl);
            HttpClient httpHostExecutor = null;
            HttpGet httpRequest = new HttpGet(builderUrl);
            HttpResponse httpResponse;
            httpHostExecutor = createHttpExecutor();
            httpResponse = httpHostExecutor.execute(httpRequest);
            // A non-200 reply returns with the HTTP code as status and nothing added.
            if (httpResponse.getStatusLine().getStatusCode() != 200) {
                Logger.e("UpdateDatabase", "Status Code : " + httpResponse.getStatusLine().getStatusCode());
                baseModel.setStatuscode(httpResponse.getStatusLine().getStatusCode() + "");
                return baseModel;
            }
            StringBuilder builder = new StringBuilder();
            BufferedReader buffer = new BufferedReader(
                    new InputStreamReader(httpResponse.getEntity().getContent()));
            String s = buffer.readLine();
            while (s != null) {
                builder.append(s);
                s = buffer.readLine();
            }
            JSONObject root = new JSONObject(builder.toString());
            String stateCode = root.getString("statuscode");
            baseModel.setStatuscode(stateCode);
            // Any non-zero server status returns at once with that status and an untouched list.
            if (Integer.valueOf(stateCode).intValue() != 0) {
                httpRequest.abort();
                httpHostExecutor.getConnectionManager().shutdown();
                return baseModel;
            }
            JSONArray recommendsArray = getJsonArray(root, "recommendations");
            CacheManager cacheManager = CacheManager.getInstance(context);
            JSONArray goodsList = null;
            // Cache read failures are ignored, which leaves every goods unpaid unless listed.
            List<String> goodsIdList = new ArrayList<>();
            try {
                goodsList = cacheManager.getCachedArray("good");
            } catch (Exception e) {
            }
            if (goodsList != null && goodsList.length() > 0) {
                goodsIdList.clear();
                for (int i = 0; i < goodsList.length(); i++) {
                    goodsIdList.add(goodsList.getString(i));
                }
            }

            for (int j = 0; j < recommendsArray.length(); j++) {
                Recommend rootItem = new Recommend();
                List<Goods> mGoodsList = new ArrayList<>();
                JSONObject recommendItem = recommendsArray.getJSONObject(j);
                String id = recommendItem.getString("id");
                String title = recommendItem.getString("title");
                String type = recommendItem.getString("type");
                String gallery = recommendItem.getString("gallery");
                JSONArray array = getJsonArray(recommendItem, "goods");
                // A block without a goods array is skipped entirely and is not added to rootList.
                if (array == null) {
                    continue;
                }
                for (int in = 0; in < array.length(); in++) {
                    JSONObject itemMap = array.getJSONObject(in);
                    String goods_id = itemMap.getString("id");
                    String price = itemMap.getString("price");
                    String name = itemMap.getString("name");
                    String pubdate = itemMap.getString("pubdate");
                    String orientation = itemMap.getString("orientation");
                    String thumb_url = itemMap.getString("thumb");
                    String image_url = itemMap.getString("image");
                    String goods_type = getJsonString(itemMap, "type");
                    String description = getJsonString(itemMap, "description");
                    String publisherName = getJsonString(itemMap, "publisher_name");
                    String ages = getJsonString(itemMap, "ages_text");
                    // getJsonInt does not throw, so this try only guards; a missing bundle gives
                    // -1.
                    int bundleId = -1;
                    try {
                        bundleId = getJsonInt(itemMap, "bundle");
                    } catch (Exception e) {
                    }
                    int seriesId = getJsonInt(itemMap, "series_id");
                    int publisherId = getJsonInt(itemMap, "publisher_id");
                    String regionalRestriction = getJsonString(itemMap, "regional_restriction");

                    Goods goods = new Goods();
                    goods.setId(Integer.valueOf(goods_id));
                    goods.setName(name);
                    goods.setImage_url(image_url);
                    goods.setPrice(price);
                    goods.setBookstoreBook(1);
                    goods.setPublishing_time(pubdate);
                    if (orientation != null
                            && !orientation.equals("")
                            && !orientation.equals("null")) {
                        goods.setOrientation(Integer.valueOf(orientation));
                    }

                    goods.setPay_status(0);
                    // Compares the ids as strings, and the first match marks the goods paid; goods
                    // not found stay at 0.
                    for (int rootIndex = 0; goodsIdList != null && rootIndex < goodsIdList.size(); rootIndex++) {
                        if (goodsIdList.get(rootIndex).equals(goods_id)) {
                            goods.setPay_status(1);
                            break;
                        }
                    }
                    goods.setThumb_url(thumb_url);
                    goods.setType(goods_type);
                    // A bundle item is its own bundle, so its id doubles as its bundle id; other
                    // items carry the bundle they belong to, or -1.
                    if (goods_type.equals("bundle")) {
                        goods.setBundle_id(Integer.valueOf(goods_id));
                    } else {
                        goods.setBundle_id(bundleId);
                    }
                    goods.setDescription(description);
                    goods.setSeriesId(seriesId);
                    goods.setPublisherId(publisherId);
                    goods.setAge_text(ages);
                    goods.setPublisherName(publisherName);
                    goods.setSeriesName(getJsonString(itemMap, "series_name"));
                    goods.setGoodsNum(getJsonString(itemMap, "goods_num"));
                    goods.setRegionalRestriction(regionalRestriction);
                    goods.setFree_tag(getJsonString(itemMap, "free_tag"));
                    goods.setOriginal_price(getJsonString(itemMap, "original_price"));

                    goods.setBookVipState(getJsonInt(itemMap, "is_vip_goods"));
                    // AppUtils.toInt converts each limit, discount and library field from its text
                    // form, which is "" when absent.
                    goods.setLimitBook(AppUtils.toInt(getJsonString(itemMap, "limit_book")));
                    goods.setLimitBookEnd(AppUtils.toInt(getJsonString(itemMap, "limit_book_end")));
                    goods.setDiscountBook(AppUtils.toInt(getJsonString(itemMap, "discount_book")));
                    goods.setDiscountBookEnd(AppUtils.toInt(getJsonString(itemMap, "discount_book_end")));
                    goods.setBookLibrary(AppUtils.toInt(getJsonString(itemMap, "book_library_num")));

                    mGoodsList.add(goods);
                }
                rootItem.setId(Integer.valueOf(id));
                rootItem.setName(title);
                rootItem.setType(type);
                rootItem.setGallery(gallery);
                rootItem.setGoodsList(mGoodsList);
                rootList.add(rootItem);
            }

            httpRequest.abort();
            httpHostExecutor.getConnectionManager().shutdown();
        } catch (SocketException e) {
            e.printStackTrace();
            baseModel.setStatuscode("1");
        } catch (Exception e) {
            e.printStackTrace();
            baseModel.setStatuscode("1");
        }
        return baseModel;
    }
    /**
     * Loads a single recommendation block, paged by offset and limit, into a Recommend whose
     * statuscode is the server's, with the error text on a non-zero status. Non-200 replies and
     * exceptions return the Recommend with no status set. Paid flags come from the cached "good"
     * ids, as in loadRecommendations.
     */
    public Recommend loadRecommendation(Map<String, String> params, int offset, int limit, int user, int recommendation) {
        Recommend root = new Recommend();
        try {
            String builderUrl = RECOMMENDATIONS_URL;
            // The offset is sent on every call, while limit, user and recommendation are left out
            // when -1; offset 0 and limit 10 give .../offset/0/limit/10 followed by the version.
            builderUrl += "/offset/" + offset;
            if (limit != -1) {
                builderUrl += "/limit/" + limit;
            }
            if (user != -1) {
                builderUrl += "/user/" + user;
            }
            if (recommendation != -1) {
                builderUrl += "/recommendation/" + recommendation;
            }
            // With a params map, time zone and osl are added the same way as in
            // loadRecommendations.
            if (params != null) {
                builderUrl = builderUrl + ((params.get("key_param_time_zone") != null) ? ("/time_zone/" + AppUtils.encodeParam(params.get("key_param_time_zone"))) : "");
                builderUrl = builderUrl + ((params.get("key_param_osl") != null) ? ("/osl/" + params.get("key_param_osl")) : "");
                // A user in params adds a second /user/ segment after the one from the user
                // argument when both are given.
                if (params.get("user") != null) {
                    builderUrl = builderUrl + ("/user/" + params.get("user"));
                }
            }
            // appVersion is appended even when empty, which leaves a trailing /version/.
            builderUrl += "/version/" + appVersion;
            Logger.d("UpdateDatabase", "请求推荐路径：" + builderUrl);
            HttpClient httpHostExecutor = null;
            HttpGet httpRequest = new HttpGet(builderUrl);
            HttpResponse httpResponse;
            httpHostExecutor = createHttpExecutor();
            httpResponse = httpHostExecutor.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {

                StringBuilder builder = new StringBuilder();
                BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(httpResponse.getEntity().getContent()));
                String s = buffer.readLine();
                while (s != null) {
                    builder.append(s);
                    s = buffer.readLine();
                }
                JSONObject jsonObject = new JSONObject(builder.toString());
                String stateCode = jsonObject.getString("statuscode");
                root.setStatuscode(stateCode);
                // On a non-zero status the error text is copied, using "" when the reply has none.
                if (Integer.valueOf(stateCode) != 0) {
                    root.setError(getJsonString(jsonObject, "error"));
                    httpRequest.abort();
                    httpHostExecutor.getConnectionManager().shutdown();
                    return root;
                }
                List<Goods> list = new ArrayList<>();
                JSONObject item = jsonObject.getJSONObject("recommendation");
                String id = item.getString("id");
                String title = item.getString("title");
                String type = item.getString("type");
                JSONArray array = getJsonArray(item, "goods");
                // Without a goods array the Recommend carries its status but no id, name or list.
                if (array == null) {
                    return root;
                }
                CacheManager cacheManager = CacheManager.getInstance(context);
                List<String> goodsIdList = new ArrayList<>();
                JSONArray goodsList = null;
                try {
                    goodsList = cacheManager.getCachedArray("good");
                } catch (Exception e) {
                }
                if (goodsList != null && goodsList.length() > 0) {
                    goodsIdList.clear();
                    for (int i = 0; i < goodsList.length(); i++) {
                        goodsIdList.add(goodsList.getString(i));
                    }
                }
                // Entries are read in reply order and none are skipped; a strict field missing on
                // any entry ends the call with the partial list unset.
                for (int j = 0; j < array.length(); j++) {
                    JSONObject itemMap = array.getJSONObject(j);
                    String goods_id = itemMap.getString("id");
                    String goods_type = getJsonString(itemMap, "type");
                    int bundleId = getJsonInt(itemMap, "bundle");

                    String price = itemMap.getString("price");
                    String name = itemMap.getString("name");
                    String pubdate = itemMap.getString("pubdate");
                    String orientation = itemMap.getString("orientation");
                    String thumb_url = itemMap.getString("thumb");
                    String image_url = itemMap.getString("image");
                    String description = getJsonString(itemMap, "description");
                    String publisherName = getJsonString(itemMap, "publisher_name");
                    String ages = getJsonString(itemMap, "ages_text");
                    int seriesId = getJsonInt(itemMap, "series_id");
                    int publisherId = getJsonInt(itemMap, "publisher_id");
                    String regionalRestriction = getJsonString(itemMap, "regional_restriction");

                    Goods goods = new Goods();
                    goods.setId(Integer.valueOf(goods_id));
                    goods.setName(name);
                    goods.setImage_url(image_url);
                    goods.setPrice(price);
                    goods.setBookstoreBook(1);
                    goods.setPublishing_time(pubdate);
                    if (goods_type.equals("bundle")) {
                        goods.setBundle_id(Integer.valueOf(goods_id));
                    } else {
                        goods.setBundle_id(bundleId);
                    }
                    if (orientation != null
                            && !orientation.equals("")
                            && !orientation.equals("null")) {
                        goods.setOrientation(Integer.valueOf(orientation));
                    }

                    goods.setPay_status(0);
                    if (goodsIdList != null && goodsIdList.size() > 0) {
                        for (int i = 0; i < goodsIdList.size(); i++) {
                            if (goodsIdList.get(i).equals(goods_id)) {
                                goods.setPay_status(1);
                                break;
                            }
                        }
                    }
                    goods.setThumb_url(thumb_url);
                    goods.setType(goods_type);
                    goods.setDescription(description);
                    goods.setSeriesId(seriesId);
                    goods.setPublisherId(publisherId);
                    goods.setAge_text(ages);
                    goods.setPublisherName(publisherName);
                    goods.setRegionalRestriction(regionalRestriction);
                    goods.setFree_tag(getJsonString(itemMap, "free_tag"));
                    goods.setOriginal_price(getJsonString(itemMap, "original_price"));

                    goods.setSeriesName(getJsonString(itemMap, "series_name"));
                    goods.setBookVipState(getJsonInt(itemMap, "is_vip_goods"));
                    goods.setLimitBook(AppUtils.toInt(getJsonString(itemMap, "limit_book")));
                    goods.setLimitBookEnd(AppUtils.toInt(getJsonString(itemMap, "limit_book_end")));
                    goods.setDiscountBook(AppUtils.toInt(getJsonString(itemMap, "discount_book")));
                    goods.setDiscountBookEnd(AppUtils.toInt(getJsonString(itemMap, "discount_book_end")));
                    goods.setBookLibrary(AppUtils.toInt(getJsonString(itemMap, "book_library_num")));

                    list.add(goods);
                }
                root.setId(Integer.valueOf(id));
                root.setName(title);
                root.setType(type);
                root.setGoodsList(list);
                httpRequest.abort();
                httpHostExecutor.getConnectionManager().shutdown();
            } else {
                Logger.e("UpdateDatabase", "打印Code:" + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Confirms a purchase receipt for the user and, for each goods file in the reply, updates or
     * creates the stored Book with its file URLs, sizes and formats and marks it paid. It also
     * stores the reply's share URL in two preferences. Returns 0 on success, 3 for a non-zero
     * server status, -1 for a non-200 reply, 1 on a socket failure and 2 on other exceptions;
     * books saved before a failure stay saved.
     */
    public int syncGoodsFiles(int receiptId, int user) {
        int result = -1;
        try {
            PackageManager manager = context.getPackageManager();
            String version = "3.0.0";
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Example: user 5, receipt 77 and version 3.2 give purchaseUrl followed by
            // user/5/receipt/77/version/3.2.
            String builderUrl = purchaseUrl + "user/" + user + "/receipt/" + receiptId + "/version/" + version;
            Logger.d("UpdateDatabase", "请求推荐路径：" + builderUrl);
            BookDao bookDao = new BookDao(context);
            HttpClient httpHostExecutor;
            HttpGet httpRequest = new HttpGet(builderUrl);
            HttpResponse httpResponse;
            httpHostExecutor = createHttpExecutor();
            httpResponse = httpHostExecutor.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                StringBuilder builder = new StringBuilder();
                BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(httpResponse.getEntity().getContent()));
                String s = buffer.readLine();
                while (s != null) {
                    builder.append(s);
                    s = buffer.readLine();
                }

                JSONObject jsonObject = new JSONObject(builder.toString());
                String state = jsonObject.getString("statuscode");
                // Any non-zero status returns 3 before a single book is touched.
                if (Integer.valueOf(state) != 0) {
                    httpRequest.abort();
                    httpHostExecutor.getConnectionManager().shutdown();
                    return 3;
                }
                // A reply without goods_files makes array null and the loop throw, ending with 2.
                JSONArray array = getJsonArray(jsonObject, "goods_files");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // goods_id goes through getJsonInt and back to text, so a missing id becomes
                    // "-1" and the book is stored under id -1.
                    String goodsId = getJsonInt(item, "goods_id") + "";
                    String file = getJsonString(item, "file");
                    String file_sd = getJsonString(item, "file_sd");
                    String file_tr = getJsonString(item, "file_tr");
                    String ext = getJsonString(item, "ext");
                    String size = getJsonString(item, "size");
                    String size_sd = getJsonString(item, "size_sd");
                    String size_tr = getJsonString(item, "size_tr");
                    String is_copy_sd = getJsonString(item, "is_copy_sd");
                    String is_copy = getJsonString(item, "is_copy");
                    String ext_sd = getJsonString(item, "ext_sd");
                    String ext_tr = getJsonString(item, "ext_tr");
                    int isVipGoods = getJsonInt(item, "is_vip_goods");

                    // Starting from the stored book keeps metadata fields that this reply does not
                    // carry.
                    Book book = bookDao.getBookWithSeries(Integer.valueOf(goodsId));
                    if (book == null) {
                        book = new Book();
                    }
                    book.setId(Integer.valueOf(goodsId));
                    book.setFilePath(file);
                    book.setExt(ext);
                    book.setTotalSize(size);
                    if (!TextUtils.isEmpty(file_sd)) {
                        book.setFileUrlForSD(file_sd);
                        book.setFileSizeSd(size_sd);
                    }
                    if (!TextUtils.isEmpty(file_tr)) {
                        book.setFileUrlForProbation(file_tr);
                        book.setFileSizeProbation(size_tr);
                    }
                    book.setIsCopySd(is_copy_sd);
                    book.setIsCopy(is_copy);
                    book.setExtSd(ext_sd);
                    book.setExtTr(ext_tr);
                    // Every book listed in the receipt reply is marked paid, whatever its previous
                    // state.
                    book.setPay_status(1);
                    book.setFree_tag(getJsonString(item, "free_tag"));
                    book.setBookVipState(isVipGoods);
                    bookDao.saveBook(book);
                }
                // An absent or empty url leaves both preferences as they were.
                String url = getJsonString(jsonObject, "url");
                if (!AppUtils.isEmpty(url)) {
                    // The detail URL is stored as given and the plain share URL gets &userType=new
                    // appended, so ...?id=3 becomes ...?id=3&userType=new; the append expects the
                    // URL to already carry a query string.
                    String url2 = url + "&userType=new";
                    ConfigPrefs.setStringValue(context, "config_share_detail_url", url);
                    ConfigPrefs.setStringValue(context, "config_share_url", url2);
                }
                result = 0;
                httpRequest.abort();
                httpHostExecutor.getConnectionManager().shutdown();
            } else {
                Logger.e("UpdateDatabase", "打印Code:" + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (SocketException e) {
            e.printStackTrace();
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    /**
     * 注册推送 token
     * @return 0 成功，1 网络异常，2 其他异常，3 服务器返回错误，-1 请求未成功
     */
    public int registerNotification(String token) {
        // Registers the push token by putting it into the URL path as given, so the token must
        // contain only characters allowed in a path. Returns 0 for server status 0, 3 for any
        // other status, -1 for non-200, 1 on a socket failure and 2 on other errors.
        int result;
        try {
            result = -1;
            HttpGet httpRequest;
            // Example: token abc gives PUSH_REGISTER_URL followed by token/abc.
            String builderUrl = PUSH_REGISTER_URL + "token/" + token;
            Logger.d("UpdateDatabase", "请求推荐路径：" + builderUrl);
            HttpClient httpHostExecutor;
            httpRequest = new HttpGet(builderUrl);
            HttpResponse httpResponse;
            httpHostExecutor = createHttpExecutor();
            httpResponse = httpHostExecutor.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {

                StringBuilder builder = new StringBuilder();
                BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(httpResponse.getEntity().getContent()));
                String s = buffer.readLine();
                while (s != null) {
                    builder.append(s);
                    s = buffer.readLine();
                }

                JSONObject jsonObject = new JSONObject(builder.toString());
                String stateCode = jsonObject.getString("statuscode");
                // A non-zero status aborts and shuts down here, and the same two calls run again
                // just below.
                if (Integer.valueOf(stateCode) != 0) {
                    httpRequest.abort();
                    httpHostExecutor.getConnectionManager().shutdown();
                    result = 3;
                } else {
                    result = 0;
                }
                httpRequest.abort();
                httpHostExecutor.getConnectionManager().shutdown();
            }
        } catch (SocketException e) {
            e.printStackTrace();
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }


    /**
     * Loads a bundle and its books, up to 100 of them, into a BookPackage without saving anything.
     * Returns null for a non-zero server status, a non-200 reply or any exception, such as a
     * missing goods array or pay_status field, so callers must check for null.
     */
    public BookPackage fetchBundle(int userId, int bundle) {
        BookPackage bp = new BookPackage();
        String requestPath = null;
        BufferedReader reader = null;
        try {
            // Example: bundle 12 for user 5 gives bundlesUrl followed by
            // offset/0/limit/100/bundle/12/user/5; user -1 leaves the user segment out.
            requestPath = bundlesUrl + "offset/0/limit/100/bundle/" + bundle;

            if(userId != -1)
                requestPath = requestPath + "/user/"+userId;

            Logger.debug("UpdateDatabase", "请求推荐路径：" + requestPath);
            HttpGet get = new HttpGet(requestPath);

            HttpClient httpclient = createHttpExecutor();

            HttpResponse httpResponse = httpclient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                StringBuilder content = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }

                JSONObject retObj = new JSONObject(content.toString());

                int nCode = Integer.valueOf(retObj.getString("statuscode"));
                // Any non-zero status, not just 1, yields null.
                if (nCode != 0) {
                    bp = null;
                    get.abort();
                    httpclient.getConnectionManager().shutdown();
                    return bp;
                }

                JSONObject jbundle = retObj.getJSONObject("bundle");
                List<Book> books = new ArrayList<>();
                if(jbundle != null){
                    int id = getJsonInt(jbundle,"id");
                    int goods_id = getJsonInt(jbundle,"goods_id");
                    String name = getJsonString(jbundle,"name") ;
                    String description = getJsonString(jbundle,"description");
                    String image_url = getJsonString(jbundle,"image");
                    String thumb_url = getJsonString(jbundle,"thumb");
                    String price = getJsonString(jbundle,"price");
                    String original_price = getJsonString(jbundle,"original_price");
                    int purchased = getJsonInt(jbundle,"purchased");
                    int pay_status = getJsonInt(jbundle,"pay_status");
                    JSONArray jgoods = getJsonArray(jbundle,"goods");
                    for (int i = 0; i < jgoods.length(); i++) {
                        JSONObject object = jgoods.getJSONObject(i);
                        int book_id = getJsonInt(object,"id");
                        String book_price = getJsonString(object,"price");
                        String book_name = getJsonString(object,"name");
                        String pubdetaildate = getJsonString(object,"pubdate");
                        String book_orientation = getJsonString(object,"orientation");
                        String book_thumb_url = getJsonString(object,"thumb");
                        String book_image_url = getJsonString(object,"image");
                        String book_file_url = getJsonString(object,"file");
                        String book_file_sd = getJsonString(object,"file_sd");
                        String book_file_tr = getJsonString(object,"file_tr");
                        String book_file_size_sd = getJsonString(object,"size_sd");
                        String book_file_size_tr = getJsonString(object,"size_tr");
                        String book_is_copy_sd= getJsonString(object,"is_copy_sd");
                        String book_is_copy= getJsonString(object,"is_copy");
                        String book_file_ext = getJsonString(object,"ext");
                        String book_publisher = getJsonString(object,"publisher_name");
                        String book_ages_text = getJsonString(object,"ages_text");
                        // pay_status is read strictly and parsed as an integer; JSON null or a
                        // missing key ends the method with null.
                        String book_pay_status = object.getString("pay_status");
                        String book_size = getJsonString(object,"size");
                        String book_ext_sd = getJsonString(object,"ext_sd");
                        String book_ext_tr = getJsonString(object,"ext_tr");
                        int seriesID = getJsonInt(object,"series_id");
                        int publisher_id = getJsonInt(object,"publisher_id");
                        String seriesName = getJsonString(object,"series_name");

                        Book book = new Book();
                        book.setAutoPage(getJsonInt(object, "is_automatic_page"));
                        book.setSupportRecord(getJsonInt(object, "is_record"));
                        book.setId(book_id);
                        book.setName(book_name);
                        book.setImagePath(book_image_url);
                        book.setPrice(formatPrice(book_price));
                        book.setPubdetaildate(pubdetaildate);
                        book.setPublisher(book_publisher);
                        book.setFilePath(book_file_url);
                        book.setExt(book_file_ext);
                        book.setAges(book_ages_text);
                        book.setPay_status(Integer.valueOf(book_pay_status));
                        book.setThumbPath(book_thumb_url);
                        book.setTotalSize(book_size);
                        if (!TextUtils.isEmpty(book_file_sd)) {
                            book.setFileUrlForSD(book_file_sd);
                            book.setFileSizeSd(book_file_size_sd);
                        }
                        if (!TextUtils.isEmpty(book_file_tr)) {
                            book.setFileUrlForProbation(book_file_tr);
                            book.setFileSizeProbation(book_file_size_tr);
                        }
                        book.setIsCopySd(book_is_copy_sd);
                        book.setIsCopy(book_is_copy);
                        book.setExtSd(book_ext_sd);
                        book.setExtTr(book_ext_tr);
                        // Orientation is set only when present and not "null".
                        if(book_orientation!=null&&!book_orientation.equals("")&&!book_orientation.equals("null"))
                            book.setOrientation(book_orientation);
                        setSeriesIdAndName(book,seriesID,seriesName);
                        book.setPublisherId(publisher_id);
                        book.setFree_tag(getJsonString(object,"free_tag"));
                        books.add(book);

                    }
                    bp.setId(id);
                    bp.setGoods_id(goods_id);
                    bp.setName(name);
                    bp.setDescription(description);
                    bp.setImage_url(image_url);
                    bp.setThum_url(thumb_url);
                    // The bundle price is kept as sent, while the original price goes through
                    // formatPrice, so an empty original price throws and the method returns null.
                    bp.setPrice(price);
                    bp.setOriginal_price(formatPrice(original_price));
                    bp.setPurchased(purchased);
                    bp.setPay_status(pay_status);
                    // Sorts the books by ascending id through subtraction, so ids 30, 12 and 21
                    // become 12, 21 and 30.
                    Collections.sort( books, new Comparator(){
                        public int compare(Object object1, Object object2) {
                            return compareBooks((Book) object1, (Book) object2);
                        }

                        public int compareBooks(Book book1, Book book2) {

                            return book1.getId()-book2.getId();
                        }
                    } );
                    bp.setBooks(books);
                }

                get.abort();
                httpclient.getConnectionManager().shutdown();
            } else {
                Logger.error("UpdateDatabase",
                        "打印Code:" + httpResponse.getStatusLine().getStatusCode());
                bp = null;
            }
        } catch (SocketException e) {
            bp = null;
            e.printStackTrace();
        } catch (Exception e) {
            bp = null;
            e.printStackTrace();
        }
        return bp;
    }

    /**
     * Lists up to 100 goods of one series in ascending order, marks those on the local shelf, and
     * applies paid flags from the cached "good" ids. Returns a list, empty on a non-200 reply, or
     * null when the server reports status 1, the goods array is missing, or any exception occurs.
     * It writes the bundle id it finds into seriesInfo.
     */
    public synchronized List<Book> fetchBooks(Map<String, String> params, SeriesInfo seriesInfo) {
        List<Book> books = new ArrayList<>();
        String requestPath = null;
        BufferedReader reader = null;
        int seriesID=-1;
        try {
            // CHILDREN_GOODS_URL ends with sort/, so asc is the sort direction, giving
            // .../sort/asc/offset/0/limit/100.
            requestPath = CHILDREN_GOODS_URL + "asc/offset/0/limit/100";
            if (params != null) {

                if (params.get("key_param_series_id") != null) {
                    // The series id must be numeric and is applied to every returned book; without
                    // it books get series id -1.
                    seriesID = Integer.valueOf(params.get("key_param_series_id"));
                    requestPath += "/series/" + params.get("key_param_series_id");
                }

                // Time zone and osl follow the series segment, formatted as in
                // fetchGoodsListWithParams.
                requestPath += params.get("key_param_time_zone") != null ? "/time_zone/" + AppUtils.formatTimeZone(params.get("key_param_time_zone")) : "";
                requestPath += params.get("key_param_osl") != null ? "/osl/" + params.get("key_param_osl") : "";


            }
            Logger.debug("UpdateDatabase", "请求书籍路径：" + requestPath);
            HttpGet get = new HttpGet(
                    requestPath);

            HttpClient httpclient = createHttpExecutor();

            HttpResponse httpResponse = httpclient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                StringBuilder content = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(httpResponse
                        .getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }

                JSONObject retObj = new JSONObject(content.toString());

                int nCode = Integer.valueOf(retObj.getString("statuscode"));
                if (nCode == 1) {
                    books = null;
                    get.abort();
                    httpclient.getConnectionManager().shutdown();
                    return books;
                }

                JSONArray goods = getJsonArray(retObj,"goods");
                // A missing goods array is reported as null, the same as status 1.
                if (goods == null) {
                    books = null;
                    return books;
                }
                // Shelf books are taken from the DAO's shelf list when their shelf flag is 1.
                List<Book> shelfBooks = bookDao.getShelfBooks();
                List<Book> booksOnShelf = new ArrayList<Book>();
                for(Book book : shelfBooks)
                {
                    if(book.getBooshelfBook()==1)
                        booksOnShelf.add(book);
                }


                for (int i = 0; i < goods.length(); i++) {
                    JSONObject object = goods.getJSONObject(i);
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String price = object.getString("price");
                    String orientation = object.getString("orientation");
                    String pubdate = object.getString("publishing_time");
                    String bundleId = getJsonString(object,"bundle_id");
                    String image_path = object.getString("image_url");
                    String thumb_path = object.getString("thumb_url");
                    String file_path = object.getString("file_url");
                    String ext = object.getString("file_ext");
                    String size = object.getString("file_size");
                    String pay_status = object.getString("pay_status");
                    String file_url_sd = getJsonString(object,"file_url_sd");
                    String file_url_tr = getJsonString(object,"file_url_tr");
                    String file_sd_size = getJsonString(object,"file_size_sd");
                    String file_tr_size = getJsonString(object,"file_size_tr");
                    String is_copy_sd = getJsonString(object,"is_copy_sd");
                    String is_copy = getJsonString(object,"is_copy");
                    String ext_sd = getJsonString(object,"file_ext_sd");
                    String ext_tr = getJsonString(object,"file_ext_tr");
                    int publisher_id = getJsonInt(object,"publisher_id");
                    String regional_restriction = getJsonString(object,"regional_restriction");
                    String free_tag = getJsonString(object,"free_tag");
                    String originalPrice = getJsonString(object,"original_price");
                    Book book = new Book();
                    book.setId(Integer.valueOf(id));
                    book.setName(name);
                    book.setPrice(formatPrice(price));
                    book.setPubdate(pubdate);
                    if (!TextUtils.isEmpty(file_url_sd)) {
                        book.setFileUrlForSD(file_url_sd);
                        book.setFileSizeSd(file_sd_size);
                    }
                    if (!TextUtils.isEmpty(file_url_tr)) {
                        book.setFileUrlForProbation(file_url_tr);
                        book.setFileSizeProbation(file_tr_size);
                    }
                    book.setIsCopySd(is_copy_sd);
                    book.setIsCopy(is_copy);
                    book.setExtSd(ext_sd);
                    book.setExtTr(ext_tr);
                    if(orientation!=null&&!orientation.equals("")&&!orientation.equals("null"))
                        book.setOrientation(orientation);
                    book.setImagePath(image_path);
                    book.setThumbPath(thumb_path);
                    book.setFilePath(file_path);
                    book.setExt(ext);
                    book.setTotalSize(size);
                    // Only the text "1" counts as paid; the cache pass below can still change it.
                    if (pay_status != null && pay_status.equals("1"))
                        book.setPay_status(1);
                    else
                        book.setPay_status(0);

                    // setSeriesId keeps the new Book's series minimal: id only, no name.
                    setSeriesId(book, seriesID);
                    book.setPublisherId(publisher_id);
                    book.setRegionalRestriction(regional_restriction);
                    book.setFree_tag(free_tag);
                    book.setOriginal_price(formatPrice(originalPrice));
                    book.setPublisher(getJsonString(object, "publisher_name"));
                    book.setAges(getJsonString(object, "ages_text"));
                    // Any goods carrying a bundle id sets it on seriesInfo, so the last such goods
                    // wins; seriesInfo must be non-null whenever a bundle id appears.
                    if (!bundleId.equals("null") && !bundleId.equals("")) {
                        seriesInfo.setBundle(Integer.parseInt(bundleId));
                    }
                    book.setBookVipState(getJsonInt(object, "is_vip_goods"));
                    // A shelf match marks the book as on the shelf and takes the VIP state stored
                    // locally instead of the server's.
                    for (Book b :booksOnShelf) {
                        if(book.getId()==b.getId()){
                            book.setBooshelfBook(1);
                            book.setBookVipState(b.getBookVipState());
                            break;
                        }
                    }
                    books.add(book);
                }

                // Pay status is taken from the locally cached goods ids
                CacheManager cacheManager = CacheManager.getInstance(context);
                List<String> arrays = new ArrayList<>();
                JSONArray jsonArray = cacheManager.getCachedArray("good");
                if (jsonArray != null && jsonArray.length() > 0) {
                    arrays.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrays.add(jsonArray.getString(i));
                    }
                    if (arrays != null && arrays.size() > 0) {
                        // Overrides the server pay status of every book by membership in the
                        // cached ids: cache ["12"] marks book 12 paid and all others unpaid. The
                        // pass runs only when the cache is non-empty, and every cached id must be
                        // numeric.
                        for (int j = 0; j < books.size(); j++) {
                            boolean bought = false;
                            for (int i = 0; i < arrays.size(); i++) {
                                if (books.get(j).getId() == Integer.parseInt(arrays.get(i))) {
                                    bought = true;
                                }
                            }
                            books.get(j).setPay_status(bought ? 1 : 0);
                        }
                    }
                }

                get.abort();
                httpclient.getConnectionManager().shutdown();
            } else
                Logger.error("UpdateDatabase",
                        "打印Code:" + httpResponse.getStatusLine().getStatusCode());
        } catch (SocketException e) {
            books = null;
            e.printStackTrace();
        } catch (Exception e) {
            books = null;
            e.printStackTrace();
        }
        return books;
    }

    /**
     * Returns the name of the first entry in the names array for the given id text, or "" for a
     * non-200 reply or any failure, including an empty or missing array.
     */
    public String fetchPublisherName(String id) {
        String name = "";
        String requestPath = PUBLISHER_NAMES_URL + id;

        BufferedReader reader = null;
        try {
            HttpGet get = new HttpGet(requestPath);

            HttpClient httpclient = createHttpExecutor();

            HttpResponse httpResponse = httpclient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                StringBuilder content = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(httpResponse
                        .getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }

                JSONObject retObj = new JSONObject(content.toString());

                JSONArray names = getJsonArray(retObj,"names");

                // Only the first name is used, even when the id text lists several publishers.
                JSONObject jsonObject = names.getJSONObject(0);
                name = jsonObject.getString("name");
            }
            get.abort();
            httpclient.getConnectionManager().shutdown();
        } catch (SocketException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Loads tags filtered by ages, age range and publisher into bookTagList. Returns 0 on success
     * and also for a non-200 reply, 3 for server status 1, 1 on a socket failure and 2 on other
     * exceptions.
     */
    public int fetchTags(List<Integer> ages, int ageFrom, int ageTo,
                          int publisher, List<BookTag> bookTagList) {
        int intReturn = 0;
        String requestPath = TAGS_URL;
        // Ages are joined with commas and URL-encoded, so [3, 6] becomes 3,6 and then 3%2C6.
        if (ages != null && !ages.isEmpty()) {
            StringBuffer agesString = new StringBuffer();
            for (Integer age : ages) {
                agesString.append(age.intValue() + ",");
            }
            // Drops the trailing comma left by the loop; the list is non-empty here, so there is
            // one to drop.
            agesString.deleteCharAt(agesString.length() - 1);
            try {
                requestPath = requestPath + "/tags/" + URLEncoder.encode(agesString.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (ageFrom != -1) {
            requestPath = requestPath + "/age_from/" + ageFrom;
        }
        if (ageTo != -1) {
            requestPath = requestPath + "/age_to/" + ageTo;
        }
        if (publisher != -1) {
            requestPath = requestPath + "/publisher/" + publisher;
        }
        BufferedReader reader = null;
        try {
            HttpGet get = new HttpGet(
                    requestPath);

            HttpClient httpclient = createHttpExecutor();

            HttpResponse httpResponse = httpclient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                StringBuilder content = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(httpResponse
                        .getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }

                JSONObject retObj = new JSONObject(content.toString());

                int nCode = Integer.valueOf(retObj.getString("statuscode"));
                // Status 1 maps to 3; other non-zero statuses fall through and read the tags
                // array.
                if (nCode == 1) {
                    get.abort();
                    httpclient.getConnectionManager().shutdown();
                    return 3;
                }

                JSONArray tags = getJsonArray(retObj,"tags");
                // No tags array returns 0 with nothing added.
                if (tags == null) {
                    return intReturn;
                }
                for (int i = 0;
                     i < tags.length();
                     i++) {
                    JSONObject object = tags.getJSONObject(i);
                    // id and goods must be integers and text must be present, or the call ends
                    // with 2 after earlier tags were added.
                    int tagID = object.getInt("id");
                    String text = object.getString("text");
                    int goodsCount = object.getInt("goods");

                    BookTag bookTag = new BookTag();
                    bookTag.setId(tagID);
                    bookTag.setText(text);
                    bookTag.setGoodsCount(goodsCount);

                    bookTagList.add(bookTag);
                }
            }
            get.abort();
            httpclient.getConnectionManager().shutdown();
        } catch (SocketException e) {
            intReturn = 1;
        } catch (Exception e) {
            intReturn = 2;
            e.printStackTrace();
        }
        return intReturn;
    }

    /**
     * Same filtering as fetchTags plus limit and offset, against the series endpoint, filling
     * SeriesInfo entries. Return codes follow fetchTags.
     */
    public int fetchSeries(List<Integer> ages, int ageFrom, int ageTo, int publisher, List<SeriesInfo> seriesInfos, int limit, int offset) {
        int intReturn = 0;
        String requestPath = seriesUrl;
        if (ages != null && !ages.isEmpty()) {
            StringBuffer agesString = new StringBuffer();
            for (Integer age : ages) {
                agesString.append(age.intValue() + ",");
            }
            agesString.deleteCharAt(agesString.length() - 1);
            try {
                requestPath = requestPath + "/tags/" + URLEncoder.encode(agesString.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (ageFrom != -1) {
            requestPath = requestPath + "/age_from/" + ageFrom;
        }
        if (ageTo != -1) {
            requestPath = requestPath + "/age_to/" + ageTo;
        }
        if (publisher != -1) {
            requestPath = requestPath + "/publisher/" + publisher;
        }
        // -1 leaves limit or offset out, letting the server apply its defaults.
        if (limit != -1) {
            requestPath = requestPath + "/limit/" + limit;
        }
        if (offset != -1) {
            requestPath = requestPath + "/offset/" + offset;
        }
        BufferedReader reader = null;
        try {
            HttpGet get = new HttpGet(
                    requestPath);

            HttpClient httpclient = createHttpExecutor();

            HttpResponse httpResponse = httpclient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                StringBuilder content = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(httpResponse
                        .getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }

                JSONObject retObj = new JSONObject(content.toString());

                int nCode = Integer.valueOf(retObj.getString("statuscode"));
                if (nCode == 1) {
                    get.abort();
                    httpclient.getConnectionManager().shutdown();
                    return 3;
                }

                JSONArray series = getJsonArray(retObj,"series");
                if (series == null) {
                    return intReturn;
                }
                for (int i = 0;
                     i < series.length();
                     i++) {
                    JSONObject object = series.getJSONObject(i);
                    int series_id = object.getInt("series_id");
                    String series_name = object.getString("series_name");
                    String desc = object.getString("desc");
                    String logo = object.getString("logo");
                    int category_id = object.getInt("category_id");
                    String category_name = object.getString("category_name");
                    int publisher_id = object.getInt("publisher_id");
                    String publisher_name = object.getString("publisher_name");
                    int ages_id = object.getInt("ages_id");
                    String ages_text = object.getString("ages_text");
                    int goodsCount = object.getInt("goods");
                    int bundle = -1;
                    // A JSON null bundle prints as "null" and stays -1; a missing bundle key makes
                    // get throw and ends the call with 2.
                    if(!object.get("bundle").toString().equals("null")){
                        bundle = object.getInt("bundle");
                    }

                    SeriesInfo seriesInfo = new SeriesInfo();
                    seriesInfo.setId(series_id);
                    seriesInfo.setName(series_name);
                    seriesInfo.setDesc(desc);
                    seriesInfo.setLogo_path(logo);
                    seriesInfo.setAges_id(ages_id);
                    seriesInfo.setAges_text(ages_text);
                    seriesInfo.setCategory_id(category_id);
                    seriesInfo.setCategory_name(category_name);
                    seriesInfo.setPublisher_id(publisher_id);
                    seriesInfo.setPublisher_name(publisher_name);
                    seriesInfo.setGoodsCount(goodsCount);
                    seriesInfo.setBundle(bundle);

                    // VIP state is lenient, giving -1 when the field is missing.
                    int isVipGoods = getJsonInt(object, "is_vip_goods");
                    seriesInfo.setBookVipState(isVipGoods);

                    seriesInfos.add(seriesInfo);
                }
            }
            get.abort();
            httpclient.getConnectionManager().shutdown();
        } catch (SocketException e) {
            intReturn = 1;
        } catch (Exception e) {
            intReturn = 2;
            e.printStackTrace();
        }
        return intReturn;
    }

	/**
	 * 获取优惠券优惠商品的信息
	 */
	public PrivilegeGoods fetchPrivilegeGoods(int userId, int goodsId) {
		// Fetches a goods item together with the user's balance, exchange rate and usable cash
		// coupons; the goods detail is merged into the stored Book with its gallery and saved.
		// Status is the server's, replaced by "3" for status 1, "2" when goods is null or any
		// exception occurs, and "1" on a socket failure. A null goods still lets balance, rate and
		// coupons be read.
		PrivilegeGoods privilegeGoods = new PrivilegeGoods();
		String url = privilegeGoodsUrl;
		url += "/user/" + userId;
		url += "/goods/" + goodsId;
		try {
			BookDao bookDao = new BookDao(context);
			HttpGet method = new HttpGet(url);
			HttpClient httpclient = createHttpExecutor();
			HttpResponse response = httpclient.execute(method);

			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				// statuscode uses the lenient getter, so a missing one gives "" and the parse
				// below throws, ending with "2".
				privilegeGoods.setStatuscode(getJsonString(json, "statuscode"));
				int statuscode = Integer.valueOf(privilegeGoods.getStatuscode());
				if(statuscode == 1)
				{
					method.abort();
					httpclient.getConnectionManager().shutdown();
					privilegeGoods.setStatuscode("3");
					return privilegeGoods;
				}
				// The goods value is printed to text to detect JSON null; a missing key makes get
				// throw instead.
				if(!json.get("goods").toString().equals("null"))
				{
					JSONObject json1 = json.getJSONObject("goods");
					String id = json1.getString("id");
					String desc = json1.getString("desc");
					String name = json1.getString("name");
					String image_url = json1.getString("image");
					String file_url = json1.getString("file");
					String file_size = json1.getString("size");
					
					String file_url_sd = getJsonString(json1,"file_sd");
					String file_url_probation = getJsonString(json1,"file_tr");
					String file_size_sd = getJsonString(json1,"size_sd");
					String file_size_probation = getJsonString(json1,"size_tr");
					String is_copy_sd = getJsonString(json1,"is_copy_sd");
					String is_copy = getJsonString(json1,"is_copy");
					String ext_sd = getJsonString(json1,"ext_sd");
					String ext_tr = getJsonString(json1,"ext_tr");
					
					String price = json1.getString("price");
					String pay_code = json1.getString("pay_code");
					String pubdate = json1.getString("pubdate");
					String publisher = json1.getString("publisher_name");
					String publisher_short_name = json1.getString("publisher_short_name");
					
					String ages_to = json1.getString("ages_to");
					String ages_from = json1.getString("ages_from");
					String ages = json1.getString("ages_text");
					String pay_status = json1.getString("pay_status");
					String fileupdatetime = json1.getString("fileupdatetime");
					String ext = json1.getString("ext");
					int series_id = getJsonInt(json1,"series_id");
					int publisher_id = getJsonInt(json1,"publisher_id");
					
					// The stored book is looked up by the requested goodsId but given the id from
					// the reply; gallery rows use the reply id for their own id and goodsId as
					// their book id.
					Book entity = bookDao.getBookById(goodsId);
					if (entity == null) {
						entity = new Book();
					}
					entity.setId(Integer.valueOf(id));
					entity.setDesc(desc);
					entity.setName(name);
					entity.setImagePath(image_url);
					entity.setFilePath(file_url);
					entity.setTotalSize(file_size);
					entity.setPrice(formatPrice(price));
					entity.setPublisher(publisher);
					entity.setPublisher_short_name(publisher_short_name);
					entity.setPubdate(pubdate);
					entity.setAges(ages);
					entity.setAges_from(ages_from);
					entity.setAges_to(ages_to);
					entity.setPay_status(Integer.valueOf(pay_status));
					entity.setFileupdatetime(fileupdatetime);
					entity.setExt(ext);
					entity.setPayCode(pay_code);
					setSeriesId(entity,series_id);
					entity.setPublisherId(publisher_id);
					
					if(!TextUtils.isEmpty(file_url_sd))
					{
						entity.setFileUrlForSD(file_url_sd);
						entity.setFileSizeSd(file_size_sd);
					}
					if(!TextUtils.isEmpty(file_url_probation))
					{
						entity.setFileUrlForProbation(file_url_probation);
						entity.setFileSizeProbation(file_size_probation);
					}

					entity.setIsCopySd(is_copy_sd);
					entity.setIsCopy(is_copy);
					entity.setExtSd(ext_sd);
					entity.setExtTr(ext_tr);
					
					// gallery is read strictly here, so a missing array throws after the book
					// fields are set but before anything is saved.
					JSONArray jsonGalleryArray = json1.getJSONArray("gallery");
					BookGallery bookGallerys;
					
					boolean defaultImg;
					String thumbnail_url;
					String url1, original_url;
					
					for (int i = 0; i < jsonGalleryArray.length(); i++) {
						JSONObject ggjson = jsonGalleryArray.getJSONObject(i);
						defaultImg = ggjson.getBoolean("default");
						thumbnail_url = ggjson.getString("thumbnail_url");
						url1 = ggjson.getString("url");
						original_url = ggjson.getString("original_url");
						// Same id scheme as in loadBookDetail: reply id times ten plus the index.
						bookGallerys = bookDao.getGalleryById(Integer.valueOf(id)*10 + i);
						if(bookGallerys == null)
						{
							bookGallerys = new BookGallery();
							bookGallerys.setId(Integer.valueOf(id)*10 + i);
						}
						bookGallerys.setBookId(goodsId);
						if(defaultImg)
						{
							bookGallerys.setDefaultImg(1);
						}
						else
						{
							bookGallerys.setDefaultImg(0);
						}
						bookGallerys.setUrlPath(url1);
						bookGallerys.setThumbnail_urlPath(thumbnail_url);
						bookGallerys.setOriginal_urlPath(original_url);
						bookDao.saveGallery(bookGallerys);
						entity.getBookGallerys().add(bookGallerys);
					}
					bookDao.saveBook(entity);
					if(jsonGalleryArray.length() > 0)
					{
						Session session = new Session(context);
						session.prepareSave(entity, entity.getBookGallerys(), BookGallery.class).save();
						session.destroy();
					}
				}
				else
				{
					// Status "2" marks a reply without goods; balance and coupons are still read
					// below.
					privilegeGoods.setStatuscode("2");
				}
				String balance = getJsonString(json, "balance");
				// balance and exchange_rate are kept unless JSON null; a missing key gives "",
				// which is stored.
				if(!balance.equals("null"))
				{
					privilegeGoods.setBalance(balance);
				}
				String exchange_rate = getJsonString(json, "exchange_rate");
				if(!exchange_rate.equals("null"))
				{
					privilegeGoods.setExchange_rate(exchange_rate);
				}
				// Coupons are added one by one through addCashCoupon, with every field read
				// leniently.
				JSONArray jsonCCArray = getJsonArray(json, "cash_coupon");
				if (jsonCCArray != null) {
					if (jsonCCArray.length() > 0) {
						JSONObject json2;
						CashCoupon cashCoupon;
						for (int i = 0; i < jsonCCArray.length(); i++) {
							json2 = jsonCCArray.getJSONObject(i);
							cashCoupon = new CashCoupon();
							cashCoupon.setId(getJsonString(json2, "id"));
							cashCoupon.setTime_from(getJsonString(json2, "time_from"));
							cashCoupon.setTime_to(getJsonString(json2, "time_to"));
							cashCoupon.setValues(getJsonString(json2, "values"));
							privilegeGoods.addCashCoupon(cashCoupon);
						}
					}
				}
			}
			method.abort();
			httpclient.getConnectionManager().shutdown();
		} catch (SocketException e) {
			privilegeGoods.setStatuscode("1");
		} catch (Exception e) {
			e.printStackTrace();
			privilegeGoods.setStatuscode("2");
		}
		return privilegeGoods;
	}

	/**
	 * 取得组合商品的信息
	 */
	public Combination fetchCombination(Map<String, String> filter_group, int userId, int bundle_id) {
		// Loads a bundle's goods, up to 100 of them, into a Combination. Returns null for a
		// non-zero status, a non-200 reply or any exception; a bundle without a goods array also
		// ends as null through the exception path.
		Combination entity = new Combination();
		try {
			/* 组合商品的ID */
			String url = bundlesUrl + "offset/0/limit/100/bundle/" + bundle_id;
			/* 用户的ID */
			if (userId != -1)
			{
				url += "/user/" + userId;
			}
			if(filter_group != null)
			{
				if(filter_group.get("key_param_time_zone")!=null)
				{
					// The time zone goes through AppUtils.encodeTimeZone in this method.
					url += "/time_zone/"+AppUtils.encodeTimeZone(filter_group.get("key_param_time_zone"));
				}
				if(filter_group.get("key_param_osl")!=null)
				{
					url += "/osl/"+filter_group.get("key_param_osl");
				}
			}
			Logger.debug("UpdateDatabase","请求推荐路径："+url);
			HttpGet method = new HttpGet(url);
			HttpClient httpclient = createHttpExecutor();
			HttpResponse response = httpclient.execute(method);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				Goods goods;
				JSONObject json;
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				json = new JSONObject(sb.toString());
				int statuscode = Integer.valueOf(json.getString("statuscode"));
				// Any non-zero status returns null after releasing the client.
				if(statuscode != 0)
				{
					method.abort();
					httpclient.getConnectionManager().shutdown();
					entity = null;
				}
				else
				{
					JSONObject json1 = json.getJSONObject("bundle");
					List<Goods> list = new ArrayList<Goods>();
					if (json1 != null) {
						JSONArray jsonArray = getJsonArray(json1, "goods");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject ggjson = jsonArray.getJSONObject(i);
							String id = ggjson.getString("id");
							String price = ggjson.getString("price");
							String name = ggjson.getString("name");
							String pubdate = ggjson.getString("pubdate");
							String orientation = ggjson.getString("orientation");
							String thumb = ggjson.getString("thumb");
							String image = ggjson.getString("image");
							String pay_status = ggjson.getString("pay_status");
							String type = getJsonString(ggjson, "type");
							String description = getJsonString(ggjson, "description");
							String publisher_name = getJsonString(ggjson, "publisher_name");
							String ages_text = getJsonString(ggjson, "ages_text");

							int series_id = getJsonInt(ggjson,"series_id");
							int publisher_id = getJsonInt(ggjson,"publisher_id");
							String regional_restriction = getJsonString(ggjson,"regional_restriction");
							
							goods = new Goods();
							
							goods.setId(Integer.valueOf(id));
							goods.setName(name);
							goods.setImage_url(image);
							goods.setPrice(price);
							goods.setBookstoreBook(1);
							goods.setPublishing_time(pubdate);
	
							if (orientation != null && !orientation.equals("") && !orientation.equals("null")) {
								goods.setOrientation(Integer.valueOf(orientation));
							}
							// pay_status comes from the server, not from the cached ids, and must
							// parse as an integer.
							goods.setPay_status(Integer.valueOf(pay_status));
							goods.setThumb_url(thumb);
							goods.setType(type);
							// Nested bundles keep their own id as bundle id; every other item
							// points at the requested bundle_id.
							if (type.equals("bundle")) {
								goods.setBundle_id(Integer.valueOf(id));
							} else {
								goods.setBundle_id(bundle_id);
							}
							goods.setDescription(description);
							goods.setSeriesId(series_id);
							goods.setPublisherId(publisher_id);
							goods.setAge_text(ages_text);
							
							goods.setPublisherName(publisher_name);
							goods.setRegionalRestriction(regional_restriction);
							goods.setFree_tag(getJsonString(ggjson, "free_tag"));
							goods.setOriginal_price(getJsonString(ggjson, "original_price"));
							goods.setSeriesName(getJsonString(ggjson, "series_name"));
							goods.setBookVipState(getJsonInt(ggjson, "is_vip_goods"));
							list.add(goods);
						}
						entity.setGoods(list);
					}
					method.abort();
					httpclient.getConnectionManager().shutdown();
				}
			}
			else
			{
				Logger.error("UpdateDatabase","打印Code:"+response.getStatusLine().getStatusCode());
				entity = null;
			}
		} catch (SocketException e) {
			e.printStackTrace();
			entity = null;
		} catch (Exception e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}
	

	/***
	 * 取得系列信息
	 */
	public SeriesInfo fetchSeriesInfo(String seriesId) {
		// Returns the series details for the id, or null when the status is non-zero, the reply is
		// not 200, or a JSON or I/O error occurs. A non-numeric status throws
		// NumberFormatException, which is not among the caught types and reaches the caller.
		SeriesInfo seriesInfo = null;
		try {
			String url = SERIES_URL;
			// The id is appended as given after series/, so "14" gives .../series/14.
			url += seriesId;
			HttpGet method = new HttpGet(url);
			HttpClient httpclient = createHttpExecutor();
			HttpResponse response = httpclient.execute(method);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				String statuscode = json.getString("statuscode");
				// Only status 0 fills the result; others are logged with their value.
				if(Integer.valueOf(statuscode) == 0){//如果加载成功
					JSONObject json1 = json.getJSONObject("series");
					if (json1 != null) {
						seriesInfo = new SeriesInfo();
						int id = json1.getInt("id");
						String name = json1.getString("name");
						String description = json1.getString("description");
						String logoURL = json1.getString("logoURL");
						String agesText = json1.getString("agesText");
						String publisherName = json1.getString("publisherName");
						// A missing or null bundle, or any error while reading it, leaves -1.
						int bundle = -1;
						try {
							if(!json1.get("bundle").toString().equals("null"))
							{
								bundle = json1.getInt("bundle");
							}
						} catch (Exception e) {
						}

						seriesInfo = new SeriesInfo();
						seriesInfo.setId(id);
						seriesInfo.setName(name);
						seriesInfo.setDesc(description);
						seriesInfo.setLogo_path(logoURL);
						seriesInfo.setPublisher_name(publisherName);
						seriesInfo.setAges_text(agesText);
						seriesInfo.setBundle(bundle);
						seriesInfo.setBookVipState(getJsonInt(json1, "is_vip_goods"));
					}
				}
				else{
					Logger.error("UpdateDatabase","取得优惠券优惠商品的信息失败！,statuscode = "+statuscode);
				}
				method.abort();
				httpclient.getConnectionManager().shutdown();
			}
		} catch (MalformedURLException e) {
			Logger.error("getGoodsInfo", " --MalformedURLException-- ");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.error("getGoodsInfo", " --IOException-- ");
			e.printStackTrace();
		} catch (JSONException e) {
			Logger.error("getGoodsInfo", " --JSONException-- ");
			e.printStackTrace();
		}
		return seriesInfo;
	}


	/**
	 * 发送验证短信
	 */
	public synchronized String sendValidationSms(Map<String, String> filter_group) {
		// Sends the validation SMS request with the map as path segments. Returns "0" on server
		// success, the server's error text otherwise ("" when none), and "" when the reply is not
		// 200 or any exception occurs.
		String status = "";
		// buildQueryString sorts the keys, drops empty values and URL-encodes the rest, so {type:
		// "1", mobile: "m"} gives /mobile/m/type/1.
		String url = SEND_SMS_URL + buildQueryString(filter_group);
		try {
			HttpGet method = new HttpGet(url);
			HttpClient httpclient = createHttpExecutor();
			HttpResponse response = httpclient.execute(method);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				String statuscode = json.getString("statuscode");
				// "0" is set before the check, so a failure status replaces it with the error
				// text.
				status= "0";//成功
				if(!statuscode.equals("0"))
				{
					status=getJsonString(json, "error");//错误原因
				}
			}
			method.abort();
			httpclient.getConnectionManager().shutdown();
		} catch (SocketException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * 验证手机号码的有效性
	 */
	public synchronized ValidationMobileModel validateMobile(Map<String, String> filter_group) {

		// Validates a mobile with the map's parameters. On status 0 it stores the gift amount from
		// sums and the count; a missing sums or count is only printed, while a non-numeric one
		// reaches the outer catch and sets status "-1". Other statuses carry the error text, a
		// non-200 reply leaves the status unset, and exceptions give "-1".
		ValidationMobileModel vmodel = new ValidationMobileModel();
		String url = VALIDATE_MOBILE_URL + buildQueryString(filter_group);
		try {
			HttpGet method = new HttpGet(url);
			HttpClient httpclient = createHttpExecutor();
			HttpResponse response = httpclient.execute(method);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				vmodel.setStatuscode(json.getString("statuscode"));

				if(vmodel.getStatuscode().equals("0"))
				{   //验证成功，获取返回的参数
					// The inner try only catches JSONException, so number parsing errors escape to
					// the outer handler.
					try {
						vmodel.setGiftAmount(Integer.valueOf(json.getString("sums")));
						vmodel.setGiftCount(Integer.valueOf(json.getString("count")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					vmodel.setError(json.getString("error"));//错误原因
				}
			}
			method.abort();
			httpclient.getConnectionManager().shutdown();
		} catch (SocketException e) {
			vmodel.setStatuscode("-1");
		} catch (Exception e) {
			e.printStackTrace();
			vmodel.setStatuscode("-1");
		}
		return vmodel;
	}
	

	/**
	 * 获取用户的余额
	 */
	public synchronized BalanceModel fetchBalance(Map<String, String> filter_group) {
		// Fills balance on status 0 and the error text otherwise; the status stays unset for a
		// non-200 reply and becomes "-1" on any exception.
		BalanceModel model = new BalanceModel();
		String url = BALANCE_URL + buildQueryString(filter_group);
		try {
			HttpGet method = new HttpGet(url);
			HttpClient httpclient = createHttpExecutor();
			HttpResponse response = httpclient.execute(method);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				model.setStatuscode(json.getString("statuscode"));

				if(model.getStatuscode().equals("0"))
				{   //成功，获取返回的参数
					model.balance = json.getString("balance");
				}
				else
				{
					model.setError(json.getString("error"));//错误原因
				}
			}
			method.abort();
			httpclient.getConnectionManager().shutdown();
		} catch (SocketException e) {
			model.setStatuscode("-1");
		} catch (Exception e) {
			e.printStackTrace();
			model.setStatuscode("-1");
		}
		return model;
	}

	/**
	 * 获取用户已购买过的文件
	 */
	public List<String> fetchPurchasedFiles(String user_id, String book_id, String channel_id)
	{
		// Asks which file the user may download for a goods item, stores its URLs and sizes on the
		// local Book, and returns a list holding that goods id, or an empty list when nothing
		// applies or on any failure.
		List<String> list = new ArrayList<String>();
		String url = EXPEND_URL;
		// Both ids must be non-null; "-1" or "" leaves a segment out.
		if (!user_id.equals("-1") && !user_id.equals("")) {
			url += "/user/" + user_id;
		}
		if (!book_id.equals("-1") && !book_id.equals("")) {
			url += "/goods/" + book_id;
		}
		BookDao bookDao = new BookDao(context);
		try {
			HttpGet method = new HttpGet(url);
			HttpClient httpclient = createHttpExecutor();
			HttpResponse response = httpclient.execute(method);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				String statuscode = json.getString("statuscode");
				if(statuscode.equals("0"))
				{
					// A JSON null file means nothing is downloadable and leaves the list empty.
					if(!(json.get("file").toString().equals("null")))
					{
						JSONObject fileJson = json.getJSONObject("file");
						String goods_id = fileJson.getString("goods_id");
						String file_url = fileJson.getString("url");
						String file_size = fileJson.getString("size");

						String file_url_sd = fileJson.getString("url_sd");
						String file_size_sd = fileJson.getString("size_sd");
						String file_url_probation = fileJson.getString("url_tr");
						String file_size_probation = fileJson.getString("size_tr");
						Book entity = bookDao.getBookById(Integer.valueOf(goods_id));
						if (entity == null) {
							entity = new Book();
						}
						entity.setId(Integer.valueOf(goods_id));
						entity.setFilePath(file_url);
						entity.setTotalSize(file_size);

						// An empty SD URL falls back to the main URL, and an empty or "null" SD
						// size to the main size; the trial URL and size are stored as sent.
						if(file_url_sd == null || file_url_sd.equals(""))
						{
							file_url_sd = file_url;
						}
						if(file_size_sd == null || file_size_sd.equals("") || file_size_sd.equals("null"))
						{
							file_size_sd = file_size;
						}
						entity.setFileUrlForSD(file_url_sd);
						entity.setFileSizeSd(file_size_sd);
						entity.setFileUrlForProbation(file_url_probation);
						entity.setFileSizeProbation(file_size_probation);
						
						bookDao.saveBook(entity);
						list.add(goods_id);
					}
				}
			}
			method.abort();
			httpclient.getConnectionManager().shutdown();
		} catch (SocketException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 获取已领取的优惠券信息
	 * @param userId	用户ID
	 * @param limit		截止到多少张优惠，可以为-1，表示全部
	 * @param offset	第几张优惠券之后的，可以为-1，表示全部
	 * @param couponInfoList	存放取得的优惠券
	 *
	 * @return 服务器返回的statuscode，未取得时为-1
	 */
	public synchronized int fetchCoupons(int userId, int limit, int offset, List<CardInfo> couponInfoList) {
		// Builds a query string instead of path segments. Returns the statuscode parsed from the
		// reply; if parsing fails after that, the parsed value is still returned with the coupons
		// read so far.
		int statuscode = -1;
		String url = COUPON_COLLECTED_URL;
		// 第一个参数用"?"，其余用"&"
		if (limit != -1) url += "?limit=" + limit;
		// The first parameter present opens with ? and the rest use &, so limit -1, offset 20 and
		// user 5 give ?offset=20&user=5.
		if (offset != -1) url += (url.indexOf('?') < 0 ? "?" : "&") + "offset=" + offset;
		if (userId != -1) url += (url.indexOf('?') < 0 ? "?" : "&") + "user=" + userId;
		try {
			HttpGet method = new HttpGet(url);
			HttpClient httpclient = createHttpExecutor();
			HttpResponse response = httpclient.execute(method);
			if (response.getStatusLine().getStatusCode() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				statuscode = json.getInt("statuscode");
				if(statuscode == 0) // 0表示成功
				{
					JSONArray jsonCouponArray = json.getJSONArray("coupons");
					for (int i = 0; i < jsonCouponArray.length(); i++) {
						JSONObject jsonCoupon = jsonCouponArray.getJSONObject(i);
						// A coupon without a type key throws and ends the loop; one with a JSON
						// null type is skipped.
						if (jsonCoupon.getString("type") != null && !jsonCoupon.getString("type").equals("null")) {
							CardInfo json2 = new CardInfo();
							json2.setActivation_time(jsonCoupon.getString("activation_time"));
							json2.setCode(jsonCoupon.getString("code"));
							json2.setDenomination(jsonCoupon.getString("denomination"));
							json2.setGoods_count(jsonCoupon.getString("goods_count"));
							json2.setGoods_list(jsonCoupon.getString("goods_list"));
							json2.setPrice(jsonCoupon.getString("price"));
							json2.setType(jsonCoupon.getString("type"));
							json2.setName(jsonCoupon.getString("name"));
							// Only _goods coupons take a thumbnail, from the first entry of their
							// books array.
							if(jsonCoupon.getString("type").equals("_goods"))
							{
								if(jsonCoupon.has("books"))
								{
									JSONArray bookArray = jsonCoupon.getJSONArray("books");
									if(bookArray != null && bookArray.length() > 0)
									{
										JSONObject obj = bookArray.getJSONObject(0);
										json2.setThumbUrl(getJsonString(obj,"img_url"));
									}
								}
							}
							couponInfoList.add(json2);
						}
					}
				}
			}
			method.abort();
			httpclient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statuscode;
	}

	/**
	 * Lists bill entries with goods name, price and transaction time for the query map. Status is
	 * the server's, unset for a non-200 reply and "-1" on exceptions.
	 */
	public synchronized BillsModel fetchBills(Map<String, String> map) {
		BillsModel bills = new BillsModel();
		String url = BILL_URL + BookstoreClient.buildQueryString(map);

		try {
			HttpGet httpGet = new HttpGet(url);

			HttpClient httpClient = createHttpExecutor();
			HttpResponse response = httpClient.execute(httpGet);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {

				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = rd.readLine();
				while (line != null) {
					sb.append(line);
					line = rd.readLine();
				}

				JSONObject json = new JSONObject(sb.toString());
				JSONArray billArr;

				bills.setStatuscode(json.getString("statuscode"));

				if (bills.getStatuscode().equals("0")) {
					billArr = getJsonArray(json, "bill");
					if (billArr != null) {
						JSONObject billObj;
						for (int i = 0; i < billArr.length(); i++) {
							billObj = billArr.getJSONObject(i);

							BillModel bill = new BillModel();

							bill.goods_name = billObj.getString("goods_name");
							bill.goods_price = billObj.getString("goods_price");
							bill.transaction_time = billObj.getString("transaction_time");

							bills.list_bill.add(bill);
						}
					}
				} else {
					bills.setError(json.getString("error"));
				}

			}

			httpGet.abort();

			httpClient.getConnectionManager().shutdown();

		} catch (SocketException e) {
			bills.setStatuscode("-1");
		} catch (Exception e) {
			e.printStackTrace();
			bills.setStatuscode("-1");
		}

		return bills;
	}

	/**
	 * @param books
	 *            if is null, will not return book list else return book list
	 * @return 0:响应成功 1:服务器返回1或网络异常 2:异常
	 */
	public synchronized int fetchBooks(int userId, int limit, int offset, String goodsIDs, List<Book> books) {
		// Fills the book-list template and, unless the reply has no books, converts each entry
		// into a Book for the caller. A non-200 reply also returns 0.
		int ret = 0;
		// Markers: # user, % limit, $ offset, * goods ids, ^ version. Limit and offset are
		// replaced only when not -1, leaving their marker otherwise. Example: user 5, limit 10,
		// offset 0 and goods "3,8" give .../user/5/offset/0/limit/10/goods/3%2c8/...
		String url = BOOK_LIST_URL.replace("#", String.valueOf(userId));
		if(limit != -1) {
			url = url.replace("%", String.valueOf(limit));
		}
		if(offset != -1) {
			url = url.replace("$", String.valueOf(offset));
		}
		// goodsIDs must be non-null; its commas become %2c.
		url = url.replace("*", goodsIDs.replace(",", "%2c"));

		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			try {
				PackageInfo packInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
				String versionName = packInfo.versionName;
				// ^ is filled only when the version lookup succeeds, and the client and version
				// segments are appended in the same case.
				url += "/client/neuchild/version/" + versionName;
				url = url.replace("^", versionName);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			HttpGet httpGet = new HttpGet(url);
			
			HttpClient httpClient = createHttpExecutor();
			HttpResponse response = httpClient.execute(httpGet);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {

				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = rd.readLine();
				while (line != null) {
					sb.append(line);
					line = rd.readLine();
				}

				JSONObject json = new JSONObject(sb.toString());
				String statusCodeStr = json.getString("statuscode");
				// Status 1 returns 1 with nothing parsed.
				if (Integer.valueOf(statusCodeStr) == 1) {
					ret = 1;
				} else if (statusCodeStr.equals("0") && !json.toString().contains("book")) {
					// no books in the response
				} else {

					JSONArray bookArray = json.getJSONArray("book");

					JSONObject bookObj;

					for (int i = 0; i < bookArray.length(); i++) {
						bookObj = bookArray.getJSONObject(i);

						String id = bookObj.getString("id");
						String name = bookObj.getString("name");
						String thumb = bookObj.getString("thumb");
						String file = bookObj.getString("file");
						String size = bookObj.getString("size");
						String file_sd = getJsonString(bookObj, "file_sd");
						String file_tr = getJsonString(bookObj, "file_tr");
						String size_sd = getJsonString(bookObj, "size_sd");
						String size_tr = getJsonString(bookObj, "size_tr");
						String is_copy_sd = getJsonString(bookObj, "is_copy_sd");
						String is_copy = getJsonString(bookObj, "is_copy");
						String price = bookObj.getString("price");
						String publisher_name = bookObj.getString("publisher_name");
						String fileupdatetime = bookObj.getString("fileupdatetime");
						String ext = getJsonString(bookObj, "ext");
						String ext_sd = getJsonString(bookObj, "ext_sd");
						String ext_tr = getJsonString(bookObj, "ext_tr");
						String image = getJsonString(bookObj, "image");
						String orientation = getJsonString(bookObj, "orientation");
						int series_id = getJsonInt(bookObj, "series_id");
						int publisher_id = getJsonInt(bookObj, "publisher_id");

						// The series name comes from seriesname, falling back to series_name when
						// that is empty.
						String series_name = getJsonString(bookObj, "seriesname");
						if (series_name == null || series_name.equals("")) {
							series_name = getJsonString(bookObj, "series_name");
						}

						String pubdetaildate = getJsonString(bookObj, "pubdetaildate");
						String thumb_path = getJsonString(bookObj, "thumb");

						Book book = new Book();
						
						book.setAutoPage(getJsonInt(bookObj, "is_automatic_page"));
						book.setSupportRecord(getJsonInt(bookObj, "is_record"));
						book.setOrientation(orientation);
						book.setPublisherId(publisher_id);
						Series series = new Series();
						series.setId(series_id);

						book.setSeries(series);
						book.setId(Integer.valueOf(id));
						book.setName(name);
						book.setImagePath(thumb);
						book.setFilePath(file);
						book.setTotalSize(size);
						book.setPrice(formatPrice(price));
						book.setPublisher(publisher_name);
						book.setPubdate(pubdetaildate);
						book.setFileupdatetime(fileupdatetime);
						book.setExt(ext);
						book.setImagePath(image);
						setSeriesIdAndName(book, series_id, series_name);
						book.setPublisherId(publisher_id);
						book.setThumbPath(thumb_path);
						if (!TextUtils.isEmpty(file_sd)) {
							book.setFileUrlForSD(file_sd);
							book.setFileSizeSd(size_sd);
						}
						if (!TextUtils.isEmpty(file_tr)) {
							book.setFileUrlForProbation(file_tr);
							book.setFileSizeProbation(size_tr);
						}
						book.setExtSd(ext_sd);
						book.setExtTr(ext_tr);
						book.setIsCopySd(is_copy_sd);
						book.setIsCopy(is_copy);

						// Passing null for books parses the reply without collecting anything.
						if (null != books)
							books.add(book);
					}
				}

			}

			httpGet.abort();

			httpClient.getConnectionManager().shutdown();

		} catch (SocketException e) {
			ret = 1;
		} catch (Exception e) {
			e.printStackTrace();
			ret = 2;
		}

		return ret;
	}

	/**
	 * 
	 * @return 0:响应成功 -1:请求失败 1:网络异常 2:异常
	 */
	public synchronized int fetchTags(List<String> tags) {
		// Adds the text of each hot tag to tags. Returns 0 on success, -1 for a non-200 reply or
		// non-zero status, 1 on a socket failure and 2 on other errors.
		int state = 0;

		String url = HOT_TAGS_URL;

		HttpGet request = null;

		try {
			request = new HttpGet(url);
			HttpClient httpClient = createHttpExecutor();

			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = rd.readLine();
				while (line != null) {
					sb.append(line);
					line = rd.readLine();
				}

				JSONObject json = new JSONObject(sb.toString());
				int statuscode = json.getInt("statuscode");
				if (statuscode == 0) {
					JSONArray tagArray = json.getJSONArray("tags");

					for (int i = 0; i < tagArray.length(); i++) {
						JSONObject tagObj = tagArray.getJSONObject(i);
						tags.add(tagObj.getString("text"));
					}
				} else {
					state = -1;
				}
			} else {
				state = -1;
			}

			request.abort();

			httpClient.getConnectionManager().shutdown();

		} catch (SocketException e) {
			state = 1;
		} catch (Exception e) {
			e.printStackTrace();
			state = 2;
		}
		return state;
	}

	/**
	 * 
	 * @return 0:响应成功 -1:请求失败 1:网络异常 2:异常
	 */
	public synchronized int fetchProposals(int order, int page, int limit, ArrayList<ChatModel> chatModels, ArrayList<ChatModel> getModels, int userId,
			boolean showAllData) {
		// Fetches a page of feedback messages and merges them into chatModels. With an empty
		// chatModels every message is taken; otherwise order 0 keeps only messages newer than the
		// last local one. markShowTime reverses the page and flags which times to show; order 0
		// then appends at the end and any other order inserts at the front. Returns 0 on success,
		// -1 for non-200 or non-zero status, 1 on a socket failure and 2 on other errors.
		int ret = -1;

		// # user, $ page as offset, * limit: user 5, page 20 and limit 10 give
		// .../offset/20/limit/10/user/5.
		String url = PROPOSAL_URL.replace("#", String.valueOf(userId)).replace("$", String.valueOf(page)).replace("*", String.valueOf(limit));

		try {
			HttpGet httpGet = new HttpGet(url);

			HttpClient httpClient = createHttpExecutor();
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {

				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = rd.readLine();
				while (line != null) {
					sb.append(line);
					line = rd.readLine();
				}

				JSONObject json = new JSONObject(sb.toString());
				if (json.getInt("statuscode") == 0) {
					JSONArray proposalArr = json.getJSONArray("proposal");

					JSONObject proposalObj = null;
					ChatModel chatModel = null;
					// An empty local list takes the whole page as is.
					if (chatModels.size() == 0) {
						for (int i = 0; i < proposalArr.length(); i++) {
							proposalObj = proposalArr.getJSONObject(i);
							chatModel = new ChatModel();
							chatModel.setAddtime(proposalObj.getString("addtime"));
							chatModel.setAdmin_id(proposalObj.getString("admin_id"));
							chatModel.setContent(proposalObj.getString("content"));
							chatModel.setId(Integer.parseInt(proposalObj.getString("id")));
							chatModel.setUserid(proposalObj.getString("userid"));
							chatModel.setUsername(proposalObj.getString("username"));
							chatModel.setIsTwoDisensionCode(0);
							getModels.add(chatModel);
						}
					} else {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						for (int i = 0; i < proposalArr.length(); i++) {
							proposalObj = proposalArr.getJSONObject(i);
							chatModel = new ChatModel();
							// Both times use yyyy-MM-dd HH:mm:ss; an unparsable one throws and
							// ends the call with 2. Example with order 0: last local message at
							// 10:00:00 and server messages at 09:59:00 and 10:02:00 keep only
							// 10:02:00.
							Date serverTime = sdf.parse(proposalObj.getString("addtime"));
							Date localTime = sdf.parse(chatModels.get(chatModels.size() - 1).getAddtime());
							if (order == 0) {
								if (serverTime.after(localTime)) {
									chatModel.setAddtime(proposalObj.getString("addtime"));
									chatModel.setAdmin_id(proposalObj.getString("admin_id"));
									chatModel.setContent(proposalObj.getString("content"));
									chatModel.setId(Integer.parseInt(proposalObj.getString("id")));
									chatModel.setUserid(proposalObj.getString("userid"));
									chatModel.setUsername(proposalObj.getString("username"));
									chatModel.setIsTwoDisensionCode(0);
									getModels.add(chatModel);
								}
							} else {
								chatModel.setAddtime(proposalObj.getString("addtime"));
								chatModel.setAdmin_id(proposalObj.getString("admin_id"));
								chatModel.setContent(proposalObj.getString("content"));
								chatModel.setId(Integer.parseInt(proposalObj.getString("id")));
								chatModel.setUserid(proposalObj.getString("userid"));
								chatModel.setUsername(proposalObj.getString("username"));
								chatModel.setIsTwoDisensionCode(0);
								getModels.add(chatModel);
							}

						}
					}
					// The reversed, flagged copy replaces getModels locally, so the caller's
					// getModels keeps the messages in reply order without flags.
					getModels = markShowTime(getModels, chatModels, showAllData);

					if (order == 0) {
						chatModels.addAll(getModels);
					} else {
						// Other orders prepend, so an older page lands before the existing
						// messages.
						chatModels.addAll(0, getModels);
					}

					ret = 0;
				}
			}

			httpGet.abort();
			httpClient.getConnectionManager().shutdown();
		} catch (SocketException e) {
			ret = 1;
		} catch (Exception e) {
			e.printStackTrace();
			ret = 2;
		}
		return ret;
	}

	/**
	 * Reverses the server list, so a newest-first page becomes oldest-first, and sets each
	 * message's isShowTime: 1 hides the time because it falls within five minutes of the previous
	 * message from the same admin_id whose time is visible, 0 shows it.
	 */
	private ArrayList<ChatModel> markShowTime(List<ChatModel> serverChatModels, ArrayList<ChatModel> localChatModels, boolean showAllData) {
		ArrayList<ChatModel> chatModels = new ArrayList<ChatModel>();
		for (int i = serverChatModels.size() - 1; i > -1; i--) {
			chatModels.add(serverChatModels.get(i));
		}

		// With showAllData and both lists non-empty, only the last new message is flagged, against
		// the local list; the others keep their existing flags.
		if (showAllData && !localChatModels.isEmpty() && !chatModels.isEmpty()) {
			/** 将消息时间间隔小于5分钟的设置为不显示 */
			if (localChatModels.get(localChatModels.size() - 1).getAdmin_id()
					.equals(chatModels.get(chatModels.size() - 1).getAdmin_id())) {
				// Walks back from the newest local message to the latest one whose time is
				// visible, or the newest local one when all are hidden. Example: a visible local
				// message at 10:00:00 from the same sender and a new last message at 10:03:00 are
				// three minutes apart, so it gets 1.
				int lastIndex = localChatModels.size() - 1;
				int i = localChatModels.size() - 1;
				while (true) {
					if (i > -1) {
						if (localChatModels.get(i).getIsShowTime() == 1) {
							i--;
							continue;
						}
					} else {
						// no local message shows its time: compare with the last one
						i = lastIndex;
					}
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						Date currentTime = sdf.parse(chatModels.get(chatModels.size() - 1).getAddtime());
						Date previousTime = sdf.parse(localChatModels.get(i).getAddtime());
						// 5 * 60 * 1000 is 300000 milliseconds.
						if (currentTime.getTime() - previousTime.getTime() < 5 * 60 * 1000) {
							chatModels.get(chatModels.size() - 1).setIsShowTime(1);
						} else {
							chatModels.get(chatModels.size() - 1).setIsShowTime(0);
						}
						break;
					} catch (ParseException e) {
						e.printStackTrace();
						break;
					}
				}
			} else {
				chatModels.get(chatModels.size() - 1).setIsShowTime(0);
			}
		} else {
			/** 将消息时间间隔小于5分钟的设置为不显示 */
			for (int i = 0; i < chatModels.size(); i++) {
				// Full pass: the first message shows its time; each later one from the same sender
				// is compared with the nearest earlier one still showing its time. Example: same
				// sender at 10:00, 10:03 and 10:07 gives 0, 1 (three minutes after 10:00) and 0
				// (seven minutes after 10:00).
				if (i == 0) {
					chatModels.get(i).setIsShowTime(0);
					continue;
				}
				// admin_id must be non-null on every message; a change of sender shows the time.
				if (chatModels.get(i).getAdmin_id().equals(chatModels.get(i - 1).getAdmin_id())) {
					// The backward walk skips hidden-time messages; index 0 is visible, so the
					// walk finds one.
					for (int j = i - 1; j > -1; j--) {
						if (chatModels.get(j).getIsShowTime() == 1) {
							continue;
						}
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
							Date currentTime = sdf.parse(chatModels.get(i).getAddtime());
							Date previousTime = sdf.parse(chatModels.get(j).getAddtime());
							if (currentTime.getTime() - previousTime.getTime() < 5 * 60 * 1000) {
								chatModels.get(i).setIsShowTime(1);
							} else {
								chatModels.get(i).setIsShowTime(0);
							}
							break;
						} catch (ParseException e) {
							e.printStackTrace();
							break;
						}
					}
				} else {
					chatModels.get(i).setIsShowTime(0);
				}
			}
		}
		return chatModels;
	}

	/**
	 * Turns a map into /key/value path segments in key order, URL-encoding values and skipping
	 * null or empty ones. Example: {user: "5", code: "a b", x: ""} gives /code/a+b/user/5. The map
	 * and its keys must be non-null, as the TreeMap copy requires; keys are not encoded.
	 */
	public static String buildQueryString(Map<String, String> map) {
		// Copying into a TreeMap sorts the keys, so the same map always yields the same URL.
		TreeMap<String, String> treeMap = new TreeMap<String, String>(map);
		Set<String> keySet = treeMap.keySet();
		StringBuilder sb = new StringBuilder();
		for (String key : keySet) {
			String val = treeMap.get(key);

			if (val == null || "".equals(val)) {
				continue;
			}
			try {
				val = URLEncoder.encode(val, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A space in a value stays + in the path, as URLEncoder writes it.
			sb.append("/").append(key).append("/").append(val);
		}
		return sb.toString();
	}

	/**
	 * Formats a price text to two decimals with DecimalFormat's default half-even rounding: "3"
	 * gives "3.00", "12.5" gives "12.50", "0.125" gives "0.12". Empty, null or non-numeric input
	 * throws, which callers' catches turn into failure codes. The decimal separator follows the
	 * default locale.
	 */
	private String formatPrice(String price) {
		DecimalFormat df = new DecimalFormat("0.00");
		double cost = Double.valueOf(price);
		return df.format(cost);
	}

	/** 作品是否已被阅读 */
	public int hasRead(int userid, int targetid) {
		// Returns the has_read value for the user and goods target, or 0 on any failure or
		// non-zero status.
		String hasReadUrl = HAS_READ_URL.replace("#", String.valueOf(userid)).replace("*", String.valueOf(targetid)).replace("$", "goods");

		int hasRead = 0;
		try {
			HttpGet httpGet = new HttpGet(hasReadUrl);

			HttpClient httpClient = createHttpExecutor();
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = rd.readLine();
				while (line != null) {
					sb.append(line);
					line = rd.readLine();
				}

				JSONObject json = new JSONObject(sb.toString());
				if (json.getInt("statuscode") == 0) {
					hasRead = json.getInt("has_read");
				}
			}
			httpGet.abort();
			httpClient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasRead;
	}

	/**
	 * Builds a URL from the map's user, goods, timestamp and limit entries, collects comments, and
	 * saves the reply's timestamp under commentTimeStamp. Returns what was gathered; failures give
	 * an empty or partial list. The map must be non-null.
	 */
	public List<CommentModel> fetchComments(Map<String, String> map) {
		List<CommentModel> commentList = new ArrayList<CommentModel>();

		String url = BookstoreClient.SCORE_GOODS_LIST_URL;
		// 用户id
		if (map.get("user") != null && !map.get("user").equals("-1")) {
			// A user of "-1" is treated as absent.
			url += "/user/" + map.get("user");
		}
		// 作品id
		String goods = map.get("goods");
		if (goods != null) {
			url += "/goods/" + goods;
		}
		// 时间戳
		if (map.get("timestamp") != null) {
			// An encoding failure leaves the timestamp empty and still adds the segment.
			String ts = "";
			try {
				ts = URLEncoder.encode(map.get("timestamp"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Spaces and pluses both end up as %2B, so "a b" becomes a%2Bb.
			url += "/timestamp/" + ts.replace("+", "%2B");
		}

		// 评论条数
		String limit = map.get("limit");
		if (limit != null) {
			url += "/limit/" + map.get("limit");
		}

		try {
			HttpGet httpGet = new HttpGet(url);

			HttpClient httpClient = createHttpExecutor();
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = rd.readLine();
				while (line != null) {
					sb.append(line);
					line = rd.readLine();
				}

				JSONObject json = new JSONObject(sb.toString());
				int status = json.getInt("statuscode");
				if (status == 0) {
					JSONArray comments = json.getJSONArray("comments");
					JSONObject comment;
					CommentModel commentModel;
					for (int i = 0; i < comments.length(); i++) {
						comment = comments.getJSONObject(i);
						commentModel = new CommentModel();
						commentModel.setId(comment.getString("id"));
						commentModel.setUser_name(comment.getString("user_name"));
						commentModel.setScore(comment.getString("score"));
						commentModel.setCreation_time(comment.getString("creation_time"));
						commentModel.setComment(comment.getString("comment"));
						commentList.add(commentModel);
					}
					String timestamp = json.getString("timestamp");
					// The saved timestamp is only written when status is 0 and all comments
					// parsed.
					cacheHelper.saveString("commentTimeStamp", timestamp);
				}
			}
			httpGet.abort();
			httpClient.getConnectionManager().shutdown();
		} catch (SocketException e) {
			// network failure: return the comments read so far
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentList;
	}

	/**
	 * Posts user, goods, score and comment with read fixed to 1 and returns the result in an
	 * AddCredits. State is the server status, 0 for a non-200 reply as well, 1 on a socket failure
	 * and 2 on other errors; credits and the name, illustrate and pic_url fields are filled from a
	 * 200 reply.
	 */
	public AddCredits submitScoreComment(Map<String, String> params) {
		int ret;
		String credits = "";
		AddCredits creditsm = new AddCredits();

		try {
			HttpPost httpPost = new HttpPost(SCORE_GOODS_URL);
			List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			nvps.add(new BasicNameValuePair("user", params.get("user")));
			nvps.add(new BasicNameValuePair("goods", params.get("goods")));
			nvps.add(new BasicNameValuePair("score", params.get("score")));
			nvps.add(new BasicNameValuePair("comment", params.get("comment")));
			// read is sent as the text "1" on every submission.
			nvps.add(new BasicNameValuePair("read", String.valueOf(1)));
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			HttpClient httpClient = createHttpExecutor();
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader brd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = brd.readLine();
				while (line != null) {
					sb.append(line);
					line = brd.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());
				String statuscode = jsonObject.getString("statuscode");
				// credits is read strictly, so a reply without it ends with state 2.
				credits = jsonObject.getString("credits");
				creditsm.setName(getJsonString(jsonObject, "name"));
				creditsm.setIllustrate(getJsonString(jsonObject, "illustrate"));
				creditsm.setPicUrl(getJsonString(jsonObject, "pic_url"));

				ret = Integer.valueOf(statuscode);
			} else {
				// A non-200 reply reports 0, the same state as server success.
				ret = 0;
			}

			httpPost.abort();

			httpClient.getConnectionManager().shutdown();

		} catch (SocketException e) {
			ret = 1;
		} catch (Exception e) {
			e.printStackTrace();
			ret = 2;
		}
		creditsm.setState(ret);
		creditsm.setCredits(credits);
		return creditsm;
	}

	/**
	 *
	 * @description 有限免费与无限免费图书
	 */
	public LimitedFree fetchLimitedFree(Map<String, Object> paramMap) {

		// Loads limited-time free goods (type "1") and permanently free goods (type "2") into one
		// LimitedFree. Lists and statuscode are set only after both arrays parse fully, so any
		// failure returns the object without them.
		int code;
		LimitedFree result = new LimitedFree();

		List<GoodsLimitFree> goodsLimits = new ArrayList<GoodsLimitFree>();
		List<GoodsLimitFree> goodsFrees = new ArrayList<GoodsLimitFree>();

		StringBuilder param = new StringBuilder(LIMITED_FREE_URL);

		// paramMap must be non-null, since these gets run before the null check further down. Each
		// present key adds a segment in a fixed order.
		if (null != paramMap.get("limit_lim")) {
			param.append("/limit_lim/").append(paramMap.get("limit_lim"));
		}

		if (null != paramMap.get("offset_lim")) {
			param.append("/offset_lim/").append(paramMap.get("offset_lim"));
		}

		if (null != paramMap.get("limit_fre")) {
			param.append("/limit_fre/").append(paramMap.get("limit_fre"));
		}

		if (null != paramMap.get("offset_fre")) {
			param.append("/offset_fre/").append(paramMap.get("offset_fre"));
		}

		if (null != paramMap.get("queyFlg")) {
			param.append("/queyFlg/").append(paramMap.get("queyFlg"));
		}

		if (null != paramMap.get("user_id")) {
			param.append("/user_id/").append(paramMap.get("user_id"));
		}

		// Time zone goes through AppUtils.encodeUrlParam and must be a String value in the map.
		if (null != paramMap) {
			param.append(paramMap.get("key_param_time_zone") != null ? ("/time_zone/" + AppUtils.encodeUrlParam((String) paramMap.get("key_param_time_zone"))) : "");
			param.append(paramMap.get("key_param_osl") != null ? ("/osl/" + paramMap.get("key_param_osl")) : "");
		}

		try {
			HttpGet httpget = new HttpGet(param.toString());
			HttpClient client = createHttpExecutor();
			HttpResponse response = client.execute(httpget);

			code = response.getStatusLine().getStatusCode();

			if (code == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}

				JSONObject jsonObject = new JSONObject(sb.toString());
				code = jsonObject.getInt("statuscode");
				if (code == 0) {
					JSONArray limitArray = new JSONArray();
					JSONArray freeArray = new JSONArray();

					// A missing array is treated as empty.
					try {
						limitArray = jsonObject
								.getJSONArray("goods_limited_free");
					} catch (JSONException e) {
						limitArray = new JSONArray();
					}

					try {
						freeArray = jsonObject
								.getJSONArray("goods_permanent_free");
					} catch (JSONException e) {
						freeArray = new JSONArray();
					}

					for (int i = 0; i < limitArray.length(); i++) {
						JSONObject object = limitArray.getJSONObject(i);
						GoodsLimitFree goodsLimitFree = new GoodsLimitFree();
						// Every listed field is read strictly, so one missing key on any entry
						// aborts the whole result.
						goodsLimitFree.setId(object.getInt("id"));
						goodsLimitFree.setName(object.getString("name"));
						goodsLimitFree.setPrice(object.getString("price"));
						goodsLimitFree.setDescription(object
								.getString("description"));
						goodsLimitFree.setPubdate(object.getString("pubdate"));
						goodsLimitFree.setUpdatetime(object
								.getString("updatetime"));
						goodsLimitFree.setIs_bundle(object
								.getString("is_bundle"));
						goodsLimitFree.setScore_average(object
								.getString("score_average"));
						goodsLimitFree.setRaters(object.getString("raters"));
						goodsLimitFree.setFree_tag(object
								.getString("free_tag"));
						goodsLimitFree.setOriginal_price(object
								.getString("original_price"));
						goodsLimitFree.setOrientation(object
								.getString("orientation"));
						goodsLimitFree.setPay_code(object.getString("pay_code"));
						goodsLimitFree.setImage(object.getString("image"));
						goodsLimitFree.setThumb(object.getString("thumb"));
						goodsLimitFree.setPublisher_name(object
								.getString("publisher_name"));
						goodsLimitFree.setCategory_name(object
								.getString("category_name"));
						goodsLimitFree.setPay_status(object
								.getString("pay_status"));
						goodsLimitFree.setPublisher_id(object
								.getString("publisher_id"));
						goodsLimitFree.setCategory_id(object
								.getString("category_id"));
						goodsLimitFree.setSeries_id(object
								.getString("series_id"));
						goodsLimitFree.setSeries_name(object
								.getString("series_name"));
						goodsLimitFree.setAges_id(object.getString("ages_id"));
						goodsLimitFree.setAge_text(object
								.getString("ages_text"));

						goodsLimitFree.setFileupdatetime(object
								.getString("fileupdatetime"));
						goodsLimitFree.setSize(object.getString("size"));
						goodsLimitFree.setFile(object.getString("file"));
						goodsLimitFree.setExt(object.getString("ext"));
						goodsLimitFree.setIs_copy(object.getString("is_copy"));

						goodsLimitFree.setFileupdatetime_sd(object
								.getString("fileupdatetime_sd"));
						goodsLimitFree.setSize_sd(object.getString("size_sd"));
						goodsLimitFree.setFile_sd(object.getString("file_sd"));
						goodsLimitFree.setExt_sd(object.getString("ext_sd"));
						goodsLimitFree.setIs_copy_sd(object
								.getString("is_copy_sd"));

						goodsLimitFree.setFileupdatetime_tr(object
								.getString("fileupdatetime_tr"));
						goodsLimitFree.setSize_tr(object.getString("size_tr"));
						goodsLimitFree.setFile_tr(object.getString("file_tr"));
						goodsLimitFree.setExt_tr(object.getString("ext_tr"));

						// Type "1" marks the limited-time list; the permanent list below uses "2".
						goodsLimitFree.setType("1");

						goodsLimitFree.setRegionalRestriction(object
								.getString("regional_restriction"));
						goodsLimitFree.setBookVipState(getJsonInt(object,
								"is_vip_goods"));
						goodsLimitFree.setLimitBook(AppUtils.toInt(getJsonString(object, "limit_book")));
						goodsLimitFree.setLimitBookEnd(AppUtils.toInt(getJsonString(object, "limit_book_end")));
						goodsLimitFree.setDiscountBook(AppUtils.toInt(getJsonString(object, "discount_book")));
						goodsLimitFree.setDiscountBookEnd(AppUtils.toInt(getJsonString(object, "discount_book_end")));
						goodsLimitFree.setBookLibrary(AppUtils.toInt(getJsonString(object, "book_library_num")));
						goodsLimits.add(goodsLimitFree);
					}
					for (int i = 0; i < freeArray.length(); i++) {
						JSONObject object = freeArray.getJSONObject(i);
						GoodsLimitFree goodsLimitFree = new GoodsLimitFree();
						goodsLimitFree.setId(object.getInt("id"));
						goodsLimitFree.setName(object.getString("name"));
						goodsLimitFree.setPrice(object.getString("price"));
						goodsLimitFree.setDescription(object
								.getString("description"));
						goodsLimitFree.setPubdate(object.getString("pubdate"));
						goodsLimitFree.setUpdatetime(object
								.getString("updatetime"));
						goodsLimitFree.setIs_bundle(object
								.getString("is_bundle"));
						goodsLimitFree.setScore_average(object
								.getString("score_average"));
						goodsLimitFree.setRaters(object.getString("raters"));
						goodsLimitFree.setFree_tag(object
								.getString("free_tag"));
						goodsLimitFree.setOriginal_price(object
								.getString("original_price"));
						goodsLimitFree.setOrientation(object
								.getString("orientation"));
						goodsLimitFree
								.setPay_code(object.getString("pay_code"));
						goodsLimitFree.setImage(object.getString("image"));
						goodsLimitFree.setThumb(object.getString("thumb"));
						goodsLimitFree.setPublisher_name(object
								.getString("publisher_name"));
						goodsLimitFree.setCategory_name(object
								.getString("category_name"));
						goodsLimitFree.setPay_status(object
								.getString("pay_status"));
						goodsLimitFree.setPublisher_id(object
								.getString("publisher_id"));
						goodsLimitFree.setCategory_id(object
								.getString("category_id"));
						goodsLimitFree.setSeries_id(object
								.getString("series_id"));
						goodsLimitFree.setSeries_name(object
								.getString("series_name"));
						goodsLimitFree.setAges_id(object.getString("ages_id"));
						goodsLimitFree.setAge_text(object.getString("ages_text"));

						goodsLimitFree.setFileupdatetime(object
								.getString("fileupdatetime"));
						goodsLimitFree.setSize(object.getString("size"));
						goodsLimitFree.setFile(object.getString("file"));
						goodsLimitFree.setExt(object.getString("ext"));
						goodsLimitFree.setIs_copy(object.getString("is_copy"));

						goodsLimitFree.setFileupdatetime_sd(object
								.getString("fileupdatetime_sd"));
						goodsLimitFree.setSize_sd(object.getString("size_sd"));
						goodsLimitFree.setFile_sd(object.getString("file_sd"));
						goodsLimitFree.setExt_sd(object.getString("ext_sd"));
						goodsLimitFree.setIs_copy_sd(object
								.getString("is_copy_sd"));

						goodsLimitFree.setFileupdatetime_tr(object
								.getString("fileupdatetime_tr"));
						goodsLimitFree.setSize_tr(object.getString("size_tr"));
						goodsLimitFree.setFile_tr(object.getString("file_tr"));
						goodsLimitFree.setExt_tr(object.getString("ext_tr"));

						goodsLimitFree.setType("2");

						goodsLimitFree.setRegionalRestriction(object
								.getString("regional_restriction"));
						goodsLimitFree.setBookVipState(getJsonInt(object,
								"is_vip_goods"));
						goodsLimitFree.setLimitBook(AppUtils.toInt(getJsonString(object, "limit_book")));
						goodsLimitFree.setLimitBookEnd(AppUtils.toInt(getJsonString(object, "limit_book_end")));
						goodsLimitFree.setDiscountBook(AppUtils.toInt(getJsonString(object, "discount_book")));
						goodsLimitFree.setDiscountBookEnd(AppUtils.toInt(getJsonString(object, "discount_book_end")));
						goodsLimitFree.setBookLibrary(AppUtils.toInt(getJsonString(object, "book_library_num")));
						goodsFrees.add(goodsLimitFree);
					}

					// Both lists and the status are set together only on full success.
					result.setGoodsFrees(goodsFrees);
					result.setGoodsLimits(goodsLimits);
					result.setStatuscode(jsonObject.getInt("statuscode") + "");
				}

			}
			httpget.abort();
			client.getConnectionManager().shutdown();
		} catch (SocketException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 子币交易
	 *
	 * @return 0,操作成功。其它操作失败
	 */
	public synchronized int fetchCashCoupons(List<ProxyModel> proxyModels, int userId,
			int page) {
		// Appends the user's cash coupons for one page. Returns 0 for any HTTP 200 reply,
		// including a non-zero server status, -1 for non-200, 1 on a socket failure and 2 on other
		// errors.
		int result = 0;

		int code;
		// Example: user 5 and page 2 end the URL with /user/5/page/2.
		String strUrl = CASH_COUPON_USER_URL.replace("#", String.valueOf(userId));
		strUrl = strUrl.replace("&", String.valueOf(page));
		try {
			HttpGet httpget = new HttpGet(strUrl);
			HttpClient client = createHttpExecutor();
			HttpResponse response = client.execute(httpget);

			code = response.getStatusLine().getStatusCode();
			if (code == 200) {

				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());

				code = jsonObject.getInt("statuscode");
				// A non-zero status adds nothing but still returns 0.
				if (code == 0) {

					JSONArray jsonArray = jsonObject.getJSONArray("cash_coupon");
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject obj = jsonArray.getJSONObject(i);
						ProxyModel jifenModel = new ProxyModel();
						jifenModel.setId(getJsonString(obj, "id"));
						jifenModel.setStatus(getJsonString(obj, "status"));
						jifenModel.setTime_from(getJsonString(obj, "time_from"));
						jifenModel.setTime_to(getJsonString(obj, "time_to"));
						jifenModel.setValues(getJsonString(obj, "values"));
						jifenModel.setName(getJsonString(obj, "name"));
						proxyModels.add(jifenModel);
					}


				}
			} else {
				result = -1;
			}
			httpget.abort();
			client.getConnectionManager().shutdown();
		} catch (SocketException e) {
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
			result = 2;
		}
		return result;
	}

	/**
	 * 获取启动活动的url
	 */
	public synchronized String fetchUpdateUrl(int userId) {
		// Returns the startup activity URL for the user and app version, or "" on any failure or
		// non-zero status.
		String result = "";

		int code;
		String strUrl = APP_STARTUP_URL.replace("#", String.valueOf(userId));
		PackageManager packageManager = context.getPackageManager();
		String versionName;

		try {
			versionName = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to 3.0.0 when the version lookup fails.
			versionName = "3.0.0";
		}
		strUrl = strUrl.replace("$", versionName);
		try {
			HttpGet httpget = new HttpGet(strUrl);
			HttpClient client = createHttpExecutor();
			HttpResponse response = client.execute(httpget);

			code = response.getStatusLine().getStatusCode();
			if (code == 200) {

				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());

				code = jsonObject.getInt("statuscode");
				if (code == 0) {
					result = getJsonString(jsonObject, "url");

				} else {
					result = "";
				}
			} else {
				result = "";
			}
			httpget.abort();
			client.getConnectionManager().shutdown();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Fills orgModels and returns "" on success, the server's error text on a non-zero status, or
	 * a fixed failure message for non-200 replies and exceptions.
	 */
	public String fetchOrganization(List<OrgModel> orgModels, int userId) {
		String result = "";
		String strUrl = ORGANIZATION_URL.replace("#", String.valueOf(userId));
		try {
			HttpGet httpGet = new HttpGet(strUrl);
			HttpClient client = createHttpExecutor();
			HttpResponse response = client.execute(httpGet);

			int code = response.getStatusLine().getStatusCode();
			if (code == 200) {

				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());

				code = jsonObject.getInt("statuscode");
				if (code == 0) {
					JSONArray jsonArray = jsonObject
							.getJSONArray("organization");
					for (int i = 0; i < jsonArray.length(); i++) {
						OrgModel orgModel = new OrgModel();
						JSONObject obj = jsonArray.getJSONObject(i);
						orgModel.setLogo_url(obj.getString("logo_url"));
						orgModel.setOrg_id(obj.getString("org_id"));
						orgModel.setOrg_name(obj.getString("org_name"));
						orgModels.add(orgModel);
					}

				} else {
					String error = getJsonString(jsonObject, "error");
					result = error;
				}
			} else {
				result = "学校列表获取失败";
			}
			httpGet.abort();
			client.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "学校列表获取失败";
		} catch (Exception e) {
			e.printStackTrace();
			result = "学校列表获取失败";
		}
		return result;
	}



	/**
	 * @description 机构系列
	 */
	public synchronized BaseModel fetchOrgSeries(List<SeriesInfo> pojos,
			List<SubSortInfo> categories, String org_id, int limit, int offset,
			int age_id, String catid, boolean isGetCats) {
		// Loads series linked to an organization and, when isGetCats is set, rebuilds categories
		// with an all-categories entry first. Status -3 still returns categories but no series and
		// is reported with the server's error; other non-zero statuses set only the error and
		// leave the status unset, as do non-200 replies and exceptions.
		BaseModel basePojo = new BaseModel();

		int code;
		// # org, ^ limit, * offset, $ age, @ category. org_id is substituted first, so it must not
		// contain the later markers; catid must be non-null.
		String strUrl = ORG_SERIES_URL.replace("#", org_id);
		strUrl = strUrl.replace("^", String.valueOf(limit));
		strUrl = strUrl.replace("*", String.valueOf(offset));
		strUrl = strUrl.replace("$", String.valueOf(age_id));
		strUrl = strUrl.replace("@", catid);
		try {
			HttpGet httpget = new HttpGet(strUrl);
			HttpClient client = createHttpExecutor();
			HttpResponse response = client.execute(httpget);

			code = response.getStatusLine().getStatusCode();
			if (code == 200) {

				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());

				code = jsonObject.getInt("statuscode");
				// 0 and -3 both read categories; only 0 also reads series.
				if (code == 0 || code == -3) {
					if (code == 0) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("series");
						for (int i = 0; i < jsonArray.length(); i++) {
							SeriesInfo pojo = new SeriesInfo();
							JSONObject obj = jsonArray.getJSONObject(i);

							pojo.setId(Integer.parseInt(obj
									.getString("series_id")));
							pojo.setName(obj.getString("series_name"));
							pojo.setLogo_path(obj.getString("logo"));
							pojo.setAges_text(obj.getString("ages_text"));
							pojo.setDesc(obj.getString("desc"));
							pojo.setPublisher_name(obj.getString("publisher_name"));
							pojo.setGoodsCount(getJsonInt(obj,
									"goods"));
							pojos.add(pojo);
						}
					}

					// The first entry comes from a string resource, has no logo and subcat "0".
					if (isGetCats) {// 分类数据

						categories.clear();
						// cat is read strictly, so a missing array on status 0 or -3 throws after
						// any series were added.
						JSONArray catesArray = jsonObject.getJSONArray("cat");
						SubSortInfo allSort = new SubSortInfo();
						allSort.setName(context
								.getString(com.bookstore.R.string.all_sort_1));
						allSort.setLogo(null);
						allSort.setSubcat("0");
						categories.add(allSort);
						for (int i = 0; i < catesArray.length(); i++) {
							SubSortInfo categoriesPojo = new SubSortInfo();
							JSONObject obj = catesArray.getJSONObject(i);

							categoriesPojo.setLogo(getJsonString(obj, "logo"));
							categoriesPojo.setName(getJsonString(obj, "name"));
							categoriesPojo.setSubcat(getJsonString(obj, "cat"));

							categories.add(categoriesPojo);
						}
					}
					if (code == 0) {
						basePojo.setStatuscode("0");
					} else {
						basePojo.setStatuscode("-3");
						basePojo.setError(jsonObject.getString("error"));
					}

				} else {
					basePojo.setError(jsonObject.getString("error"));
				}

			}
			httpget.abort();
			client.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return basePojo;
	}

	/**
	 * @description 查询系列中的图书
	 */
	public List<Book> fetchSeriesBooks(int seriesId, String org_id) {
		// Returns the books of a series in an organization, or null for a non-zero status;
		// exceptions and non-200 replies return the list built so far, possibly empty. Every book
		// gets the requested series id.
		int code;
		String strUrl = ORG_BOOKS_URL.replace("#", String.valueOf(seriesId));
		strUrl = strUrl.replace("$", org_id);
		List<Book> bookList = new ArrayList<Book>();
		try {
			HttpGet httpget = new HttpGet(strUrl);
			HttpClient client = createHttpExecutor();
			HttpResponse response = client.execute(httpget);

			code = response.getStatusLine().getStatusCode();
			if (code == 200) {

				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());

				code = jsonObject.getInt("statuscode");
				// null, not an empty list, signals a server-side failure.
				if (code != 0) {
					bookList = null;
				} else {

					JSONArray jsonArray = jsonObject.getJSONArray("goods");
					for (int i = 0; i < jsonArray.length(); i++) {
						Book obj = new Book();
						JSONObject jobj = jsonArray.getJSONObject(i);
						obj.setId(getJsonInt(jobj, "id"));
						obj.setPrice(getJsonString(jobj, "price"));
						obj.setName(getJsonString(jobj, "name"));
						obj.setSort_order(getJsonInt(jobj, "sort_order"));
						obj.setOrientation(getJsonString(jobj, "orientation"));
						obj.setImagePath(getJsonString(jobj, "image"));
						obj.setThumbPath(getJsonString(jobj, "thumb"));
						obj.setAges(getJsonString(jobj, "ages_text"));
						obj.setAges_from(getJsonString(jobj, "ages_from"));
						obj.setAges_to(getJsonString(jobj, "ages_to"));
						obj.setPublisherId(getJsonInt(jobj, "publisher_id"));
						obj.setPublisher(getJsonString(jobj, "publisher_name"));
						obj.setPublisher_short_name(getJsonString(jobj,
								"publisher_short_name"));
						obj.setFileupdatetime(getJsonString(jobj,
								"fileupdatetime"));
						Series series = new Series();
						// The series id comes from the argument, and only the name from the reply.
						series.setId(seriesId);
						series.setName(getJsonString(jobj, "series_name"));
						obj.setSeries(series);
						bookList.add(obj);
					}
				}
			}
			httpget.abort();
			client.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookList;
	}
	/**
	 * 根据产品ID获取产品单本
	 */
	public int loadBookDetail(Book book,int bookId){
		// Fills the given Book from the organization book endpoint and returns the server status,
		// or -1 when the reply is not 200 or nothing parsed. code is set before the fields are
		// read, so a failure part way returns 0 with a partly filled book.
		int code = -1;
		String urlStr = BOOK_URL.replace("#", String.valueOf(bookId));
		try {
			HttpGet httpGet = new HttpGet(urlStr);
			HttpClient client = createHttpExecutor();
			HttpResponse res = client.execute(httpGet);
			if (res.getStatusLine().getStatusCode() == 200){
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resultObj = new JSONObject(builder.toString());
				code = resultObj.getInt("statuscode");
				// Only status 0 fills the book; others return their status with the book
				// untouched.
				if(code==0){
					JSONObject bookObj=resultObj.getJSONObject("book");
					book.setId(getJsonInt(bookObj, "id"));
					book.setPrice(getJsonString(bookObj, "price"));
					book.setName(getJsonString(bookObj,"name"));
					book.setPubdate(getJsonString(bookObj,"pubdate"));
					book.setSort_order(getJsonInt(bookObj,"sort_order"));
					book.setOrientation(getJsonString(bookObj,"orientation"));
					book.setImagePath(getJsonString(bookObj,"image"));
					book.setThumbPath(getJsonString(bookObj,"thumb"));
					book.setAges(getJsonString(bookObj,"ages_text"));
					book.setAges_from(getJsonString(bookObj,"ages_from"));
					book.setAges_to(getJsonString(bookObj,"ages_to"));
					book.setPublisherId(getJsonInt(bookObj,"publisher_id"));
					book.setPublisher(getJsonString(bookObj,"publisher_name"));
					book.setPublisher_short_name(getJsonString(bookObj,"publisher_short_name"));
					book.setFileupdatetime(getJsonString(bookObj,"fileupdatetime"));
					book.setTotalSize(getJsonString(bookObj,"size"));
					book.setFileSizeSd(getJsonString(bookObj,"size_sd"));
					book.setScore_average(getJsonString(bookObj,"score_average"));
					book.setRaters(getJsonString(bookObj,"raters"));
					book.setDesc(getJsonString(bookObj,"desc"));
					
					Series s=new Series();
					// series_id is parsed from text; a missing one gives "" and throws, leaving
					// the series and gallery unset.
					s.setId(Integer.valueOf(getJsonString(bookObj,"series_id")));
					s.setName(getJsonString(bookObj,"series_name"));
					book.setSeries(s);
					
					// Gallery entries are built fresh, without ids or a book id, and are not
					// saved.
					ArrayList<BookGallery> gs=new ArrayList<BookGallery>();
					JSONArray galleryArays=bookObj.getJSONArray("gallery");
					for(int i=0;i<galleryArays.length();i++){
						BookGallery g=new BookGallery();
						g.setDefaultImg(galleryArays.getJSONObject(i).getBoolean("default")?1:0);
						g.setUrlPath(getJsonString(galleryArays.getJSONObject(i),"url"));
						g.setOriginal_urlPath(getJsonString(galleryArays.getJSONObject(i),"original_url"));
						g.setThumbnail_urlPath(getJsonString(galleryArays.getJSONObject(i),"thumbnail_url"));
						gs.add(g);
					}
					book.setBookGallerys(gs);
				}
			}
			httpGet.abort();
			client.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
		return code;
	}
	/**
	 * 获取书籍下载
	 */
	public BaseModel loadBookFile(Book book,String org_id,int user_id){
		// Asks the organization download endpoint for the book's files and copies file URLs,
		// formats and metadata onto the given book. Status is the server's, unset on non-200, and
		// "-1" with the network message on exceptions.
		BaseModel bm = new BaseModel();
		// # user, $ the book's own id, & org; org_id is substituted last.
		String urlStr = BOOK_DOWNLOAD_URL.replace("#", String.valueOf(user_id)).replace("$", String.valueOf(book.getId())).replace("&", org_id);
		try {
			HttpGet httpGet = new HttpGet(urlStr);
			HttpClient client = createHttpExecutor();
			HttpResponse res = client.execute(httpGet);
			if (res.getStatusLine().getStatusCode() == 200){
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resObj = new JSONObject(builder.toString());
				bm.setStatuscode(resObj.getString("statuscode"));
				if(bm.getStatuscode().equals("0")){
					JSONArray bookAry=resObj.getJSONArray("book");
					JSONObject bookObj=bookAry.getJSONObject(0);
					book.setFilePath(getJsonString(bookObj,"file_url"));
					book.setExt(getJsonString(bookObj,"ext"));
					// Sizes are first stored as integer text, "-1" when absent, and later
					// overwritten with the raw size and size_sd strings, so the raw values remain.
					book.setTotalSize(String.valueOf(getJsonInt(bookObj,"size")));
					book.setFileUrlForSD(getJsonString(bookObj,"file_url_sd"));
					book.setExtSd(getJsonString(bookObj,"ext_sd"));
					book.setFileSizeSd(String.valueOf(getJsonInt(bookObj,"size_sd")));
					
					book.setPrice(getJsonString(bookObj, "price"));
					book.setName(getJsonString(bookObj,"name"));
					book.setPubdate(getJsonString(bookObj,"pubdate"));
					book.setSort_order(getJsonInt(bookObj,"sort_order"));
					book.setOrientation(getJsonString(bookObj,"orientation"));
					book.setImagePath(getJsonString(bookObj,"image"));
					book.setThumbPath(getJsonString(bookObj,"thumb"));
					book.setAges(getJsonString(bookObj,"ages_text"));
					book.setAges_from(getJsonString(bookObj,"ages_from"));
					book.setAges_to(getJsonString(bookObj,"ages_to"));
					book.setPublisherId(getJsonInt(bookObj,"publisher_id"));
					book.setPublisher(getJsonString(bookObj,"publisher_name"));
					book.setPublisher_short_name(getJsonString(bookObj,"publisher_short_name"));
					book.setFileupdatetime(getJsonString(bookObj,"fileupdatetime"));
					book.setTotalSize(getJsonString(bookObj,"size"));
					book.setFileSizeSd(getJsonString(bookObj,"size_sd"));
					book.setScore_average(getJsonString(bookObj,"score_average"));
					book.setRaters(getJsonString(bookObj,"raters"));
					book.setDesc(getJsonString(bookObj,"desc"));
				}else{
					bm.setError(resObj.getString("error"));
				}
			}
			httpGet.abort();
			client.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
			bm.setError("网络请求失败，请稍后再试。");
		}  catch (Exception e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
			bm.setError("网络请求失败，请稍后再试。");
		}
		
		return bm;
	}
	/**
	 * cash_coupon_expend接口支付
	 */
	public synchronized PayByCoupon payByCoupon(Map<String,String> map) {
		// Posts every map entry as a form field to pay with cash coupons. On status 0 it saves the
		// returned book_info under the map's goods id and reads credits. Status is the server's,
		// unset on non-200, "-1" on exceptions.
		PayByCoupon bm = new PayByCoupon();
		try {
			HttpPost httpPost = new HttpPost(CASH_COUPON_EXPEND_URL);
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// Map order becomes form field order; no field is added or removed.
			for(Map.Entry<String, String> entry:map.entrySet()){
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8"));
			HttpClient client = createHttpExecutor();
			HttpResponse res = client.execute(httpPost);
			if (res.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resObj = new JSONObject(builder.toString());
				bm.setStatuscode(resObj.getString("statuscode"));
				if(bm.getStatuscode().equals("0")){
					// The map must hold a numeric goods value. A missing book_info passes null,
					// which saveBookInfo absorbs in its own catch.
					saveBookInfo(Integer.valueOf(map.get("goods")),getJsonObject(resObj,"book_info"));
					bm.setCredits(getJsonString(resObj, "credits"));
			    }else{
			    	bm.setError(resObj.getString("error"));
			    }
			}
			httpPost.abort();
			client.getConnectionManager().shutdown();
		} catch (SocketException e) {
			bm.setStatuscode("-1");
		} catch (Exception e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
		}
		return bm;
	}
	/**
	 * 保存book_info信息
	 */
	private void saveBookInfo(int bookId,JSONObject bookObj){
		// Merges a book JSON into the stored Book, including its gallery rows, and saves it; any
		// exception, such as an empty price or id, is printed and the book is not saved. Gallery
		// rows are saved inside the loop, so rows written before a failure remain.
		try {
			BookDao bLibaray =new BookDao(context);
			// The stored book is looked up by the argument, while its id is set from the JSON
			// below.
			Book b = bLibaray.getBookWithSeries(bookId);
			if(b==null){
				b=new Book();
			}
			String bookid = getJsonString(bookObj,"id");
			b.setId(Integer.valueOf(bookid));
			b.setDesc(getJsonString(bookObj,"desc"));
			b.setName(getJsonString(bookObj,"name"));
			b.setImagePath(getJsonString(bookObj,"image"));
			b.setFilePath(getJsonString(bookObj,"file"));
			b.setTotalSize(getJsonString(bookObj,"size"));
			b.setPrice(formatPrice(getJsonString(bookObj,"price")));
			b.setPublisher(getJsonString(bookObj,"publisher_name"));
			b.setPublisher_short_name(getJsonString(bookObj,"publisher_short_name"));
			b.setPubdate(getJsonString(bookObj,"pubdate"));
			b.setAges(getJsonString(bookObj,"ages_text"));
			b.setAges_from(getJsonString(bookObj,"ages_from"));
			b.setAges_to(getJsonString(bookObj,"ages_to"));
			b.setPay_status(Integer.valueOf(getJsonString(bookObj,"pay_status")));
			b.setFileupdatetime(getJsonString(bookObj,"fileupdatetime"));
			b.setExt(getJsonString(bookObj,"ext"));
			b.setPayCode(getJsonString(bookObj,"pay_code"));
			b.setFree_tag(getJsonString(bookObj,"free_tag"));
			b.setOriginal_price(getJsonString(bookObj,"original_price"));
			String score_average = getJsonString(bookObj,"score_average");
			String raters = getJsonString(bookObj,"raters");
			// Keeps the part before the first dot, so "3.5" becomes "3"; a value without a dot
			// throws and skips the save.
			if(score_average != null && !score_average.equals("") && !score_average.equals("null")){
				b.setScore_average(score_average.substring(0, score_average.indexOf(".")));
			}else{
				b.setScore_average("0");
			}
			if(raters != null && !raters.equals("") && !raters.equals("null")){
				b.setRaters(raters);
			}else{
				b.setRaters("0");
			}
			setSeriesIdAndName(b,getJsonInt(bookObj,"series_id"),getJsonString(bookObj,"series_name"));
			b.setPublisherId(getJsonInt(bookObj,"publisher_id"));
			if(!TextUtils.isEmpty(getJsonString(bookObj,"file_sd"))){
				b.setFileUrlForSD(getJsonString(bookObj,"file_sd"));
				b.setFileSizeSd(getJsonString(bookObj,"size_sd"));
			}
			if(!TextUtils.isEmpty(getJsonString(bookObj,"file_tr"))){
				b.setFileUrlForProbation(getJsonString(bookObj,"file_tr"));
				b.setFileSizeProbation(getJsonString(bookObj,"size_tr"));
			}
			b.setIsCopySd(getJsonString(bookObj,"is_copy_sd"));
			b.setIsCopy(getJsonString(bookObj,"is_copy"));
			b.setExtSd(getJsonString(bookObj,"ext_sd"));
			b.setExtTr(getJsonString(bookObj,"ext_tr"));
			b.setEpubList(getJsonString(bookObj,"epub_list"));
			JSONArray galleryArays=getJsonArray(bookObj, "gallery");
			if(galleryArays!=null){
				for(int i=0;i<galleryArays.length();i++){
					JSONObject gallery=galleryArays.getJSONObject(i);
					boolean is_default=gallery.getBoolean("default");
					String thumbnail_url=gallery.getString("thumbnail_url");
					String url=gallery.getString("url");
					String original_url=gallery.getString("original_url");
					// 图库ID由书籍ID*10加序号组成
					BookGallery _galler = bLibaray.getGalleryById(Integer.valueOf(bookid)*10+i);
					// Gallery row ids use the JSON id times ten plus the index, as in the other
					// detail methods.
					if(_galler==null){
						_galler = new BookGallery();
						_galler.setId(Integer.valueOf(bookid)*10+i);
					}
					_galler.setBookId(bookId);
					if(is_default){
						_galler.setDefaultImg(1);
					}else{
						_galler.setDefaultImg(0);
					}
					_galler.setUrlPath(url);
					_galler.setThumbnail_urlPath(thumbnail_url);
					_galler.setOriginal_urlPath(original_url);
					bLibaray.saveGallery(_galler);
					b.getBookGallerys().add(_galler);
				}
			}
			// Unlike the detail methods, no Session links the galleries here; only the book row is
			// written.
			bLibaray.saveBook(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * loadSortList
	 */
	public synchronized BaseModel loadSortList(ArrayList<SortInfo> sorts,int age) {
		// Loads categories and their subcategories for an age into sorts. Status is the server's
		// ("" when absent), unset on non-200, and "-1" on any exception, which also covers a
		// category lacking its sublist.
		BaseModel bm = new BaseModel();
		try {
			// The age is appended to the path that ends with age/, so 3 gives .../age/3.
			HttpGet httpGet = new HttpGet(CHILD_CATEGORY_URL+age);
			HttpClient client = createHttpExecutor();
			HttpResponse res = client.execute(httpGet);
			if (res.getStatusLine().getStatusCode() == 200){
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resObj = new JSONObject(builder.toString());
				bm.setStatuscode(getJsonString(resObj, "statuscode"));
				if(bm.getStatuscode().equals("0")){
					JSONArray list=getJsonArray(resObj,"list");
					for(int i=0;i<list.length();i++){
						SortInfo info=new SortInfo();
						JSONObject sortobj=list.getJSONObject(i);
						
						info.setCat(getJsonString(sortobj,"cat"));
						info.setName(getJsonString(sortobj,"name"));
						info.setLogo(getJsonString(sortobj,"logo"));
						
						// A missing sublist makes subsortList null and the loop throw.
						JSONArray subsortList=getJsonArray(sortobj,"sublist");
						ArrayList<SubSortInfo> subSortArys=new ArrayList<SubSortInfo>();
						for(int s=0;s<subsortList.length();s++){
							JSONObject ssobj=subsortList.getJSONObject(s);
							SubSortInfo ssinfo=new SubSortInfo();
							ssinfo.setSubcat(getJsonString(ssobj,"subcat"));
							ssinfo.setName(getJsonString(ssobj,"name"));
							ssinfo.setLogo(getJsonString(ssobj,"logo"));
							subSortArys.add(ssinfo);
						}
						info.setSubSortList(subSortArys);
						
						sorts.add(info);
					}
				}
			}
			httpGet.abort();
			client.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
		} catch (Exception e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
		}
		return bm;
	}
	/**
	 * 根据不同类别/年龄等获取站点图书
	 */
	public synchronized BaseModel loadBooksByCategory(ArrayList<SortDetailInfo> sortInfoAry,String cat,String subcat,int age,int sort,int limit,int offset,boolean clearPreData) {
		// Loads one page of category books into sortInfoAry. Status is the server's, the HTTP code
		// with the network message for non-200, and "-1" with the message on exceptions.
		BaseModel bm = new BaseModel();
		try {
			// Example: cat 2, subcat 0, age 3, sort 1, limit 20, offset 40 give
			// .../cat/2/subcat/0/age/3/sort/1/limit/20/offset/40.
			String urlStr=BOOKS_BY_CATEGORY_URL.replace("#", cat).replace("$", subcat).replace("%", String.valueOf(age)).replace("^", String.valueOf(sort)).replace("&", String.valueOf(limit)).replace("*", String.valueOf(offset));
			HttpGet httpGet = new HttpGet(urlStr);
			HttpClient client = createHttpExecutor();
			HttpResponse res = client.execute(httpGet);
			if (res.getStatusLine().getStatusCode() == 200){
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resObj = new JSONObject(builder.toString());
	            // The caller's list is cleared as soon as a 200 reply parses as JSON, before the
	            // status check, so a server error also empties it.
	            if(clearPreData){
	            	sortInfoAry.clear();//清楚上一页的数据
		    	}
				bm.setStatuscode(getJsonString(resObj, "statuscode"));
				if(bm.getStatuscode().equals("0")){
					JSONArray booksArray=getJsonArray(resObj,"books");
					if(booksArray != null){
						for(int i=0;i<booksArray.length();i++){
							SortDetailInfo info=new SortDetailInfo();
							JSONObject bookObj=booksArray.getJSONObject(i);
							// attrs is split on commas, so "new,hot" gives two entries and an
							// empty value gives one empty entry.
							info.setAttrs(getJsonString(bookObj,"attrs").split(","));
							info.setBook_id(getJsonString(bookObj,"book_id"));
							info.setBook_num(getJsonString(bookObj,"book_num"));
							info.setCover(getJsonString(bookObj, "cover"));
							// is_one_book is read strictly and must be a boolean or its text form.
							info.setIs_one_book(bookObj.getBoolean("is_one_book"));
							info.setS_intro(getJsonString(bookObj, "s_intro"));
							info.setSeries_id(getJsonString(bookObj, "series_id"));
							info.setSeries_name(getJsonString(bookObj,"series_name"));
							/** 是否为VIP书 */
							info.setBookVipState(getJsonInt(bookObj, "is_vip_goods"));
							sortInfoAry.add(info);
						}
					}
			    }else{
			    	bm.setError(resObj.getString("error"));
			    }
			}else{
				// The HTTP code becomes the status text, e.g. "404".
				bm.setStatuscode(res.getStatusLine().getStatusCode()+"");
				bm.setError("网络请求失败，请稍后再试。");
			}
			httpGet.abort();
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
			bm.setError("网络请求失败，请稍后再试。");
		}
		return bm;
	}
	
	/**
	 * 发送短信
	 * */
	public synchronized BaseModel  sendMessage(String mobile, String user_id, String bindingFlag){
				// Requests an SMS for the mobile, with optional user and binding flag segments.
				// Status is the server's or the HTTP code, and "-1" with the network message on
				// exceptions.
				BaseModel bm = new BaseModel();
				try {
					// The mobile is appended as given after mobile/.
					String url = SEND_MESSAGE_URL + mobile;
					if(!TextUtils.isEmpty(user_id)){
						url+="/user_id/"+user_id;
					}
					if(!TextUtils.isEmpty(bindingFlag)){
						url+="/bindingFlag/"+bindingFlag;
					}
					HttpGet httpGet = new HttpGet(url);
					HttpClient client = createHttpExecutor();
					HttpResponse res = client.execute(httpGet);
					if (res.getStatusLine().getStatusCode() == 200){
						StringBuilder builder = new StringBuilder();
			    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
			    		String line;
			            for (line = reader.readLine(); line != null; line = reader.readLine()){
		                   builder.append(line);
			            }
			            JSONObject resObj = new JSONObject(builder.toString());
						bm.setStatuscode(getJsonString(resObj, "statuscode"));
						if(!bm.getStatuscode().equals("0")){
							bm.setError(resObj.getString("error"));
						}
					}else{
						bm.setStatuscode(res.getStatusLine().getStatusCode()+"");
						bm.setError("网络请求失败，请稍后再试。");
					}
					httpGet.abort();
					client.getConnectionManager().shutdown();
				}catch (Exception e) {
					e.printStackTrace();
					bm.setStatuscode("-1");
					bm.setError("网络请求失败，请稍后再试。");
				}
				return bm;
	}
	
	/**
	 * 修改密码接口
	 */
	public synchronized BaseModel revisePassword(Map<String,String> map) {
		// Posts the map as form fields to change the password. On status 0 with a user_id entry,
		// the current stored user gets the new_password value and the md5pw from the reply.
		BaseModel bm = new BaseModel();
		try {
			HttpPost httpPost = new HttpPost(REVISE_PASSWORD_URL);
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// Every entry is sent, including user_id, new_password and whatever else the caller
			// put in.
			for(Map.Entry<String, String> entry:map.entrySet()){
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8"));
			HttpClient client = createHttpExecutor();
			HttpResponse res = client.execute(httpPost);
			if (res.getStatusLine().getStatusCode() == 200) {
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resObj = new JSONObject(builder.toString());
				bm.setStatuscode(resObj.getString("statuscode"));
				if(bm.getStatuscode().equals("0")){
					//登录用户修改密码时，同步更新本地库中的用户密码
			    	if(map.get("user_id") != null){
			    		// A current user must exist whenever user_id is present, or the update
			    		// throws and the status becomes "-1".
			    		User user= userStore.getCurrentUser();
			    		user.setPassword(map.get("new_password"));
			    		user.setMd5pw(getJsonString(resObj, "md5pw"));
			    		userStore.saveUser(user);
			    	}
			    }else{
			    	bm.setError(resObj.getString("error"));
			    }
			}
			httpPost.abort();
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
		}
		return bm;
	}
	
   /**
    * Binds a mobile to the user through one of three endpoints: library binding when libBinding is
    * set, gift binding when pw is empty, and migration otherwise, which also sends the password.
    * On status 0 the current user is marked bound and given the mobile, the new password if any,
    * and the user id, md5pw, jd_pin and org type from the reply, then stored, and ShareHelper is
    * told about the change.
    */
   public synchronized BindModel bindMobile(String mobile, String userId,
            String code, String is_welfare, String pw, boolean libBinding) {

		BindModel bindModel=new BindModel();

	    String httpUrl;
		try {

            // Markers: $ user, ^ mobile, * code, @ welfare, and # the password for migration,
            // substituted last and URL-encoded with spaces as %20, so "a b" becomes a%20b.
            httpUrl = libBinding ? LIB_BINDING_URL.replace("$", userId)
                    .replace("^", mobile).replace("*", code)
                    .replace("@", is_welfare)
                    : (TextUtils.isEmpty(pw) ? GIFT_BINDING_URL
                            .replace("$", userId).replace("^", mobile)
                            .replace("*", code).replace("@", is_welfare)
                            : GIFT_MIGRATE_URL.replace("$", userId)
                                    .replace("^", mobile).replace("*", code)
                                    .replace("@", is_welfare)
                                    .replace("#", URLEncoder.encode(pw, "UTF-8").replaceAll("[+]", "%20")));

            // AppSettings supplies the version here rather than appVersion.
            httpUrl += "/version/"+ AppSettings.getInstance().getVersion();
			HttpGet request = new HttpGet(httpUrl);
			HttpClient client = createHttpExecutor();
			HttpResponse response = client.execute(request);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {

				// Pull content stream from response
				StringBuilder builder = new StringBuilder();
				org.json.JSONObject jsonObject;

				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				jsonObject = new org.json.JSONObject(builder.toString());

				bindModel.setStatuscode(getJsonString(jsonObject, "statuscode"));
                if(bindModel.getStatuscode().equals("0")){
                    // Gift count and sums are read only when is_welfare is "1"; is_welfare must be
                    // non-null.
                    if(is_welfare.equals("1")) {
                        bindModel.setCount(getJsonString(jsonObject, "count"));
                        bindModel.setSums(getJsonString(jsonObject, "sums"));
                    }

                    // A current user must exist on success, or the update throws and the status
                    // becomes "-1".
                    User user = userStore.getCurrentUser();

                    user.setBindPhoneState(1);
                    user.setMobile(mobile);

                    if (!TextUtils.isEmpty(pw)) {
                        user.setPassword(pw);
                    }
                    
                    user.setUserId(AppUtils.parseUserId(getJsonString(jsonObject, "user_id")));
                    user.setMd5pw(getJsonString(jsonObject, "md5pw"));

                    user.setJdPin(getJsonString(jsonObject,"jd_pin"));
                    user.setOrg_type(getJsonString(jsonObject, "org_type"));

                    // The current user is read again after the changes above and handed to
                    // ShareHelper after the update.
                    User beforeModUser = userStore.getCurrentUser();
                    userStore.updateUser(user);

                    ShareHelper.onUserChanged(context, beforeModUser);
                }else{
                    bindModel.setError(jsonObject.getString("error"));
                }

			}else{
				bindModel.setStatuscode(statusCode+"");
				bindModel.setError("网络请求失败，请稍后再试。");
			}

			// Close the connection
			request.abort();
			client.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
			bindModel.setStatuscode("-1");
			bindModel.setError("网络请求失败，请稍后再试。");
		}

		return bindModel;
    }

    /**
     * Fetches the account migration notice into accountMoveNotice and, on status 0, sets the
     * current user's notice state to 1 and stores it. Status is the server's, the HTTP code for
     * non-200, "-1" on exceptions.
     */
    public synchronized BaseModel fetchAffiche(String userId, AccountMoveFragment.AccountMoveNotice accountMoveNotice) {
        BaseModel baseModel = new BaseModel();

        String httpUrl;
        try {

            // The user id is substituted as given into the * marker.
            httpUrl = MIGRATE_URL.replace("*", userId);

            HttpGet request = new HttpGet(httpUrl);
            HttpClient client = createHttpExecutor();
            HttpResponse response = client.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {

                // Pull content stream from response
                StringBuilder builder = new StringBuilder();
                org.json.JSONObject jsonObject;

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream));
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                jsonObject = new org.json.JSONObject(builder.toString());

                baseModel.setStatuscode(getJsonString(jsonObject, "statuscode"));
                if(baseModel.getStatuscode().equals("0")){

                    accountMoveNotice.setContent(getJsonString(jsonObject, "comment"));
                    accountMoveNotice.setDeadline(getJsonString(jsonObject, "migrate_time"));

                    User user = userStore.getCurrentUser();

                    // State 1 is stored on the current user whenever a notice was received.
                    user.setShowAfficheState(1);

                    userStore.updateUser(user);

                }else{
                    baseModel.setError(jsonObject.getString("error"));
                }

            }else{
                baseModel.setStatuscode(statusCode+"");
                baseModel.setError("网络请求失败，请稍后再试。");
            }

            // Close the connection
            request.abort();
            client.getConnectionManager().shutdown();

        } catch (Exception e) {
            e.printStackTrace();
            baseModel.setStatuscode("-1");
            baseModel.setError("网络请求失败，请稍后再试。");
        }

        return baseModel;
    }

    /**
     * Requests an SMS of one of three kinds: type 0 and 1 append the mobile to their endpoints;
     * any other type fills the template with * as the mobile and # as the user id. Status handling
     * follows the other SMS methods.
     */
    public synchronized BaseModel sendMessage(String mobile, int type, String userId) {

        BaseModel baseModel = new BaseModel();

        String httpUrl;
        try {

            // userId is used only by the last kind.
            if(type==0){
                httpUrl = SEND_MESSAGE_PLAIN_URL + mobile;
            }else if(type==1){
                httpUrl =  SEND_MESSAGE_FOR_USER_URL + mobile;
            }else{
                httpUrl =  SEND_MESSAGE_FOR_JD_URL.replace("*",mobile).replace("#",userId);
            }

            HttpGet request = new HttpGet(httpUrl);
            HttpClient client = createHttpExecutor();
            HttpResponse response = client.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {

                // Pull content stream from response
                StringBuilder builder = new StringBuilder();
                org.json.JSONObject jsonObject;

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream));
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                jsonObject = new org.json.JSONObject(builder.toString());

                baseModel.setStatuscode(getJsonString(jsonObject, "statuscode"));
                if(!baseModel.getStatuscode().equals("0")){
                    baseModel.setError(jsonObject.getString("error"));
                }

            }else{
                baseModel.setStatuscode(statusCode+"");
                baseModel.setError("网络请求失败，请稍后再试。");
            }

            // Close the connection
            request.abort();
            client.getConnectionManager().shutdown();

        } catch (Exception e) {
            e.printStackTrace();
            baseModel.setStatuscode("-1");
            baseModel.setError("网络请求失败，请稍后再试。");
        }

        return baseModel;
    }


    /**
     * Changes the user's mobile. An empty newMobile verifies the old mobile with the code;
     * otherwise the template also carries the new mobile under &. Status handling follows
     * sendMessage.
     */
    public synchronized BaseModel changeMobile(String oldMobile, String newMobile, String code) {

        BaseModel baseModel = new BaseModel();

        String httpUrl;
        try {

            // The old mobile fills * and the code fills # in both templates.
            if(TextUtils.isEmpty(newMobile)){
                httpUrl = CHANGE_MOBILE_URL.replace("*",oldMobile).replace("#",code);
            }else{
                httpUrl =  CHANGE_NEW_MOBILE_URL.replace("*",oldMobile).replace("#",code).replace("&",newMobile);
            }

            HttpGet request = new HttpGet(httpUrl);
            HttpClient client = createHttpExecutor();
            HttpResponse response = client.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {

                // Pull content stream from response
                StringBuilder builder = new StringBuilder();
                org.json.JSONObject jsonObject;

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream));
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                jsonObject = new org.json.JSONObject(builder.toString());

                baseModel.setStatuscode(getJsonString(jsonObject, "statuscode"));
                if(!baseModel.getStatuscode().equals("0")){
                    baseModel.setError(jsonObject.getString("error"));
                }

            }else{
                baseModel.setStatuscode(statusCode+"");
                baseModel.setError("网络请求失败，请稍后再试。");
            }

            // Close the connection
            request.abort();
            client.getConnectionManager().shutdown();

        } catch (Exception e) {
            e.printStackTrace();
            baseModel.setStatuscode("-1");
            baseModel.setError("网络请求失败，请稍后再试。");
        }

        return baseModel;
    }

//检查是否显示礼券
    public synchronized int queryWelfareStatus() {

        // Returns the statuscode of the welfare check: 0 when the request fails or the reply is
        // not 200, and -1 when the reply lacks the field.
        String httpUrl;
        int statuscode=0;
        try {
			// The version segment is appended even when appVersion is empty.
			httpUrl = new StringBuilder(SHOW_WELFARE_URL).append("/version/").append(appVersion).toString();
            HttpGet request = new HttpGet(httpUrl);
            HttpClient client = createHttpExecutor();
            HttpResponse response = client.execute(request);

            int httpStatusCode = response.getStatusLine().getStatusCode();

            //发送请求失败，statuscode为0
            if (httpStatusCode == 200) {

                // Pull content stream from response
                StringBuilder builder = new StringBuilder();
                org.json.JSONObject jsonObject;

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream));
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                jsonObject = new org.json.JSONObject(builder.toString());

                // getJsonInt keeps this lenient: a non-numeric status gives -1 instead of
                // throwing.
                statuscode=getJsonInt(jsonObject, "statuscode");
            }
            // Close the connection
            request.abort();
            client.getConnectionManager().shutdown();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return statuscode;
    }
    
    
    
    /**
     * Binds a mobile to a jd_pin account. On status 0 the current user is marked bound with the
     * mobile and org type. A non-200 reply leaves the status unset; exceptions give "-1".
     */
    public synchronized BindModel bindJdAccount(String jd_pin, String mobile,
            String code, String is_welfare) {

    	BindModel bindModel=new BindModel();


	    String httpUrl;
		try {
			// Markers: * jd_pin, # mobile, $ code, ^ welfare, filled in that order.
			httpUrl = JD_BINDING_URL.replace("*", jd_pin)
					.replace("#", mobile).replace("$", code)
					.replace("^", is_welfare);
			HttpGet request = new HttpGet(httpUrl);
			HttpClient client = createHttpExecutor();
			HttpResponse response = client.execute(request);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {

				// Pull content stream from response
				StringBuilder builder = new StringBuilder();
				org.json.JSONObject jsonObject;

				InputStream inputStream = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				jsonObject = new org.json.JSONObject(builder.toString());

                bindModel.setStatuscode(jsonObject.getString("statuscode"));

                if(bindModel.getStatuscode().equals("0")){

                    // Gift count and sums are read only when is_welfare is "1".
                    if(is_welfare.equals("1")) {
                        bindModel.setCount(getJsonString(jsonObject, "count"));
                        bindModel.setSums(getJsonString(jsonObject, "sums"));
                    }

                    User user = userStore.getCurrentUser();

                    user.setBindPhoneState(1);
                    user.setMobile(mobile);

                    user.setOrg_type(getJsonString(jsonObject, "org_type"));

                    userStore.updateUser(user);
                }else{
                    bindModel.setError(jsonObject.getString("error"));
                }
			}

			// Close the connection
			request.abort();
			client.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
			bindModel.setStatuscode("-1");
		}


        return bindModel;
    }

    /**
     * Fetches a VIP book, merges it into the stored Book with its gallery and marks it VIP.
     * Returns a BindModel whose status is "0" after any reply that is not a non-zero server
     * status, non-200 ones included, the server status with its error text otherwise, and "-1" on
     * exceptions.
     */
    public BaseModel fetchBook(int userId, int bookId) {
        BindModel bindModel=new BindModel();
        String httpUrl = VIP_DOWNLOAD_URL.replace("#",String.valueOf(userId)).replace("*",String.valueOf(bookId));
        
        try {
        	BookDao bookDao=new BookDao(context);
            HttpGet request = new HttpGet(httpUrl);
            HttpClient client = createHttpExecutor();
            HttpResponse response = client.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode == 200) {

                // Pull content stream from response
                StringBuilder builder = new StringBuilder();
                org.json.JSONObject jsonObject;

                InputStream inputStream = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream));
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                jsonObject = new org.json.JSONObject(builder.toString());

                String statusCodestr = jsonObject.getString("statuscode");
                // Any non-zero status returns it with the error text before touching the database.
                if (Integer.valueOf(statusCodestr) != 0) {
                    // Close the connection
                    request.abort();
                    client.getConnectionManager().shutdown();
                    bindModel.setStatuscode(statusCodestr);
                    bindModel.setError(getJsonString(jsonObject, "error"));
                    return bindModel;
                }

                org.json.JSONObject currentBook = jsonObject
                        .getJSONObject("book");

                String bookID = currentBook.getString("id");
                String desc = currentBook.getString("desc");
                String name = currentBook.getString("name");
                String imagePath = currentBook.getString("image");
                String filePath = currentBook.getString("file_url");
                String totalSize = currentBook.getString("size");
                //sd下载
                String fileUrlForSD = getJsonString(currentBook,"file_url_sd");
                //试读下载
                String fileUrlForProbation = getJsonString(currentBook,"file_tr");
                String fileSizeSd = getJsonString(currentBook,"size_sd");
                String fileSizeProbation = getJsonString(currentBook,"size_tr");

                //是否可拷贝
                String isCopySd = getJsonString(currentBook,"is_copy_sd");
                String isCopy = getJsonString(currentBook,"is_copy");
                
                String extSd = getJsonString(currentBook,"ext_sd");
                String extTr = getJsonString(currentBook,"ext_sd");
                
                
                String price = currentBook.getString("price");
                String pubdate = currentBook.getString("pubdate");
                String publisher = currentBook.getString("publisher_name");
                String publisher_short_name = currentBook.getString("publisher_short_name");
                String series_name = currentBook.getString("series_name");
                String ages_to = currentBook.getString("ages_to");
                String ages_from = currentBook.getString("ages_from");
				String ages = currentBook.getString("ages_text");
				String fileupdatetime = currentBook.getString("fileupdatetime"); // 获取文件资源更新时间
				String ext = currentBook.getString("ext");
				String score_average = currentBook.getString("score_average");// 图书评分
				String raters =currentBook.getString("raters"); //图书评论人数
                int series_id = getJsonInt(currentBook, "series_id");
                int publisher_id = getJsonInt(currentBook, "publisher_id");
                
                String epubList = getJsonString(currentBook,"epub_list");
                String regionalRestriction = getJsonString(currentBook,"regional_restriction");
                String series_price = getJsonString(currentBook,"series_price");
                String series_original_price = getJsonString(currentBook,"series_original_price");
                
                // The stored book is looked up by the argument, keeping fields this reply does not
                // carry.
                Book book = bookDao.getBookWithSeries(bookId);

                if (book == null) {
                    book = new Book();
                }

                book.setAutoPage(getJsonInt(currentBook,"is_automatic_page"));
                book.setSupportRecord((getJsonInt(currentBook,"is_record")));

                book.setId(Integer.valueOf(bookID));
                book.setDesc(desc);
                book.setName(name);
                book.setImagePath(imagePath);
                book.setFilePath(filePath);
                book.setTotalSize(totalSize);
                book.setPrice(formatPrice(price));
                book.setPublisher(publisher);
                book.setPublisher_short_name(publisher_short_name);
                book.setPubdate(pubdate);
                book.setAges(ages);
                book.setAges_from(ages_from);
                book.setAges_to(ages_to);
                book.setFileupdatetime(fileupdatetime);
                book.setExt(ext);
                if(null == score_average || score_average.equals("") || score_average.equals("null")){
                    book.setScore_average("0");
                }else{
                    score_average = score_average.substring(0, score_average.indexOf("."));
                    book.setScore_average(score_average);
                }
                if(null == raters || raters.equals("") || raters.equals("null")){
                    book.setRaters("0");
                }else{
                    book.setRaters(raters);
                }
                // Series prices are formatted unless blank; blank values pass through unchanged.
                setSeriesPricing(book, series_id, series_name, (!AppUtils.isBlankString(series_price)) ? formatPrice(series_price) : series_price,
                        (!AppUtils.isBlankString(series_original_price)) ? formatPrice(series_original_price) : series_original_price
                );


                book.setPublisherId(publisher_id);

                if(!TextUtils.isEmpty(fileUrlForSD)){
                    book.setFileUrlForSD(fileUrlForSD);
                    book.setFileSizeSd(fileSizeSd);
                }
                if(!TextUtils.isEmpty(fileUrlForProbation)){
                    book.setFileUrlForProbation(fileUrlForProbation);
                    book.setFileSizeProbation(fileSizeProbation);
                }
                book.setIsCopySd(isCopySd);
                book.setIsCopy(isCopy);
                book.setExtSd(extSd);
                book.setExtTr(extTr);
                book.setEpubList(epubList);
                
                book.setRegionalRestriction(regionalRestriction);
				book.setFree_tag(this.getJsonString(currentBook, "free_tag"));
				book.setOriginal_price(this.getJsonString(currentBook, "original_price"));
                
                // Every book fetched here is stored as VIP, replacing any state the stored book
                // had.
                book.setBookVipState(1);
                JSONArray bookGalleryArray = getJsonArray(currentBook, "gallery");
                if(null != bookGalleryArray){
                    for (int i = 0; i < bookGalleryArray.length(); i++) {
                        org.json.JSONObject currentBookGallery = bookGalleryArray.getJSONObject(i);
                        //id  =bookID*10+i
                        boolean defaultImg = currentBookGallery.getBoolean("default");
                        String imgThumbnailPath = currentBookGallery.getString("thumbnail_url");
                        String imgPath = currentBookGallery.getString("url");
                        String imgOriginalPath = currentBookGallery.getString("original_url");
                        // Same gallery id scheme as the other detail methods: reply id times ten
                        // plus the index.
                        BookGallery bookGallery = bookDao.getGalleryById(Integer.valueOf(bookID)*10+i);
                        if(bookGallery==null){
                        	bookGallery=new BookGallery();
                        	bookGallery.setId(Integer.valueOf(bookID)*10+i);
                        }
                        
                        bookGallery.setBookId(bookId);
                        if(defaultImg){
                            bookGallery.setDefaultImg(1);
                        }else{
                            bookGallery.setDefaultImg(0);
                        }

                        bookGallery.setUrlPath(imgPath);
                        bookGallery.setThumbnail_urlPath(imgThumbnailPath);
                        bookGallery.setOriginal_urlPath(imgOriginalPath);

                        bookDao.saveGallery(bookGallery);
                        book.getBookGallerys().add(bookGallery);
                    }
                }
                

                bookDao.saveBook(book);
                if(bookGalleryArray != null && bookGalleryArray.length()>0){
                	Session session=new Session(context);
                	session.prepareSave(book,book.getBookGallerys(), BookGallery.class).save();
                    session.destroy();
                }
            }
            // Reached both after a full parse and after a non-200 reply, so both report "0".
            bindModel.setStatuscode("0");

            // Close the connection
            request.abort();
            client.getConnectionManager().shutdown();

        } catch (Exception e) {
            e.printStackTrace();
            bindModel.setStatuscode("-1");
        }


        return bindModel;
    }
}
