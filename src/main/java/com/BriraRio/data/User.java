/*
 * User profile and session data read with Gson: identity, profile art, VIP state, wallet counts
 * and OAuth-style token fields. The token fields move to and from ShecToken through getShecToken
 * and addShecInfoWithToken. Derived queries combine several fields. getAvatar and
 * getHeaddressResource map stored icon names to AvatarFragment drawable arrays. getShowName picks
 * a display name, and isTemp and isPartnerUser classify the account from userId, type, name and
 * org type. The icon setters strip ".png" so that stored names match what the avatar lookups
 * parse.
 */
package com.BriraRio.data;

import android.text.TextUtils;

import com.BriraRio.fragment.userinfo.AvatarFragment;
import com.book.utils.AppUtils;
import com.google.gson.annotations.SerializedName;
import com.neusoft.bookengine.engine.data.Bookmark;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户类.
 */
public class User extends Model implements Serializable {

    /**
     * Both ids start at -1. isTemp treats any negative userId as a temporary account, so a newly
     * built User counts as temporary until userId is set to 0 or more.
     */
    private int id = -1;
    /**
     * Filled from either "userId" or "userid".
     */
    @SerializedName(value = "userId", alternate = "userid")
    private int userId = -1; //用户ID
    @SerializedName(value = "name", alternate = "username")
    private String name; //用户名
    private String password; //用户密码
    private String title; //用户称号
    @SerializedName("user_tag")
    private String taste; //用户标签
    @SerializedName("user_level")
    private int level = 0;
    private int scroe = 0;
    /**
     * Account type. 4, 5 and 6 make isPartnerUser true, 4 also makes isLibrary true, and only 0
     * lets isTemp check the name.
     */
    private int type = 0;
    @SerializedName("user_truename")
    private String user_truename = "";
    @SerializedName("user_ico")
    private String user_ico = "";
    @SerializedName("headdress")
    private String fiara_ico = ""; //头饰ICO
    @SerializedName("user_gender")
    private String user_gender = "";
    @SerializedName("user_birthday")
    private String user_ages = "";
    private String pwHint1; //密保问题。
    private String pwAnswer1; //密保答案。
    private String pwHint2; //密保问题。
    private String pwAnswer2; //密保答案。
    private int money;  //用户金币数量
    private String user_ico_path = "";
    private String photoPath;
    private String email;
    private Bookmark bookMarker;
    private int loginState = -1;
    private String md5pw; //jd桂验证
    private Theme theme;
    private String mobile; //手机号码
    @SerializedName("expire_date")
    private String vipOutTime; //vip过期时间
    /**
     * 1 is an active VIP (isVip) and 2 is an expired VIP (isVipExpired). Any other value, such as
     * the default 0, makes both false.
     */
    @SerializedName("is_vip_user")
    private int vipState; //vip状态: 0: 不是vip为开, 1: vip ; 2: vip过期.
    private String snsName;
    /**
     * {0:京东，1:大学联盟}.
     */
    @SerializedName("org_id")
    private int thirdId; //联合登入来源平台
    /**
     * 登入路径，{0:普通,1:新浪微博，2：QQ-Ting160，3：QQ-登陆}.
     */
    private int loginPath;
    @SerializedName("surplus_time")
    private String vip_days;
    @SerializedName("voucher_count")
    private int voucher_count; //抵金券数量.
    @SerializedName("gift_card_count")
    private int gift_card_count; //礼品卡数量.
    @SerializedName("prepaid_card_balance")
    private String prepaid_card_balance; //储值卡金额.
    //登入后用到属性
    private String accessToken;
    private String refreshToken;

    private int expiresIn;
    private String scope;
    @SerializedName("org_type")
    private String user_org_type = ""; //非空代表是导览机用户，为图书馆用户.
    /**
     * Left as an empty string when no key arrives. getOrg_type returns null whenever the inherited
     * isNonEditableStringNull check accepts the stored text.
     */
    private String tokenType;
    @SerializedName(value = "jdPin", alternate = "jd_pin")
    private String jdPin; //jd Pin
    private int credits; //用户总的积分数
    private String sunlight; //阳光数
    @SerializedName(value = "showAfficheState", alternate = "show_affiche")
    private int showAfficheState; //签到入口开关，1开0关
    /** 手机是否绑定. */
    @SerializedName(value = "bindPhoneState", alternate = "mobile_check")
    private int bindPhoneState;

    private ArrayList<UserLimitDeadline> userLimitDeadlines;

    //用户佩戴书籍
    private ArrayList<UserBook> userBooks;

    public ShecToken getShecToken() {
        // Builds a new ShecToken on every call from the five token fields, so changing the
        // returned token does not change this user.
        ShecToken token = new ShecToken();
        token.setAccessToken(getAccessToken());
        token.setExpiresIn(getExpiresIn());
        token.setRefreshToken(getRefreshToken());
        token.setScope(getScope());
        token.setTokenType(getTokenType());
        return token;
    }

    public void addShecInfoWithToken(ShecToken shectoken) {
        // Copies only scope, expiresIn and tokenType. The access and refresh tokens are left as
        // they were, so new values for them must go through their own setters.
        setScope(shectoken.getScope());
        setExpiresIn(shectoken.getExpiresIn());
        setTokenType(shectoken.getTokenType());
    }

    public boolean isVip() {
        return vipState == 1;
    }

    /**
     * 是否是VIP过期. VIP 状态: 0: 不是vip为空, 1: vip ; 2: vip过期.
     *
     * @return true为过期
     */
    public boolean isVipExpired() {
        return getVipState() == 2;
    }

    public int getVipState() {
        return vipState;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
    }

    public String getVipOutTime() {
        return vipOutTime;
    }

    public void setVipOutTime(String vipOutTime) {
        this.vipOutTime = vipOutTime;
    }

    public String getJdPin() {
        return jdPin;
    }

    public void setJdPin(String jdPin) {
        this.jdPin = jdPin;
    }

    public int getShowAfficheState() {
        return showAfficheState;
    }

    public void setShowAfficheState(int showAfficheState) {
        this.showAfficheState = showAfficheState;
    }

    public boolean isBindingPhone() {
        // Needs both a non-empty mobile and a nonzero bindPhoneState. A number stored with state 0
        // still reads as unbound.
        return !TextUtils.isEmpty(mobile) && bindPhoneState != 0;
    }

    public int getBindPhoneState() {
        return bindPhoneState;
    }

    public void setBindPhoneState(int bindPhoneState) {
        this.bindPhoneState = bindPhoneState;
    }

    public String getUser_ico_path() {
        return user_ico_path;
    }

    public void setUser_ico_path(String user_ico_path) {
        this.user_ico_path = user_ico_path;
    }

    public String getUser_truename() {
        return user_truename;
    }

    public void setUser_truename(String value) {
        this.user_truename = value;
    }

    public String getFiara_ico() {
        return fiara_ico;
    }

    public void setFiara_ico(String fiara_ico) {
        // The argument must be non-null because length() is called on it. The name is cut at the
        // first ".png", so "3.png" is stored as "3" and "a.png.png" as "a".
        if (fiara_ico.length() > 0 && fiara_ico.endsWith(".png")) {
            fiara_ico = fiara_ico.substring(0, fiara_ico.indexOf(".png"));
        }
        this.fiara_ico = fiara_ico;
    }

    public String getUser_ico() {
        return user_ico;
    }

    /**
     * 星座: xingzuo_1 --> xingzuo_13分别是: 白羊、金牛、双子、巨蟹、狮子、处女、天秤、天蝎、射手、摩羯、水瓶、双鱼、全选
     */
    public String getAvatar() {
        int index;
        String avatar;
        // A null icon uses the first HEADER_ICONS entry. An empty string does not match "xingzuo_"
        // and is returned unchanged by the last branch.
        if (getUser_ico() == null) {
            index = 0;
            avatar = "drawable://" + AvatarFragment.HEADER_ICONS[index];
        } else if (getUser_ico().contains("xingzuo_")) {
            // Parses the text after the first 8 characters. For example, "xingzuo_3" gives 3,
            // which becomes index 2 because the array is zero-based. A parsed value of 0 or less
            // falls back to index 0.
            index = AppUtils.toInt(getUser_ico().substring(8));
            if(index > 0) {
                index --;
            } else {
                index = 0;
            }
            avatar = "drawable://" + AvatarFragment.HEADER_ICONS[index];
        }else {
            // Any other icon is treated as a ready-to-use path or URL and returned without a
            // prefix.
            avatar = getUser_ico();
        }
        return avatar;
    }

    public int getHeaddressResource() {
        // The headdress name is parsed as a number and clamped to the array bounds. With 10 icons,
        // "15" gives index 9 and "-2" gives index 0.
        int index = AppUtils.toInt(getFiara_ico());
        index = Math.max(index, 0);
        index = Math.min(index, AvatarFragment.HEADDRESS_ICONS.length - 1);
        return AvatarFragment.HEADDRESS_ICONS[index];
    }

    /**
     * 去掉 .png 后缀，只保存名称：如，xxx.png存成xxx
     */
    public void setUser_ico(String user_ico) {
        // Same trimming as setFiara_ico. A null argument fails on length(), and "xingzuo_3.png"
        // becomes "xingzuo_3", which getAvatar can parse.
        if (user_ico.length() > 0 && user_ico.endsWith(".png")) {
            user_ico = user_ico.substring(0, user_ico.indexOf(".png"));
        }
        this.user_ico = user_ico;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    public String getUser_ages() {
        // The literal text "null" in the response is reported as no birthday.
        if (user_ages != null && user_ages.equals("null")) {
            return null;
        }
        return user_ages;
    }

    public void setUser_ages(String user_ages) {
        this.user_ages = user_ages;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSnsName() {
        return snsName;
    }

    public void setSnsName(String snsName) {
        this.snsName = snsName;
    }

    public Bookmark getBookMarker() {
        return bookMarker;
    }

    public void setBookMarker(Bookmark bookMarker) {
        this.bookMarker = bookMarker;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwHint1() {
        return pwHint1;
    }

    public void setPwHint1(String pwHint1) {
        this.pwHint1 = pwHint1;
    }

    public String getPwAnswer1() {
        return pwAnswer1;
    }

    public void setPwAnswer1(String pwAnswer1) {
        this.pwAnswer1 = pwAnswer1;
    }

    public String getPwHint2() {
        return pwHint2;
    }

    public void setPwHint2(String pwHint2) {
        this.pwHint2 = pwHint2;
    }

    public String getPwAnswer2() {
        return pwAnswer2;
    }

    public void setPwAnswer2(String pwAnswer2) {
        this.pwAnswer2 = pwAnswer2;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public ArrayList<UserLimitDeadline> getLimitDeadlines() {
        return userLimitDeadlines;
    }

    public void setLimitDeadlines(ArrayList<UserLimitDeadline> limitDeadlines) {
        this.userLimitDeadlines = limitDeadlines;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<UserLimitDeadline> getUserLimitDeadlines() {
        return userLimitDeadlines;
    }

    public void setUserLimitDeadlines(ArrayList<UserLimitDeadline> userLimitDeadlines) {
        this.userLimitDeadlines = userLimitDeadlines;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScroe() {
        return scroe;
    }

    public void setScroe(int scroe) {
        this.scroe = scroe;
    }

    public ArrayList<UserBook> getUserBooks() {
        return userBooks;
    }

    public void setUserBooks(ArrayList<UserBook> userBooks) {
        this.userBooks = userBooks;
    }

    public String getOrg_type() {
        return isNonEditableStringNull(user_org_type) ? null : user_org_type;
    }

    /**
     * org_type 非空代表是导览机用户，为图书馆用户.
     */
    public void setOrg_type(String user_org_type) {
        this.user_org_type = user_org_type;
    }

    public int getThirdId() {
        return thirdId;
    }

    public void setThirdId(int thirdId) {
        this.thirdId = thirdId;
    }

    public int getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(int loginPath) {
        this.loginPath = loginPath;
    }

    public String getVipDays() {
        return vip_days;
    }

    public void setVipDays(String vip_days) {
        this.vip_days = vip_days;
    }

    public int getVoucherCount() {
        return voucher_count;
    }

    public void setVoucherCount(int voucher_count) {
        this.voucher_count = voucher_count;
    }

    public int getGiftCardCount() {
        return gift_card_count;
    }

    public void setGiftCardCount(int gift_card_count) {
        this.gift_card_count = gift_card_count;
    }

    public String getPrepaidCardBalance() {
        return prepaid_card_balance;
    }

    public void setPrepaidCardBalance(String prepaid_card_balance) {
        this.prepaid_card_balance = prepaid_card_balance;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getMd5pw() {
        return md5pw;
    }

    public void setMd5pw(String md5pw) {
        this.md5pw = md5pw;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getSunlight() {
        return sunlight;
    }

    public void setSunlight(String sunlight) {
        this.sunlight = sunlight;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaste() {
        return taste;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    public String getShowName() {
        // A third-party user with an empty real name and a non-empty SNS name is shown by the SNS
        // name. Otherwise a real name that AppUtils.isBlankName rejects falls back to the account
        // name, and any other real name is used as it is.
        if (AppUtils.isThirdPartyUser(this) && TextUtils.isEmpty(getUser_truename()) && !TextUtils.isEmpty(getSnsName())) {
            return getSnsName();
        }
        if (AppUtils.isBlankName(getUser_truename())) {
            return getName();
        }
        return getUser_truename();
    }

    public boolean isPartnerUser() {
        // True when the org type is non-empty and not "0", or when the type is 4, 5 or 6. For
        // example, org type "0" with type 1 gives false, and any org type with type 5 gives true.
        return (!TextUtils.isEmpty(getOrg_type()) && !getOrg_type().equals("0")) || getType() == 4 || getType() == 5 ||  getType() == 6;
    }

    public boolean isLibrary() {
        // Type 4 only; every library user is also a partner user by isPartnerUser.
        return (getType() == 4);
    }

    public boolean isTemp() {
        boolean isTemp;
        // Any negative userId is temporary regardless of other fields. Otherwise only a type-0
        // account whose name is null, empty or the guest name "游客" is temporary.
        if (getUserId() < 0) {
            isTemp = true;
        } else {
            isTemp = (getType() == 0) && (getName() == null || "".equals(getName()) || getName().equals("游客"));
        }
        return isTemp;
    }
}
