package com.bookstore.onlineupdate;
import a.a.a.w;

import android.annotation.SuppressLint;
import android.content.Context;

import com.BriraRio.data.BaseModel;
import com.BriraRio.data.BookLabel;
import com.BriraRio.data.Goods;
import com.BriraRio.utils.AppUtils;
import com.BriraRio.utils.CacheManager;
import com.BriraRio.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookstoreClient {

	public static String appVersion = "";

	private static final String CHILDREN_GOODS_URL = API_URL + "children/goods/format/json/client/neuchild/category/8/order_by/publishing_time/sort/";
	private final String serverUrl;
	private final Context context;
	private static final String privilegeGoodsUrl = API_URL + "children/privilege_goods/format/json/client/neuchild/platform/android";


	public synchronized int fetchGoodsListWithParams(Map<String, String> params, BookLabel label, boolean all, String book_age, String book_pub, String book_series, int page, int page_size, int user_id, int last_update, boolean hasOpt, String book_query, List<Goods> goodsList, String sort_type) {
		int result = 2;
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


			if (params != null) {
				ext += (params.get("key_param_time_zone") != null ? "/time_zone/" + AppUtils.formatTimeZone(params.get("key_param_time_zone")) : "");
				ext += (params.get("key_param_osl") != null ? "/osl/" + params.get("key_param_osl") : "");
			}
			Logger.debug("UpdateDatabase", "请求书籍路径："+ CHILDREN_GOODS_URL + ext);

			JSONObject jsonObject = null;
			JSONArray goodsArray = null;

			a.a.a.d.c.d request = new a.a.a.d.c.d(CHILDREN_GOODS_URL + ext);
			a.a.a.d.j http_client = createHttpExecutor();
			w response = http_client.a(request);


			if (response.a().b() == 200) {
				StringBuilder responseStr = new StringBuilder();
				BufferedReader r = new BufferedReader(new InputStreamReader(response.b().f()));

				String line = r.readLine();
				while (line != null) {
					responseStr.append(line);
					line = r.readLine();
				}

				jsonObject = new JSONObject(responseStr.toString());
				int raw_data_count = Integer.valueOf(jsonObject.getString("statuscode"));

				if (raw_data_count == 1) {
					request.k();
					http_client.b().c();
					result = 1;
				}else{

					if (last_update == 1) {
						goodsList.clear();//清空原有数据
					}

					goodsArray = getJsonArray(jsonObject, "goods");
					if (goodsArray == null) {
						return 0;
					}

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
						}else{
							goods.setPay_status(0);
						}
						goods.getBookLabels().add(label);
						goods.setBookstoreBook(1);
						goods.setRegionalRestriction(goods_regional_restriction);
						goods.setSeriesId(goods_series_id);
						goods.setPublisherId(goods_publisher_id);
						goods.setBookVipState(getJsonInt(goodsObject, "is_vip_goods"));
						goodsList.add(goods);
					}
					result = 0;
					request.k();
					http_client.b().c();
				}

			} else {
				Logger.error("UpdateDatabase", "打印Code:"+response.a().b());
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


	@SuppressLint({ "ParserError", "ParserError" })
	public synchronized int fetchGoodsList(BookLabel label, boolean all, String book_age, String book_pub, String book_series, int page, int page_size, int user_id, int last_update, boolean hasOpt, String book_query, List<Goods> goodsList, String sort_type) {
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

			a.a.a.d.c.d request = new a.a.a.d.c.d(CHILDREN_GOODS_URL + ext);
			a.a.a.d.j http_client = createHttpExecutor();
			w response = http_client.a(request);


			if (response.a().b() == 200) {
				StringBuilder responseStr = new StringBuilder();
				BufferedReader r = new BufferedReader(new InputStreamReader(response.b().f()));

				String line = r.readLine();
				while (line != null) {
					responseStr.append(line);
					line = r.readLine();
				}

				jsonObject = new JSONObject(responseStr.toString());
				int raw_data_count = Integer.valueOf(jsonObject.getString("statuscode"));

				if (raw_data_count == 1) {
					request.k();
					http_client.b().c();
					result = 1;
				}else{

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
					request.k();
					http_client.b().c();

				}

			} else {
				Logger.error("UpdateDatabase", "打印Code:"+response.a().b());
			}
		} catch(SocketException e) {
			result = 1;
		} catch (Exception e) {
			e.printStackTrace();
			result = 2;
		}

		return result;
	}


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

			a.a.a.d.c.d request = new a.a.a.d.c.d(CHILDREN_GOODS_URL + ext);
			a.a.a.d.j http_client = createHttpExecutor();
			w response = http_client.a(request);


			if (response.a().b() == 200) {
				StringBuilder responseStr = new StringBuilder();
				BufferedReader r = new BufferedReader(new InputStreamReader(response.b().f()));

				String line = r.readLine();
				while (line != null) {
					responseStr.append(line);
					line = r.readLine();
				}

				jsonObject = new JSONObject(responseStr.toString());
				baseModel.setStatuscode(jsonObject.getString("statuscode"));
				int raw_data_count = Integer.valueOf(jsonObject.getString("statuscode"));

				if (raw_data_count == 1) {
					request.k();
					http_client.b().c();
				} else {

					if (last_update == 1) {
						goodsList.clear();// 清空原有数据
					}

					goodsArray = getJsonArray(jsonObject, "goods");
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
						List<String> itemIds = new ArrayList<String>();
						JSONArray jsonArray = cacheManager.getArray("good");
						if (jsonArray != null && jsonArray.length() > 0) {
							itemIds.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								itemIds.add(jsonArray.getString(i));
							}
							if (itemIds != null && itemIds.size() > 0) {
								for (int k = 0; k < goodsList.size(); k++) {
									boolean bought = false;
									for (int j = 0; j < itemIds.size(); j++) {
										if (goodsList.get(k).getId() == Integer.parseInt(itemIds.get(j))) {
											bought = true;
										}
									}
									goodsList.get(k).setPay_status(bought ? 1 : 0);
								}
							}
						}
						request.k();
						http_client.b().c();
					}
				}

			} else {
				Logger.error("UpdateDatabase", "打印Code:"+response.a().b());
			}
		} catch (SocketException e) {
			baseModel.setStatuscode("1");
		} catch (Exception e) {
			e.printStackTrace();
			baseModel.setStatuscode("2");
		}

		return baseModel;
	}



}
