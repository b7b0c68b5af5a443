package com.bookstore.onlineupdate;

import a.a.a.ab;
import a.a.a.f.c.e;
import a.a.a.f.c.f;
import a.a.a.i.b.q;
import a.a.a.i.c.r;
import a.a.a.l.i;
import a.a.a.l.l;
import a.a.a.w;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.BriraRio.data.AddCredits;
import com.BriraRio.data.Book;
import com.BriraRio.data.Goods;
import com.BriraRio.data.PublisherLogo;
import com.BriraRio.data.Series;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ConfigPrefs;
import com.book.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreClient {

	// 超时时间
	private static final int TIMEOUT_MS = 20 * 1000;
	
	/** app版本 */
	public static String appVersion = "";

	private final Context context;

	private static final String registerUrl = API_URL + "userserver/userRegister/format/json";
	// 专题接口
	private static final String bundlesUrl = API_URL
			+ "bookstoreserver/bundles/format/json/client/neuchild/";
	private final String serverUrl;

	private static final String purchaseUrl = API_URL
			+ "transaction/purchase/format/json/type/0/";
	// 已购书籍的id列表
	private static final String boughtBookIdsUrl = API_URL
			+ "bookstoreserver/boughtBookIds/client/neuchild/format/json/";
	// 专区商品包接口
	private static final String privilegeGoodsUrl = API_URL
			+ "children/privilege_goods/format/json/client/neuchild/platform/android";
	// 已购信息接口
	private static final String IS_PAID_URL = API_URL
			+ "children/is_paid/client/neuchild/format/json/";

	private static final String HAS_NEW_URL = API_URL
			+ "children/has_new/category/8/client/neuchild/format/json/";
	private final String PUBLISHERS_URL;

	private CacheManager cacheHelper;

	private final String MY_BOOKS_URL;

	private final String UPDATE_NUM_URL;

	public int checkRedPoints(int userId) {
        int resultCode;

		try {
			String path = HAS_NEW_URL;

			// 请求是否有新内容接口
			if (userId != -1) {
				path = path + "user/" + userId;
			}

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

			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 16384);
			path = path + "/verno/" + info.versionName;

			String feedBack = fetchString("feedBackState");
			if (feedBack != null) {
				try {
					// 曾经点击过
					if (cacheHelper.getString("feedBackState_flag").equals(
							"clicked")) {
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
			a.a.a.d.c.d request = new a.a.a.d.c.d(path);
			a.a.a.d.j httpClient = createHttpExecutor();
			w response = httpClient.a(request);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.b().f()));
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());
				String status = jsonObject.getString("statuscode");

				if (status.equals("0")) {
					JSONObject jobjsonObject = jsonObject
							.getJSONObject("result");

					if (jobjsonObject != null) {
						try {
							// 意见反馈
							int feedcount = jobjsonObject.getJSONObject(
									"proposal").getInt("count");
							String sign = jobjsonObject.getString("signed");
							if (feedcount > 0) {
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
                        applyCountFlag(jobjsonObject, "series", "red_point_content", "seriesState", "seriesState_flag");
                        applyCountFlag(jobjsonObject, "recommendations", "red_point_recommend", "recommendationsState", "recommendationsState_flag");
                        applyCountFlag(jobjsonObject, "free", "red_point_free", "freeState", "freeState_flag");
                        applyCountFlag(jobjsonObject, "coupons", "red_point_coupons", "couponsState", "couponsState_flag");
                        applyCountFlag(jobjsonObject, "discovery", "red_point_discovery", "discoveryState", "discoveryState_flag");
                        applyCountFlag(jobjsonObject, "recharge", "red_point_recharge", "rechargeState", "rechargeState_flag");
                        applyCountFlag(jobjsonObject, "cashcoupon", "red_point_cashcoupon", "cashCouponState", "cashCouponState_flag");
                        applyCountFlag(jobjsonObject, "version", "red_point_aboutus", "aboutusState", "aboutusState_flag");
                        applyCountFlag(jobjsonObject, "books_all", "red_point_content", "books_all", "books_all_flag");
                        applyCountFlag(jobjsonObject, "books_3_6", "red_point_content", "books_3_6", "books_3_6_flag");
                        applyCountFlag(jobjsonObject, "books_6_9", "red_point_content", "books_6_9", "books_6_9_flag");
                        applyCountFlag(jobjsonObject, "books_9_12", "red_point_content", "books_9_12", "books_9_12_flag");
                        applyCountFlag(jobjsonObject, "books_12_15", "red_point_content", "books_12_15", "books_12_15_flag");
                        applyCountFlag(jobjsonObject, "books_15_18", "red_point_content", "books_15_18", "books_15_18_flag");
                    }
					resultCode = 0;
				} else {
					resultCode = 1;
				}
				request.k();
				httpClient.b().c();
			} else {
				Logger.error("UpdateDatabase", "打印Code:"
						+ response.a().b());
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
        int resultCode;
		List<Goods> goodsList = new ArrayList<>();

		try {
			String pathURL = boughtBookIdsUrl;
			String goodsList2 = "";

			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					goodsList2 = goodsList2 + list.get(i).getId() + "%2C";
				}
			}
			if (userId != -1) {
				pathURL += "user/" + userId;
			}
			if (!goodsList2.equals("")) {
				pathURL += "/goods/" + goodsList2;
			}

			if (!appVersion.equals("")) {
				pathURL += "/version/" + appVersion + "/";
			}

			Logger.debug("UpdateDatabase", "请求书籍路径：" + pathURL);
			a.a.a.d.c.d request = new a.a.a.d.c.d(pathURL);
			a.a.a.d.j httpClient = createHttpExecutor();
			w response = httpClient.a(request);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.b().f()));
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());
				String status = jsonObject.getString("statuscode");
				if (Integer.valueOf(status) == 1) {
					request.k();
					httpClient.b().c();
				} else if (Integer.valueOf(status) == 0) {
					goodsList.clear();// 先清除上一次的内容
					JSONArray goosJsonArray = getJsonArray(jsonObject,
							"goods_ids");
					// 保存goodIds
					CacheManager cacheHelper = CacheManager
							.getInstance(context);
					cacheHelper.putJsonArray("good", goosJsonArray);
				}
				request.k();
				httpClient.b().c();
				resultCode = 0;
			} else {
				Logger.error("UpdateDatabase", "打印Code:"
						+ response.a().b());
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
        int resultCode = -1;
		AddCredits credits = new AddCredits();
		String credit = "";
		try {
			String url = IS_PAID_URL;

			if (userId != -1) {
				url += "user/" + userId;
			}

			if (!goods_id.equals("")) {
				url += "/goods/" + goods_id;
			}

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
			a.a.a.d.c.d request = new a.a.a.d.c.d(url);
			a.a.a.d.j httpClient = createHttpExecutor();
			w response = httpClient.a(request);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.b().f()));
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());
				String status = jsonObject.getString("statuscode");

				if (Integer.valueOf(status) == 1) {
					request.k();
					httpClient.b().c();
					resultCode = 1;
				}
                resultCode = Integer.parseInt(status);
				credit = jsonObject.getString("credits");
				request.k();
				httpClient.b().c();
			} else {
				Logger.error("UpdateDatabase", "打印Code:"
						+ response.a().b());
			}
		} catch (JSONException jsonerror) {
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
	public a.a.a.d.j createHttpExecutor() {
		i params = new a.a.a.l.b_2();
		l.a(params, ab.d);

		PackageManager manager = context.getPackageManager();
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
		String releaseString = "neuchild/" + version
				+ userAgent.substring(userAgent.indexOf(" ("));
		l.c(params, releaseString);

		l.a(params, true);

		params.a("http.connection.timeout", TIMEOUT_MS);
		params.a("http.socket.timeout", TIMEOUT_MS);

		a.a.a.f.c.j schemeRegistry = new a.a.a.f.c.j();
		schemeRegistry.a(new f("http", 80, e
				.a()));

		schemeRegistry.a(new f("https", 443,
				a.a.a.f.d.e.a()));

		r tsccm = new r(
				schemeRegistry);
		tsccm.b(20); // 设置连接池大小
		tsccm.a(100); // 设置最大连接数
		return new q(tsccm, params);
	}

    public synchronized int loadBoughtBooks(int user_id, int target,
											int pageSize, List<Book> alBoughtBooks) {
        int resultCode;
		String boughtBooksUrl = MY_BOOKS_URL.replace("#",
				String.valueOf(user_id));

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
				boughtBooksUrl += "/client/neuchild/version/" + info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			a.a.a.d.c.d request = new a.a.a.d.c.d(
					boughtBooksUrl);

			a.a.a.d.j httpClient = createHttpExecutor();
			w response = httpClient.a(request);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.b().f()));
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}

				JSONObject jsonObject = new JSONObject(sb.toString());
				String status = jsonObject.getString("statuscode");
				if (Integer.valueOf(status) == 1) {
					request.k();
					httpClient.b().c();
					return 1;
				}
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
					book.setImagePath(thumb);
					book.setFilePath(file);

					book.setTotalSize(size);

					book.setPrice(formatPrice(price));
					book.setPublisher(publisher);
					book.setPurchaseTime(pDate.substring(0, 10));
					book.setPubdate(fileUpdateTime);
					book.setFileupdatetime(filePubDate);
					book.setExt(ext);

					book.setImagePath(image_path);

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

					if (alBoughtBooks != null) {
						alBoughtBooks.add(book);
					}
				}
			}
			resultCode = 0;
			request.k();
			httpClient.b().c();
		} catch (SocketException e) {
			resultCode = 1;
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = 2;
		}
		return resultCode;
	}

	private void setSeriesId(Book book, int seriesId) {
		Series series = book.getSeries();
		if (series == null) {
			series = new Series();
		}
		series.setId(seriesId);
		book.setSeries(series);
	}

	private void setSeriesIdAndName(Book book, int seriesId, String seriesName) {
		Series series = book.getSeries();
		if (series == null) {
			series = new Series();
		}
		series.setId(seriesId);
		series.setName(seriesName);
		book.setSeries(series);
	}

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
        int resultCode;
		String pathString = UPDATE_NUM_URL.replace("#",
				String.valueOf(user_id)).replace("%", String.valueOf(type));
		try {
			a.a.a.d.c.d request = new a.a.a.d.c.d(
					pathString);
			a.a.a.d.j httpClient = createHttpExecutor();
			w response = httpClient.a(request);
			if (response.a().b() == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						response.b().f()));
				String line = br.readLine();
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				Logger.error("devtrace", "更新次数：" + sb.toString());
				JSONObject jsonObject = new JSONObject(sb.toString());
				String status = jsonObject.getString("statuscode");
				if (Integer.valueOf(status) == 1) {
					request.k();
					httpClient.b().c();
					return 1;
				}
			}
			resultCode = 0;
			request.k();
			httpClient.b().c();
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
        boolean resultCode = false;
        String URL;
        StringBuilder sb = null;
        JSONObject jsonObject;
        String statuscode;
        PublisherLogo publisherLogo;
        try {
            URL = PUBLISHERS_URL;
            if (user_id != -1) {
                URL += "/user/" + user_id;
            }
            a.a.a.d.c.d request1 = new a.a.a.d.c.d(
                    URL);
            a.a.a.d.j httpClient1 = createHttpExecutor();
            w response1 = httpClient1.a(request1);

            if (response1.a().b() == 200) {
                sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        response1.b().f()));
                String line = br.readLine();
                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                }

                jsonObject = new JSONObject(sb.toString());
                statuscode = jsonObject.getString("statuscode");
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
                        alPublishers.add(publisherLogo);
                    }
                    resultCode = true;
                } else {
                    Logger.error("UpdateDatabase", "更新出版社标签失败！（出版社）,statuscode = " + statuscode);
                }
                request1.k();
                httpClient1.b().c();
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
		JSONObject value = null;
		try {
			value = cacheHelper.getJsonObject(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}

	private String fetchString(String key) {
		String value = null;
		try {
			value = cacheHelper.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}

	private String encodeTimestamp(JSONObject json) {
		String retString = null;
		try {
			retString = json.getString("timestamp");
			retString = URLEncoder.encode(retString, "UTF-8");
			retString = retString.replace("+", "%2B");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retString;

	}

}
