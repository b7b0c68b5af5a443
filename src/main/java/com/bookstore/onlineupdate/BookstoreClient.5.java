package com.bookstore.onlineupdate;
import a.a.a.d.c.d;
import a.a.a.d.c.h;
import a.a.a.k.n;
import a.a.a.w;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.Book;
import com.BriraRio.data.Goods;
import com.BriraRio.data.Recommend;
import com.BriraRio.data.User;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ConfigPrefs;
import com.book.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookstoreClient
{
    private static final int TIMEOUT_MS = 20000;

    private final String serverUrl;

    private final Context context;

    private final String BOOK_DETAIL_URL;

    private final String MY_BOOKS_URL;

    private static final String registerUrl = API_URL + "userserver/userRegister/format/json";

    private static final String loginUrl = HOST_URL + "userserver/userLogin/format/json";

    private static final String jdLoginUrl = HOST_URL + "userserver/jd_login/format/json";

    private static final String purchaseUrl = API_URL + "transaction/purchase/format/json/type/0/";

    private static final String PUSH_REGISTER_URL = API_URL + "notification/register/format/json/platform/android/client/neuchild/";

    private static final String privilegeGoodsUrl = API_URL + "children/privilege_goods/format/json/client/neuchild/platform/android";

    private static final String seriesUrl = API_URL + "tag/series/format/json/client/neuchild/platform/android";
    
    private UserDbManager userStore;
    
    private CacheManager cacheHelper;

    private static final String RECOMMENDATIONS_URL = API_URL + "bookstoreserver/recommendations/format/json/client/neuchild";

    public static String appVersion = "";

    public boolean isDeviceIdInvalid() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID = telephonyManager.getDeviceId();
        return (deviceID == null) || deviceID.equals("000000000000000");
    }


    /**
     * 用户注册
     *
     * @return "successful" 注册成功；否则为服务器返回的错误信息，请求失败时为 "9999" 或网络错误提示
     */
    public String register(String name, String password, String email, String snsName, int type) {
        String userState = "9999";
        h httpRequest = null;
        a.a.a.d.j httpHostExecutor = null;
        w httpResponse;
        try {
            httpRequest = new h(registerUrl);

            List<n> params = new ArrayList<>();
            params.add(new n("username", name));
            params.add(new n("password", password));
            params.add(new n("email", email));
            httpRequest.a(new a.a.a.d.b.d(params, "UTF-8"));
            httpHostExecutor = createHttpExecutor();
            httpResponse = httpHostExecutor.a(httpRequest);
            if (httpResponse.a().b() == 200) {
                StringBuilder builder = new StringBuilder();
                BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(httpResponse.b().f()));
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
                    currentUser.setUserId(Integer.valueOf(userId));
                    currentUser.setName(name);
                    currentUser.setMobile(name);
                    currentUser.setEmail(email);
                    currentUser.setLoginState(-1);
                    currentUser.setSnsName(snsName);
                    currentUser.setType(type);
                    userStore.saveUser(currentUser);
                    userState = "successful";
                } else {
                    userState = jsonObject.getString("error");
                }
            }else {
                Logger.e("UpdateDatabase","注册失败，失败code = "+httpResponse.a().b());
            }
            httpRequest.k();
            httpHostExecutor.b().c();
        } catch (Exception e) {
            e.printStackTrace();
            userState = "网络请求失败，请稍后再试。";
        }
        return userState;
    }
    public BaseModel loadRecommendations(List<Recommend> rootList, Map<String, String> params) {
        BaseModel baseModel = new BaseModel();
        try {
            String builderUrl = RECOMMENDATIONS_URL;
            if (params != null) {
                builderUrl = builderUrl + ((params.get("key_param_user") != null) ? ("/offset/" + params.get("key_param_user")) : "");
                builderUrl = builderUrl + ((params.get("key_param_client") != null) ? ("/client/" + params.get("key_param_client")) : "");
                builderUrl = builderUrl + ((appVersion.equals("") ? "" : "/version/" + appVersion));
                builderUrl = builderUrl + ((params.get("key_param_recommendation") != null) ? ("/recommendation/" + params.get("key_param_recommendation")) : "");
                builderUrl = builderUrl + ((params.get("key_param_limit") != null) ? ("/limit/" + params.get("key_param_limit")) : "");
                builderUrl = builderUrl + ((params.get("key_param_offset") != null) ? ("/offset/" + params.get("key_param_offset")) : "");
                builderUrl = builderUrl + ((params.get("key_param_time_zone") != null) ? ("/time_zone/" + AppUtils.encodeParam(params.get("key_param_time_zone"))) : "");
                builderUrl = builderUrl + ((params.get("key_param_osl") != null) ? ("/osl/" + params.get("key_param_osl")) : "");
                builderUrl = builderUrl + ((params.get("age") != null) ? ("/age/" + params.get("age")) : "");
                builderUrl = builderUrl + ((params.get("user") != null) ? ("/user/" + params.get("user")) : "");
            }
            builderUrl += "/";
            Logger.d("UpdateDatabase", "请求推荐路径：" + builderUrl);
            a.a.a.d.j httpHostExecutor = null;
            d httpRequest = new d(builderUrl);
            w httpResponse;
            httpHostExecutor = createHttpExecutor();
            httpResponse = httpHostExecutor.a(httpRequest);
            if (httpResponse.a().b() != 200) {
                Logger.e("UpdateDatabase", "Status Code : " + httpResponse.a().b());
                baseModel.setStatuscode(httpResponse.a().b() + "");
                return baseModel;
            }
            StringBuilder builder = new StringBuilder();
            BufferedReader buffer = new BufferedReader(
                    new InputStreamReader(httpResponse.b().f()));
            String s = buffer.readLine();
            while (s != null) {
                builder.append(s);
                s = buffer.readLine();
            }
            JSONObject root = new JSONObject(builder.toString());
            String stateCode = root.getString("statuscode");
            baseModel.setStatuscode(stateCode);
            if (Integer.valueOf(stateCode).intValue() != 0) {
                httpRequest.k();
                httpHostExecutor.b().c();
                return baseModel;
            }
            JSONArray recommendsArray = getJsonArray(root, "recommendations");
            CacheManager cacheManager = CacheManager.getInstance(context);
            JSONArray goodsList = null;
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
                    for (int rootIndex = 0; goodsIdList != null && rootIndex < goodsIdList.size(); rootIndex++) {
                        if (goodsIdList.get(rootIndex).equals(goods_id)) {
                            goods.setPay_status(1);
                            break;
                        }
                    }
                    goods.setThumb_url(thumb_url);
                    goods.setType(goods_type);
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

            httpRequest.k();
            httpHostExecutor.b().c();
        } catch (SocketException e) {
            e.printStackTrace();
            baseModel.setStatuscode("1");
        } catch (Exception e) {
            e.printStackTrace();
            baseModel.setStatuscode("1");
        }
        return baseModel;
    }
    public Recommend loadRecommendation(Map<String, String> params, int offset, int limit, int user, int recommendation) {
        Recommend root = new Recommend();
        try {
            String builderUrl = RECOMMENDATIONS_URL;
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
            if (params != null) {
                builderUrl = builderUrl + ((params.get("key_param_time_zone") != null) ? ("/time_zone/" + AppUtils.encodeParam(params.get("key_param_time_zone"))) : "");
                builderUrl = builderUrl + ((params.get("key_param_osl") != null) ? ("/osl/" + params.get("key_param_osl")) : "");
                if (params.get("user") != null) {
                    builderUrl = builderUrl + ("/user/" + params.get("user"));
                }
            }
            builderUrl += "/version/" + appVersion;
            Logger.d("UpdateDatabase", "请求推荐路径：" + builderUrl);
            a.a.a.d.j httpHostExecutor = null;
            d httpRequest = new d(builderUrl);
            w httpResponse;
            httpHostExecutor = createHttpExecutor();
            httpResponse = httpHostExecutor.a(httpRequest);
            if (httpResponse.a().b() == 200) {

                StringBuilder builder = new StringBuilder();
                BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(httpResponse.b().f()));
                String s = buffer.readLine();
                while (s != null) {
                    builder.append(s);
                    s = buffer.readLine();
                }
                JSONObject jsonObject = new JSONObject(builder.toString());
                String stateCode = jsonObject.getString("statuscode");
                root.setStatuscode(stateCode);
                if (Integer.valueOf(stateCode) != 0) {
                    root.setError(getJsonString(jsonObject, "error"));
                    httpRequest.k();
                    httpHostExecutor.b().c();
                    return root;
                }
                List<Goods> list = new ArrayList<>();
                JSONObject item = jsonObject.getJSONObject("recommendation");
                String id = item.getString("id");
                String title = item.getString("title");
                String type = item.getString("type");
                JSONArray array = getJsonArray(item, "goods");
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
                httpRequest.k();
                httpHostExecutor.b().c();
            } else {
                Logger.e("UpdateDatabase", "打印Code:" + httpResponse.a().b());
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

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
            String builderUrl = purchaseUrl + "user/" + user + "/receipt/" + receiptId + "/version/" + version;
            Logger.d("UpdateDatabase", "请求推荐路径：" + builderUrl);
            BookDao bookDao = new BookDao(context);
            a.a.a.d.j httpHostExecutor;
            d httpRequest = new d(builderUrl);
            w httpResponse;
            httpHostExecutor = createHttpExecutor();
            httpResponse = httpHostExecutor.a(httpRequest);
            if (httpResponse.a().b() == 200) {
                StringBuilder builder = new StringBuilder();
                BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(httpResponse.b().f()));
                String s = buffer.readLine();
                while (s != null) {
                    builder.append(s);
                    s = buffer.readLine();
                }

                JSONObject jsonObject = new JSONObject(builder.toString());
                String state = jsonObject.getString("statuscode");
                if (Integer.valueOf(state) != 0) {
                    httpRequest.k();
                    httpHostExecutor.b().c();
                    return 3;
                }
                JSONArray array = getJsonArray(jsonObject, "goods_files");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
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
                    book.setPay_status(1);
                    book.setFree_tag(getJsonString(item, "free_tag"));
                    book.setBookVipState(isVipGoods);
                    bookDao.saveBook(book);
                }
                String url = getJsonString(jsonObject, "url");
                if (!AppUtils.isEmpty(url)) {
                    String url2 = url + "&userType=new";
                    ConfigPrefs.setStringValue(context, "config_share_detail_url", url);
                    ConfigPrefs.setStringValue(context, "config_share_url", url2);
                }
                result = 0;
                httpRequest.k();
                httpHostExecutor.b().c();
            } else {
                Logger.e("UpdateDatabase", "打印Code:" + httpResponse.a().b());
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
        int result;
        try {
            result = -1;
            d httpRequest;
            String builderUrl = PUSH_REGISTER_URL + "token/" + token;
            Logger.d("UpdateDatabase", "请求推荐路径：" + builderUrl);
            a.a.a.d.j httpHostExecutor;
            httpRequest = new d(builderUrl);
            w httpResponse;
            httpHostExecutor = createHttpExecutor();
            httpResponse = httpHostExecutor.a(httpRequest);
            if (httpResponse.a().b() == 200) {

                StringBuilder builder = new StringBuilder();
                BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(httpResponse.b().f()));
                String s = buffer.readLine();
                while (s != null) {
                    builder.append(s);
                    s = buffer.readLine();
                }

                JSONObject jsonObject = new JSONObject(builder.toString());
                String stateCode = jsonObject.getString("statuscode");
                if (Integer.valueOf(stateCode) != 0) {
                    httpRequest.k();
                    httpHostExecutor.b().c();
                    result = 3;
                } else {
                    result = 0;
                }
                httpRequest.k();
                httpHostExecutor.b().c();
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
}
