/*
 * The store stand-in's library and school zone (library/*, organization/*): the libraries, sign-in by library card,
 * and the organizations a card holder belongs to with their series and books, from libraries.tsv and library_cards.tsv.
 */
package storeserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StoreLibrary {
    static final String PATHS = "library/(getLibraries|user_login)|organization/(getOrganization|getOrgSeries|getBooks|getBook|download)";
    private final StoreServer s;

    StoreLibrary(StoreServer s) {
        this.s = s;
    }

    Object api(String key, Map<String, String> p, String uid, String base) {
        Map<String, String> lib = s.row("libraries", p.get("org_id"));
        if ("library/getLibraries".equals(key) || "organization/getOrganization".equals(key)) {
            boolean all = "library/getLibraries".equals(key);
            List<Object> list = new ArrayList<Object>();
            for (Map<String, String> l : all ? s.table("libraries") : libraries(uid)) {
                if (all && "school".equals(l.get("kind"))) continue;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("province", l.get("province"));
                m.put("org_id", l.get("id"));
                m.put("org_name", l.get("name"));
                m.put("logo_url", base + "/files/img/library" + l.get("id") + ".png");
                list.add(m);
            }
            if (!all && list.isEmpty()) return StoreServer.fail("1", "您还不是合作图书馆的会员");
            Map<String, Object> m = StoreServer.ok();
            m.put(all ? "libraries" : "organization", list);
            return m;
        }
        if ("library/user_login".equals(key)) {
            for (Map<String, String> c : s.table("library_cards")) {
                if (c.get("library").equals(p.get("org_id")) && c.get("card").equals(p.get("user_name"))
                        && c.get("password").equals(p.get("password"))) {
                    return s.userFields(s.user(c.get("user")));
                }
            }
            return StoreServer.fail("2", "借书证号或密码错误");
        }
        if ("organization/getBook".equals(key)) {
            Map<String, String> b = s.row("books", p.get("goods_id"));
            if (b == null) return StoreServer.fail("1", "书籍不存在");
            Map<String, Object> book = s.book(b, uid, base), g = new LinkedHashMap<String, Object>();
            g.put("default", true);
            g.put("url", book.get("image"));
            g.put("original_url", book.get("image"));
            g.put("thumbnail_url", book.get("thumb"));
            book.put("gallery", Collections.singletonList(g));
            Map<String, Object> m = StoreServer.ok();
            m.put("book", book);
            return m;
        }
        if (lib == null) return StoreServer.fail("1", "机构不存在");
        if ("organization/getOrgSeries".equals(key)) return series(lib, p, base);
        List<String> series = StoreServer.split(lib.get("series"));
        if ("organization/getBooks".equals(key)) {
            if (!series.contains(p.get("series_id"))) return StoreServer.fail("1", "该机构没有这个系列");
            List<Object> books = new ArrayList<Object>();
            for (Map<String, String> b : s.table("books")) {
                if (b.get("series").equals(p.get("series_id"))) books.add(s.book(b, uid, base));
            }
            Map<String, Object> m = StoreServer.ok();
            m.put("goods", books);
            return m;
        }
        if ("organization/download".equals(key)) {
            Map<String, String> b = s.row("books", p.get("goods_id"));
            if (b == null || !series.contains(b.get("series"))) return StoreServer.fail("1", "该机构没有这本书");
            if (!libraries(uid).contains(lib)) return StoreServer.fail("2", "您不是该机构的会员");
            Map<String, Object> m = StoreServer.ok();
            m.put("book", Collections.singletonList(withFileUrls(s.book(b, uid, base))));
            return m;
        }
        return null;
    }

    /** The names the old clients read a book's files by. */
    static Map<String, Object> withFileUrls(Map<String, Object> book) {
        book.put("file_url", book.get("file"));
        book.put("file_url_sd", book.get("file_sd"));
        return book;
    }

    /** An organization's series of an age band (age 1..5: 3-6, 6-9, ... years; 0 all) and category (a tag; 0 all). */
    private Object series(Map<String, String> lib, Map<String, String> p, String base) {
        int age = StoreServer.num(p, "age", 0);
        String cat = p.get("catid") == null ? "0" : p.get("catid");
        Map<String, String> cats = new LinkedHashMap<String, String>();
        List<Object> list = new ArrayList<Object>();
        for (String id : StoreServer.split(lib.get("series"))) {
            Map<String, String> sr = s.row("series", id), pub = sr == null ? null : s.row("publishers", sr.get("publisher"));
            if (sr == null) continue;
            int n = 0;
            boolean fits = false;
            String ages = "";
            for (Map<String, String> b : s.table("books")) {
                if (!id.equals(b.get("series"))) continue;
                n++;
                ages = s.ageText(b);
                for (String t : StoreServer.split(b.get("tags"))) cats.put(t, s.row("tags", t) == null ? "" : s.row("tags", t).get("name"));
                fits |= (age == 0 || s.ageFits(b, age * 3, age * 3 + 3)) && ("0".equals(cat) || StoreServer.split(b.get("tags")).contains(cat));
            }
            if (!fits) continue;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("series_id", id);
            m.put("series_name", sr.get("name"));
            m.put("logo", base + "/files/img/series" + id + ".png");
            m.put("ages_text", ages);
            m.put("desc", sr.get("desc"));
            m.put("publisher_name", pub == null ? "" : pub.get("name"));
            m.put("goods", n);
            list.add(m);
        }
        List<Object> catList = new ArrayList<Object>();
        for (Map.Entry<String, String> c : cats.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("cat", c.getKey());
            m.put("name", c.getValue());
            m.put("logo", base + "/files/img/tag" + c.getKey() + ".png");
            catList.add(m);
        }
        Map<String, Object> m = list.isEmpty() ? StoreServer.fail("-3", "暂无图书") : StoreServer.ok();
        m.put("series", StoreServer.page(list, StoreServer.num(p, "offset", 0), StoreServer.num(p, "limit", 30)));
        m.put("cat", catList);
        return m;
    }

    /** The libraries whose card the user holds. */
    private List<Map<String, String>> libraries(String uid) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : s.table("library_cards")) {
            if (c.get("user").equals(uid) && s.row("libraries", c.get("library")) != null) out.add(s.row("libraries", c.get("library")));
        }
        return out;
    }

    /** Whether one of the user's libraries offers the book's series (then the user may fetch it without paying). */
    boolean member(String uid, Map<String, String> b) {
        for (Map<String, String> l : libraries(uid)) {
            if (StoreServer.split(l.get("series")).contains(b.get("series"))) return true;
        }
        return false;
    }
}
