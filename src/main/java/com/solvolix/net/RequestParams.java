/*
 * Static helpers that turn user ids, receipts, login data and profile fields into request paths
 * under the Urls constants, or into fresh HashMaps of form parameters. URL builders join key/value
 * path segments and append every value as given, without encoding. Map builders convert numbers by
 * string concatenation and add optional fields only when they pass a presence check. The login
 * helpers read the session token and login state from AppSettings. getLoginUrl must receive the
 * same type as buildLoginParamsByType so that the parameters match the endpoint.
 */
package com.solvolix.net;

import android.text.TextUtils;

import com.daldaro.app.AppSettings;
import com.BriraRio.data.ShecToken;
import com.BriraRio.data.User;
import com.book.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    /**
     * Returns a new mutable map on every call, so callers can add keys without affecting each
     * other.
     */
    public static Map<String, String> newEmptyParams() {
        return new HashMap<>();
    }

    public static String getBlankUrl() {
        return "";
    }

    /**
     * A null division returns AD_URL alone; otherwise a division segment is added. Example:
     * "north" gives AD_URL/division/north.
     */
    public static String buildDivisionUrl(String division) {
        String url = Urls.AD_URL;
        if (division != null) {
            url += "/division/" + division;
        }
        return url;
    }

    public static String getBaseUrl() {
        return Urls.VIP_TYPE_URL;
    }

    public static Map<String, String> buildContentParams(String content, int userId) {
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("userid", "" + userId);
        return params;
    }

    public static String buildUserUrl(int userId) {
        // The URL constant becomes part of the format string. Example: userId 42 gives
        // PURCHASE_HISTORY_URL/user_id/42.
        return String.format(Urls.PURCHASE_HISTORY_URL + "/%s/%s", "user_id", userId);
    }

    /**
     * The receipt is appended unencoded, so it must not contain slashes or other path characters.
     * Example: receipt "r1", vipType 2 and userId 42 give
     * VIP_RECHARGE_URL/receipt/r1/user_id/42/vip_type/2.
     */
    public static String buildReceiptUrl(String newReceipt, int vipType, int userId) {
        return Urls.VIP_RECHARGE_URL +
                "/receipt/" + newReceipt +
                "/user_id/" + userId +
                "/vip_type/" + vipType;
    }

    /**
     * Same path as buildReceiptUrl with a fixed /pay_id/1 segment added at the end.
     */
    public static String buildPaidReceiptUrl(String newReceipt, int vipType, int userId) {
        return Urls.VIP_RECHARGE_URL +
                "/receipt/" + newReceipt +
                "/user_id/" + userId +
                "/vip_type/" + vipType +
                "/pay_id/" + 1;
    }

    public static class ChannelType {
        public static final String TYPE_1 = "1";
        public static final String TYPE_2 = "2";
        public static final String TYPE_3 = "3";
        public static final String TYPE_5 = "5";
    }

    /**
     * Example: userId 3 and bookId 8 give PURCHASE_URL/receipt/3/user/8.
     */
    public static String buildUserReceiptUrl(int userId, int bookId) {
        return Urls.PURCHASE_URL + "/receipt/" + userId + "/user/" + bookId;
    }

    public static String buildUserUrlAlt(int userId) {
        // Same format pattern as buildUserUrl, under VIP_USER_CHECK_URL.
        return String.format(Urls.VIP_USER_CHECK_URL + "/%s/%s", "user_id", userId);
    }

    /**
     * isWelfare is sent as 1 or 0; mobile and code go into the path unencoded.
     */
    public static String buildWelfareCodeUrl(int userId, String mobile, String code, boolean isWelfare) {
        return Urls.GIFT_BINDING_URL +
                "/user_id/" + userId +
                "/mobile/" + mobile +
                "/code/" + code +
                "/is_welfare/" + (isWelfare ? "1" : "0");
    }

    /**
     * token must be non-null, since its expiry and access token are read directly; type is the
     * login-state suffix from getTypeSuffix.
     */
    public static Map<String, String> buildTokenParams(ShecToken token, String uid, boolean isLoggedIn) {
        Map<String, String> params = new HashMap<>();
        params.put("expires_in", "" + token.getExpiresIn());
        params.put("access_token", token.getAccessToken());
        params.put("uid", uid);
        params.put("type", getTypeSuffix(isLoggedIn));
        return params;
    }

    /**
     * Logged-in users get "_vm" and others "_pm"; buildLoginParamsByType applies the same rule
     * using the state read from AppSettings.
     */
    private static String getTypeSuffix(boolean isLoggedIn) {
        return isLoggedIn ? "_vm" : "_pm";
    }

    public static Map<String, String> buildLoginParams(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        return params;
    }

    public static Map<String, String> buildLoginParamsByType(int type, int lastUserId, String lastPwd,
                                                             String userName, String password, String md5Pw) {
        Map<String, String> params = new HashMap<>();
        // Previous-account fields are sent only when lastUserId is positive.
        if (lastUserId > 0) {
            params.put("last_user_id", "" + lastUserId);
            params.put("last_pwd", "" + lastPwd);
        }

        switch (type) {
            // For type 7 the user name is sent as the mobile number and the password as the check
            // code, and MD5password becomes an empty string when md5Pw is null.
            case 7:
                params.put("mobile", userName);
                params.put("code", password);
                params.put("invite_code", "neumedias");
                params.put("app_login", "1");
                params.put("MD5password", (md5Pw == null ? "" : md5Pw));
                break;
            default:
                // Every other type posts the name and password, with the session token from
                // AppSettings as uid.
                params.put("username", userName);
                params.put("password", password);
                params.put("uid", AppSettings.getInstance().getSessionToken());
                params.put("type", getTypeSuffix(AppSettings.getInstance().isLoggedIn()));
                break;
        }
        return params;
    }

    /**
     * Must be given the same type as buildLoginParamsByType: 7 selects INVITE_CODE_LOGIN_URL and
     * any other value selects USER_LOGIN_URL.
     */
    public static String getLoginUrl(int type) {
        String url;
        switch (type) {
            case 7:
                url = Urls.INVITE_CODE_LOGIN_URL;
                break;
            default:
                url = Urls.USER_LOGIN_URL;
                break;
        }
        return url;
    }

    public static Map<String, String> buildTypeParams(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        return params;
    }

    public static Map<String, String> buildDateParams(int userId, String date) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("date", "" + date);
        return params;
    }

    public static Map<String, String> buildUserTypeParams(int userId, String awardType) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("type", awardType);
        return params;
    }

    /**
     * Builds a profile update: user_id is always sent, and the name, birthday, sign icon and
     * gender are sent only when set.
     */
    public static Map<String, String> buildUserInfoParams(User user, String trueName, String birthday,
                                                          int xingZuoId, int gender) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + user.getUserId());
        if (!TextUtils.isEmpty(trueName)) {
            params.put("truename", trueName);
        }
        if (!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }
        // Example: xingZuoId 3 is sent as ico "xingzuo_3"; zero or negative ids and genders are
        // left out.
        if (xingZuoId > 0) {
            params.put("ico", "xingzuo_" + xingZuoId);
        }
        if (gender > 0) {
            params.put("gender", "" + gender);
        }
        // A password is sent for accounts without a third-party id that have a stored password,
        // and always for type 7. It is encrypted from the plain password unless an MD5 value is
        // already stored or the type is 7, in which case getMd5pw is sent instead.
        if ((user.getThirdId() == 0 && !TextUtils.isEmpty(user.getPassword())) || user.getType() == 7) {
            params.put("password", (!AppUtils.isMd5Stored(user) && user.getType() != 7
                    ? AppUtils.encryptPassword(user.getPassword()) : user.getMd5pw()));
        }
        // Any non-zero third-party id adds jd_user 1 to the request.
        if (user.getThirdId() != 0) {
            params.put("jd_user", "1");
        }
        return params;
    }

    /**
     * Same rules as buildUserInfoParams, plus one optional headdress field.
     */
    public static Map<String, String> buildUserInfoWithHeaddress(User user, String trueName, String birthday,
                                                                 int xingZuoId, int gender, int headdress) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + user.getUserId());
        if (!TextUtils.isEmpty(trueName)) {
            params.put("truename", trueName);
        }
        if (!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }
        if (xingZuoId > 0) {
            params.put("ico", "xingzuo_" + xingZuoId);
        }
        // Unlike the other optional numbers, zero counts as set here, so only negative headdress
        // values are left out.
        if (headdress >= 0){
            params.put("headdress", Integer.toString(headdress));

        }
        if (gender > 0) {
            params.put("gender", "" + gender);
        }
        if ((user.getThirdId() == 0 && !TextUtils.isEmpty(user.getPassword())) || user.getType() == 7) {
            params.put("password", (!AppUtils.isMd5Stored(user) && user.getType() != 7
                    ? AppUtils.encryptPassword(user.getPassword()) : user.getMd5pw()));
        }
        if (user.getThirdId() != 0) {
            params.put("jd_user", "1");
        }
        return params;
    }

    /**
     * typeId is sent as medal_id and termId as sunlight.
     */
    public static Map<String, String> buildMedalParams(int id, int typeId, int termId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + id);
        params.put("medal_id", "" + typeId);
        params.put("sunlight", "" + termId);
        return params;
    }

    public static Map<String, String> buildGoodsParams(int userId, int goodsId, int number) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("goods_id", "" + goodsId);
        params.put("number", "" + number);
        return params;
    }

    /**
     * buildUserParams, buildUserIdOnlyParams, buildUserOnlyParams and buildUserIdMap all return
     * the same single-key user_id map.
     */
    public static Map<String, String> buildUserParams(int userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        return params;
    }

    public static Map<String, String> buildGameParams(int userId, int gameId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("game_id", "" + gameId);
        return params;
    }

    public static Map<String, String> buildUserIdOnlyParams(int userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        return params;
    }

    public static Map<String, String> buildUserOnlyParams(int userId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        return params;
    }

    /**
     * Sends flag "_one"; buildAllFlagParams is the same except that it sends "_all".
     */
    public static Map<String, String> buildSingleFlagParams(int id) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + id);
        params.put("flag", "_one");
        return params;
    }

    public static Map<String, String> buildAllFlagParams(int id) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + id);
        params.put("flag", "_all");
        return params;
    }

    public static String buildBundleUrl(int userId, int bundleId) {
        return Urls.BUNDLE_URL + "/user/" + userId + "/bundle/" + bundleId;
    }

    public static Map<String, String> buildUserIdMap(int userId) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + userId);
        return map;
    }

    public static Map<String, String> buildTaskParams(int userId, int taskId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("task_id", "" + taskId);
        return params;
    }

    public static Map<String, String> buildTaskStringParams(int userId, String taskId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("task_id", "" + taskId);
        return params;
    }

    public static Map<String, String> buildTaskLevelParams(int userId, String taskId, String level) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("task_id", "" + taskId);
        params.put("level", level);
        return params;
    }

    public static Map<String, String> buildTaskStatusParams(int userId, String taskId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("task_id", "" + taskId);
        return params;
    }

    /**
     * open maps to status 1 or 0, and type is always "1".
     */
    public static Map<String, String> buildBookStatusParams(int userId, int bookId, boolean open) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("bookid", "" + bookId);
        params.put("status", open ? "1" : "0");
        params.put("type", "1");
        return params;
    }

}
