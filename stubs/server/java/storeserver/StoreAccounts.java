/*
 * Stands in for the store server's account, wallet and VIP endpoints: SMS codes, login by code, profile,
 * phone binding, password, customer-service messages, vouchers, gift cards, balance and bills, book purchase
 * checks and VIP plans/orders. Payments are never made here: prepay orders stay unpaid until a test's markPaid.
 */
package storeserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StoreAccounts {
    private final StoreServer s;
    // per-run state: mobile -> check bit / last SMS code; user id -> messages, bills
    private final Map<String, Integer> checkBits = new HashMap<String, Integer>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<Map<String, String>> proposals = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> bills = new ArrayList<Map<String, String>>();
    private int codes;

    StoreAccounts(StoreServer s) {
        this.s = s;
    }

    /** Copies the data rows that change while the server runs; gift-card books belong to the card's owner. */
    void load() {
        for (Map<String, String> r : s.table("proposals")) proposals.add(new LinkedHashMap<String, String>(r));
        for (Map<String, String> r : s.table("bills")) bills.add(new LinkedHashMap<String, String>(r));
        for (Map<String, String> g : s.table("gift_cards")) {
            for (String id : StoreServer.split(g.get("goods"))) s.grant(g.get("user"), id);
        }
    }

    String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    Object api(String key, Map<String, String> p, String uid, String base) {
        String mobile = p.get("mobile");
        if ("vipofflinesales/getMobileCheckBit".equals(key)) {
            if (!validMobile(mobile)) return StoreServer.fail("1", "手机号格式不正确");
            int bit = (int) (Long.parseLong(mobile) % 7 + codes) % 6;
            checkBits.put(mobile, bit);
            Map<String, Object> m = StoreServer.ok();
            m.put("mobile", mobile);
            m.put("bit", bit);
            return m;
        }
        if ("vipofflinesales/sendMobileCheckCode".equals(key)) {
            String m11 = mobile == null || mobile.length() < 11 ? "" : mobile.substring(0, 11);
            if (!checkBits.containsKey(m11) || !mobile.equals(withCheckDigits(m11, checkBits.get(m11)))) {
                return StoreServer.fail("1", "校验失败");
            }
            return sendCode(m11);
        }
        if ("userserver/sendMessage".equals(key) || "userserver/sendMessageForUser".equals(key)
                || "userserver/send_message".equals(key)) {
            if (!validMobile(mobile)) return StoreServer.fail("1", "手机号格式不正确");
            // a code to one's own bound number (changing it, step 1) is fine; binding a new one refuses a bound number
            if (!"userserver/sendMessage".equals(key) && byMobile(mobile) != null && p.get("user_id") == null) {
                return StoreServer.fail("5", "该手机号已被绑定");
            }
            return sendCode(mobile);
        }
        if ("users/login_by_invite_code".equals(key)) return loginByCode(p);
        if ("userserver/set_user_info".equals(key)) return setUserInfo(p, base);
        if ("userserver/giftForBindingMobile".equals(key) || "userserver/giftForMigrateMobile".equals(key)) return bindMobile(p);
        if ("userserver/changeMobileForMobile".equals(key)) {
            return useCode(mobile, p.get("code")) ? StoreServer.ok() : StoreServer.fail("1", "验证码错误");
        }
        if ("userserver/changeMobileForNewMobile".equals(key)) return changeMobile(p);
        if ("userserver/revisePwd".equals(key)) return revisePassword(p);
        if ("bookstoreserver/getProposal".equals(key)) return proposals(uid, p);
        if ("bookstoreserver/addProposal".equals(key)) return addProposal(p);
        if ("transaction/cash_coupon_user".equals(key)) return vouchers(uid, StoreServer.num(p, "page", 1));
        if ("coupon/collected".equals(key)) return giftCards(uid, p, base);
        if ("children/books".equals(key)) return couponBooks(uid, p, base);
        if ("transaction/balance".equals(key)) {
            Map<String, String> u = s.user(uid);
            if (u == null) return StoreServer.fail("1", "用户不存在");
            Map<String, Object> m = StoreServer.ok();
            m.put("balance", balance(u));
            return m;
        }
        if ("transaction/bill".equals(key)) return bills(uid);
        if ("children/is_paid".equals(key)) return isPaid(uid, p.get("goods"));
        if ("children/privilege_goods".equals(key)) return privilegeGoods(uid, p.get("goods"), base);
        if ("transaction/expend".equals(key)) return expend(uid, p.get("goods"), base);
        if ("transaction/cash_coupon_expend".equals(key)) return voucherExpend(uid, p.get("goods"), p.get("cash_coupon"), base);
        if ("vip/vipDownload".equals(key)) return vipDownload(uid, p.get("goods_id"), base);
        if ("transaction/ali_prepay".equals(key) || "transaction/wx_prepay".equals(key)) {
            if (s.user(uid) == null || s.goodsRow(p.get("goods")) == null) return StoreServer.fail("1", "订单创建失败");
            return prepaid(s.order(uid, p.get("goods")));
        }
        if ("switches/iosControl".equals(key)) {
            Map<String, Object> m = StoreServer.ok();
            m.put("aos_features", s.config.get("update_overview"));
            m.put("aos_download", s.config.get("update_url"));
            return m;
        }
        if ("vip/getViptype".equals(key)) return vipTypes();
        if ("vip/ali_prepay".equals(key) || "vip/wxPrepayOrder".equals(key)) return vipOrder(uid, p.get("vip_type"));
        if ("vip/getPurchaseHistory".equals(key)) return vipHistory(uid);
        if ("userserver/vipUserCheck".equals(key)) {
            Map<String, String> u = s.user(uid);
            if (u == null) return StoreServer.fail("1", "用户不存在");
            Map<String, Object> m = s.userFields(u);
            m.put("status", s.vipStatus(u));
            return m;
        }
        return null;
    }

    // ---- SMS codes and the account itself ----

    static boolean validMobile(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    /** The check digits the app appends to a mobile number before asking for a code (same rule as the app). */
    static String withCheckDigits(String mobile, int bit) {
        int a = Integer.parseInt(mobile.substring(1, 2)), b = Integer.parseInt(mobile.substring(0, 3));
        int c = Integer.parseInt(mobile.substring(4, 7)), d = Integer.parseInt(mobile.substring(8, 11));
        int num;
        switch (bit % 6) {
            case 0: b *= c; num = b % 10 * 10 + b * a % 10; break;
            case 1: c *= d; num = c % 10 * 10 + c / a % 10; break;
            case 2: b *= d; num = b % 10 * 10 + b * a % 10; break;
            case 3: b += c; num = b % 10 * 10 + b / a % 10; break;
            case 4: c += d; num = c % 10 * 10 + c * a % 10; break;
            default: b += d; num = b % 10 * 10 + b / a % 10; break;
        }
        return mobile + num;
    }

    private Object sendCode(String mobile) {
        codes++;
        smsCodes.put(mobile, String.valueOf(100000 + (Long.parseLong(mobile) * 31 + codes * 7919) % 900000));
        return StoreServer.ok();
    }

    /** A code is good once. */
    private boolean useCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) return false;
        smsCodes.remove(mobile);
        return true;
    }

    private Map<String, String> byMobile(String mobile) {
        for (Map<String, String> u : s.table("users")) {
            if (mobile != null && mobile.equals(u.get("mobile"))) return u;
        }
        return null;
    }

    /** Login by SMS code, or by the saved MD5 password when the app logs in again; a new mobile gets an account. */
    private Object loginByCode(Map<String, String> p) {
        String mobile = p.get("mobile"), md5 = p.get("MD5password");
        Map<String, String> u = byMobile(mobile);
        boolean saved = u != null && md5 != null && !md5.isEmpty() && md5.equals(StoreServer.md5(u.get("password")));
        if (!saved && !useCode(mobile, p.get("code"))) return StoreServer.fail("2", "验证码错误");
        if (u == null) {
            Map<String, String> q = new HashMap<String, String>();
            q.put("username", mobile);
            q.put("password", p.get("code"));
            u = s.newUser(q);
            u.put("mobile", mobile);
        }
        return s.userFields(u);
    }

    /** Profile fields; an uploaded avatar (ico as base64 with its suffix) is kept as a file and answered as its URL. */
    private Object setUserInfo(Map<String, String> p, String base) {
        Map<String, String> u = s.user(p.get("user_id"));
        if (u == null) return StoreServer.fail("1", "用户不存在");
        if (p.get("suffix") != null && p.get("ico") != null) p.put("ico", s.files.keep(p.get("ico"), p.get("suffix"), base));
        String[][] keys = {{"truename", "truename"}, {"birthday", "birthday"}, {"gender", "gender"}, {"ico", "ico"}, {"headdress", "headdress"}};
        for (String[] k : keys) {
            if (p.get(k[0]) != null && !p.get(k[0]).isEmpty()) u.put(k[1], p.get(k[0]));
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("user_ico", StoreServer.or(u.get("ico"), "xingzuo_1"));
        return m;
    }

    /** Binds a mobile to the user (migrating sets the password too); the first binding earns the welfare vouchers. */
    private Object bindMobile(Map<String, String> p) {
        Map<String, String> u = s.user(p.get("user_id"));
        String mobile = p.get("mobile");
        if (u == null) return StoreServer.fail("1", "用户不存在");
        Map<String, String> other = byMobile(mobile);
        if (other != null && other != u) return StoreServer.fail("5", "该手机号已被绑定");
        if (!useCode(mobile, p.get("code"))) return StoreServer.fail("3", "验证码错误");
        boolean first = u.get("mobile").isEmpty();
        u.put("mobile", mobile);
        if (p.get("password") != null) u.put("password", p.get("password"));
        int count = 0;
        double sums = 0;
        if (first && "1".equals(p.get("is_welfare"))) {
            for (Map<String, String> g : s.table("welfare")) {
                Map<String, String> v = new LinkedHashMap<String, String>(g);
                v.put("id", "w" + u.get("id") + "_" + g.get("id"));
                v.put("user", u.get("id"));
                s.table("vouchers").add(v);
                count++;
                sums += Double.parseDouble(g.get("values"));
            }
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("count", String.valueOf(count));
        m.put("sums", String.valueOf((int) sums));
        m.put("user_id", u.get("id"));
        m.put("md5pw", StoreServer.md5(u.get("password")));
        m.put("jd_pin", "");
        m.put("org_type", "");
        return m;
    }

    private Object changeMobile(Map<String, String> p) {
        Map<String, String> u = byMobile(p.get("old_mobile"));
        String mobile = p.get("new_mobile");
        if (u == null) return StoreServer.fail("1", "原手机号未绑定");
        if (!validMobile(mobile)) return StoreServer.fail("1", "手机号格式不正确");
        if (byMobile(mobile) != null) return StoreServer.fail("2", "该手机号已被绑定");
        if (!useCode(mobile, p.get("code"))) return StoreServer.fail("3", "验证码错误");
        u.put("mobile", mobile);
        return StoreServer.ok();
    }

    /** Changes the password knowing the old one (user_id, old_password) or an SMS code (mobile, code). */
    private Object revisePassword(Map<String, String> p) {
        String pw = p.get("new_password");
        Map<String, String> u = p.get("user_id") != null ? s.user(p.get("user_id")) : byMobile(p.get("mobile"));
        if (u == null) return StoreServer.fail("1", "用户不存在");
        if (pw == null || pw.length() < 6) return StoreServer.fail("3", "密码至少6位");
        if (p.get("user_id") != null ? !u.get("password").equals(p.get("old_password")) : !useCode(p.get("mobile"), p.get("code"))) {
            return StoreServer.fail("2", p.get("user_id") != null ? "原密码错误" : "验证码错误");
        }
        u.put("password", pw);
        return StoreServer.ok();
    }

    // ---- customer service (newest first) ----

    private Object proposals(String uid, Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        for (int i = proposals.size() - 1; i >= 0; i--) {
            Map<String, String> r = proposals.get(i);
            if (!uid.equals(r.get("user"))) continue;
            Map<String, String> u = s.user(uid);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("addtime", r.get("addtime"));
            m.put("admin_id", r.get("admin"));
            m.put("content", r.get("content"));
            m.put("id", r.get("id"));
            m.put("userid", uid);
            m.put("username", u == null ? "" : u.get("username"));
            list.add(m);
        }
        List<Object> page = StoreServer.page(list, StoreServer.num(p, "offset", 0), StoreServer.num(p, "limit", 20));
        // no (more) messages: the app then puts the service's greeting at the top of the conversation
        if (page.isEmpty()) return StoreServer.fail("1", "没有留言");
        Map<String, Object> m = StoreServer.ok();
        m.put("proposal", page);
        return m;
    }

    private Object addProposal(Map<String, String> p) {
        String content = p.get("content");
        if (s.user(p.get("userid")) == null) return StoreServer.fail("1", "用户不存在");
        if (content == null || content.trim().isEmpty()) return StoreServer.fail("1", "内容不能为空");
        int last = 0;
        for (Map<String, String> q : proposals) last = Math.max(last, StoreServer.toInt(q.get("id"), 0));
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("id", String.valueOf(last + 1));
        r.put("user", p.get("userid"));
        r.put("admin", "0");
        r.put("content", content);
        r.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        proposals.add(r);
        return StoreServer.ok();
    }

    // ---- vouchers, gift cards, balance, bills ----

    private List<Map<String, String>> vouchersOf(String uid, boolean usableOnly) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> v : s.table("vouchers")) {
            if (!uid.equals(v.get("user"))) continue;
            boolean usable = !"1".equals(v.get("used")) && StoreServer.day(StoreServer.date(v.get("time_to"))).compareTo(StoreServer.today()) >= 0;
            if (usable || !usableOnly) out.add(v);
        }
        return out;
    }

    int voucherCount(String uid) {
        return vouchersOf(uid, true).size();
    }

    int giftCardCount(String uid) {
        int n = 0;
        for (Map<String, String> g : s.table("gift_cards")) n += uid.equals(g.get("user")) && "_goods".equals(g.get("type")) ? 1 : 0;
        return n;
    }

    /** One page (10 a page, from 1) of the user's vouchers. */
    private Object vouchers(String uid, int page) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> v : vouchersOf(uid, false)) {
            boolean used = "1".equals(v.get("used"));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", v.get("id"));
            m.put("status", used ? "1" : vouchersOf(uid, true).contains(v) ? "0" : "2");
            m.put("time_from", StoreServer.day(StoreServer.date(v.get("time_from"))));
            m.put("time_to", StoreServer.day(StoreServer.date(v.get("time_to"))));
            m.put("values", v.get("values"));
            m.put("name", v.get("name"));
            list.add(m);
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("cash_coupon", StoreServer.page(list, (page - 1) * 10, 10));
        return m;
    }

    private Object giftCards(String uid, Map<String, String> p, String base) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> g : s.table("gift_cards")) {
            if (!uid.equals(g.get("user"))) continue;
            List<String> goods = StoreServer.split(g.get("goods"));
            List<Object> books = new ArrayList<Object>();
            for (String id : goods) {
                Map<String, Object> b = new LinkedHashMap<String, Object>();
                b.put("id", id);
                b.put("img_url", base + "/files/img/book" + id + ".png");
                books.add(b);
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("type", g.get("type"));
            m.put("activation_time", StoreServer.day(StoreServer.date(g.get("activated"))));
            m.put("code", g.get("code"));
            m.put("denomination", g.get("denomination"));
            m.put("goods_count", String.valueOf(goods.size()));
            m.put("goods_list", g.get("goods").replace(" ", ""));
            m.put("price", g.get("price"));
            m.put("name", g.get("name"));
            m.put("books", books);
            list.add(m);
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("coupons", StoreServer.page(list, StoreServer.num(p, "offset", 0), StoreServer.num(p, "limit", 20)));
        return m;
    }

    /** The books of a gift card (goods = comma-separated ids). */
    private Object couponBooks(String uid, Map<String, String> p, String base) {
        List<Object> list = new ArrayList<Object>();
        for (String id : StoreServer.split(p.get("goods"))) {
            Map<String, String> b = s.row("books", id);
            if (b == null) continue;
            list.add(s.book(b, uid, base));
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("book", StoreServer.page(list, StoreServer.num(p, "offset", 0), StoreServer.num(p, "limit", 20)));
        return m;
    }

    private static String balance(Map<String, String> u) {
        return String.format("%.2f", u.get("balance").isEmpty() ? 0 : Double.parseDouble(u.get("balance")));
    }

    private Object bills(String uid) {
        List<Object> list = new ArrayList<Object>();
        for (int i = bills.size() - 1; i >= 0; i--) {
            Map<String, String> b = bills.get(i);
            if (!uid.equals(b.get("user"))) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("goods_name", b.get("goods_name"));
            m.put("goods_price", b.get("goods_price"));
            m.put("transaction_time", b.get("time"));
            list.add(m);
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("bill", list);
        return m;
    }

    // ---- buying a book ----

    private boolean owns(String uid, String goods) {
        return s.owned.containsKey(uid) && s.owned.get(uid).contains(goods);
    }

    /** -8: not paid yet (the app then asks how to pay); 0: bought, with the credits it earned. */
    private Object isPaid(String uid, String goods) {
        Map<String, String> b = s.goodsRow(goods);
        if (b == null) return StoreServer.fail("1", "书籍不存在");
        Map<String, Object> m = owns(uid, goods) ? StoreServer.ok() : StoreServer.fail("-8", "未支付");
        m.put("credits", owns(uid, goods) ? String.valueOf((int) Double.parseDouble(s.price(b))) : "0");
        return m;
    }

    /** statuscode 0 when the user may read the book without paying; else the wallet to pay with. */
    private Object privilegeGoods(String uid, String goods, String base) {
        Map<String, String> b = s.row("books", goods), u = s.user(uid);
        if (b == null || u == null) return StoreServer.fail("1", "书籍不存在");
        Map<String, Object> m = s.mayRead(uid, b) ? StoreServer.ok() : StoreServer.fail("2", "需要购买");
        Map<String, Object> book = s.book(b, uid, base);
        book.put("gallery", new ArrayList<Object>());
        m.put("goods", book);
        m.put("balance", balance(u));
        m.put("exchange_rate", s.config.get("exchange_rate"));
        List<Object> coupons = new ArrayList<Object>();
        for (Map<String, String> v : vouchersOf(uid, true)) {
            if (Double.parseDouble(v.get("values")) > Double.parseDouble(s.price(b))) continue;
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("id", v.get("id"));
            c.put("time_from", StoreServer.day(StoreServer.date(v.get("time_from"))));
            c.put("time_to", StoreServer.day(StoreServer.date(v.get("time_to"))));
            c.put("values", v.get("values"));
            coupons.add(c);
        }
        m.put("cash_coupon", coupons);
        return m;
    }

    /** Pays a book from the balance: only when the balance covers the price. */
    private Object expend(String uid, String goods, String base) {
        Map<String, String> b = s.row("books", goods), u = s.user(uid);
        if (b == null || u == null) return StoreServer.fail("1", "书籍不存在");
        if (!owns(uid, goods) && !pay(u, b, Double.parseDouble(s.price(b)))) return StoreServer.fail("2", "余额不足");
        Map<String, Object> book = s.book(b, uid, base), file = new LinkedHashMap<String, Object>();
        file.put("goods_id", goods);
        file.put("url", book.get("file"));
        file.put("size", book.get("size"));
        file.put("url_sd", book.get("file_sd"));
        file.put("size_sd", book.get("size_sd"));
        file.put("url_tr", book.get("file_tr"));
        file.put("size_tr", book.get("size_tr"));
        Map<String, Object> m = StoreServer.ok();
        m.put("file", file);
        return m;
    }

    /** Takes amount (yuan) from the balance for the book and gives it; false when the balance does not cover it. */
    private boolean pay(Map<String, String> u, Map<String, String> b, double amount) {
        double rate = Double.parseDouble(s.config.get("exchange_rate")), have = Double.parseDouble(balance(u));
        if (have * rate < amount) return false;
        u.put("balance", String.format("%.2f", have - amount / rate));
        s.grant(u.get("id"), b.get("id"));
        Map<String, String> bill = new LinkedHashMap<String, String>();
        bill.put("user", u.get("id"));
        bill.put("goods_name", b.get("name"));
        bill.put("goods_price", String.format("%.2f", amount));
        bill.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        bills.add(bill);
        return true;
    }

    /** Pays a book with a usable voucher of the user: its value off the price, the rest from the balance. */
    private Object voucherExpend(String uid, String goods, String voucher, String base) {
        Map<String, String> b = s.row("books", goods), u = s.user(uid), v = s.row("vouchers", voucher);
        if (b == null || u == null) return StoreServer.fail("1", "书籍不存在");
        if (v == null || !vouchersOf(uid, true).contains(v)) return StoreServer.fail("3", "代金券已使用或已过期");
        if (!owns(uid, goods)) {
            if (!pay(u, b, Math.max(0, Double.parseDouble(s.price(b)) - Double.parseDouble(v.get("values"))))) {
                return StoreServer.fail("2", "余额不足");
            }
            v.put("used", "1");
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("book_info", s.book(b, uid, base));
        m.put("credits", String.valueOf((int) Double.parseDouble(s.price(b))));
        return m;
    }

    /** The VIP and library route's download: the book with its file for a VIP member (VIP books) or a library member. */
    private Object vipDownload(String uid, String goods, String base) {
        Map<String, String> b = s.row("books", goods);
        if (b == null) return StoreServer.fail("1", "书籍不存在");
        if (!("1".equals(b.get("vip")) && s.vipStatus(s.user(uid)) == 1) && !s.library.member(uid, b)) {
            return StoreServer.fail("2", "您没有下载这本书的权限");
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("book", StoreLibrary.withFileUrls(s.book(b, uid, base)));
        return m;
    }

    private static Object prepaid(Map<String, String> order) {
        Map<String, Object> m = StoreServer.ok();
        m.put("orderString", "order_id=" + order.get("id") + "&paid=" + order.get("paid"));
        m.put("order_id", order.get("id"));
        return m;
    }

    // ---- VIP ----

    private Object vipTypes() {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> v : s.table("vip_plans")) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", StoreServer.toInt(v.get("id"), 0));
            m.put("days", StoreServer.toInt(v.get("days"), 0));
            m.put("price", Double.parseDouble(v.get("price")));
            m.put("discount_price", Double.parseDouble(v.get("discount_price")));
            m.put("delays", StoreServer.toInt(v.get("delays"), 0));
            m.put("is_default", StoreServer.toInt(v.get("is_default"), 0));
            m.put("delivery_address", 0);
            list.add(m);
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("vipTypeList", list);
        return m;
    }

    /** A VIP order stays unpaid; markPaid adds the plan's days. */
    private Object vipOrder(String uid, String type) {
        Map<String, String> plan = s.row("vip_plans", type);
        if (s.user(uid) == null || plan == null) return StoreServer.fail("1", "订单创建失败");
        Map<String, String> o = new LinkedHashMap<String, String>();
        o.put("id", "o" + (s.orders.size() + 1));
        o.put("user", uid);
        o.put("goods", "vip" + type);
        o.put("vip_type", type);
        o.put("paid", "0");
        s.orders.put(o.get("id"), o);
        return prepaid(o);
    }

    /** Called for a VIP order that markPaid marked paid: extends the user's VIP from today or its end day. */
    void vipPaid(Map<String, String> o) {
        Map<String, String> plan = s.row("vip_plans", o.get("vip_type")), u = s.user(o.get("user"));
        Date until = StoreServer.date(u.get("vip_until"));
        Calendar c = Calendar.getInstance();
        if (until != null && s.vipStatus(u) == 1) c.setTime(until);
        c.add(Calendar.DATE, StoreServer.toInt(plan.get("days"), 0) + StoreServer.toInt(plan.get("delays"), 0));
        u.put("vip_until", StoreServer.day(c.getTime()));
        o.put("date", StoreServer.today());
    }

    private Object vipHistory(String uid) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> h : s.table("vip_history")) {
            if (uid.equals(h.get("user"))) list.add(history(h.get("days"), StoreServer.day(StoreServer.date(h.get("date"))), h.get("price")));
        }
        for (Map<String, String> o : s.orders.values()) {
            Map<String, String> plan = s.row("vip_plans", o.get("vip_type"));
            if (plan != null && uid.equals(o.get("user")) && "1".equals(o.get("paid"))) {
                list.add(history(plan.get("days"), o.get("date"), plan.get("discount_price")));
            }
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("purchase_historys", list);
        return m;
    }

    private static Map<String, Object> history(String days, String date, String price) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("days", days);
        m.put("date", date);
        m.put("price", price);
        return m;
    }
}
