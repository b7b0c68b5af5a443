/*
 * Builds and holds the server endpoint addresses the app calls. A static block picks the test or
 * production host from the app's debug setting, unless the store.url system property overrides it,
 * and reads the app version once. Most endpoint fields are then built by buildApiUrl, which
 * appends the same fixed format, platform, category, client and version suffixes to a path. Java
 * runs static initializers in source order, so every field built from STORE_BASE_URL or
 * VERSION_SUFFIX must stay below that block. The remaining helpers add the same client values to
 * request parameters, report whether the test host is in use, and turn strings into URL objects.
 */
package com.solvolix.net;

import com.daldaro.app.AppSettings;
import com.book.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public final class Urls {
    /**
     * 获取mobilecheck状态码
     */
    public static final String MOBILE_CHECK_BIT_PATH = "vipofflinesales/getMobileCheckBit";

    /**
     * 发送验证码
     */
    public static final String SEND_MOBILE_CHECK_CODE_PATH = "vipofflinesales/sendMobileCheckCode";

    /**
     * 查询点击抽奖后用户信息
     */
    public static final String LOTTERY_DRAW_PATH = "/credits/lotteryDraw";

    /**
     * Joined by buildApiUrl, a path needs its own leading slash: "/credits/getAwardRecord" gives
     * STORE_BASE_URL + "/credits/getAwardRecord/format/json/...". Slash-less paths such as
     * NEW_TAGS_PATH need buildBaseApiUrl instead, whose base already ends in a slash.
     */
    public static final String AWARD_RECORD_PATH = "/credits/getAwardRecord";

    /**
     * 获取积分商城奖品列表
     */
    public static final String AWARD_LIST_PATH = "/credits/getAwardList";

    /**
     * A fixed absolute address; unlike the endpoints below, it ignores both the debug setting and
     * the store.url property.
     */
    public static final String GIFT_PACKAGE_URL = "https://downloads.telvitor.example/downloads/understand_gift_package.html";


    /**
     * 获取新版标签
     */
    public static final String NEW_TAGS_PATH = "tag/getNewTags";

    /**
     * 获取单个组的TAGS
     */
    public static final String SINGLE_GROUP_TAGS_PATH = "tag/getSingleGroupTags";

    public static final String SERIES_PATH = "children/series";

    /**
     * 根据出生年月获取TagId
     */
    public static final String BIRTHDAY_TAG_ID_PATH = "tag/birthdayToTagid";

    /**
     * Unlike the other paths, this one already ends in the format segment, and both builders
     * append FORMAT_SUFFIX again.
     */
    public static final String BOOK_FORMAT_PATH = "children/book/format/json";

    public static final String SCORE_GOODS_PATH = "score/goods";

    public static final String VIP_SOME_BOOKS_PATH = "vip/getSomeBooks";

    public static final String APP_STARTUP_PATH = "activity/app_startup";

    public static final String IOS_CONTROL_PATH = "switches/iosControl";


    /**
     * Assigned once in the static block below, with no trailing slash; every buildApiUrl result
     * and most full URLs in this class start with it.
     */
    private static final String STORE_BASE_URL;
    /**
     * STORE_BASE_URL plus a trailing slash; it backs getBaseUrl, buildBaseApiUrl and isTestServer.
     */
    private static final String API_BASE_URL;
    private static final String TEST_HOST = "test.telvitor.example";
    private static final String PROD_HOST = "www.telvitor.example";

    private static final String PLATFORM_SUFFIX = "/platform/android";
    /**
     * Shared by CATEGORY_SUFFIX and putCommonParams, so the URL suffix and the request parameter
     * carry the same value.
     */
    private static final String CATEGORY_ID = "8";
    private static final String CATEGORY_SUFFIX = "/category/" + CATEGORY_ID;
    private static final String CLIENT_SUFFIX = "/client/neuchild";
    private static final String FORMAT_SUFFIX = "/format/json";
    /**
     * Not a compile-time constant, so unlike the literal suffixes above it stays null until the
     * static block runs. A buildApiUrl field placed above that block would start with "null" and
     * end with "null" in place of the base and the version.
     */
    private static final String VERSION_SUFFIX;

    static {
        // The debug flag is read only once, during class initialization, so toggling it later
        // changes no URL in this class.
        String host = AppSettings.getInstance().isDebugMode() ? TEST_HOST : PROD_HOST;

        // 系统属性store.url可把书城接口指向别的服务器（如本机的测试服务器），未设置时用上面的主机
        STORE_BASE_URL = System.getProperty("store.url", "https://" + host + "/store");
        // Derived from the possibly overridden STORE_BASE_URL, so the property redirects both
        // bases at once.
        API_BASE_URL = STORE_BASE_URL + "/";
        // The version string is inserted as-is without encoding; a version of 2.1 gives
        // "/version/2.1".
        VERSION_SUFFIX = "/version/" + AppSettings.getInstance().getVersion();
    }

    /**
     * 设置用户信息
     */
    public static final String USER_INFO_URL = buildApiUrl("/userserver/set_user_info");
    public static final String GIFT_BINDING_URL = buildApiUrl("/userserver/giftForBindingMobile");
    /**
     * 获取 发现 列表
     */
    public static final String DISCOVERY_LIST_URL = buildApiUrl("/discovery/discovery_list");
    /**
     * 发送建议反馈
     */
    public static final String ADD_PROPOSAL_URL = buildApiUrl("/bookstoreserver/addProposal");
    /**
     * 获取拥有权限的书
     */
    public static final String PURCHASE_URL = buildApiUrl("/transaction/purchase/type/0");
    /**
     * 第三方登录
     */
    public static final String THIRD_LOGIN_URL = buildApiUrl("/thirdlogin/third_login");
    /**
     * 获取排行榜
     */
    static final String RANK_LIST_URL = buildApiUrl("/ranklist/getRankList");
    /**
     * 获取排行榜的商品列表
     */
    static final String RANK_GOODS_URL = buildApiUrl("/ranklist/getGoodsList");
    /**
     * 微信预支付
     */
    public static final String WX_PREPAY_URL = buildApiUrl("/index.php/transaction/wx_prepay");
    public static final String WX_VIP_PREPAY_URL = buildApiUrl("/vip/wxPrepayOrder");
    /**
     * 支付宝预支付
     */
    public static final String ALI_PREPAY_URL = buildApiUrl("/transaction/ali_prepay");
    public static final String ALI_VIP_PREPAY_URL = buildApiUrl("/vip/ali_prepay");
    /**
     * 标签 获取新版标签
     */
    public static final String NEW_TAGS_URL = buildApiUrl("/tag/getNewTags");

    /**
     * These full URLs end in "/format/json" but lack the platform, category, client and version
     * suffixes that buildApiUrl adds.
     */
    public static final String SEARCH_BY_TAGS_URL =
            STORE_BASE_URL + "/tag/searchGoodsByTags/format/json";

    public static final String SEARCH_BY_KEYWORD_URL =
            STORE_BASE_URL + "/tag/searchGoodsByKeyword/format/json";

    /**
     * 产品介绍
     */
    public static final String SHARE_APP_URL = STORE_BASE_URL + "/web/share/shareapp.html#";
    public static final String DISCOVERY_WEB_URL = STORE_BASE_URL + "/web/discovery";

    /**
     * 用户登录
     */
    public static final String USER_LOGIN_URL = STORE_BASE_URL + "/userserver/userLogin/format/json";
    public static final String INVITE_CODE_LOGIN_URL =
            STORE_BASE_URL + "/users/login_by_invite_code/format/json";
    public static final String USER_REGISTER_URL =
            STORE_BASE_URL + "/userserver/userRegister/format/json";
    /**
     * 查看积分
     */
    public static final String CREDITS_DETAIL_URL =
            STORE_BASE_URL + "/index.php/credits/getCreditsDetail/format/json";
    public static final String CREDITS_AUTO_LOGIN_URL =
            buildApiUrl("/credits/createCreditAutoLoginUrl");
    public static final String TOTAL_CREDITS_URL = buildApiUrl("/credits/totalCredits/");
    public static final String CREDITS_AWARD_URL =
            STORE_BASE_URL + "/credits/getAward/format/json";
    public static final String CREDITS_RULE_URL =
            STORE_BASE_URL + "/credits/getRuleText/format/json";
    public static final String ADD_CREDITS_URL =
            STORE_BASE_URL + "/credits/addCreditsByType/format/json";
    public static final String RETROACTIVE_CREDITS_URL =
            STORE_BASE_URL + "/credits/retroactive/format/json";
    public static final String ADD_MEDAL_URL = buildApiUrl("/achievement/addMedal");
    /**
     * 赠送阳光
     */
    public static final String ADD_SUNLIGHT_URL = buildApiUrl("/achievement/addSunlight");
    /**
     * 获取游戏分类列表
     */
    public static final String GET_GAMES_URL = buildApiUrl("/achievement/getGames");
    /**
     * 初始化成长树
     */
    public static final String INIT_TREE_URL = buildApiUrl("/achievement/initTree");
    /**
     * 浇水
     */
    public static final String SEEDING_URL = buildApiUrl("/achievement/seeding");
    /**
     * 收获
     */
    public static final String HARVEST_URL = buildApiUrl("/achievement/harvest");
    /**
     * 成长树 -捆绑销售id
     */
    public static final String BUNDLES_URL = buildApiUrl("/bookstoreserver/bundles");
    /**
     * 已经获得的勋章
     */
    public static final String GOT_MEDAL_URL = buildApiUrl("/achievement/gotMedal");
    /**
     * 正在获得的勋章
     */
    public static final String GETTING_MEDAL_URL = buildApiUrl("/achievement/gettingMedal");
    /**
     * 科目的标签id
     */
    public static final String SUBJECT_TAGS_URL = buildApiUrl("/achievement/getSubjectTags");
    /**
     * 获取taskId
     */
    public static final String TASK_INFO_URL = buildApiUrl("/mission/getTaskInfo");
    /**
     * 获取任务奖励
     */
    public static final String TASK_REWARD_URL = buildApiUrl("/mission/getTaskReward");
    /**
     * 提交任务状态
     */
    public static final String SUBMIT_TASK_STATE_URL = buildApiUrl("/mission/submitTaskState");
    /**
     * 签到 获取积分
     */
    public static final String SIGNED_URL = buildApiUrl("/credits/signed/");
    /**
     * 客户端单事件处理
     */
    public static final String ACCOMPLISHMENT_URL = buildApiUrl("/credits/accomplishment");
    /**
     * 获取阅读时长发放积分
     */
    public static final String GET_ACCOMPLISHMENT_URL = buildApiUrl("/credits/getAccomplishment");
    /**
     * 每天登录领取奖励
     */
    public static final String EVERYDAY_URL = buildApiUrl("/credits/everyday");
    /**
     * 记录页码
     */
    public static final String UPDATE_NUM_URL = buildApiUrl("/bookstoreserver/updateNum");
    /**
     * 收藏
     */
    public static final String COLLECTIONS_URL = buildApiUrl("/bookstoreserver/getCollections");
    /***
     * 启动页图片
     */
    public static final String SPLASH_SCREEN_URL = buildApiUrl("/children/splash_screen");

    public static final String SHARE_INFO_URL =
            STORE_BASE_URL + "/children/getShareInfo/format/json";

    /**
     * 积分商城的url
     */
    public static final String SCORE_SHOP_URL = getBaseUrl()
            + "web/scoreshopnew/index.html?top=0&bot=0&left=0&right=0&userid=";

    /**
     * Carries its own "/catid/8" segment in addition to the "/category/8" suffix that buildApiUrl
     * appends.
     */
    static final String AD_URL = buildApiUrl("/bookstoreserver/ad/catid/8");

    static final String VIP_TYPE_URL = buildApiUrl("/vip/getViptype");

    static final String VIP_RECHARGE_URL = buildApiUrl("/vip/vipRecharge");

    static final String PURCHASE_HISTORY_URL = buildApiUrl("/vip/getPurchaseHistory");

    public static final String VIP_USER_CHECK_URL = buildApiUrl("/userserver/vipUserCheck");

    /**
     * Many fields from here on reuse a URL built above. They hold the very same string, so editing
     * the original changes every alias.
     */
    public static final String AppShareInfo = SHARE_INFO_URL;
    public static final String SPLASH_IMAGES_URL = SPLASH_SCREEN_URL;
    public static final String BUNDLE_URL = BUNDLES_URL;
    public static final String COMMUNITY_STORE_URL = SCORE_SHOP_URL;
    public static final String DISCOVERY_URL = DISCOVERY_WEB_URL;
    public static final String INVITE_URL = SHARE_APP_URL;
    public static final String SEND_FEEDBACK_URL = ADD_PROPOSAL_URL;
    public static final String USER_INFO = buildApiUrl("/userserver/get_user_info");
    public static final String TASTE_BOOKS_URL = buildApiUrl("/tag/getTasteBooks");
    /**
     * 收藏列表、收藏/取消收藏（status为1/0）
     */
    public static final String FAVORITES_LIST_URL = COLLECTIONS_URL;
    public static final String ADD_FAVORITE_URL = buildApiUrl("/bookstoreserver/addCollection");
    public static final String FAVORITE_URL = ADD_FAVORITE_URL;
    /**
     * 阅读计划（游戏）列表与完成后的勋章
     */
    public static final String PROGRAM_LIST_URL = GET_GAMES_URL;
    public static final String PROGRAM_LIST = GET_GAMES_URL;
    public static final String MEDAL_URL = ADD_MEDAL_URL;
    /**
     * 成长树
     */
    public static final String TREE_INFO = INIT_TREE_URL;
    public static final String TREE_PLANT = SEEDING_URL;
    public static final String TREE_PICK = HARVEST_URL;
    /**
     * 任务列表、领取奖励、提交任务状态
     */
    public static final String TASK_LIST_URL = buildApiUrl("/mission/getTaskInfo/type/daily");
    /**
     * The three getTaskInfo variants differ only in the "/type/..." segment placed before the
     * suffixes; NEWBIE_TASK_LIST uses the bare TASK_INFO_URL, with no type.
     */
    public static final String NEWBIE_TASK_LIST_URL = buildApiUrl("/mission/getTaskInfo/type/achievement");
    public static final String NEWBIE_TASK_LIST = TASK_INFO_URL;
    public static final String NEWBIE_TASKS = buildApiUrl("/mission/getTaskInfo/type/newbie");
    /**
     * NEWBIE_TASK_CLAIM_URL, NEWBIE_TASK_BONUS and RECEIVE_TASK_BONUS are three names for one
     * reward URL.
     */
    public static final String NEWBIE_TASK_CLAIM_URL = TASK_REWARD_URL;
    public static final String NEWBIE_TASK_BONUS = TASK_REWARD_URL;
    public static final String RECEIVE_TASK_BONUS = TASK_REWARD_URL;
    public static final String UPDATE_TASK_STATE = SUBMIT_TASK_STATE_URL;


    /**
     * Puts the four values that the URL suffixes carry into a parameter map, replacing any
     * existing entries under these keys. The map must accept puts. The version is read from
     * AppSettings on each call rather than taken from VERSION_SUFFIX.
     */
    public static void putCommonParams(Map<String, String> params) {
        params.put("platform", "android");
        params.put("category", CATEGORY_ID);
        params.put("client", "neuchild");
        params.put("version", AppSettings.getInstance().getVersion());
    }

    /**
     * Example: "/vip/getViptype" becomes STORE_BASE_URL +
     * "/vip/getViptype/format/json/platform/android/category/8/client/neuchild" + VERSION_SUFFIX.
     * The path is concatenated unchecked, so it needs its own leading slash and must not already
     * carry the suffixes.
     */
    public static String buildApiUrl(String path) {
        return STORE_BASE_URL + path + FORMAT_SUFFIX + PLATFORM_SUFFIX + CATEGORY_SUFFIX
                + CLIENT_SUFFIX + VERSION_SUFFIX;
    }

    /**
     * 以带斜杠结尾的基础地址组装接口地址
     */
    public static String buildBaseApiUrl(String path) {
        // Uses the same suffix chain over the slash-ended base, so "tag/getNewTags" gives
        // STORE_BASE_URL + "/tag/getNewTags/format/json/..." with the suffixes appended.
        return API_BASE_URL + path + FORMAT_SUFFIX + PLATFORM_SUFFIX + CATEGORY_SUFFIX
                + CLIENT_SUFFIX + VERSION_SUFFIX;
    }


    public static boolean isTestServer() {
        String host = API_BASE_URL.substring(0, API_BASE_URL.indexOf('.'));
        return host.equals("https://test");
    }

    public static String getBaseUrl() {
        return API_BASE_URL;
    }

    public static String getStoreUrl() {
        return STORE_BASE_URL;
    }

    public static URL toUrl(String str) {
        URL url = null;

        try {
            // Returns null when the string is not a valid URL. The exception is only printed, so
            // callers must check for null.
            url = new URL(str);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

    public static URL formatUrl(String format, Object... args) {
        URL url = null;
        try {
            // String.format throws NullPointerException for a null format; that case is logged and
            // returns null, as a malformed result does. Format errors such as a missing argument
            // throw IllegalFormatException, which is not caught here.
            url = new URL(String.format(format, args));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // 一旦出现空指针的异常，就把它添加到log里面，方便记录查找
            Logger.e("Urls", "str是空的，你在逗我吗？");
            return url;
        }
        return url;
    }


}
