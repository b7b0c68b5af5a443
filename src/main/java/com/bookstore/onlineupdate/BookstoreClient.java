package com.bookstore.onlineupdate;

import a.a.a.d.c.j;
import a.a.a.d.f_2;
import a.a.a.w;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookGallery;
import com.solvolix.net.Urls;
import com.BriraRio.orm.Session;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookstoreClient {

	private BookDao bookDao;
	private final Context context;
	private UserDbManager userStore;


	// Bookstore
	private static final String HOST_URL = Urls.getBaseUrl();
	public static final String API_URL = HOST_URL;

	private final String PUBLISHERS_URL;
	private final String BOOK_DETAIL_URL;
	private final String MY_BOOKS_URL;
	
	private final String UPDATE_NUM_URL;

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
	private static final String VALIDATE_MOBILE_URL = API_URL + "userserver/validate_mobile/format/json";
	
	// 账户
	private static final String BALANCE_URL = API_URL + "transaction/balance/format/json";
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
	
	private static final String HAS_READ_URL = API_URL + "score/has_read/format/json/user/#/target/*/type/$";
	
	private static final String LIMITED_FREE_URL = API_URL + "bookstoreserver/limitedFree/format/json/client_id/neuchild";
	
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
	
	public static String appVersion = "";

	private static final int TIMEOUT_MS = 20000;
	private static final int CONNECT_TIMEOUT = 20000;
	private final String serverUrl;

	private CacheManager cacheHelper;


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
		cacheHelper = CacheManager.getInstance(this.context);
	}

	private String readResponseString(w response)
			throws IllegalStateException, IOException {
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.b().f()));
		String line = reader.readLine();
		while (line != null) {
			builder.append(line);
			line = reader.readLine();
		}
		return builder.toString();
	}

	private w checkResponse(j request,
			a.a.a.d.j httpExecutor, BaseModel output)
					throws f_2, IOException {
		w response = httpExecutor.a(request);
		String statusCode = String.valueOf(response.a().b());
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

	private void releaseResources(j request,
			a.a.a.d.j httpExecutor) {
		if (request != null) {
			request.k();
		}
		if (httpExecutor != null) {
			httpExecutor.b().c();
		}
	}

	// 获取图书详情
	public synchronized Book loadBookDetail(Map<String, String> signParam,
			int bookId, int userId) {
		Book localBook = new Book();
		String sendUrl = BOOK_DETAIL_URL.replace("#", String.valueOf(bookId))
				.replace("%", String.valueOf(userId));
		if (signParam != null) {
			sendUrl += (signParam.get("key_param_time_zone") != null ? ("/time_zone/" + AppUtils
					.encodeParam(signParam.get("key_param_time_zone"))) : "");// time_zone
			sendUrl += (signParam.get("key_param_osl") != null ? ("/osl/" + signParam
					.get("key_param_osl")) : "");// osl
		}
		try {
			BookDao bookDao = new BookDao(this.context);
			a.a.a.d.c.d request = new a.a.a.d.c.d(sendUrl);
			a.a.a.d.j httpExecutor = createHttpExecutor();
			w response = httpExecutor.a(request);
			if (response.a().b() == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.b().f()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				int statuscode = Integer.valueOf(jsonObject
						.getString("statuscode"));
				if (statuscode == 1) {
					request.k();
					httpExecutor.b().c();
					// 书籍为空
					localBook.setStatuscode("3");
					return localBook;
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
				String regionalRestriction = getJsonString(bookObject, "regional_restriction");
				
				String seriesPrice = getJsonString(bookObject, "series_price");
				String seriesOriginalPrice = getJsonString(bookObject, "series_original_price");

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
				
				if(!AppUtils.isEmpty(seriesPrice)) {
					seriesPrice = formatPrice(seriesPrice);
				}
				if(!AppUtils.isEmpty(seriesOriginalPrice)) {
					seriesOriginalPrice = formatPrice(seriesOriginalPrice);
				}
				setSeriesPricing(localBook, seriesId, series_name, seriesPrice, seriesOriginalPrice);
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
				localBook.setRegionalRestriction(regionalRestriction);
				localBook.setFree_tag(getJsonString(bookObject, "free_tag"));
				localBook.setOriginal_price(getJsonString(bookObject, "original_price"));
				localBook.setCollection(AppUtils.parseCollection(getJsonString(bookObject, "collection")));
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
			localBook.setStatuscode("0");
			request.k();
			httpExecutor.b().c();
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
		String sendUrl = BOOK_DETAIL_URL.replace("#", String.valueOf(bookId))
				.replace("%", String.valueOf(userId));
		int errorCode = 0;
		try {
			BookDao bookDao = new BookDao(this.context);
			a.a.a.d.c.d request = new a.a.a.d.c.d(sendUrl);
			a.a.a.d.j httpExecutor = createHttpExecutor();
			w response = httpExecutor.a(request);
			if (response.a().b() == 200) {
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.b().f()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(builder.toString());
				int statuscode = Integer.valueOf(jsonObject
						.getString("statuscode"));
				if (statuscode == 1) {
					request.k();
					httpExecutor.b().c();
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
			request.k();
			httpExecutor.b().c();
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
}
