/*
 * Stands in for the app's store server: the store API (under /store/), the statistics host (/client/...)
 * and the update-check host (/downloads/android/apkversion_neuchild.xml), all on one loopback port.
 * Answers are computed from the text files in the data directory and from per-user state kept while it runs.
 */
package storeserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StoreServer {
    static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
    final Map<String, String> config = new HashMap<String, String>();
    // per-user state while the server runs (user id -> ...)
    final Map<String, Set<String>> owned = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
    final Map<String, Set<String>> signDays = new HashMap<String, Set<String>>();
    private final Map<String, String> boughtAt = new HashMap<String, String>(); // "user/goods" -> purchase time
    final Set<String> readBooks = Collections.synchronizedSet(new HashSet<String>()); // "user/goods" whose full file was fetched
    private final Map<String, Integer> downloads = new HashMap<String, Integer>(); // goods -> download count
    final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    final StoreFiles files = new StoreFiles(this);
    private final StoreCredits credits = new StoreCredits(this);
    private final StoreAccounts accounts = new StoreAccounts(this);
    private final Xuetang xuetang = new Xuetang(this);
    private final ShecCloud shec = new ShecCloud(this);
    final StoreLibrary library = new StoreLibrary(this);
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StoreServer s = new StoreServer();
        s.start(port, dataDir);
        System.out.println("store server on http://127.0.0.1:" + s.getPort() + "/ (data " + dataDir + ")");
    }

    public synchronized void start(int port, File dataDir) throws IOException {
        load(dataDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool()); // a slow download holds up no one
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Test-only: sets a user's balance (the only way money gets in). */
    public synchronized void setBalance(int userId, String amount) {
        user(String.valueOf(userId)).put("balance", amount);
    }

    /** Test-only: marks an order paid, which gives its goods to the user. */
    public synchronized boolean markPaid(String orderId) {
        Map<String, String> o = orders.get(orderId);
        if (o == null) return false;
        o.put("paid", "1");
        grant(o.get("user"), o.get("goods"));
        if (o.containsKey("vip_type")) accounts.vipPaid(o);
        return true;
    }

    /** Test-only: changes a config.tsv setting while the stand-in runs. */
    public synchronized void setConfig(String key, String value) {
        config.put(key, value);
    }

    /** Test-only: the last SMS code sent to a mobile (what the phone would receive). */
    public synchronized String smsCode(String mobile) {
        return accounts.smsCode(mobile);
    }

    /** Statistics events received so far, as "path?query". */
    public List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    /** An order for a goods id: free goods are given at once, paid ones stay unpaid until markPaid. */
    synchronized Map<String, String> order(String uid, String goodsId) {
        Map<String, String> o = new LinkedHashMap<String, String>();
        o.put("id", "o" + (orders.size() + 1));
        o.put("user", uid);
        o.put("goods", goodsId);
        Map<String, String> b = goodsRow(goodsId);
        boolean free = b != null && Double.parseDouble(price(b)) == 0;
        o.put("paid", free ? "1" : "0");
        if (free) grant(uid, goodsId);
        orders.put(o.get("id"), o);
        return o;
    }

    // ---- data ----

    private void load(File dir) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) throw new IOException("no data dir " + dir);
        for (File f : list) {
            if (!f.getName().endsWith(".tsv")) continue;
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            String[] head = null;
            for (String line : Files.readAllLines(f.toPath(), UTF8)) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                String[] cells = line.split("\t", -1);
                if (head == null) {
                    head = cells;
                    continue;
                }
                Map<String, String> r = new LinkedHashMap<String, String>();
                for (int i = 0; i < head.length; i++) {
                    String v = i < cells.length ? cells[i].trim() : "";
                    r.put(head[i], "-".equals(v) ? "" : v);
                }
                rows.add(r);
            }
            tables.put(f.getName().substring(0, f.getName().length() - 4), rows);
        }
        for (Map<String, String> r : table("config")) config.put(r.get("key"), r.get("value"));
        for (Map<String, String> u : table("users")) {
            owned.put(u.get("id"), new HashSet<String>(split(u.get("owned"))));
            favourites.put(u.get("id"), new HashSet<String>(split(u.get("favs"))));
        }
        credits.load();
        accounts.load();
    }

    String config(String key) {
        return config.get(key);
    }

    List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = tables.get(name);
        return t == null ? new ArrayList<Map<String, String>>() : t;
    }

    Map<String, String> row(String table, String id) {
        for (Map<String, String> r : table(table)) {
            if (r.get("id").equals(id)) return r;
        }
        return null;
    }

    Map<String, String> user(String id) {
        return id == null ? null : row("users", id);
    }

    /** The bundle a goods id names (bundles have goods ids of their own, apart from book ids), or null. */
    Map<String, String> bundleOf(String goodsId) {
        for (Map<String, String> k : table("bundles")) {
            if (k.get("goods").equals(goodsId)) return k;
        }
        return null;
    }

    /** The book or bundle a goods id names. */
    Map<String, String> goodsRow(String goodsId) {
        return bundleOf(goodsId) != null ? bundleOf(goodsId) : row("books", goodsId);
    }

    /** Gives the user the goods (a bundle: with its books). */
    void grant(String uid, String goodsId) {
        Map<String, String> k = bundleOf(goodsId);
        for (String id : k == null ? new ArrayList<String>() : split(k.get("books"))) grant(uid, id);
        Set<String> s = owned.get(uid);
        if (s == null) owned.put(uid, s = new HashSet<String>());
        if (s.add(goodsId)) boughtAt.put(uid + "/" + goodsId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    static List<String> split(String s) {
        List<String> out = new ArrayList<String>();
        if (s == null) return out;
        for (String p : s.split("[, ]")) {
            if (!p.isEmpty()) out.add(p);
        }
        return out;
    }

    static String or(String s, String def) {
        return s == null || s.isEmpty() ? def : s;
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** A date cell: yyyy-MM-dd, or +N / -N days from today; null when empty. */
    static Date date(String s) {
        if (s == null || s.isEmpty()) return null;
        try {
            if (s.startsWith("+") || (s.startsWith("-") && s.length() < 6)) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, Integer.parseInt(s.replace("+", "")));
                return c.getTime();
            }
            return new SimpleDateFormat("yyyy-MM-dd").parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    static String day(Date d) {
        return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    static String today() {
        return day(new Date());
    }

    /** Whole days from today until d (0 when past). */
    static int daysLeft(Date d) {
        if (d == null) return 0;
        long ms = date(day(d)).getTime() - date(today()).getTime();
        return ms < 0 ? 0 : (int) (ms / 86400000L);
    }

    private boolean limitedNow(Map<String, String> b) {
        Date d = date(b.get("limited_until"));
        return d != null && day(d).compareTo(today()) >= 0;
    }

    private boolean discountNow(Map<String, String> b) {
        Date d = date(b.get("discount_until"));
        return d != null && day(d).compareTo(today()) >= 0;
    }

    /** Price asked today (limited-free books cost nothing until their end day). */
    String price(Map<String, String> b) {
        return limitedNow(b) ? "0.00" : b.get("price");
    }

    /** 0 none, 1 VIP, 2 expired. */
    int vipStatus(Map<String, String> u) {
        Date d = u == null ? null : date(u.get("vip_until"));
        if (d == null) return 0;
        return day(d).compareTo(today()) >= 0 ? 1 : 2;
    }

    /** Whether the book is a xuetang lesson's book (data/xt_lessons.tsv goods_id). */
    boolean lessonBook(String id) {
        for (Map<String, String> l : table("xt_lessons")) {
            if (l.get("goods_id").equals(id)) return true;
        }
        return false;
    }

    /** Whether the user may fetch the full file of the book. */
    boolean mayRead(String uid, Map<String, String> b) {
        if (Double.parseDouble(price(b)) == 0) return true;
        if (owned.containsKey(uid) && owned.get(uid).contains(b.get("id"))) return true;
        return "1".equals(b.get("vip")) && vipStatus(user(uid)) == 1 || library.member(uid, b);
    }

    String ageText(Map<String, String> b) {
        return b.get("ages_from") + "-" + b.get("ages_to") + "岁";
    }

    boolean ageFits(Map<String, String> b, int from, int to) {
        return toInt(b.get("ages_from"), 0) <= to && toInt(b.get("ages_to"), 99) >= from;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> p = new HashMap<String, String>();
            List<String> seg = new ArrayList<String>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) seg.add(URLDecoder.decode(s, "UTF-8"));
            }
            if (!seg.isEmpty() && seg.get(0).equals("store")) seg.remove(0);
            if (!seg.isEmpty() && seg.get(0).equals("index.php")) seg.remove(0);
            for (int i = 2; i + 1 < seg.size(); i += 2) p.put(seg.get(i), seg.get(i + 1));
            form(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) body(new String(readAll(ex.getRequestBody()), UTF8), p);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            Object answer = null;
            if (path.endsWith("/downloads/android/apkversion_neuchild.xml")) {
                type = "text/xml; charset=utf-8";
                answer = updateXml(base);
            } else if (!seg.isEmpty() && seg.get(0).equals("files")) {
                Object[] f = files.get(seg, p);
                String range = ex.getRequestHeaders().getFirst("Range");
                if (f != null) {
                    type = (String) f[0];
                    answer = f[1];
                }
                if (f != null && range != null && range.matches("bytes=\\d+-")) {
                    // a paused download asks for the rest: 206, with where it starts and the whole length
                    byte[] all = (byte[]) f[1];
                    int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), all.length);
                    code = 206;
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
                    answer = Arrays.copyOfRange(all, from, all.length);
                }
            } else if (!seg.isEmpty() && seg.get(0).equals("shec")) {
                synchronized (this) {
                    answer = shec.api(seg.size() > 2 ? seg.get(2) : null, p);
                }
                if (answer instanceof String) type = "text/html; charset=utf-8";
            } else if (seg.size() >= 2) {
                synchronized (this) {
                    answer = api(seg.get(0) + "/" + seg.get(1), p, base, ex.getRequestURI().toString());
                }
            }
            if (answer instanceof URI) {
                code = 302;
                ex.getResponseHeaders().set("Location", answer.toString());
                answer = "";
            }
            if (answer == null) {
                code = 404;
                body = "not found".getBytes(UTF8);
                type = "text/plain";
            } else {
                body = answer instanceof byte[] ? (byte[]) answer
                        : (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(UTF8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(UTF8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** A POST body: url-encoded form, or JSON (xuetang's Volley JsonObjectRequests). */
    private static void body(String s, Map<String, String> p) throws IOException {
        if (s.startsWith("{")) Xuetang.json(s, p);
        else form(s, p);
    }

    static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("statuscode", "0");
        m.put("error", "");
        return m;
    }

    static Map<String, Object> fail(String code, String error) {
        Map<String, Object> m = ok();
        m.put("statuscode", code);
        m.put("error", error);
        return m;
    }

    private static String uid(Map<String, String> p) {
        String u = p.get("user_id");
        if (u == null) u = p.get("user");
        return u == null ? "-1" : u;
    }

    static int num(Map<String, String> p, String key, int def) {
        return p.containsKey(key) ? toInt(p.get(key), def) : def;
    }

    static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + Math.max(limit, 0))));
    }

    private Object api(String key, Map<String, String> p, String base, String uri) {
        if (key.startsWith("client/")) {
            events.add(uri);
            Map<String, Object> m = ok();
            m.put("status", "0");
            m.put("result", String.valueOf(events.size()));
            return m;
        }
        String uid = uid(p);
        if ("children/splash_screen".equals(key)) return splash(base);
        if ("userserver/showWelfare".equals(key)) {
            Date d = date(config.get("welfare_until"));
            return fail(d != null && day(d).compareTo(today()) >= 0 ? "1" : "0", "");
        }
        if ("children/getShareInfo".equals(key)) {
            Map<String, Object> m = ok();
            m.put("text", config.get("share_text"));
            m.put("url", config.get("share_url"));
            return m;
        }
        if ("bookstoreserver/ad".equals(key)) return ads(p.get("division"), base);
        if ("bookstoreserver/recommendations".equals(key)) return recommendations(p, uid, base);
        if ("bookstoreserver/limitedFree".equals(key)) return limitedFree(p, uid, base);
        if ("vip/getSomeBooks".equals(key)) return vipBooks(uid, base);
        if ("tag/getNewTags".equals(key)) return newTags(base);
        if ("tag/getSingleGroupTags".equals(key)) return partners(base);
        if ("products/series".equals(key)) return seriesInfo(p.get("series"), base);
        if ("children/goods".equals(key)) return goods(p, uid, base);
        if ("products/publisher_names".equals(key)) return publisherNames(p.get("ids"));
        if ("tag/birthdayToTagid".equals(key)) return ageTag(p.get("birthday"));
        if ("tag/searchGoodsByKeyword".equals(key)) return search(p, uid, base, true);
        if ("tag/searchGoodsByTags".equals(key)) return search(p, uid, base, false);
        if ("children/book".equals(key)) {
            Map<String, String> b = row("books", p.get("goods"));
            if (b == null) return fail("1", "书籍不存在");
            Map<String, Object> m = ok();
            m.put("book", book(b, uid, base));
            m.put("vip_status", vipStatus(user(uid)));
            return m;
        }
        if ("userserver/userLogin".equals(key)) return login(p.get("username"), p.get("password"));
        if ("userserver/userRegister".equals(key)) return register(p);
        if ("userserver/signup".equals(key)) return signup(p);
        if ("activity/app_startup".equals(key)) {
            Map<String, String> u = user(uid);
            Map<String, Object> m = ok();
            m.put("url", config.get("startup_url"));
            m.put("vip_status", vipStatus(u));
            m.put("vip_remain", vipStatus(u) == 1 ? daysLeft(date(u.get("vip_until"))) : 0);
            m.put("vip_reward", toInt(config.get("vip_reward"), 0));
            return m;
        }
        if ("children/has_new".equals(key)) return hasNew(p, uid);
        if ("discovery/discovery_list".equals(key)) return discoveryList(p.get("flag"), base);
        if (key.startsWith("xuetang/")) return xuetang.api(key.substring("xuetang/".length()), p, base);
        if (key.matches(StoreCredits.PATHS)) return credits.api(key, p, uid, base);
        if (key.matches(StoreLibrary.PATHS)) return library.api(key, p, uid, base);
        if ("bookstoreserver/my_books".equals(key)) return myBooks(p, uid, base);
        if ("bookstoreserver/getCollections".equals(key)) return favouriteBooks(uid, base);
        if ("bookstoreserver/boughtBookIds".equals(key)) return boughtIds(uid, p.get("goods"));
        if ("bookstoreserver/addCollection".equals(key)) return setFavourite(uid, p.get("bookid"), "1".equals(p.get("status")));
        if ("bookstoreserver/updateNum".equals(key)) return countDownload(p.get("bookid"));
        if ("children/series".equals(key)) return series(p, uid, base);
        if ("score/goods".equals(key) && p.containsKey("comment")) return addReview(p, uid);
        if ("score/goods".equals(key)) return reviews(p, uid);
        if ("bookstoreserver/bundles".equals(key)) return bundle(p.get("bundle"), uid, base);
        if ("score/has_read".equals(key)) return hasRead(uid, p.get("target"));
        if ("thirdlogin/third_login".equals(key)) return shec.login(p);
        Object account = accounts.api(key, p, uid, base);
        if (account != null) return account;
        return null;
    }

    /** A bundle with its books; purchased once the user owns all of them. */
    private Object bundle(String id, String uid, String base) {
        Map<String, String> k = row("bundles", id);
        if (k == null) return fail("1", "套装不存在");
        Map<String, Object> b = bundleGoods(k, uid, base);
        List<Object> books = new ArrayList<Object>();
        for (String g : split(k.get("books"))) {
            if (row("books", g) != null) books.add(book(row("books", g), uid, base));
        }
        b.put("goods_id", toInt(k.get("goods"), 0));
        b.put("purchased", b.get("pay_status"));
        b.remove("bundle"); // the programme reads the answer as a BookPackage, whose bundle is the bundle itself
        b.put("goods", books);
        b.put("books", books);
        Map<String, Object> m = ok();
        m.put("bundle", b);
        return m;
    }

    /** A book's reviews, newest first, older than timestamp; five_score_ratio: the share of five-star ones. */
    private Object reviews(Map<String, String> p, String uid) {
        List<Map<String, String>> all = new ArrayList<Map<String, String>>();
        int five = 0;
        for (Map<String, String> r : table("reviews")) {
            if (!r.get("book").equals(p.get("goods"))) continue;
            all.add(r);
            five += "5".equals(r.get("score")) ? 1 : 0;
        }
        Collections.sort(all, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("time").compareTo(a.get("time"));
            }
        });
        List<Object> list = new ArrayList<Object>();
        String ts = p.get("timestamp"), last = "";
        for (Map<String, String> r : all) {
            if (ts != null && r.get("time").compareTo(ts) >= 0 || list.size() >= toInt(p.get("limit"), 10)) continue;
            Map<String, String> u = user(r.get("user"));
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("id", r.get("id"));
            c.put("user_name", u == null ? "" : u.get("truename"));
            c.put("score", r.get("score"));
            c.put("creation_time", last = r.get("time"));
            c.put("comment", r.get("comment"));
            list.add(c);
        }
        Map<String, Object> m = ok();
        m.put("comments", list);
        m.put("total_score", all.size());
        m.put("five_score_ratio", all.isEmpty() ? "" : five * 100 / all.size() + "%");
        m.put("timestamp", last);
        return m;
    }

    /** A reader's review (statuscode 30 before the user has read the book); no credits rule in the data: credits 0. */
    private Object addReview(Map<String, String> p, String uid) {
        if (row("books", p.get("goods")) == null) return fail("1", "书籍不存在");
        if (!read(uid, p.get("goods"))) return fail("30", "尚未阅读");
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("id", String.valueOf(table("reviews").size() + 1));
        r.put("book", p.get("goods"));
        r.put("user", uid);
        r.put("score", String.valueOf(Math.max(1, Math.min(5, toInt(p.get("score"), 5)))));
        r.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        r.put("comment", p.get("comment"));
        table("reviews").add(r);
        Map<String, Object> m = ok();
        m.put("credits", "0");
        return m;
    }

    private Object hasRead(String uid, String goods) {
        Map<String, Object> m = ok();
        m.put("has_read", read(uid, goods) ? 1 : 0);
        return m;
    }

    /** Read once the user has fetched the book's full file or reviewed it. */
    boolean read(String uid, String goods) {
        boolean read = readBooks.contains(uid + "/" + goods);
        for (Map<String, String> r : table("reviews")) read |= r.get("book").equals(goods) && r.get("user").equals(uid);
        return read;
    }

    /** A series and its books; isAudio=1: only its audio books, with their audio file (seconds as file_size_audio). */
    private Object series(Map<String, String> p, String uid, String base) {
        Map<String, String> s = row("series", p.get("series"));
        if (s == null) return fail("1", "系列不存在");
        boolean audio = "1".equals(p.get("isAudio"));
        List<Object> books = new ArrayList<Object>();
        String ages = "";
        List<String> ids = new ArrayList<String>();
        for (Map<String, String> b : table("books")) {
            if (s.get("id").equals(b.get("series"))) ids.add(b.get("id"));
            if (!s.get("id").equals(b.get("series")) || audio && !"1".equals(b.get("audio"))) continue;
            Map<String, Object> m = book(b, uid, base);
            if (audio) {
                m.put("file_url_audio", base + "/files/audio/" + b.get("id") + "/");
                m.put("file_ext_audio", ".wav");
                m.put("file_size_audio", StoreFiles.seconds(b));
            }
            ages = ageText(b);
            books.add(m);
        }
        Map<String, Object> info = seriesGoods(s, base);
        info.put("logo_path", info.get("thumb"));
        info.put("ages_text", ages);
        info.put("goods_count", books.size());
        for (Map<String, String> k : table("bundles")) {
            if (!ids.containsAll(split(k.get("books")))) continue;
            info.put("bundle", toInt(k.get("id"), 0)); // the series page's 全套 button buys it
            info.put("is_series_purchase", bundleGoods(k, uid, base).get("pay_status"));
        }
        Map<String, Object> m = ok();
        m.put("series", info);
        m.put("goods", books);
        return m;
    }

    /** A series' card (products/series) in fetchSeriesInfo's names, with the bundle that holds only its books. */
    private Object seriesInfo(String id, String base) {
        Map<String, String> s = row("series", id);
        if (s == null) return fail("1", "系列不存在");
        Map<String, Object> info = seriesGoods(s, base);
        List<String> ids = new ArrayList<String>();
        info.put("agesText", "");
        for (Map<String, String> b : table("books")) {
            if (!id.equals(b.get("series"))) continue;
            ids.add(b.get("id"));
            info.put("agesText", ageText(b));
        }
        for (Map<String, String> k : table("bundles")) {
            if (ids.containsAll(split(k.get("books")))) info.put("bundle", toInt(k.get("id"), 0));
        }
        info.put("id", toInt(id, 0));
        info.put("logoURL", info.get("thumb"));
        info.put("publisherName", info.get("publisher_name"));
        Map<String, Object> m = ok();
        m.put("series", info);
        return m;
    }

    /** The goods list (children/goods) of a publisher or series, by publishing time (sort asc/desc), in the old client's names. */
    private Object goods(final Map<String, String> p, String uid, String base) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> b : table("books")) {
            if ((p.get("publisher") == null || p.get("publisher").equals(b.get("publisher")))
                    && (p.get("series") == null || p.get("series").equals(b.get("series")))) rows.add(b);
        }
        Collections.sort(rows, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return "asc".equals(p.get("sort")) ? a.get("pubdate").compareTo(b.get("pubdate")) : b.get("pubdate").compareTo(a.get("pubdate"));
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> b : rows) {
            Map<String, Object> m = StoreLibrary.withFileUrls(book(b, uid, base));
            for (String k : Arrays.asList("publishing_time", "creation_time", "modification_time")) m.put(k, b.get("pubdate"));
            m.put("bundle_id", "");
            m.put("bundle_goods_num", "0");
            m.put("image_url", m.get("image"));
            m.put("thumb_url", m.get("thumb"));
            m.put("file_url_tr", m.get("file_tr"));
            for (String k : Arrays.asList("ext", "size", "ext_sd", "size_sd", "ext_tr", "size_tr")) m.put("file_" + k, m.get(k));
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("goods", page(list, num(p, "offset", 0), num(p, "limit", 20)));
        return m;
    }

    /** The user's bought books, newest purchase first (books owned from the data count as bought on their pubdate). */
    private Object myBooks(Map<String, String> p, final String uid, String base) {
        List<String> ids = new ArrayList<String>(owned.containsKey(uid) ? owned.get(uid) : new HashSet<String>());
        final Map<String, String> when = new HashMap<String, String>();
        for (String id : ids) {
            Map<String, String> b = row("books", id);
            String t = boughtAt.get(uid + "/" + id);
            when.put(id, t != null ? t : b == null ? "" : b.get("pubdate") + " 00:00:00");
        }
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return when.get(b).compareTo(when.get(a));
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (String id : ids) {
            Map<String, String> b = row("books", id);
            if (b == null) continue;
            Map<String, Object> m = book(b, uid, base);
            m.put("pubcompany", m.get("publisher_name"));
            m.put("seriesname", m.get("series_name"));
            m.put("dTime", when.get(id));
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("boughtbook", page(list, num(p, "offset", 0), num(p, "limit", 100)));
        return m;
    }

    /** Ids of the goods the user owns (of those asked for, when goods names some). */
    private Object boughtIds(String uid, String goods) {
        List<String> ids = new ArrayList<String>(owned.containsKey(uid) ? owned.get(uid) : new HashSet<String>());
        if (goods != null) ids.retainAll(split(goods));
        Map<String, Object> m = ok();
        m.put("goods_ids", ids);
        return m;
    }

    /** The user's favourite books, by id. */
    private Object favouriteBooks(String uid, String base) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> b : table("books")) {
            if (favourites.containsKey(uid) && favourites.get(uid).contains(b.get("id"))) list.add(book(b, uid, base));
        }
        Map<String, Object> m = ok();
        m.put("books", list);
        return m;
    }

    private Object setFavourite(String uid, String bookId, boolean on) {
        if (user(uid) == null) return fail("1", "用户不存在");
        if (row("books", bookId) == null) return fail("1", "书籍不存在");
        if (!favourites.containsKey(uid)) favourites.put(uid, new HashSet<String>());
        if (on) favourites.get(uid).add(bookId);
        else favourites.get(uid).remove(bookId);
        return ok();
    }

    /** A download of a book is recorded; the answer carries the book's download count. */
    private Object countDownload(String bookId) {
        if (row("books", bookId) == null) return fail("1", "书籍不存在");
        downloads.put(bookId, downloads.containsKey(bookId) ? downloads.get(bookId) + 1 : 1);
        Map<String, Object> m = ok();
        m.put("num", downloads.get(bookId));
        return m;
    }

    private Object splash(String base) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> s : table("splash")) {
            String from = day(date(s.get("from"))), to = day(date(s.get("to")));
            if (to.compareTo(today()) < 0) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", toInt(s.get("id"), 0));
            m.put("active_name", s.get("name"));
            m.put("share_active_title", s.get("title"));
            m.put("share_active_intro", s.get("intro"));
            m.put("activity_des_url", s.get("url"));
            m.put("is_pass", 0);
            m.put("img_mobile", base + "/files/img/splash_m" + s.get("id") + ".png");
            m.put("img_pad", base + "/files/img/splash_p" + s.get("id") + ".png");
            m.put("time_from", from);
            m.put("time_to", to);
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("switch", config.get("splash_switch"));
        m.put("imgs_info", list);
        return m;
    }

    private Object ads(String division, String base) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> a : table("ads")) {
            if (division != null && !division.equals(a.get("division"))) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", a.get("id"));
            m.put("title", a.get("title"));
            m.put("image_url", base + "/files/img/ad" + a.get("id") + ".png");
            m.put("type", toInt(a.get("type"), 0));
            m.put("target_id", a.get("target"));
            m.put("external_url", a.get("url"));
            m.put("active_name", a.get("title"));
            m.put("share_active_title", a.get("title"));
            m.put("share_active_intro", a.get("title"));
            m.put("share_flag", a.get("share_flag"));
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("ads", list);
        return m;
    }

    /** Book fields under both the names BookstoreClient reads and the ones the gson Book model reads. */
    Map<String, Object> book(Map<String, String> b, String uid, String base) {
        String id = b.get("id"), ext = b.get("ext");
        Map<String, String> s = row("series", b.get("series")), pub = row("publishers", b.get("publisher"));
        boolean limited = limitedNow(b), discount = discountNow(b), mine = mayRead(uid, b);
        boolean bought = owned.containsKey(uid) && owned.get(uid).contains(id);
        // the app drops the last character of a file URL and appends the extension: .../book/ID/USER/ -> .../book/ID/USER.EXT
        String file = mine ? base + "/files/book/" + id + "/" + uid + "/" : "";
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", toInt(id, 0));
        m.put("type", "goods");
        m.put("name", b.get("name"));
        m.put("desc", b.get("desc"));
        m.put("description", b.get("desc"));
        m.put("price", discount ? b.get("price") : price(b));
        m.put("original_price", limited ? b.get("price") : b.get("original_price"));
        m.put("free_tag", limited ? "limited" : discount ? "discount" : "");
        m.put("pay_status", bought ? 1 : 0);
        m.put("pay_code", "");
        m.put("pubdate", b.get("pubdate"));
        m.put("updatetime", b.get("pubdate"));
        m.put("fileupdatetime", b.get("pubdate"));
        m.put("is_bundle", "0");
        int raters = 0, stars = 0;
        for (Map<String, String> r : table("reviews")) {
            if (r.get("book").equals(id)) {
                raters++;
                stars += toInt(r.get("score"), 0);
            }
        }
        m.put("score_average", raters == 0 ? "0.0" : String.valueOf(Math.round(stars * 10.0 / raters) / 10.0));
        m.put("raters", String.valueOf(raters));
        m.put("orientation", b.get("orientation"));
        m.put("image", base + "/files/img/book" + id + ".png");
        m.put("thumb", base + "/files/img/book" + id + ".png");
        m.put("publisher_name", pub == null ? "" : pub.get("name"));
        m.put("publisher_short_name", pub == null ? "" : pub.get("short_name"));
        m.put("publisher_id", b.get("publisher"));
        m.put("publisherId", toInt(b.get("publisher"), -1));
        m.put("category_id", "8");
        m.put("category_name", "绘本");
        m.put("series_id", s == null ? "0" : s.get("id"));
        m.put("series_name", s == null ? "" : s.get("name"));
        m.put("seriesId", s == null ? 0 : toInt(s.get("id"), 0));
        m.put("seriesName", s == null ? "" : s.get("name"));
        m.put("ages_id", "");
        m.put("ages_text", ageText(b));
        m.put("ages", ageText(b));
        m.put("ages_from", b.get("ages_from"));
        m.put("ages_to", b.get("ages_to"));
        m.put("file", file);
        m.put("size", String.valueOf(files.size(id, ext)));
        m.put("ext", ext);
        m.put("is_copy", "0");
        m.put("file_sd", file);
        m.put("size_sd", String.valueOf(files.size(id, ext)));
        m.put("ext_sd", ext);
        m.put("is_copy_sd", "0");
        m.put("fileupdatetime_sd", b.get("pubdate"));
        m.put("file_tr", base + "/files/trial/" + id + "/");
        m.put("size_tr", String.valueOf(files.size(id, ext)));
        m.put("ext_tr", ext);
        m.put("fileupdatetime_tr", b.get("pubdate"));
        m.put("epub_list", "");
        m.put("is_automatic_page", 0);
        m.put("is_record", 0);
        m.put("regional_restriction", "0");
        m.put("regionalRestriction", "0");
        m.put("is_vip_goods", toInt(b.get("vip"), 0));
        m.put("limit_book", limited ? "1" : "0");
        m.put("limit_book_end", String.valueOf(limited ? daysLeft(date(b.get("limited_until"))) : 0));
        m.put("discount_book", discount ? "1" : "0");
        m.put("discount_book_end", String.valueOf(discount ? daysLeft(date(b.get("discount_until"))) : 0));
        m.put("limitBook", limited ? 1 : 0);
        m.put("limitBookEnd", limited ? daysLeft(date(b.get("limited_until"))) : 0);
        m.put("discountBook", discount ? 1 : 0);
        m.put("discountBookEnd", discount ? daysLeft(date(b.get("discount_until"))) : 0);
        m.put("book_library_num", library.member(uid, b) ? "1" : "0");
        m.put("collection", favourites.containsKey(uid) && favourites.get(uid).contains(id) ? 1 : 0);
        int favs = 0;
        for (Set<String> f : favourites.values()) favs += f.contains(id) ? 1 : 0;
        m.put("collectionNum", favs);
        List<Object> tags = new ArrayList<Object>();
        for (String t : split(b.get("tags"))) {
            Map<String, String> tag = row("tags", t);
            Map<String, Object> bt = new LinkedHashMap<String, Object>();
            bt.put("id", toInt(t, 0));
            bt.put("text", tag == null ? "" : tag.get("name"));
            tags.add(bt);
        }
        m.put("bookTags", tags);
        return m;
    }

    private Map<String, Object> seriesGoods(Map<String, String> s, String base) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        Map<String, String> pub = row("publishers", s.get("publisher"));
        int n = 0;
        for (Map<String, String> b : table("books")) n += s.get("id").equals(b.get("series")) ? 1 : 0;
        m.put("id", s.get("id"));
        m.put("type", "series");
        m.put("name", s.get("name"));
        m.put("price", "0.00");
        m.put("pubdate", "");
        m.put("orientation", "1");
        m.put("thumb", base + "/files/img/series" + s.get("id") + ".png");
        m.put("image", base + "/files/img/series" + s.get("id") + ".png");
        m.put("description", s.get("desc"));
        m.put("publisher_name", pub == null ? "" : pub.get("name"));
        m.put("publisher_id", s.get("publisher"));
        m.put("series_id", s.get("id"));
        m.put("series_name", s.get("name"));
        m.put("goods_num", String.valueOf(n));
        m.put("is_vip_goods", toInt(s.get("vip"), 0));
        return m;
    }

    private Map<String, Object> bundleGoods(Map<String, String> k, String uid, String base) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        List<String> ids = split(k.get("books"));
        boolean all = !ids.isEmpty();
        for (String id : ids) all &= owned.containsKey(uid) && owned.get(uid).contains(id);
        m.put("id", k.get("id"));
        m.put("type", "bundle");
        m.put("name", k.get("name"));
        m.put("price", k.get("price"));
        m.put("original_price", k.get("original_price"));
        m.put("free_tag", "");
        m.put("pay_status", all ? 1 : 0);
        m.put("pubdate", "");
        m.put("orientation", "1");
        m.put("thumb", base + "/files/img/bundle" + k.get("id") + ".png");
        m.put("image", base + "/files/img/bundle" + k.get("id") + ".png");
        m.put("description", k.get("desc"));
        m.put("bundle", k.get("id"));
        m.put("goods_num", String.valueOf(ids.size()));
        m.put("is_vip_goods", 0);
        return m;
    }

    private Object recommendations(Map<String, String> p, String uid, String base) {
        int age = num(p, "age", 99), limit = num(p, "limit", 100), offset = num(p, "offset", 0);
        String one = p.get("recommendation");
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> r : table("recommendations")) {
            if (one != null && !one.equals(r.get("id"))) continue;
            List<Object> goods = new ArrayList<Object>();
            for (String g : split(r.get("goods"))) {
                String id = g.substring(1);
                if (g.startsWith("b")) {
                    Map<String, String> b = row("books", id);
                    if (b != null && (age == 99 || ageFits(b, age, age))) goods.add(book(b, uid, base));
                } else if (g.startsWith("s") && row("series", id) != null) {
                    goods.add(seriesGoods(row("series", id), base));
                } else if (g.startsWith("k") && row("bundles", id) != null) {
                    goods.add(bundleGoods(row("bundles", id), uid, base));
                }
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", r.get("id"));
            m.put("title", r.get("title"));
            m.put("type", r.get("type"));
            m.put("gallery", r.get("gallery"));
            m.put("goods", page(goods, one != null ? offset : 0, limit));
            list.add(m);
        }
        Map<String, Object> m = ok();
        if (one == null) {
            m.put("recommendations", list);
        } else if (list.isEmpty()) {
            return fail("1", "推荐不存在");
        } else {
            m.put("recommendation", list.get(0));
        }
        return m;
    }

    private Object limitedFree(Map<String, String> p, String uid, String base) {
        int flag = num(p, "queyFlg", 1);
        List<Object> lim = new ArrayList<Object>(), fre = new ArrayList<Object>();
        for (Map<String, String> b : table("books")) {
            if (limitedNow(b)) lim.add(book(b, uid, base));
            else if (Double.parseDouble(b.get("price")) == 0) fre.add(book(b, uid, base));
        }
        Map<String, Object> m = ok();
        m.put("goods_limited_free", flag == 3 ? new ArrayList<Object>()
                : page(lim, num(p, "offset_lim", 0), num(p, "limit_lim", 20)));
        m.put("goods_permanent_free", flag == 2 ? new ArrayList<Object>()
                : page(fre, num(p, "offset_fre", 0), num(p, "limit_fre", 20)));
        return m;
    }

    private Object vipBooks(String uid, String base) {
        Map<String, List<Object>> bySeries = new LinkedHashMap<String, List<Object>>();
        for (Map<String, String> b : table("books")) {
            if (!"1".equals(b.get("vip"))) continue;
            Map<String, String> s = row("series", b.get("series"));
            String name = s == null ? "VIP精选" : s.get("name");
            if (!bySeries.containsKey(name)) bySeries.put(name, new ArrayList<Object>());
            bySeries.get(name).add(book(b, uid, base));
        }
        List<Object> items = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> e : bySeries.entrySet()) {
            Map<String, Object> it = new LinkedHashMap<String, Object>();
            it.put("name", e.getKey());
            it.put("books", e.getValue());
            items.add(it);
        }
        Map<String, String> u = user(uid);
        Map<String, Object> m = ok();
        m.put("items", items);
        m.put("vip_status", vipStatus(u));
        m.put("vip_deadline", u == null ? "" : day(date(u.get("vip_until"))));
        return m;
    }

    private Object newTags(String base) {
        List<Object> groups = new ArrayList<Object>();
        for (Map<String, String> g : table("tag_groups")) groups.add(group(g, new LinkedHashMap<String, Object>(), base));
        List<Object> avatars = new ArrayList<Object>();
        for (Map<String, String> s : table("series")) {
            if (!"1".equals(s.get("avatar"))) continue;
            Map<String, Object> a = tag(s.get("id"), s.get("name"), base + "/files/img/series" + s.get("id") + ".png", s.get("id"));
            a.put("series_ico", base + "/files/img/avatar" + s.get("id") + ".png");
            avatars.add(a);
        }
        Map<String, Object> m = ok();
        m.put("keywords", config.get("search_keywords"));
        m.put("comment", config.get("search_comment"));
        m.put("groups", groups);
        m.put("seriesico", avatars);
        return m;
    }

    /** A tag group's fields and tags (a partner group's tags are the publishers) put in m. */
    private Map<String, Object> group(Map<String, String> g, Map<String, Object> m, String base) {
        String kind = g.get("kind");
        List<Object> tags = new ArrayList<Object>();
        if ("partner".equals(kind)) {
            for (Map<String, String> pub : table("publishers")) {
                tags.add(tag(pub.get("id"), pub.get("name"), base + "/files/img/publisher" + pub.get("id") + ".png", ""));
            }
        }
        for (Map<String, String> t : table("tags")) {
            if (t.get("group").equals(g.get("id"))) {
                tags.add(tag(t.get("id"), t.get("name"), base + "/files/img/tag" + t.get("id") + ".png", t.get("series")));
            }
        }
        m.put("group_name", g.get("name"));
        m.put("group_ico", base + "/files/img/group" + g.get("id") + ".png");
        m.put("is_partner", "partner".equals(kind) ? "1" : "0");
        m.put("is_radio", "audio".equals(kind) ? "1" : "0");
        m.put("group_id", g.get("id"));
        m.put("tags", tags);
        return m;
    }

    /** The partner group (tag/getSingleGroupTags, type _publisher) with the publishers as its tags. */
    private Object partners(String base) {
        for (Map<String, String> g : table("tag_groups")) {
            if ("partner".equals(g.get("kind"))) return group(g, ok(), base);
        }
        return fail("1", "没有合作方");
    }

    /** Publisher names (products/publisher_names) of the comma-separated ids. */
    private Object publisherNames(String ids) {
        List<Object> names = new ArrayList<Object>();
        for (String id : split(ids)) {
            Map<String, String> pub = row("publishers", id);
            if (pub == null) continue;
            Map<String, Object> n = new LinkedHashMap<String, Object>();
            n.put("id", id);
            n.put("name", pub.get("name"));
            names.add(n);
        }
        Map<String, Object> m = ok();
        m.put("names", names);
        return m;
    }

    private static Map<String, Object> tag(String id, String name, String url, String seriesId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("tag_name", name);
        m.put("tag_id", id);
        m.put("tag_url", url);
        m.put("series_id", seriesId);
        return m;
    }

    /** The age group (tag id) a birthday (yyyy-MM-dd) falls in today. */
    private Object ageTag(String birthday) {
        Date d = date(birthday);
        if (d == null) return fail("1", "生日格式错误");
        Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
        b.setTime(d);
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR) - (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
        Map<String, Object> m = ok();
        m.put("tag_id", "1");
        m.put("tag_name", "全部");
        for (Map<String, String> a : table("ages")) {
            if (!"1".equals(a.get("id")) && toInt(a.get("from"), 0) <= age && age < toInt(a.get("to"), 0)) {
                m.put("tag_id", a.get("id"));
                m.put("tag_name", a.get("name"));
            }
        }
        return m;
    }

    private Object search(Map<String, String> p, String uid, final String base, boolean byKeyword) {
        List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
        List<Object> result = new ArrayList<Object>();
        if (byKeyword) {
            String q = p.get("content") == null ? "" : p.get("content").trim().toLowerCase();
            for (Map<String, String> s : table("series")) {
                if (!q.isEmpty() && s.get("name").toLowerCase().contains(q)) {
                    Map<String, Object> r = seriesGoods(s, base);
                    List<Object> books = new ArrayList<Object>();
                    for (Map<String, String> b : table("books")) {
                        if (s.get("id").equals(b.get("series"))) books.add(book(b, uid, base));
                    }
                    r.put("goods", toInt(s.get("id"), 0));
                    r.put("goods_name", s.get("name"));
                    r.put("goods_thumb", r.get("thumb"));
                    r.put("goods_intro", s.get("desc"));
                    r.put("short_intro", s.get("desc"));
                    r.put("logo", r.get("thumb"));
                    r.put("books", books);
                    result.add(r);
                }
            }
            for (Map<String, String> b : table("books")) {
                StringBuilder text = new StringBuilder(b.get("name")).append(' ').append(b.get("desc"));
                Map<String, String> s = row("series", b.get("series")), pub = row("publishers", b.get("publisher"));
                if (s != null) text.append(' ').append(s.get("name"));
                if (pub != null) text.append(' ').append(pub.get("name"));
                for (String t : split(b.get("tags"))) text.append(' ').append(row("tags", t) == null ? "" : row("tags", t).get("name"));
                if (!q.isEmpty() && text.toString().toLowerCase().contains(q)) hits.add(b);
            }
        } else {
            Map<String, String> grade = row("ages", p.get("gradeTag"));
            for (Map<String, String> b : table("books")) {
                boolean fits = grade == null || ageFits(b, toInt(grade.get("from"), 0), toInt(grade.get("to"), 99) - 1);
                for (String pair : split(p.get("parameter"))) {
                    String[] gt = pair.split("\\|");
                    String tagId = gt[gt.length - 1];
                    Map<String, String> g = row("tag_groups", gt.length > 1 ? gt[0] : "");
                    if (g != null && "partner".equals(g.get("kind"))) fits &= tagId.equals(b.get("publisher"));
                    else fits &= split(b.get("tags")).contains(tagId);
                    if (g != null && "audio".equals(g.get("kind"))) fits &= "1".equals(b.get("audio"));
                }
                if (fits) hits.add(b);
            }
            if ("time".equals(p.get("orderType"))) {
                Collections.sort(hits, new Comparator<Map<String, String>>() {
                    @Override
                    public int compare(Map<String, String> a, Map<String, String> b) {
                        return b.get("pubdate").compareTo(a.get("pubdate"));
                    }
                });
            }
        }
        for (Map<String, String> b : hits) result.add(book(b, uid, base));
        List<Object> shown = page(result, num(p, "offset", 0), num(p, "limit", 20));
        Map<String, Object> m = ok();
        m.put("resultype", result.isEmpty() ? 0 : 1);
        m.put("result", shown);
        return m;
    }

    Map<String, Object> userFields(Map<String, String> u) {
        Map<String, Object> m = ok();
        int vip = vipStatus(u);
        m.put("userid", u.get("id"));
        m.put("username", u.get("username"));
        m.put("mobile", u.get("mobile"));
        m.put("email", u.get("email"));
        m.put("mobile_check", u.get("mobile").isEmpty() ? "0" : "1");
        m.put("user_truename", u.get("truename"));
        m.put("md5pw", md5(u.get("password")));
        m.put("user_ico", or(u.get("ico"), "xingzuo_1"));
        m.put("user_gender", u.get("gender"));
        m.put("user_birthday", u.get("birthday"));
        m.put("org_type", "");
        m.put("show_affiche", "1");
        m.put("jd_pin", "");
        m.put("is_vip_user", String.valueOf(vip));
        m.put("expire_date", vip == 0 ? "" : day(date(u.get("vip_until"))));
        m.put("surplus_time", String.valueOf(vip == 1 ? daysLeft(date(u.get("vip_until"))) : 0));
        m.put("voucher_count", String.valueOf(accounts.voucherCount(u.get("id"))));
        m.put("gift_card_count", String.valueOf(accounts.giftCardCount(u.get("id"))));
        m.put("prepaid_card_balance", String.valueOf((int) (u.get("balance").isEmpty() ? 0 : Double.parseDouble(u.get("balance")))));
        m.put("credits", String.valueOf(toInt(u.get("credits"), 0)));
        m.put("headdress", or(u.get("headdress"), "0"));
        m.put("sunlight", "0");
        m.put("title", credits.userLevel(u.get("id")).get("title"));
        m.put("user_level", credits.userLevel(u.get("id")).get("level"));
        m.put("user_tag", "");
        return m;
    }

    private Object login(String name, String password) {
        if (name == null || name.isEmpty()) return fail("1", "用户名不能为空");
        for (Map<String, String> u : table("users")) {
            if (name.equals(u.get("username")) || name.equals(u.get("mobile")) || name.equals(u.get("email"))) {
                if (!u.get("password").equals(password)) return fail("2", "用户名或密码错误");
                return userFields(u);
            }
        }
        return fail("1", "用户不存在");
    }

    Map<String, String> newUser(Map<String, String> p) {
        int max = 0;
        for (Map<String, String> u : table("users")) max = Math.max(max, toInt(u.get("id"), 0));
        Map<String, String> u = new LinkedHashMap<String, String>();
        for (String k : Arrays.asList("username", "password", "mobile", "email", "truename", "birthday", "gender",
                "vip_until", "credits", "balance", "owned", "favs")) {
            u.put(k, "");
        }
        u.put("id", String.valueOf(max + 1));
        u.put("username", p.get("username") == null ? "" : p.get("username"));
        u.put("password", p.get("password") == null ? "" : p.get("password"));
        u.put("email", p.get("email") == null ? "" : p.get("email"));
        if (!tables.containsKey("users")) tables.put("users", new ArrayList<Map<String, String>>());
        tables.get("users").add(u);
        owned.put(u.get("id"), new HashSet<String>());
        favourites.put(u.get("id"), new HashSet<String>());
        return u;
    }

    private Object register(Map<String, String> p) {
        String name = p.get("username");
        if (name == null || name.isEmpty() || p.get("password") == null || p.get("password").isEmpty()) {
            return fail("1", "用户名和密码不能为空。");
        }
        for (Map<String, String> u : table("users")) {
            if (name.equals(u.get("username")) || name.equals(u.get("mobile"))) return fail("1", "用户名已被注册。");
        }
        Map<String, Object> m = ok();
        m.put("userid", newUser(p).get("id"));
        return m;
    }

    /** The temporary (device) user: created when no id is given, else its profile is updated. */
    private Object signup(Map<String, String> p) {
        Map<String, String> u = user(p.get("id"));
        if (p.get("id") != null && u == null) return fail("1", "用户不存在");
        if (u == null) u = newUser(p);
        if (p.get("user_truename") != null) u.put("truename", p.get("user_truename"));
        if (p.get("user_gender") != null) u.put("gender", p.get("user_gender"));
        if (p.get("user_birthday") != null) u.put("birthday", p.get("user_birthday"));
        if (p.get("user_ico") != null) u.put("ico", p.get("user_ico"));
        Map<String, Object> m = ok();
        m.put("user_id", u.get("id"));
        m.put("user_truename", u.get("truename"));
        m.put("user_ico", u.get("ico") == null ? "" : u.get("ico"));
        m.put("user_gender", u.get("gender"));
        m.put("user_birthday", u.get("birthday"));
        return m;
    }

    /** Discovery items of one tab (flag), newest first; headlines go to the banner. */
    private Object discoveryList(String flag, String base) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> d : table("discovery")) {
            if (flag == null || flag.equals(d.get("flag"))) rows.add(d);
        }
        Collections.sort(rows, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("date").compareTo(a.get("date"));
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> d : rows) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", d.get("id"));
            m.put("title", d.get("title"));
            m.put("type", "_" + d.get("type"));
            m.put("cat_type", d.get("flag"));
            m.put("active_type", "_" + d.get("active"));
            m.put("active_id", d.get("active_id"));
            m.put("headline", toInt(d.get("headline"), 0));
            m.put("share_flag", d.get("share"));
            m.put("abstract", d.get("abstract"));
            m.put("link_url", d.get("url"));
            m.put("thumbnail_url", base + "/files/img/discovery" + d.get("id") + ".png");
            m.put("img_url", base + "/files/img/discovery_banner" + d.get("id") + ".png");
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("discoveryArray", list);
        return m;
    }

    /** Red points: how many items are newer than the timestamps the app sends back. */
    private Object hasNew(Map<String, String> p, String uid) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        String newest = "";
        for (Map<String, String> b : table("books")) newest = b.get("pubdate").compareTo(newest) > 0 ? b.get("pubdate") : newest;
        for (String k : Arrays.asList("recommendations", "free", "series", "books_all")) {
            String since = p.get(k) == null ? "" : p.get(k);
            int n = 0;
            for (Map<String, String> b : table("books")) {
                boolean kind = !k.equals("free") || Double.parseDouble(price(b)) == 0;
                n += kind && b.get("pubdate").compareTo(since) > 0 ? 1 : 0;
            }
            result.put(k, count(n, newest));
        }
        String since = p.get("discovery") == null ? "" : p.get("discovery"), newestD = "";
        int n = 0;
        for (Map<String, String> d : table("discovery")) {
            n += d.get("date").compareTo(since) > 0 ? 1 : 0;
            newestD = d.get("date").compareTo(newestD) > 0 ? d.get("date") : newestD;
        }
        result.put("discovery", count(n, newestD));
        String verno = p.get("verno") == null ? "" : p.get("verno");
        result.put("version", count(config.get("update_version").compareTo(verno) > 0 ? 1 : 0, config.get("update_version")));
        result.put("proposal", count(0, ""));
        Set<String> days = signDays.get(uid);
        result.put("signed", user(uid) != null && (days == null || !days.contains(today())) ? "1" : "0");
        Map<String, Object> m = ok();
        m.put("result", result);
        return m;
    }

    private static Map<String, Object> count(int n, String timestamp) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("count", n);
        m.put("timestamp", timestamp);
        return m;
    }

    private String updateXml(String base) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>"
                + "<version>" + config.get("update_version") + "</version>"
                + "<overview>" + config.get("update_overview") + "</overview>"
                + "<url>" + base + config.get("update_url") + "</url>"
                + "<minversion>" + config.get("update_minversion") + "</minversion>"
                + "<probation-url>" + config.get("probation_url") + "</probation-url>"
                + "</update>\n";
    }

    static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
