/*
 * Stands in for the app's store server's credits, daily sign-in and lottery, tasks, medals, growth tree and reading
 * programmes (credits/*, mission/*, achievement/*): answers computed from tasks, medals, awards, tree, credits and programs tables
 * and from each user's state kept while the server runs.
 */
package storeserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StoreCredits {
    static final String PATHS = "credits/(getCreditsDetail|addCreditsByType|signed|getAwardList|everyday|lotteryDraw|getAwardRecord)"
            + "|mission/(getTaskInfo|getTaskReward|submitTaskState)"
            + "|achievement/(gotMedal|gettingMedal|initTree|seeding|harvest|getGames|addMedal|addSunlight)";
    private final StoreServer server;
    // user id -> credits history, newest first
    private final Map<String, List<Map<String, Object>>> history = new HashMap<String, List<Map<String, Object>>>();
    // "user/what[/day]" -> count (shares, notification reports, lottery chances)
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    // "user/task id" of rewards already taken, "user/program/id" of programme medals
    private final Set<String> claimed = new HashSet<String>();
    private final Map<String, List<Map<String, String>>> draws = new HashMap<String, List<Map<String, String>>>();
    private final Map<String, int[]> trees = new HashMap<String, int[]>();

    StoreCredits(StoreServer server) {
        this.server = server;
    }

    void load() {
        for (Map<String, String> r : server.table("credits")) {
            log(r.get("user"), r.get("range"), r.get("description"), StoreServer.date(r.get("date")));
        }
        for (Map<String, String> r : server.table("signs")) {
            days(r.get("user")).add(StoreServer.day(StoreServer.date(r.get("date"))));
        }
        for (Map<String, String> r : server.table("tree")) {
            trees.put(r.get("user"), new int[]{StoreServer.toInt(r.get("sunlight"), 0),
                    StoreServer.toInt(r.get("fruits"), 0), StoreServer.toInt(r.get("fruits_on_tree"), 0)});
        }
    }

    /** The answer to one of PATHS. */
    Object api(String key, Map<String, String> p, String uid, String base) {
        Map<String, String> u = server.row("users", uid);
        if ("achievement/getGames".equals(key)) return programs(uid, p.get("game_id"), base);
        if (u == null) return StoreServer.fail("1", "用户不存在");
        if ("credits/getCreditsDetail".equals(key)) {
            Map<String, Object> m = StoreServer.ok();
            m.put("result", history.containsKey(uid) ? history.get(uid) : new ArrayList<Object>());
            return m;
        }
        if ("credits/addCreditsByType".equals(key)) return share(u, p.get("type"), base);
        if ("credits/signed".equals(key)) return sign(u);
        if ("credits/getAwardList".equals(key)) return signState(uid);
        if ("credits/everyday".equals(key)) return everyday(uid);
        if ("credits/lotteryDraw".equals(key)) return draw(u);
        if ("credits/getAwardRecord".equals(key)) {
            List<Object> result = new ArrayList<Object>();
            for (Map<String, String> a : draws.containsKey(uid) ? draws.get(uid) : new ArrayList<Map<String, String>>()) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("award", Collections.singletonList(award(a)));
                if ("credits".equals(a.get("type"))) m.put("credits", a.get("credits"));
                result.add(m);
            }
            Map<String, Object> m = StoreServer.ok();
            m.put("result", result);
            return m;
        }
        if ("mission/getTaskInfo".equals(key)) return tasks(uid, p.get("type"));
        if ("mission/getTaskReward".equals(key)) return claim(u, p.get("task_id"));
        if ("mission/submitTaskState".equals(key)) {
            Map<String, String> t = server.row("tasks", p.get("task_id"));
            if (t == null || !"notify".equals(t.get("rule"))) return StoreServer.fail("1", "任务不存在");
            counts.put(uid + "/notify", 1);
            return StoreServer.ok();
        }
        if ("achievement/gotMedal".equals(key)) return medals(uid, true, base);
        if ("achievement/gettingMedal".equals(key)) return medals(uid, false, base);
        if ("achievement/initTree".equals(key)) return pick(u, 0, null);
        if ("achievement/seeding".equals(key)) return plant(u);
        if ("achievement/harvest".equals(key)) {
            int[] t = tree(uid);
            return pick(u, "_all".equals(p.get("flag")) ? t[2] : Math.min(1, t[2]), null);
        }
        if ("achievement/addMedal".equals(key)) return addMedal(uid, p.get("medal_id"), base);
        if ("achievement/addSunlight".equals(key)) {
            int n = StoreServer.num(p, "sunlight", 0);
            if (n <= 0) return StoreServer.fail("1", "阳光数不正确");
            tree(uid)[0] += n;
            Map<String, Object> m = StoreServer.ok();
            m.put("sunlight", tree(uid)[0]);
            return m;
        }
        return null;
    }

    // ---- credits ----

    private void log(String uid, String range, String description, Date when) {
        if (!history.containsKey(uid)) history.put(uid, new ArrayList<Map<String, Object>>());
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("range", range);
        m.put("description", description);
        m.put("operation_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when));
        history.get(uid).add(0, m);
    }

    private void addCredits(Map<String, String> u, int n, String description) {
        if (n == 0) return;
        u.put("credits", String.valueOf(StoreServer.toInt(u.get("credits"), 0) + n));
        log(u.get("id"), String.valueOf(n), description, new Date());
    }

    private int count(String key) {
        return counts.containsKey(key) ? counts.get(key) : 0;
    }

    /** A share earns the daily share task's award, up to its daily limit; a medal may come with it. */
    private Object share(Map<String, String> u, String type, String base) {
        if (!"_share".equals(type) && !"_shareApp".equals(type)) return StoreServer.fail("1", "未知的积分类型");
        String uid = u.get("id");
        Map<String, String> task = task("share");
        int today = count(uid + "/share/" + StoreServer.today()) + 1;
        counts.put(uid + "/share/" + StoreServer.today(), today);
        counts.put(uid + "/shares", count(uid + "/shares") + 1);
        int credits = task != null && today <= StoreServer.toInt(task.get("top_limit"), 0)
                ? StoreServer.toInt(task.get("award"), 0) : 0;
        addCredits(u, credits, "分享奖励");
        Map<String, Object> m = StoreServer.ok();
        m.put("credits", String.valueOf(credits));
        for (Map<String, String> medal : server.table("medals")) {
            if ("shares".equals(medal.get("rule"))
                    && progress(uid, "shares") == StoreServer.toInt(medal.get("top_limit"), 0)) {
                m.put("id", StoreServer.toInt(medal.get("id"), 0));
                m.put("name", medal.get("name"));
                m.put("illustrate", medal.get("illustrate"));
                m.put("pic_url", base + "/files/img/medal" + medal.get("id") + ".png");
            }
        }
        return m;
    }

    private Map<String, String> task(String rule) {
        for (Map<String, String> t : server.table("tasks")) {
            if (rule.equals(t.get("rule"))) return t;
        }
        return null;
    }

    // ---- daily sign-in and lottery ----

    private Set<String> days(String uid) {
        Set<String> d = server.signDays.get(uid);
        if (d == null) server.signDays.put(uid, d = new HashSet<String>());
        return d;
    }

    /** Days signed in a row, up to today (or yesterday while today is not signed yet). */
    private int continuity(String uid) {
        Calendar c = Calendar.getInstance();
        if (!days(uid).contains(StoreServer.today())) c.add(Calendar.DATE, -1);
        int n = 0;
        while (days(uid).contains(StoreServer.day(c.getTime()))) {
            n++;
            c.add(Calendar.DATE, -1);
        }
        return n;
    }

    /** Today's missions on the sign-in page: shareFlg 1 once the user shared today, commentFlg 1 once they reviewed. */
    private Map<String, Object> everyday(String uid) {
        boolean commented = false;
        for (Map<String, String> r : server.table("reviews")) {
            commented |= r.get("user").equals(uid) && r.get("time").startsWith(StoreServer.today());
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("shareFlg", count(uid + "/share/" + StoreServer.today()) > 0 ? 1 : 0);
        m.put("commentFlg", commented ? 1 : 0);
        return m;
    }

    private Map<String, Object> signState(String uid) {
        int every = StoreServer.toInt(server.config("lottery_every"), 7);
        int row = continuity(uid);
        Map<String, Object> m = StoreServer.ok();
        m.put("lottery", count(uid + "/lottery") > 0 ? "1" : "0");
        m.put("retroactive_card", count(uid + "/cards"));
        m.put("is_signed", days(uid).contains(StoreServer.today()) ? 1 : 0);
        m.put("continuity_num", row);
        m.put("next_prize_days", every - row % every);
        List<Object> prizes = new ArrayList<Object>();
        for (Map<String, String> a : server.table("awards")) prizes.add(award(a));
        m.put("award", prizes);
        return m;
    }

    private Object sign(Map<String, String> u) {
        String uid = u.get("id");
        if (days(uid).contains(StoreServer.today())) return StoreServer.fail("1", "今天已经签到过了");
        days(uid).add(StoreServer.today());
        Map<String, String> task = task("sign");
        int credits = task == null ? 0 : StoreServer.toInt(task.get("award"), 0);
        addCredits(u, credits, "签到奖励");
        if (continuity(uid) % StoreServer.toInt(server.config("lottery_every"), 7) == 0) {
            counts.put(uid + "/lottery", count(uid + "/lottery") + 1);
        }
        Map<String, Object> m = signState(uid);
        m.put("credits", credits);
        m.put("is_credits_available", credits > 0 ? 1 : 0);
        Map<String, Object> toast = new LinkedHashMap<String, Object>();
        toast.put("toast", "签到成功，获得" + credits + "积分");
        toast.put("next_prize", "再签到" + m.get("next_prize_days") + "天可抽奖");
        m.put("toast", toast);
        return m;
    }

    /** Each draw uses one chance; prizes come in turn. */
    private Object draw(Map<String, String> u) {
        String uid = u.get("id");
        if (count(uid + "/lottery") <= 0) return StoreServer.fail("1", "没有抽奖机会");
        counts.put(uid + "/lottery", count(uid + "/lottery") - 1);
        if (!draws.containsKey(uid)) draws.put(uid, new ArrayList<Map<String, String>>());
        List<Map<String, String>> awards = server.table("awards");
        Map<String, String> a = awards.get(draws.get(uid).size() % awards.size());
        draws.get(uid).add(a);
        boolean credits = "credits".equals(a.get("type"));
        if (credits) addCredits(u, StoreServer.toInt(a.get("credits"), 0), "抽奖获得");
        if ("retroactive".equals(a.get("type"))) counts.put(uid + "/cards", count(uid + "/cards") + 1);
        Map<String, Object> m = StoreServer.ok();
        m.put("is_credits_available", credits ? 1 : 0);
        m.put("credits", credits ? a.get("credits") : "0");
        m.put("award_id", a.get("id"));
        return m;
    }

    private static Map<String, Object> award(Map<String, String> a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("award_id", StoreServer.toInt(a.get("id"), 0));
        m.put("award_name", a.get("name"));
        m.put("award_type", a.get("type"));
        return m;
    }

    // ---- tasks and medals ----

    private int progress(String uid, String rule) {
        Map<String, String> u = server.row("users", uid);
        if ("sign".equals(rule)) return days(uid).contains(StoreServer.today()) ? 1 : 0;
        if ("share".equals(rule)) return count(uid + "/share/" + StoreServer.today());
        if ("notify".equals(rule)) return count(uid + "/notify");
        if ("profile".equals(rule)) return u.get("truename").isEmpty() || u.get("birthday").isEmpty() ? 0 : 1;
        if ("mobile".equals(rule)) return u.get("mobile").isEmpty() ? 0 : 1;
        if ("signs".equals(rule)) return days(uid).size();
        if ("shares".equals(rule)) return count(uid + "/shares");
        if ("owned".equals(rule)) return server.owned.containsKey(uid) ? server.owned.get(uid).size() : 0;
        return 0;
    }

    private boolean done(String uid, Map<String, String> t) {
        return progress(uid, t.get("rule")) >= StoreServer.toInt(t.get("top_limit"), 1);
    }

    /** Newbie tasks: 1 to do, 2 reward ready, 3 rewarded; achievements: 3 to do, 2 reward ready, 1 rewarded. */
    private Object tasks(String uid, String list) {
        List<Object> out = new ArrayList<Object>();
        boolean achievement = "achievement".equals(list);
        for (Map<String, String> t : server.table("tasks")) {
            if (!t.get("list").equals(list)) continue;
            boolean taken = claimed.contains(uid + "/" + t.get("id")), done = done(uid, t);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("task_id", t.get("id"));
            m.put("title", t.get("title"));
            m.put("content", t.get("content"));
            m.put("award_desc", t.get("award"));
            // a daily task's award comes with the sign-in or share itself
            taken = taken || done && "daily".equals(list);
            m.put("taskstate", taken ? (achievement ? "1" : "3") : done ? "2" : (achievement ? "3" : "1"));
            m.put("type", t.get("kind"));
            m.put("award_type", "_" + t.get("award_type"));
            m.put("is_complete", done ? "1" : "0");
            int top = StoreServer.toInt(t.get("top_limit"), 1);
            m.put("schedule", String.valueOf(Math.min(progress(uid, t.get("rule")), top)));
            m.put("top_limit", t.get("top_limit"));
            m.put("level", "1");
            out.add(m);
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("task", out);
        return m;
    }

    private Object claim(Map<String, String> u, String taskId) {
        Map<String, String> t = server.row("tasks", taskId);
        String key = u.get("id") + "/" + taskId;
        if (t == null || "daily".equals(t.get("list"))) return StoreServer.fail("1", "任务不存在");
        if (claimed.contains(key)) return StoreServer.fail("2", "奖励已领取");
        if (!done(u.get("id"), t)) return StoreServer.fail("3", "任务还没有完成");
        claimed.add(key);
        addCredits(u, StoreServer.toInt(t.get("award"), 0), t.get("title") + "奖励");
        Map<String, Object> m = StoreServer.ok();
        m.put("credits", t.get("award"));
        return m;
    }

    private Object medals(String uid, boolean got, String base) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> medal : server.table("medals")) {
            int progress = progress(uid, medal.get("rule")), top = StoreServer.toInt(medal.get("top_limit"), 1);
            if (progress >= top != got) continue;
            Map<String, Object> m = medal(medal, new LinkedHashMap<String, Object>(), base);
            m.put("toplimit", top);
            m.put("schedule", String.valueOf(Math.min(progress, top)));
            out.add(m);
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("medal", out);
        return m;
    }

    private static Map<String, Object> medal(Map<String, String> medal, Map<String, Object> m, String base) {
        String id = medal.get("id");
        m.put("id", StoreServer.toInt(id, 0));
        m.put("name", medal.get("name"));
        m.put("illustrate", medal.get("illustrate"));
        m.put("pic_url", base + "/files/img/medal" + id + ".png");
        m.put("pic_grey_url", base + "/files/img/medal_grey" + id + ".png");
        m.put("pic_smal_url", base + "/files/img/medal_small" + id + ".png");
        m.put("pic_smal_grey_url", base + "/files/img/medal_small_grey" + id + ".png");
        return m;
    }

    // ---- reading programmes: a stage is read once the user has read (fetched or reviewed) its book ----

    /** Reading programmes (all, or the one game_id) with the user's stages and sunlight. */
    private Object programs(String uid, String gameId, String base) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> g : server.table("programs")) {
            if (gameId != null && !gameId.equals(g.get("id"))) continue;
            List<Object> stages = new ArrayList<Object>();
            for (String id : StoreServer.split(g.get("books"))) {
                Map<String, String> b = server.row("books", id);
                Map<String, Object> st = new LinkedHashMap<String, Object>();
                st.put("goods_id", StoreServer.toInt(id, 0));
                st.put("status", server.read(uid, id) ? 1 : 0);
                st.put("is_vip_goods", b == null ? 0 : StoreServer.toInt(b.get("vip"), 0));
                stages.add(st);
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("game_id", StoreServer.toInt(g.get("id"), 0));
            m.put("title", g.get("title"));
            m.put("type", g.get("type"));
            for (String k : Arrays.asList("thumb", "pic_smal", "pic_smal_grey", "bg", "pad_bg")) {
                m.put(k + "_url", base + "/files/img/program" + k + g.get("id") + ".png");
            }
            m.put("medal_id", StoreServer.toInt(g.get("medal"), 0));
            m.put("sunlight", StoreServer.toInt(g.get("sunlight"), 0));
            m.put("package_id", StoreServer.toInt(g.get("bundle"), 0));
            m.put("goods", stages);
            list.add(m);
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("result", list);
        m.put("user_sunlight", trees.containsKey(uid) ? trees.get(uid)[0] : 0);
        return m;
    }

    /** The medal of the programmes read to the end; each brings its sunlight the first time (first_time 1). */
    private Object addMedal(String uid, String medalId, String base) {
        Map<String, String> medal = server.row("medals", medalId);
        boolean done = false, first = false;
        for (Map<String, String> g : server.table("programs")) {
            boolean read = g.get("medal").equals(medalId);
            for (String id : StoreServer.split(g.get("books"))) read &= server.read(uid, id);
            if (!read) continue;
            done = true;
            if (claimed.add(uid + "/program/" + g.get("id"))) {
                first = true;
                tree(uid)[0] += StoreServer.toInt(g.get("sunlight"), 0);
            }
        }
        if (medal == null || !done) return StoreServer.fail("1", "还没有读完闯关的所有书");
        Map<String, Object> m = medal(medal, StoreServer.ok(), base);
        m.put("first_time", first ? 1 : 0);
        return m;
    }

    // ---- growth tree: {sunlight, fruits picked, fruits on the tree} ----

    private int[] tree(String uid) {
        if (!trees.containsKey(uid)) trees.put(uid, new int[3]);
        return trees.get(uid);
    }

    /** Sunlight grows fruits on the free places of the tree; the answer's fruits are those on the tree. */
    private Object plant(Map<String, String> u) {
        int[] t = tree(u.get("id"));
        int cost = StoreServer.toInt(server.config("sun_per_fruit"), 10);
        int free = StoreServer.toInt(server.config("tree_slots"), 10) - t[2];
        if (free <= 0) return StoreServer.fail("-2", "果树上已经结满了果实");
        if (t[0] < cost) return StoreServer.fail("-3", "阳光不足");
        int n = Math.min(free, t[0] / cost);
        t[0] -= n * cost;
        t[2] += n;
        return pick(u, 0, t[2]);
    }

    /** Picks n fruits; reaching a level's fruits gives its title and credits. */
    private Object pick(Map<String, String> u, int n, Integer fruitsShown) {
        int[] t = tree(u.get("id"));
        Map<String, String> before = level(t[1]);
        t[2] -= n;
        t[1] += n;
        Map<String, String> level = level(t[1]), next = null;
        for (Map<String, String> l : server.table("tree_levels")) {
            if (next == null && StoreServer.toInt(l.get("fruits"), 0) > t[1]) next = l;
        }
        Map<String, Object> m = StoreServer.ok();
        m.put("level", StoreServer.toInt(level.get("level"), 1));
        m.put("title", level == before ? "" : level.get("title"));
        m.put("credits", level == before ? 0 : StoreServer.toInt(level.get("credits"), 0));
        if (level != before) addCredits(u, StoreServer.toInt(level.get("credits"), 0), "果树升到" + level.get("title"));
        m.put("current_toplimit", StoreServer.toInt(level.get("fruits"), 0));
        m.put("needs_fruits", next == null ? 0 : StoreServer.toInt(next.get("fruits"), 0));
        m.put("sunlight", t[0]);
        m.put("fruits", fruitsShown == null ? t[1] : fruitsShown);
        m.put("fruits_on_tree", t[2]);
        return m;
    }

    /** The user's level: their growth tree's (tree_levels.tsv). */
    Map<String, String> userLevel(String uid) {
        return level(tree(uid)[1]);
    }

    private Map<String, String> level(int fruits) {
        Map<String, String> found = null;
        for (Map<String, String> l : server.table("tree_levels")) {
            if (StoreServer.toInt(l.get("fruits"), 0) <= fruits) found = l;
        }
        return found;
    }
}
