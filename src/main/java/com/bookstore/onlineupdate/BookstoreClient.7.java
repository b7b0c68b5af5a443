package com.bookstore.onlineupdate;
import a.a.a.d.f_2;
import a.a.a.w;
import android.content.Context;
import android.text.TextUtils;

import com.BriraRio.dao.BookDao;
import com.BriraRio.data.BalanceModel;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookGallery;
import com.BriraRio.data.CardInfo;
import com.BriraRio.data.CashCoupon;
import com.BriraRio.data.Combination;
import com.BriraRio.data.Goods;
import com.BriraRio.data.PrivilegeGoods;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.data.ValidationMobileModel;
import com.BriraRio.orm.Session;
import com.BriraRio.utils.AppUtils;
import com.BriraRio.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreClient {
	private final String serverUrl;
	private final Context context;
	private final static int TIMEOUT_MS = 20000;// 20秒超时时间
	public static String appVersion = "";
	private static final String bundlesUrl = API_URL + "bookstoreserver/bundles/format/json/client/neuchild/";// 全部组合商品
	private static final String purchaseUrl = API_URL + "transaction/purchase/format/json/type/0/";
	private static final String privilegeGoodsUrl = API_URL + "children/privilege_goods/format/json/client/neuchild/platform/android";

	private static final String SERIES_URL = API_URL + "products/series/format/json/series/";
	private static final String SEND_SMS_URL = API_URL + "userserver/send_validation_sms/format/json"; // 发送手机短信地址
	private static final String VALIDATE_MOBILE_URL = API_URL + "userserver/validate_mobile/format/json"; // 验证手机号码有效性
	private static final String BALANCE_URL = API_URL + "transaction/balance/format/json";  // 余额地址
	private static final String EXPEND_URL = API_URL + "transaction/expend/format/json";  // 消费地址
	private static final String COUPON_COLLECTED_URL = API_URL + "coupon/collected/format/json";  // 优惠券信息地址

	/**
	 * 获取优惠券优惠商品的信息
	 */
	public PrivilegeGoods fetchPrivilegeGoods(int userId, int goodsId) {
		PrivilegeGoods privilegeGoods = new PrivilegeGoods();
		String url = privilegeGoodsUrl;
		url += "/user/" + userId;
		url += "/goods/" + goodsId;
		try {
			BookDao bookDao = new BookDao(context);
			a.a.a.d.c.d method = new a.a.a.d.c.d(url);
			a.a.a.d.j httpclient = createHttpClient();
			w response = httpclient.a(method);

			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.b().f()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				privilegeGoods.setStatuscode(getJsonString(json, "statuscode"));
				int statuscode = Integer.valueOf(privilegeGoods.getStatuscode());
				if(statuscode == 1)
				{
					method.k();
					httpclient.b().c();
					privilegeGoods.setStatuscode("3");
					return privilegeGoods;
				}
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
					
					Book entity = bookDao.findBook(goodsId);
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
						bookGallerys = bookDao.findGallery(Integer.valueOf(id)*10 + i);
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
					privilegeGoods.setStatuscode("2");
				}
				String balance = getJsonString(json, "balance");
				if(!balance.equals("null"))
				{
					privilegeGoods.setBalance(balance);
				}
				String exchange_rate = getJsonString(json, "exchange_rate");
				if(!exchange_rate.equals("null"))
				{
					privilegeGoods.setExchange_rate(exchange_rate);
				}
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
			method.k();
			httpclient.b().c();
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
					url += "/time_zone/"+AppUtils.encodeTimeZone(filter_group.get("key_param_time_zone"));
				}
				if(filter_group.get("key_param_osl")!=null)
				{
					url += "/osl/"+filter_group.get("key_param_osl");
				}
			}
			Logger.debug("UpdateDatabase","请求推荐路径："+url);
			a.a.a.d.c.d method = new a.a.a.d.c.d(url);
			a.a.a.d.j httpclient = createHttpClient();
			w response = httpclient.a(method);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.b().f()));
				String line = reader.readLine();
				Goods goods;
				JSONObject json;
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				json = new JSONObject(sb.toString());
				int statuscode = Integer.valueOf(json.getString("statuscode"));
				if(statuscode != 0)
				{
					method.k();
					httpclient.b().c();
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
							goods.setPay_status(Integer.valueOf(pay_status));
							goods.setThumb_url(thumb);
							goods.setType(type);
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
					method.k();
					httpclient.b().c();
				}
			}
			else
			{
				Logger.error("UpdateDatabase","打印Code:"+response.a().b());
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
		SeriesInfo seriesInfo = null;
		try {
			String url = SERIES_URL;
			url += seriesId;
			a.a.a.d.c.d method = new a.a.a.d.c.d(url);
			a.a.a.d.j httpclient = createHttpClient();
			w response = httpclient.a(method);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.b().f()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				String statuscode = json.getString("statuscode");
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
				method.k();
				httpclient.b().c();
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
		String status = "";
		String url = SEND_SMS_URL + buildQueryString(filter_group);
		try {
			a.a.a.d.c.d method = new a.a.a.d.c.d(url);
			a.a.a.d.j httpclient = createHttpClient();
			w response = httpclient.a(method);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.b().f()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				String statuscode = json.getString("statuscode");
				status= "0";//成功
				if(!statuscode.equals("0"))
				{
					status=getJsonString(json, "error");//错误原因
				}
			}
			method.k();
			httpclient.b().c();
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

		ValidationMobileModel vmodel = new ValidationMobileModel();
		String url = VALIDATE_MOBILE_URL + buildQueryString(filter_group);
		try {
			a.a.a.d.c.d method = new a.a.a.d.c.d(url);
			a.a.a.d.j httpclient = createHttpClient();
			w response = httpclient.a(method);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.b().f()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				vmodel.setStatuscode(json.getString("statuscode"));

				if(vmodel.getStatuscode().equals("0"))
				{   //验证成功，获取返回的参数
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
			method.k();
			httpclient.b().c();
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
		BalanceModel model = new BalanceModel();
		String url = BALANCE_URL + buildQueryString(filter_group);
		try {
			a.a.a.d.c.d method = new a.a.a.d.c.d(url);
			a.a.a.d.j httpclient = createHttpClient();
			w response = httpclient.a(method);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.b().f()));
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
			method.k();
			httpclient.b().c();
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
		List<String> list = new ArrayList<String>();
		String url = EXPEND_URL;
		if (!user_id.equals("-1") && !user_id.equals("")) {
			url += "/user/" + user_id;
		}
		if (!book_id.equals("-1") && !book_id.equals("")) {
			url += "/goods/" + book_id;
		}
		BookDao bookDao = new BookDao(context);
		try {
			a.a.a.d.c.d method = new a.a.a.d.c.d(url);
			a.a.a.d.j httpclient = createHttpClient();
			w response = httpclient.a(method);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.b().f()));
				String line = reader.readLine();
				while (null != line) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject json = new JSONObject(sb.toString());
				String statuscode = json.getString("statuscode");
				if(statuscode.equals("0"))
				{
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
						Book entity = bookDao.findBook(Integer.valueOf(goods_id));
						if (entity == null) {
							entity = new Book();
						}
						entity.setId(Integer.valueOf(goods_id));
						entity.setFilePath(file_url);
						entity.setTotalSize(file_size);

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
			method.k();
			httpclient.b().c();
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
		int statuscode = -1;
		String url = COUPON_COLLECTED_URL;
		// 第一个参数用"?"，其余用"&"
		if (limit != -1) url += "?limit=" + limit;
		if (offset != -1) url += (url.indexOf('?') < 0 ? "?" : "&") + "offset=" + offset;
		if (userId != -1) url += (url.indexOf('?') < 0 ? "?" : "&") + "user=" + userId;
		try {
			a.a.a.d.c.d method = new a.a.a.d.c.d(url);
			a.a.a.d.j httpclient = createHttpClient();
			w response = httpclient.a(method);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.b().f()));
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
			method.k();
			httpclient.b().c();
		} catch (f_2 e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statuscode;
	}

}
