package com.bookstore.onlineupdate;

import a.a.a.d.c.h;
import a.a.a.d.f_2;
import a.a.a.k.n;
import a.a.a.w;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.BriraRio.data.AddCredits;
import com.BriraRio.data.BillModel;
import com.BriraRio.data.BillsModel;
import com.BriraRio.data.Book;
import com.BriraRio.data.ChatModel;
import com.BriraRio.data.CommentModel;
import com.BriraRio.data.Series;
import com.solvolix.net.Urls;
import com.book.utils.CacheManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookstoreClient {

	private static final int TIMEOUT_MS = 20000;
	private final String serverUrl;
	private final Context context;
	private CacheManager cacheHelper;

	private static final String HOST_URL = Urls.getBaseUrl();
	public static String appVersion = "";
	private static final String loginUrl = HOST_URL + "userserver/userLogin/format/json";
	private static final String purchaseUrl = API_URL + "transaction/purchase/format/json/type/0/";
	private static final String privilegeGoodsUrl = API_URL + "children/privilege_goods/format/json/client/neuchild/platform/android";

	private static final String BILL_URL = API_URL + "transaction/bill/format/json";
	private static final String SCORE_GOODS_URL = API_URL + "score/goods/format/json";
	private final static String BOOK_LIST_URL = API_URL + "children/books/category/8/format/json/user" + "/#" + "/offset" + "/$" + "/limit" + "/%"
			+ "/goods" + "/*" + "/category/8" + "/client/neuchild" + "/type/book" + "/version/^";
	private static final String HOT_TAGS_URL = API_URL + "tag/tags/client/neuchild/platform/android/hot/1/format/json";
	private static final String PROPOSAL_URL = API_URL + "bookstoreserver/getProposal/format/json/offset/$/limit/*/user/#";
	private static final String HAS_READ_URL = API_URL + "score/has_read/format/json/user/#/target/*/type/$";
	private static final String SCORE_GOODS_LIST_URL = API_URL + "score/goods/format/json";

	public synchronized BillsModel fetchBills(Map<String, String> map) {
		BillsModel bills = new BillsModel();
		String url = BILL_URL + BookstoreClient.buildQueryString(map);

		try {
			a.a.a.d.c.d httpGet = new a.a.a.d.c.d(url);

			a.a.a.d.j httpClient = createHttpClient();
			w response = httpClient.a(httpGet);

			int statusCode = response.a().b();
			if (statusCode == 200) {

				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.b().f()));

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

			httpGet.k();

			httpClient.b().c();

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
		int ret = 0;
		String url = BOOK_LIST_URL.replace("#", String.valueOf(userId));
		if(limit != -1) {
			url = url.replace("%", String.valueOf(limit));
		}
		if(offset != -1) {
			url = url.replace("$", String.valueOf(offset));
		}
		url = url.replace("*", goodsIDs.replace(",", "%2c"));

		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			try {
				PackageInfo packInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
				String versionName = packInfo.versionName;
				url += "/client/neuchild/version/" + versionName;
				url = url.replace("^", versionName);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			a.a.a.d.c.d httpGet = new a.a.a.d.c.d(url);
			
			a.a.a.d.j httpClient = createHttpClient();
			w response = httpClient.a(httpGet);

			int statusCode = response.a().b();

			if (statusCode == 200) {

				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.b().f()));

				String line = rd.readLine();
				while (line != null) {
					sb.append(line);
					line = rd.readLine();
				}

				JSONObject json = new JSONObject(sb.toString());
				String statusCodeStr = json.getString("statuscode");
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
						setBookSeries(book, series_id, series_name);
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

						if (null != books)
							books.add(book);
					}
				}

			}

			httpGet.k();

			httpClient.b().c();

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
		int state = 0;

		String url = HOT_TAGS_URL;

		a.a.a.d.c.d request = null;

		try {
			request = new a.a.a.d.c.d(url);
			a.a.a.d.j httpClient = createHttpClient();

			w response = httpClient.a(request);
			int statusCode = response.a().b();

			if (statusCode == 200) {
				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.b().f()));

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

			request.k();

			httpClient.b().c();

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
		int ret = -1;

		String url = PROPOSAL_URL.replace("#", String.valueOf(userId)).replace("$", String.valueOf(page)).replace("*", String.valueOf(limit));

		try {
			a.a.a.d.c.d httpGet = new a.a.a.d.c.d(url);

			a.a.a.d.j httpClient = createHttpClient();
			w response = httpClient.a(httpGet);
			int statusCode = response.a().b();

			if (statusCode == 200) {

				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.b().f()));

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
					getModels = markShowTime(getModels, chatModels, showAllData);

					if (order == 0) {
						chatModels.addAll(getModels);
					} else {
						chatModels.addAll(0, getModels);
					}

					ret = 0;
				}
			}

			httpGet.k();
			httpClient.b().c();
		} catch (SocketException e) {
			ret = 1;
		} catch (Exception e) {
			e.printStackTrace();
			ret = 2;
		}
		return ret;
	}

	private ArrayList<ChatModel> markShowTime(List<ChatModel> serverChatModels, ArrayList<ChatModel> localChatModels, boolean showAllData) {
		ArrayList<ChatModel> chatModels = new ArrayList<ChatModel>();
		for (int i = serverChatModels.size() - 1; i > -1; i--) {
			chatModels.add(serverChatModels.get(i));
		}

		if (showAllData) {
			/** 将消息时间间隔小于5分钟的设置为不显示 */
			if (localChatModels.get(localChatModels.size() - 1).getAdmin_id()
					.equals(chatModels.get(chatModels.size() - 1).getAdmin_id())) {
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
				if (i == 0) {
					chatModels.get(i).setIsShowTime(0);
					continue;
				}
				if (chatModels.get(i).getAdmin_id().equals(chatModels.get(i - 1).getAdmin_id())) {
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

	public static String buildQueryString(Map<String, String> map) {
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
			sb.append("/").append(key).append("/").append(val);
		}
		return sb.toString();
	}

	private String formatPrice(String price) {
		DecimalFormat df = new DecimalFormat("0.00");
		double cost = Double.valueOf(price);
		return df.format(cost);
	}

	/** 作品是否已被阅读 */
	public int hasRead(int userid, int targetid) {
		String hasReadUrl = HAS_READ_URL.replace("#", String.valueOf(userid)).replace("*", String.valueOf(targetid)).replace("$", "goods");

		int hasRead = 0;
		try {
			a.a.a.d.c.d httpGet = new a.a.a.d.c.d(hasReadUrl);

			a.a.a.d.j httpClient = createHttpClient();
			w response = httpClient.a(httpGet);
			int statusCode = response.a().b();
			if (statusCode == 200) {
				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.b().f()));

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
			httpGet.k();
			httpClient.b().c();
		} catch (f_2 e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasRead;
	}

	public List<CommentModel> fetchComments(Map<String, String> map) {
		List<CommentModel> commentList = new ArrayList<CommentModel>();

		String url = BookstoreClient.SCORE_GOODS_LIST_URL;
		// 用户id
		if (map.get("user") != null && !map.get("user").equals("-1")) {
			url += "/user/" + map.get("user");
		}
		// 作品id
		String goods = map.get("goods");
		if (goods != null) {
			url += "/goods/" + goods;
		}
		// 时间戳
		if (map.get("timestamp") != null) {
			String ts = "";
			try {
				ts = URLEncoder.encode(map.get("timestamp"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url += "/timestamp/" + ts.replace("+", "%2B");
		}

		// 评论条数
		String limit = map.get("limit");
		if (limit != null) {
			url += "/limit/" + map.get("limit");
		}

		try {
			a.a.a.d.c.d httpGet = new a.a.a.d.c.d(url);

			a.a.a.d.j httpClient = createHttpClient();
			w response = httpClient.a(httpGet);
			int statusCode = response.a().b();

			if (statusCode == 200) {
				StringBuilder sb = new StringBuilder();

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.b().f()));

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
					cacheHelper.saveString("commentTimeStamp", timestamp);
				}
			}
			httpGet.k();
			httpClient.b().c();
		} catch (SocketException e) {
			// network failure: return the comments read so far
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commentList;
	}

	public AddCredits submitScoreComment(Map<String, String> params) {
		int ret;
		String credits = "";
		AddCredits creditsm = new AddCredits();

		try {
			h httpPost = new h(SCORE_GOODS_URL);
			List<n> nvps = new ArrayList<n>();
			nvps.add(new n("user", params.get("user")));
			nvps.add(new n("goods", params.get("goods")));
			nvps.add(new n("score", params.get("score")));
			nvps.add(new n("comment", params.get("comment")));
			nvps.add(new n("read", String.valueOf(1)));
			httpPost.a(new a.a.a.d.b.d(nvps, "UTF-8"));

			a.a.a.d.j httpClient = createHttpClient();
			w response = httpClient.a(httpPost);
			int statusCode = response.a().b();
			if (statusCode == 200) {
				StringBuilder sb = new StringBuilder();
				BufferedReader brd = new BufferedReader(new InputStreamReader(response.b().f()));
				String line = brd.readLine();
				while (line != null) {
					sb.append(line);
					line = brd.readLine();
				}
				JSONObject jsonObject = new JSONObject(sb.toString());
				String statuscode = jsonObject.getString("statuscode");
				credits = jsonObject.getString("credits");
				creditsm.setName(getJsonString(jsonObject, "name"));
				creditsm.setIllustrate(getJsonString(jsonObject, "illustrate"));
				creditsm.setPicUrl(getJsonString(jsonObject, "pic_url"));

				ret = Integer.valueOf(statuscode);
			} else {
				ret = 0;
			}

			httpPost.k();

			httpClient.b().c();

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
}
