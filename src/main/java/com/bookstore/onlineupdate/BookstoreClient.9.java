package com.bookstore.onlineupdate;

import a.a.a.d.c.d;
import a.a.a.d.f_2;
import a.a.a.d.j;
import a.a.a.w;
import android.content.Context;
import android.content.pm.PackageManager;

import com.BriraRio.data.BaseModel;
import com.BriraRio.data.Book;
import com.BriraRio.data.GoodsLimitFree;
import com.BriraRio.data.LimitedFree;
import com.BriraRio.data.OrgModel;
import com.BriraRio.data.ProxyModel;
import com.BriraRio.data.Series;
import com.BriraRio.data.SeriesInfo;
import com.BriraRio.data.SubSortInfo;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreClient {

	private final static String privilegeGoodsUrl = API_URL
			+ "children/privilege_goods/format/json/client/neuchild/platform/android";


	private static final String LIMITED_FREE_URL = API_URL
			+ "bookstoreserver/limitedFree/format/json/client_id/neuchild";

	// 子币交易
	private static final String CASH_COUPON_USER_URL = API_URL
			+ "transaction/cash_coupon_user/format/json/user/#/page/&";

	private static final String APP_STARTUP_URL = API_URL
			+ "activity/app_startup/format/json/user/#/version/$";



	private static final String ORGANIZATION_URL = API_URL
			+ "organization/getOrganization/format/json/user_id/#";

	private static final String ORG_SERIES_URL = API_URL
			+ "organization/getOrgSeries/format/json/org_id/#/limit/^/offset/*/age/$/catid/@";

	private static final String ORG_BOOKS_URL = API_URL
			+ "organization/getBooks/format/json/series_id/#/org_id/$";

	public static String appVersion = "";

	private final Context context;
	private CacheManager cacheHelper;

	/**
	 *
	 * @description 有限免费与无限免费图书
	 */
	public LimitedFree fetchLimitedFree(Map<String, Object> paramMap) {

		int code;
		LimitedFree result = new LimitedFree();

		List<GoodsLimitFree> goodsLimits = new ArrayList<GoodsLimitFree>();
		List<GoodsLimitFree> goodsFrees = new ArrayList<GoodsLimitFree>();

		StringBuilder param = new StringBuilder(LIMITED_FREE_URL);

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

		if (null != paramMap) {
			param.append(paramMap.get("key_param_time_zone") != null ? ("/time_zone/" + AppUtils.encodeUrlParam((String) paramMap.get("key_param_time_zone"))) : "");
			param.append(paramMap.get("key_param_osl") != null ? ("/osl/" + paramMap.get("key_param_osl")) : "");
		}

		try {
			d httpget = new d(param.toString());
			j client = createHttpExecutor();
			w response = client.a(httpget);

			code = response.a().b();

			if (code == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.b().f()));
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

					result.setGoodsFrees(goodsFrees);
					result.setGoodsLimits(goodsLimits);
					result.setStatuscode(jsonObject.getInt("statuscode") + "");
				}

			}
			httpget.k();
			client.b().c();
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
		int result = 0;

		int code;
		String strUrl = CASH_COUPON_USER_URL.replace("#", String.valueOf(userId));
		strUrl = strUrl.replace("&", String.valueOf(page));
		try {
			d httpget = new d(strUrl);
			j client = createHttpExecutor();
			w response = client.a(httpget);

			code = response.a().b();
			if (code == 200) {

				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.b().f()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());

				code = jsonObject.getInt("statuscode");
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
			httpget.k();
			client.b().c();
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
			versionName = "3.0.0";
		}
		strUrl = strUrl.replace("$", versionName);
		try {
			d httpget = new d(strUrl);
			j client = createHttpExecutor();
			w response = client.a(httpget);

			code = response.a().b();
			if (code == 200) {

				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.b().f()));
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
			httpget.k();
			client.b().c();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public String fetchOrganization(List<OrgModel> orgModels, int userId) {
		String result = "";
		String strUrl = ORGANIZATION_URL.replace("#", String.valueOf(userId));
		try {
			d httpGet = new d(strUrl);
			j client = createHttpExecutor();
			w response = client.a(httpGet);

			int code = response.a().b();
			if (code == 200) {

				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.b().f()));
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
			httpGet.k();
			client.b().c();
		} catch (f_2 e) {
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
		BaseModel basePojo = new BaseModel();

		int code;
		String strUrl = ORG_SERIES_URL.replace("#", org_id);
		strUrl = strUrl.replace("^", String.valueOf(limit));
		strUrl = strUrl.replace("*", String.valueOf(offset));
		strUrl = strUrl.replace("$", String.valueOf(age_id));
		strUrl = strUrl.replace("@", catid);
		try {
			d httpget = new d(strUrl);
			j client = createHttpExecutor();
			w response = client.a(httpget);

			code = response.a().b();
			if (code == 200) {

				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.b().f()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());

				code = jsonObject.getInt("statuscode");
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

					if (isGetCats) {// 分类数据

						categories.clear();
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
			httpget.k();
			client.b().c();
		} catch (f_2 e) {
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
		int code;
		String strUrl = ORG_BOOKS_URL.replace("#", String.valueOf(seriesId));
		strUrl = strUrl.replace("$", org_id);
		List<Book> bookList = new ArrayList<Book>();
		try {
			d httpget = new d(strUrl);
			j client = createHttpExecutor();
			w response = client.a(httpget);

			code = response.a().b();
			if (code == 200) {

				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.b().f()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());

				code = jsonObject.getInt("statuscode");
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
						series.setId(seriesId);
						series.setName(getJsonString(jobj, "series_name"));
						obj.setSeries(series);
						bookList.add(obj);
					}
				}
			}
			httpget.k();
			client.b().c();
		} catch (f_2 e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookList;
	}
}
