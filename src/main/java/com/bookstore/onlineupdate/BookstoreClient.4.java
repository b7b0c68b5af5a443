package com.bookstore.onlineupdate;

import a.a.a.d.c.h;
import a.a.a.k.n;
import a.a.a.w;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.daldaro.app.AppSettings;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.Library;
import com.BriraRio.data.User;
import com.bookstore.net.vip.VipStateConverter;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ConfigPrefs;
import com.book.utils.DeviceInfo2;
import com.book.utils.Logger;
import com.book.utils.LoginPathUtils;
import com.book.utils.ShareHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreClient {
    private final String serverUrl;
    private final String SIGNUP_URL;
    private final Context context;
    private UserDbManager userStore;
    public static String appVersion = "";
    private static final String loginUrl = HOST_URL + "userserver/userLogin/format/json";
    private static final String inviteLoginUrl = HOST_URL + "users/login_by_invite_code/format/json";
    private static final String jdLoginUrl = HOST_URL + "userserver/jd_login/format/json";
    private static final String purchaseUrl = API_URL + "transaction/purchase/format/json/type/0/";
    private static final String boughtBookIdsUrl = API_URL + "bookstoreserver/boughtBookIds/client/neuchild/format/json/";
    private static final String privilegeGoodsUrl = API_URL + "children/privilege_goods/format/json/client/neuchild/platform/android";
    private static final String LIBRARIES_URL = API_URL + "library/getLibraries/format/json";
    private static final String LIBRARY_LOGIN_URL = API_URL + "library/user_login/format/json";
    private static final String THIRD_LOGIN_URL = API_URL + "thirdlogin/login/format/json";
    
    private CacheManager cacheHelper;


    private String getClickedValue(String key, String paramName, String prefixValue) {
        String retValue = "";
        JSONObject cacheValueJson2 = fetchJsonObject(key);
        if (cacheValueJson2 != null && cacheHelper.getString(paramName).equals("clicked")) {
            String timestamp = encodeTimestamp(cacheValueJson2); 
            if (!AppUtils.isEmpty(timestamp)) {
                retValue = prefixValue + timestamp;
            }
        }
        return retValue;
    }

    private void applyCountFlag(JSONObject jsonObject, String key, String flagName, String paramName, String cacheKey) {
        JSONObject tempJson = getJsonObject(jsonObject, key);
        if (tempJson != null) {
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

    public String registerTempUser(User user, boolean isKeepData) {
        String message = "successful";
        h httpPost = null;
        a.a.a.d.j httpClient = null;
        try {
            httpPost = new h(SIGNUP_URL);
            List<n> params = new ArrayList<n>();
            if (user.getUserId() != -1) {
                params.add(new n("id", "" + user.getUserId()));
            }
            if (!AppUtils.isEmpty(user.getName())) {
                params.add(new n("username", user.getName()));
            }
            if (!AppUtils.isEmpty(user.getEmail())) {
                params.add(new n("email", user.getEmail()));
            }
            if (!AppUtils.isEmpty(user.getPassword()))
                params.add(new n("password", user.getPassword()));

            if (!AppUtils.isEmpty(user.getUser_truename())) {
                params.add(new n("user_truename", user.getUser_truename()));
            }
            if (!AppUtils.isEmpty(user.getUser_ico())) {
                params.add(new n("user_ico", user.getUser_ico()));
            }
            if (!AppUtils.isEmpty(user.getUser_gender())) {
                params.add(new n("user_gender", user.getUser_gender()));
            }
            if (!AppUtils.isEmpty(user.getUser_ages())) {
                params.add(new n("user_birthday", user.getUser_ages()));
            }

            httpPost.a(new a.a.a.d.b.d(params, "UTF-8"));

            httpClient = createHttpExecutor();

            w response = httpClient.a(httpPost);
            if (response.a().b() == 200) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.b().f()));
                String readLine = reader.readLine();
                while (readLine != null) {
                    sb.append(readLine);
                    readLine = reader.readLine();
                }
                JSONObject jsonObject = new JSONObject(sb.toString());
                String result = jsonObject.getString("statuscode");
                if (result.equals("0")) {
                    if (AppUtils.isEmpty("" + user.getUserId())) {
                        user.setUserId(Integer.valueOf(jsonObject.getString("user_id")));
                        user.setUser_truename(getJsonString(jsonObject, "user_truename"));
                        user.setUser_ico(getJsonString(jsonObject, "user_ico"));
                        user.setUser_gender(getJsonString(jsonObject, "user_gender"));
                        user.setUser_ages(getJsonString(jsonObject, "user_birthday"));
                        User oldUser = userStore.getCurrentUser();

                        userStore.saveUser(user);
                        userStore.setCurrentUser(user);

                        ShareHelper.onUserChanged(context, oldUser);
                    } else {
                        User tempUser = new User();
                        tempUser.setUserId(jsonObject.getInt("user_id"));
                        tempUser.setName(user.getName());
                        tempUser.setMobile(user.getName());
                        tempUser.setEmail(user.getEmail());
                        tempUser.setPassword(user.getPassword());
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

                        if (tempUser.getUser_ages().equals("")) {
                            tempUser.setUser_ages(user.getUser_ages());
                        }

                        if (tempUser.getUser_gender().equals("")) {
                            tempUser.setUser_gender(user.getUser_gender());
                        }

                        if(isKeepData)
                            userStore.saveUser(tempUser);
                        else
                            userStore.saveTempUser(tempUser);
                    }
                } else {
                    message = jsonObject.getString("error");
                }
            } else {
                Logger.e("UpdateDatabase", "注册临时账号失败，失败code = " + response.a().b());
            }
            httpPost.k();
            httpClient.b().c();
        } catch (Exception e) {
            e.printStackTrace();
            message = "网络请求失败，请稍后再试。";
        } 
        return message;
    }

    public BaseModel login(String username, String password, String password_md5, String sns_name, int loginType,
                           String jd_pin, int third_id, boolean isUsePlatform) {
        BaseModel model = new BaseModel();
        h httpPost = null;
        a.a.a.d.j httpClient = null;
        try {
            List<n> params = new ArrayList<n>();
            if (loginType == 7) {
                httpPost = new h(inviteLoginUrl);
                params.add(new n("mobile", username));
                params.add(new n("code", password));
                params.add(new n("invite_code", "neumedias"));
                params.add(new n("app_login", "1"));
                params.add(new n("MD5password", password_md5 == null ? "" : password_md5));
            } else if (!TextUtils.isEmpty(jd_pin)) {
                params.add(new n("jd_pin", jd_pin));
                httpPost = new h(jdLoginUrl);
                User user = userStore.getCurrentUser();
                if (user != null && AppUtils.isValidUser(context, user)) {
                    if (user.getUserId() != -1){
                        params.add(new n("user_id", String.valueOf(user.getUserId())));
                    }
                }
            }else {
                params.add(new n("username", username));
                params.add(new n("password", password));
                httpPost = new h(loginUrl);
            }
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

            if(isUsePlatform) {
                params.add(new n("version", AppSettings.getInstance().getVersion()));
            }
            params.add(new n("platform", "android"));
            params.add(new n("uid", macAddress));
            params.add(new n("type", isDeviceIdInvalid()?"_vm":"_pm"));
            httpPost.a(new a.a.a.d.b.d(params, "UTF-8"));

            httpClient = createHttpExecutor();

            w response = httpClient.a(httpPost);

            if (response.a().b() == 200) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.b().f()));
                String readLine = reader.readLine();
                while (readLine != null) {
                    sb.append(readLine);
                    readLine = reader.readLine();
                }

                JSONObject jsonObject = new JSONObject(sb.toString());
                model.setStatuscode(jsonObject.getString("statuscode"));
                if (model.getStatuscode().equals("0")) {
                    if (loginType == -1) {
                        return model;
                    }
                    User user = new User();

                    user.setUserId(Integer.valueOf(jsonObject.getString("userid")));

                    String tempName = jsonObject.getString("username");
                    String tempMobile = jsonObject.getString("mobile");
                    String tempEmail = jsonObject.getString("email");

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

                    if (!TextUtils.isEmpty(jsonObject.getString("email"))
                            && !jsonObject.getString("email").equals("null")) {
                        user.setEmail(jsonObject.getString("email"));
                    }

                    if (!TextUtils.isEmpty(jsonObject.getString("mobile"))
                            && !jsonObject.getString("mobile").equals("null")) {
                        if (getJsonInt(jsonObject, "mobile_check") == 1) {
                            user.setMobile(jsonObject.getString("mobile"));
                        }
                    }
                    user.setSnsName(sns_name);
                    user.setType(loginType);
                    user.setPassword(password);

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

                    user.setVipState(VipStateConverter.toVipState(getJsonInt(jsonObject,"is_vip_user")));
                    user.setVipOutTime(getJsonString(jsonObject,"expire_date"));
                    user.setVipDays(getJsonString(jsonObject,"surplus_time"));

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

                    User oldUser = userStore.getCurrentUser();
                    userStore.setCurrentUser(user);
                    ShareHelper.onUserChanged(context, oldUser);

                } else {
                    model.setError(jsonObject.getString("error"));
                }
            } else {
                model.setStatuscode("101");
                model.setError("网络请求失败，请稍后再试。");
            }
            httpPost.k();
            httpClient.b().c();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("e", e.getMessage() + "");
            model.setStatuscode("101");
            model.setError("网络请求失败，请稍后再试。");
        }

        return model;
    }


    public BaseModel loginByLibrary(int loginType,String user_name, String password,
                                    String org_id, boolean isUserPlatform,String version) {
        BaseModel model = new BaseModel();
        h httpPost = null;
        a.a.a.d.j httpClient = null;
        try {

            String url;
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
            httpPost = new h(url);
            List<n> params = new ArrayList<n>();
            params.add(new n("org_id", org_id));
            params.add(new n("user_name", user_name));
            params.add(new n("password", password));
            if(!isUserPlatform) {
                params.add(new n("platform", "android"));
                params.add(new n("version", appVersion));
            }
            String macAddress = null;
            String deviceType;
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

            if(macAddress == null || macAddress.equals("")){
                macAddress = "unknown_" + deviceType + "width:" + AppUtils.getScreenWidth() + "height:" + AppUtils.getScreenHeight();
            }

            params.add(new n("uid", macAddress));
            params.add(new n("type", isDeviceIdInvalid()?"_vm":"_pm"));

            httpPost.a(new a.a.a.d.b.d(params, "UTF-8"));

            httpClient = createHttpExecutor();

            w response = checkResponse(httpPost,httpClient,model);

            if(response == null){
                return model;
            }

            String result = readResponseString(response);
            JSONObject jsonObject = new JSONObject(result);
            model.setStatuscode(jsonObject.getString("statuscode"));
            if (model.getStatuscode().equals("0")) {
                User user = new User();

                String uid = jsonObject.getString("userid");
                String userTureName = getJsonString(jsonObject,"user_truename");

                user.setUserId(Integer.valueOf(uid));
                user.setName(uid);
                user.setType(loginType);
                user.setPassword(password);
                user.setUser_truename(AppUtils.isEmpty(userTureName)?user_name:URLDecoder.decode(userTureName,"UTF-8"));
                user.setUser_ico(getJsonString(jsonObject, "user_ico"));
                user.setUser_gender(getJsonString(jsonObject,"user_gender"));
                user.setUser_ages(getJsonString(jsonObject,"user_birthday"));
                user.setOrg_type(getJsonString(jsonObject, "org_type"));
                user.setThirdId(Integer.parseInt(org_id));
                if(loginType == 4) {
                    user.setLoginPath(LoginPathUtils.LoginPath.LIBRARY.ordinal());
                }else{
                    user.setLoginPath(LoginPathUtils.LoginPath.EDU.ordinal());
                }
                user.setJdPin(getJsonString(jsonObject, "jd_pin"));
                String user_mobile = getJsonString(jsonObject, "mobile");
                user.setMobile(user_mobile.equals("null")?"":user_mobile);
                user.setBindPhoneState(getJsonInt(jsonObject, "mobile_check"));

                user.setVipState(VipStateConverter.toVipState(getJsonInt(jsonObject,"is_vip_user")));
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
                userStore.setCurrentUser(user);

                ShareHelper.onUserChanged(context, oldUser);
                model.setStatuscode("0");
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
            releaseResources(httpPost, httpClient);
        }

        return model;
    }


    public BaseModel loadLibraries(List<Library> libraries) {
        a.a.a.d.c.d httpPost = null;
        a.a.a.d.j httpClient = null;
        BaseModel model = new BaseModel();
        try {
            httpPost = new a.a.a.d.c.d(LIBRARIES_URL);

            httpClient = createHttpExecutor();

            w response = checkResponse(httpPost,httpClient,model);

            if(response == null){
                return model;
            }
            String result = readResponseString(response);

            JSONObject jsonObject = new JSONObject(result);
            model.setStatuscode(jsonObject.getString("statuscode"));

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
}
