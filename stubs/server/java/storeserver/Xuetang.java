/*
 * The store stand-in's xuetang (学堂) paths, xuetang/<name>: schools, classes, teachers, students, homework, messages,
 * lessons, compositions, recordings and the class circle, from data/xt_*.tsv; what users do (create or join a class,
 * hand in homework, write, comment, ...) changes those rows while the server runs.
 */
package storeserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Xuetang {
    private final StoreServer server;
    // per-user state: favourite moments ("t1" / "s1" -> moment ids), comments and praise
    private final Map<String, Set<String>> favourites = new LinkedHashMap<String, Set<String>>();
    private final List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
    private final Set<String> praised = new HashSet<String>();
    private final Map<String, byte[]> tapeFiles = new HashMap<String, byte[]>();

    Xuetang(StoreServer server) {
        this.server = server;
    }

    /** A JSON request body's fields (Volley JsonObjectRequest), as strings. */
    static void json(String body, Map<String, String> p) {
        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().getAsString());
        }
    }

    Object api(String name, Map<String, String> p, String base) {
        // config xt_fail names a path that then fails as a busy server does (test-only, setConfig)
        if (name.equals(server.config("xt_fail"))) return fail("1", "服务器繁忙");
        if ("user_info".equals(name)) return userInfo(p);
        if ("user_icon".equals(name)) return userIcon(p, base);
        if ("cities".equals(name)) {
            Map<String, Object> m = ok();
            m.put("cities", server.table("xt_cities"));
            return m;
        }
        if ("schools".equals(name)) return schools(p);
        if ("teacher_class_code".equals(name)) return createClass(p);
        if ("teacher_select_class".equals(name)) return createClass(p);
        if ("class_list".equals(name)) return classList(p);
        if ("class_by_code".equals(name)) return classByCode(p.get("class_code"));
        if ("student_join_class".equals(name)) return joinClass(p.get("student_id"), p.get("class_id"));
        if ("student_list".equals(name)) return studentList(p);
        if ("class_member".equals(name)) return setMonitor(p.get("class_id"), p.get("student_id"));
        if ("class_end_time".equals(name)) return set(find("xt_classes", "class_id", p.get("class_id")), "end_time", p.get("end_time"));
        if ("class_detail".equals(name)) {
            Map<String, String> c = find("xt_classes", "class_id", p.get("class_id"));
            if (c == null) return fail("1", "班级不存在");
            Map<String, Object> m = ok();
            m.put("timestamp", c.get("end_time"));
            return m;
        }
        if ("regist_status".equals(name)) {
            Map<String, String> c = find("xt_classes", "class_id", p.get("class_id"));
            if (c == null) return fail("1", "班级不存在");
            Map<String, Object> m = ok();
            m.put("regist_status", StoreServer.toInt(c.get("regist_status"), 0));
            return m;
        }
        if ("toggle_regist".equals(name)) return set(find("xt_classes", "class_id", p.get("class_id")), "regist_status", p.get("regist_status"));
        if ("logoff_class".equals(name)) return set(find("xt_classes", "class_id", p.get("class_id")), "teacher_id", "");
        if ("transfer_class".equals(name)) return transferClass(p);
        if ("delete_student".equals(name)) {
            for (String id : StoreServer.split(p.get("student_id").replace('|', ','))) {
                Map<String, String> s = find("xt_students", "student_id", id);
                if (s != null && s.get("class_id").equals(p.get("class_id"))) s.put("class_id", "");
            }
            return ok();
        }
        if ("update_student".equals(name)) return updateStudent(p);
        if ("change_student_number".equals(name)) return set(find("xt_students", "student_id", p.get("student_id")), "s_number", p.get("s_number"));
        if ("update_teacher".equals(name)) return set(find("xt_teachers", "teacher_id", p.get("teacher_id")), "name", p.get("name"));
        if ("homework".equals(name)) return p.containsKey("teacher_id") ? progress(p) : ok();
        if ("homework_status".equals(name)) return homeworkStatus(p.get("homework_id_str"), base);
        if ("delete_homework".equals(name)) {
            remove("xt_homework", "id", p.get("homework_id"));
            return ok();
        }
        if ("upload_homework".equals(name)) return assignHomework(p);
        if ("student_homework".equals(name)) return studentHomework(p.get("student_id"), p.get("class_id"));
        if ("homework_detail".equals(name)) return homeworkDetail(p, base);
        if ("homework_response".equals(name)) return handIn(p);
        if ("teacher_messages".equals(name)) return messages("t" + p.get("teacher_id"));
        if ("student_messages".equals(name)) return messages("s" + p.get("student_id"));
        if ("news".equals(name)) return set(find("xt_messages", "id", p.get("news_id")), "is_read", "1");
        if ("student_compositions".equals(name)) return compositions(p.get("student_id"), base);
        if ("composition_detail".equals(name)) return composition(p, base);
        if ("delete_composition".equals(name)) {
            remove("xt_compositions", "id", p.get("composition_id"));
            return ok();
        }
        if ("composition".equals(name)) return writeComposition(p);
        if ("comments".equals(name)) return comments(p.get("type"), p.get("target_id"));
        if ("post_comment".equals(name)) return postComment(p);
        if ("comment_flag".equals(name)) return praise(p);
        if ("lessons".equals(name)) return lessons(p.get("category"), p.get("schoolyear"), p.get("student_id"), base);
        if ("recommendations".equals(name)) return recommendations(p, base);
        if ("records".equals(name)) return tapes(p.get("student_id"), p.get("lessons_id"), base);
        if ("upload_file".equals(name)) return upload(p);
        if ("delete_record".equals(name)) {
            // a recording (tape_id), or what a cancelled upload made so far (finished_id, homework_id, composition_id)
            remove("xt_tapes", "id", p.get("tape_id"));
            remove("xt_finished", "id", p.get("finished_id"));
            remove("xt_homework", "id", p.get("homework_id"));
            remove("xt_compositions", "id", p.get("composition_id"));
            return ok();
        }
        if ("submit_lesson".equals(name)) {
            for (Map<String, String> t : all("xt_tapes", "student_id", p.get("student_id"))) {
                if (t.get("lesson_id").equals(p.get("lessons_id"))) server.table("xt_tapes").remove(t);
            }
            return ok();
        }
        if ("tape".equals(name)) return tapeFiles.get(p.get("tape_id"));
        if ("moment_news".equals(name)) return momentNews(p);
        if ("info".equals(name)) return postMoment(p);
        if ("moment_album".equals(name)) return moments(p, base, false);
        if ("moment_album_page".equals(name)) return moments(p, base, true);
        if ("moment_favorite".equals(name)) return favourite(p);
        if ("moment_identity".equals(name)) return deleteMoment(p);
        return null;
    }

    // ---- helpers ----

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("statuscode", "0");
        m.put("error", "");
        return m;
    }

    private static Map<String, Object> fail(String code, String error) {
        Map<String, Object> m = ok();
        m.put("statuscode", code);
        m.put("error", error);
        return m;
    }

    private Map<String, String> find(String table, String key, String value) {
        for (Map<String, String> r : server.table(table)) {
            if (r.get(key).equals(value)) return r;
        }
        return null;
    }

    private List<Map<String, String>> all(String table, String key, String value) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : server.table(table)) {
            if (r.get(key).equals(value)) out.add(r);
        }
        return out;
    }

    private void remove(String table, String key, String ids) {
        for (String id : StoreServer.split(ids)) server.table(table).remove(find(table, key, id));
    }

    private Map<String, Object> set(Map<String, String> row, String key, String value) {
        if (row == null) return fail("1", "没有这条记录");
        row.put(key, value == null ? "" : value);
        return ok();
    }

    /** Adds a row to a table with the next id in its first column. */
    private Map<String, String> add(String table, String idKey, Map<String, String> row) {
        int max = 0;
        for (Map<String, String> r : server.table(table)) max = Math.max(max, StoreServer.toInt(r.get(idKey), 0));
        row.put(idKey, String.valueOf(max + 1));
        server.table(table).add(row);
        return row;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return r;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static List<String> pictures(String names, String base) {
        List<String> out = new ArrayList<String>();
        for (String n : StoreServer.split(names)) out.add(base + "/files/img/" + n + ".png");
        return out;
    }

    private static List<Map<String, String>> urls(String names, String base) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (String u : pictures(names, base)) out.add(row("url", u));
        return out;
    }

    /** An uploaded picture is kept as a generated image named after what it belongs to and its number. */
    private static String addPicture(String names, Map<String, String> p, String name) {
        if (p.get("file") == null) return names;
        name += "0" + (StoreServer.split(names).size() + 1);
        return names.isEmpty() ? name : names + "," + name;
    }

    private Map<String, String> teacherOfUser(String userId) {
        return find("xt_teachers", "user_id", userId);
    }

    private Map<String, String> school(String schId) {
        return find("xt_schools", "sch_id", schId);
    }

    private String schoolName(String schId) {
        Map<String, String> s = school(schId);
        return s == null ? "" : s.get("sch_name");
    }

    private List<Map<String, String>> classesOfTeacher(String teacherId) {
        return teacherId == null || teacherId.isEmpty() ? new ArrayList<Map<String, String>>()
                : all("xt_classes", "teacher_id", teacherId);
    }

    private int unread(String to) {
        int n = 0;
        for (Map<String, String> m : all("xt_messages", "to", to)) n += "0".equals(m.get("is_read")) ? 1 : 0;
        return n;
    }

    private static int age(String birthday) {
        Date d = StoreServer.date(birthday);
        if (d == null) return 0;
        return (int) ((new Date().getTime() - d.getTime()) / (365.25 * 86400000L));
    }

    // ---- users ----

    private Object userInfo(Map<String, String> p) {
        Map<String, Object> m = ok();
        if ("t".equals(p.get("type"))) {
            Map<String, String> t = teacherOfUser(p.get("user_id"));
            m.put("registrationstatus", t == null ? 0 : 1);
            if (t != null) {
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("teacher_id", t.get("teacher_id"));
                info.put("name", t.get("name"));
                info.put("ico", StoreServer.or(t.get("ico"), ""));
                info.put("course", t.get("course"));
                info.put("identity", "t");
                info.put("sch_id", t.get("sch_id"));
                info.put("news", unread("t" + t.get("teacher_id")));
                m.put("teacher_info", info);
            }
            return m;
        }
        Map<String, String> s = p.containsKey("student_id") ? find("xt_students", "student_id", p.get("student_id")) : null;
        if (s == null || !s.get("user_id").equals(p.get("user_id"))) s = find("xt_students", "user_id", p.get("user_id"));
        m.put("registrationstatus", s == null ? 0 : 1);
        if (s != null) {
            Map<String, String> c = find("xt_classes", "class_id", s.get("class_id"));
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("student_id", s.get("student_id"));
            info.put("gender", s.get("gender"));
            info.put("class_id", s.get("class_id"));
            info.put("name", s.get("name"));
            info.put("nickname", s.get("name"));
            info.put("ico", StoreServer.or(s.get("ico"), ""));
            info.put("birthday", s.get("birthday"));
            info.put("add_time", "");
            info.put("s_number", s.get("s_number"));
            info.put("class", c == null ? "" : c.get("class"));
            info.put("grade", c == null ? "" : c.get("grade"));
            info.put("mark", "1".equals(s.get("is_monitor")) ? "值日班长" : "");
            info.put("news", String.valueOf(unread("s" + s.get("student_id"))));
            m.put("student_info", info);
        }
        return m;
    }

    /** A teacher's or student's avatar upload (identity 1 / 2), kept as a file; answers its URL. */
    private Object userIcon(Map<String, String> p, String base) {
        Map<String, String> r = person(p.get("identity"), p.get("user_id"));
        if (r == null || p.get("file") == null) return fail("1", "上传失败，请重新上传");
        r.put("ico", server.files.keep(p.get("file"), p.get("suffix"), base));
        Map<String, Object> m = ok();
        m.put("ico", r.get("ico"));
        return m;
    }

    private Map<String, Object> student(Map<String, String> s) {
        Map<String, String> c = find("xt_classes", "class_id", s.get("class_id"));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("student_id", s.get("student_id"));
        info.put("s_name", s.get("name"));
        info.put("s_nickname", s.get("name"));
        info.put("s_ico", "");
        info.put("s_number", s.get("s_number"));
        info.put("s_user_id", s.get("user_id"));
        info.put("s_gender", s.get("gender"));
        info.put("s_add_time", "");
        info.put("s_birthday", s.get("birthday"));
        info.put("age", String.valueOf(age(s.get("birthday"))));
        info.put("is_monitor", s.get("is_monitor"));
        info.put("class_id", c == null ? "-1" : c.get("class_id"));
        info.put("c_class", c == null ? "" : c.get("class"));
        info.put("c_grade", c == null ? "" : c.get("grade"));
        return info;
    }

    private Object updateStudent(Map<String, String> p) {
        Map<String, String> s = find("xt_students", "student_id", p.get("student_id"));
        if (s == null) return fail("1", "学生不存在");
        if (p.containsKey("name")) s.put("name", p.get("name"));
        if (p.containsKey("birthday")) s.put("birthday", p.get("birthday"));
        if (p.containsKey("gender")) s.put("gender", p.get("gender"));
        return ok();
    }

    // ---- schools and classes ----

    private Object schools(Map<String, String> p) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        String key = p.get("search_key");
        for (Map<String, String> s : all("xt_schools", "city", p.get("city"))) {
            if (key == null || s.get("sch_name").contains(key)) found.add(row("sch_id", s.get("sch_id"), "sch_name", s.get("sch_name")));
        }
        int offset = StoreServer.toInt(p.get("offset"), 0), limit = StoreServer.toInt(p.get("limit"), 30);
        Map<String, Object> m = ok();
        m.put("school", found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + limit)));
        return m;
    }

    /** A teacher (made on first use, named by the request) takes the school's class of that grade and number. */
    private Object createClass(Map<String, String> p) {
        String sch = p.get("sch_id");
        if (school(sch) == null) return fail("1", "学校不存在");
        Map<String, String> t = find("xt_teachers", "teacher_id", p.get("teacher_id"));
        if (t == null) t = teacherOfUser(p.get("user_id"));
        if (t == null) {
            if (p.get("user_id") == null) return fail("1", "没有这个老师");
            t = add("xt_teachers", "teacher_id", row("teacher_id", "", "user_id", p.get("user_id"), "name", p.get("name"), "sch_id", sch, "course", ""));
        }
        t.put("sch_id", sch);
        Map<String, String> c = null;
        for (Map<String, String> r : all("xt_classes", "sch_id", sch)) {
            if (r.get("grade").equals(p.get("grade")) && r.get("class").equals(p.get("class"))) c = r;
        }
        if (c != null && !c.get("teacher_id").isEmpty() && !c.get("teacher_id").equals(t.get("teacher_id"))) {
            return fail("2", "该班级已有老师");
        }
        if (c == null) {
            c = add("xt_classes", "class_id", row("class_id", "", "sch_id", sch, "grade", p.get("grade"), "class", p.get("class"),
                    "class_code", "", "teacher_id", "", "create_date", StoreServer.today(), "regist_status", "0", "end_time", ""));
            c.put("class_code", String.valueOf(StoreServer.toInt(sch, 0) * 100000 + StoreServer.toInt(c.get("class_id"), 0)));
        }
        c.put("teacher_id", t.get("teacher_id"));
        Map<String, Object> m = ok();
        m.put("result", row("class_id", c.get("class_id"), "class_code", c.get("class_code")));
        return m;
    }

    private Map<String, Object> classInfo(Map<String, String> c) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("class_id", c.get("class_id"));
        m.put("sch_id", c.get("sch_id"));
        m.put("sch_name", schoolName(c.get("sch_id")));
        m.put("grade", c.get("grade"));
        m.put("class", c.get("class"));
        m.put("class_code", c.get("class_code"));
        m.put("repeat", "0");
        m.put("create_date", c.get("create_date"));
        return m;
    }

    private Object classList(Map<String, String> p) {
        List<Map<String, String>> classes;
        if (p.containsKey("teacher_id")) {
            classes = classesOfTeacher(p.get("teacher_id"));
        } else {
            Map<String, String> s = find("xt_students", "student_id", p.get("student_id"));
            classes = s == null ? new ArrayList<Map<String, String>>() : all("xt_classes", "class_id", s.get("class_id"));
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> c : classes) list.add(classInfo(c));
        Map<String, Object> m = ok();
        m.put("class", list);
        return m;
    }

    private Object classByCode(String code) {
        Map<String, String> c = find("xt_classes", "class_code", code);
        if (c == null) return fail("1", "班级码不存在");
        if (!"0".equals(c.get("regist_status"))) return fail("2", "该班级暂不允许加入");
        Map<String, Object> m = ok();
        m.put("class_info", row("class_id", c.get("class_id"), "c_class", c.get("class"), "c_grade", c.get("grade"),
                "sch_name", schoolName(c.get("sch_id"))));
        return m;
    }

    private Object joinClass(String studentId, String classId) {
        Map<String, String> s = find("xt_students", "student_id", studentId);
        Map<String, String> c = find("xt_classes", "class_id", classId);
        if (s == null || c == null) return fail("1", "学生或班级不存在");
        if (!"0".equals(c.get("regist_status"))) return fail("2", "该班级暂不允许加入");
        s.put("class_id", classId);
        s.put("is_monitor", "0");
        return ok();
    }

    private Object setMonitor(String classId, String studentId) {
        if (find("xt_students", "student_id", studentId) == null) return fail("1", "学生不存在");
        for (Map<String, String> s : all("xt_students", "class_id", classId)) {
            s.put("is_monitor", s.get("student_id").equals(studentId) ? "1" : "0");
        }
        return ok();
    }

    /** Hands a class to the teacher whose account has that mobile number. */
    private Object transferClass(Map<String, String> p) {
        Map<String, String> c = find("xt_classes", "class_id", p.get("class_id"));
        Map<String, String> u = find("users", "mobile", p.get("mobile"));
        Map<String, String> t = u == null ? null : teacherOfUser(u.get("id"));
        if (c == null || !c.get("teacher_id").equals(p.get("teacher_id"))) return fail("1", "班级不存在");
        if (t == null) return fail("2", "该手机号还不是老师");
        c.put("teacher_id", t.get("teacher_id"));
        return ok();
    }

    /** Classes with their students: a teacher's classes (teacher_id) or the class itself with its teacher (class_id). */
    private Object studentList(Map<String, String> p) {
        List<Map<String, String>> classes = p.containsKey("teacher_id") ? classesOfTeacher(p.get("teacher_id"))
                : all("xt_classes", "class_id", p.get("class_id"));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> c : classes) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            Map<String, String> t = find("xt_teachers", "teacher_id", c.get("teacher_id"));
            m.put("teacher", row("teacher_id", c.get("teacher_id"), "t_name", t == null ? "" : t.get("name"), "t_ico", "",
                    "sch_name", schoolName(c.get("sch_id"))));
            m.put("class_id", c.get("class_id"));
            m.put("c_class", c.get("class"));
            m.put("c_grade", c.get("grade"));
            List<Object> students = new ArrayList<Object>();
            for (Map<String, String> s : all("xt_students", "class_id", c.get("class_id"))) students.add(student(s));
            m.put("student", students);
            list.add(m);
        }
        Map<String, Object> m = ok();
        m.put("student_list", list);
        return m;
    }

    // ---- homework ----

    private List<Map<String, String>> studentsOf(String classId) {
        return all("xt_students", "class_id", classId);
    }

    private Map<String, String> finished(String homeworkId, String studentId) {
        for (Map<String, String> f : all("xt_finished", "homework_id", homeworkId)) {
            if (f.get("student_id").equals(studentId)) return f;
        }
        return null;
    }

    private Map<String, Object> classHead(Map<String, String> c) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("class_id", c.get("class_id"));
        m.put("c_grade", c.get("grade"));
        m.put("c_class", c.get("class"));
        m.put("c_repeat", "0");
        return m;
    }

    /** A teacher's homework, newest first, 15 a page, with how many in each class handed it in. */
    private Object progress(Map<String, String> p) {
        List<Map<String, String>> list = all("xt_homework", "teacher_id", p.get("teacher_id"));
        Collections.reverse(list);
        int page = Math.max(1, StoreServer.toInt(p.get("page"), 1));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> h : list.subList(Math.min(list.size(), (page - 1) * 15), Math.min(list.size(), page * 15))) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("homework_id_str", h.get("id"));
            m.put("class_id_arr", h.get("class_ids"));
            m.put("h_title", h.get("title"));
            m.put("h_text", h.get("text"));
            List<Object> classes = new ArrayList<Object>();
            for (String cid : StoreServer.split(h.get("class_ids"))) {
                Map<String, String> c = find("xt_classes", "class_id", cid);
                if (c == null) continue;
                Map<String, Object> cm = classHead(c);
                int done = 0;
                for (Map<String, String> s : studentsOf(cid)) done += finished(h.get("id"), s.get("student_id")) != null ? 1 : 0;
                cm.put("total", String.valueOf(studentsOf(cid).size()));
                cm.put("finish_total", String.valueOf(done));
                classes.add(cm);
            }
            m.put("class_arr", classes);
            out.add(m);
        }
        Map<String, Object> m = ok();
        m.put("progress", out);
        return m;
    }

    private Map<String, Object> homework(Map<String, String> h, String base) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", h.get("id"));
        m.put("h_title", h.get("title"));
        m.put("h_text", h.get("text"));
        m.put("create_time", h.get("create_time"));
        m.put("pic", urls(h.get("pictures"), base));
        return m;
    }

    private Object homeworkStatus(String ids, String base) {
        List<Object> out = new ArrayList<Object>();
        for (String id : ids == null ? new ArrayList<String>() : StoreServer.split(ids.replace('|', ','))) {
            Map<String, String> h = find("xt_homework", "id", id);
            if (h == null) continue;
            for (String cid : StoreServer.split(h.get("class_ids"))) {
                Map<String, String> c = find("xt_classes", "class_id", cid);
                if (c == null) continue;
                Map<String, Object> m = classHead(c);
                m.putAll(homework(h, base));
                List<Object> submit = new ArrayList<Object>(), unsubmit = new ArrayList<Object>();
                for (Map<String, String> s : studentsOf(cid)) {
                    Map<String, String> who = row("student_id", s.get("student_id"), "s_name", s.get("name"), "s_nickname", s.get("name"));
                    (finished(id, s.get("student_id")) != null ? submit : unsubmit).add(who);
                }
                m.put("submit", submit);
                m.put("unsubmit", unsubmit);
                out.add(m);
            }
        }
        Map<String, Object> m = ok();
        m.put("submit_info", out);
        return m;
    }

    /** New homework (first call) or one more picture for it (homework_id); each class's students get a message. */
    private Object assignHomework(Map<String, String> p) {
        Map<String, String> h = find("xt_homework", "id", p.get("homework_id"));
        if (h == null) {
            if (find("xt_teachers", "teacher_id", p.get("teacher_id")) == null) return fail("1", "没有这个老师");
            h = add("xt_homework", "id", row("id", "", "teacher_id", p.get("teacher_id"), "class_ids", p.get("class_id"),
                    "title", p.get("title"), "text", p.get("text"), "create_time", now(), "online", p.get("online_submission"), "pictures", ""));
            for (String cid : StoreServer.split(h.get("class_ids"))) {
                for (Map<String, String> s : studentsOf(cid)) {
                    add("xt_messages", "id", row("id", "", "to", "s" + s.get("student_id"), "teacher_id", h.get("teacher_id"),
                            "homework_id", h.get("id"), "title", h.get("title"), "content", h.get("text"), "type", "1",
                            "add_time", h.get("create_time"), "is_read", "0"));
                }
            }
        }
        h.put("pictures", addPicture(h.get("pictures"), p, "homework" + h.get("id")));
        Map<String, Object> m = ok();
        m.put("homework_id", h.get("id"));
        return m;
    }

    private Object studentHomework(String studentId, String classId) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> h : server.table("xt_homework")) {
            if (!StoreServer.split(h.get("class_ids")).contains(classId)) continue;
            Map<String, String> f = finished(h.get("id"), studentId);
            out.add(row("homework_id", h.get("id"), "finished_homework_id", f == null ? "-1" : f.get("id"),
                    "title", h.get("title"), "text", h.get("text"), "create_time", h.get("create_time")));
        }
        Collections.reverse(out);
        Map<String, Object> m = ok();
        m.put("news", out);
        return m;
    }

    private Object homeworkDetail(Map<String, String> p, String base) {
        Map<String, String> h = find("xt_homework", "id", p.get("homework_id"));
        if (h == null) return fail("1", "作业不存在");
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("homework", homework(h, base));
        Map<String, String> f = finished(h.get("id"), p.get("student_id"));
        if (f != null) {
            Map<String, Object> sub = new LinkedHashMap<String, Object>();
            sub.put("text", f.get("text"));
            sub.put("pic", urls(f.get("pictures"), base));
            info.put("submit_homework", sub);
            List<Object> tapes = new ArrayList<Object>();
            for (String id : StoreServer.split(f.get("tapes_ids"))) {
                Map<String, String> t = find("xt_tapes", "id", id);
                if (t != null) tapes.add(tape(t, base));
            }
            info.put("submit_tapes", tapes);
            List<Object> comps = new ArrayList<Object>();
            for (String id : StoreServer.split(f.get("composition_ids"))) {
                Map<String, String> c = find("xt_compositions", "id", id);
                if (c == null) continue;
                Map<String, Object> cm = new LinkedHashMap<String, Object>();
                cm.put("id", c.get("id"));
                cm.put("title", c.get("title"));
                cm.put("text", c.get("text"));
                cm.put("type", c.get("type"));
                cm.put("pic", urls(c.get("pictures"), base));
                comps.add(cm);
            }
            info.put("submit_composition", comps);
        }
        Map<String, Object> m = ok();
        m.put("homework_info", info);
        return m;
    }

    /** A student hands homework in (first call) or adds a picture (finished_id); the teacher gets a message. */
    private Object handIn(Map<String, String> p) {
        Map<String, String> h = find("xt_homework", "id", p.get("homework_id"));
        Map<String, String> s = find("xt_students", "student_id", p.get("student_id"));
        if (h == null || s == null || !StoreServer.split(h.get("class_ids")).contains(s.get("class_id"))) {
            return fail("1", "作业不存在");
        }
        Map<String, String> f = find("xt_finished", "id", p.get("finished_id"));
        if (f == null) f = finished(h.get("id"), s.get("student_id"));
        if (f == null) {
            f = add("xt_finished", "id", row("id", "", "homework_id", h.get("id"), "student_id", s.get("student_id"),
                    "text", "", "create_time", now(), "composition_ids", "", "tapes_ids", "", "pictures", ""));
            add("xt_messages", "id", row("id", "", "to", "t" + h.get("teacher_id"), "teacher_id", h.get("teacher_id"),
                    "homework_id", h.get("id"), "title", s.get("name") + "交作业了",
                    "content", s.get("name") + "提交了作业《" + h.get("title") + "》", "type", "2", "add_time", now(), "is_read", "0"));
        }
        if (p.containsKey("text")) f.put("text", p.get("text"));
        if (p.containsKey("composition_id")) f.put("composition_ids", p.get("composition_id"));
        if (p.containsKey("tapes_id")) f.put("tapes_ids", p.get("tapes_id"));
        f.put("pictures", addPicture(f.get("pictures"), p, "finished" + f.get("id")));
        Map<String, Object> m = ok();
        m.put("finished_id", f.get("id"));
        return m;
    }

    private Object messages(String to) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> r : all("xt_messages", "to", to)) {
            Map<String, String> f = r.get("homework_id").isEmpty() ? null : finished(r.get("homework_id"), to.substring(1));
            out.add(row("id", r.get("id"), "teacher_id", r.get("teacher_id"), "homework_id", r.get("homework_id"),
                    "title", r.get("title"), "content", r.get("content"), "type", r.get("type"), "add_time", r.get("add_time"),
                    "is_read", r.get("is_read"), "has_finished", to.startsWith("s") && f != null ? "1" : "0"));
        }
        Collections.reverse(out);
        Map<String, Object> m = ok();
        m.put("news", out);
        return m;
    }

    // ---- compositions and comments ----

    private Object compositions(String studentId, String base) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> c : all("xt_compositions", "student_id", studentId)) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", c.get("id"));
            m.put("title", c.get("title"));
            m.put("text", c.get("text"));
            m.put("score", c.get("score"));
            m.put("create_time", c.get("create_time"));
            m.put("type", c.get("type"));
            m.put("praise_num", c.get("praise"));
            m.put("picture_url", pictures(c.get("pictures"), base));
            out.add(m);
        }
        Collections.reverse(out);
        Map<String, Object> m = ok();
        m.put("compositions", out);
        return m;
    }

    private Object composition(Map<String, String> p, String base) {
        Map<String, String> c = find("xt_compositions", "id", p.get("composition_id"));
        if (c == null) return fail("1", "作文不存在");
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("id", c.get("id"));
        info.put("title", c.get("title"));
        info.put("text", c.get("text"));
        info.put("score", c.get("score"));
        info.put("praise_num", c.get("praise"));
        info.put("praise_statue", praised.contains(c.get("id") + "/" + p.get("identity") + "/" + p.get("userid")) ? 1 : 0);
        info.put("picture_url", urls(c.get("pictures"), base));
        Map<String, Object> m = ok();
        m.put("compositionInfo", info);
        return m;
    }

    /** A written composition (text) or a photographed one, one picture a call (composition_id after the first). */
    private Object writeComposition(Map<String, String> p) {
        if (find("xt_students", "student_id", p.get("student_id")) == null) return fail("1", "学生不存在");
        Map<String, String> c = find("xt_compositions", "id", p.get("composition_id"));
        if (c == null) {
            c = add("xt_compositions", "id", row("id", "", "student_id", p.get("student_id"), "title", p.get("title"),
                    "text", p.get("text"), "type", p.get("type"), "score", "", "create_time", now(), "praise", "0", "pictures", ""));
        }
        c.put("pictures", addPicture(c.get("pictures"), p, "comp" + c.get("id")));
        Map<String, Object> m = ok();
        m.put("composition_id", c.get("id"));
        return m;
    }

    private Object comments(String type, String targetId) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> c : comments) {
            if (c.get("type").equals(type) && c.get("target_id").equals(targetId)) out.add(c);
        }
        Map<String, Object> m = ok();
        m.put("comments", out);
        return m;
    }

    private Map<String, String> person(String identity, String id) {
        return "1".equals(identity) ? find("xt_teachers", "teacher_id", id) : find("xt_students", "student_id", id);
    }

    private String nameOf(String identity, String id) {
        Map<String, String> r = person(identity, id);
        return r == null ? "" : r.get("name");
    }

    /** Edits or removes the comment of comment_id; a comment_id that matches none (the app sends 0) is a new comment. */
    private Object postComment(Map<String, String> p) {
        for (Map<String, String> c : new ArrayList<Map<String, String>>(comments)) {
            if (c.get("id").equals(p.get("comment_id"))) {
                if (p.containsKey("remove")) comments.remove(c);
                else c.put("content", p.get("content"));
                return ok();
            }
        }
        if (p.containsKey("remove")) return ok();
        comments.add(row("id", String.valueOf(comments.size() + 1), "type", p.get("type"), "target_id", p.get("target_id"),
                "content", p.get("content"), "observer_user_id", p.get("observer_user_id"), "identity", p.get("identity"),
                "name", nameOf(p.get("identity"), p.get("observer_user_id")), "gender", "0", "ico", ""));
        return ok();
    }

    /** Praise (or take it back, remove=1) for a composition. */
    private Object praise(Map<String, String> p) {
        Map<String, String> c = find("xt_compositions", "id", p.get("target_id"));
        if (c == null) return fail("1", "作文不存在");
        String key = c.get("id") + "/" + p.get("identity") + "/" + p.get("user_id");
        boolean changed = p.containsKey("remove") ? praised.remove(key) : praised.add(key);
        if (changed) c.put("praise", String.valueOf(StoreServer.toInt(c.get("praise"), 0) + (p.containsKey("remove") ? -1 : 1)));
        return ok();
    }

    // ---- lessons, recommendations and recordings ----

    /** A lesson's fields; files_dir is its book's file for the student's parent (uid), which the app fetches as .ygb. */
    private Map<String, Object> lessonFields(Map<String, String> l, String uid, String base) {
        Map<String, String> b = server.row("books", l.get("goods_id"));
        Map<String, String> series = b == null ? null : server.row("series", b.get("series"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", l.get("id"));
        m.put("goods_id", l.get("goods_id"));
        m.put("goods_name", l.get("name"));
        m.put("lesson", l.get("lesson"));
        boolean mine = b != null && server.mayRead(uid, b);
        m.put("files_dir", mine ? base + "/files/book/" + b.get("id") + "/" + uid + "/" : "");
        m.put("files_size", mine ? String.valueOf(server.files.size(b.get("id"), ".ygb")) : "0");
        m.put("thumb_url", base + "/files/img/book" + l.get("goods_id") + ".png");
        m.put("series_id", series == null ? "" : series.get("id"));
        m.put("series_name", series == null ? "" : series.get("name"));
        return m;
    }

    /** A term's units: each with its lessons, or (日积月累) each unit is one lesson. */
    private Object lessons(String category, String schoolYear, String studentId, String base) {
        Map<String, String> student = find("xt_students", "student_id", studentId);
        String uid = student == null ? "" : student.get("user_id");
        Map<String, Map<String, Object>> units = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, String> l : all("xt_lessons", "category", category)) {
            if (!l.get("schoolyear").equals(schoolYear)) continue;
            Map<String, Object> u = units.get(l.get("unit"));
            if (u == null) {
                u = lessonFields(l, uid, base);
                u.put("unit", l.get("unit"));
                u.put("unit_name", l.get("unit_name"));
                u.put("type", "_daybyday".equals(category) ? "_isUnit" : "_isLesson");
                u.put("lessons", new ArrayList<Object>());
                units.put(l.get("unit"), u);
            }
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) u.get("lessons");
            list.add(lessonFields(l, uid, base));
        }
        Map<String, Object> m = ok();
        m.put("unit", new ArrayList<Object>(units.values()));
        return m;
    }

    /** Books for the class's grade (age 6 + grade) or the student's age, from books.tsv; for a class also
     *  unit_recommendation: each unit's lesson books in this term (xt_lessons; 下册 from February to July, as the app). */
    private Object recommendations(Map<String, String> p, String base) {
        Map<String, String> c = find("xt_classes", "class_id", p.get("class_id"));
        int age = c != null ? 6 + StoreServer.toInt(c.get("grade"), 0) : age(p.get("birthday"));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> b : server.table("books")) {
            if (StoreServer.toInt(b.get("ages_from"), 0) > age || StoreServer.toInt(b.get("ages_to"), 99) < age) continue;
            out.add(expandBook(b, base));
        }
        Map<String, Object> m = ok();
        m.put("default_recommendation", out);
        if (c == null) return m;
        int month = Calendar.getInstance().get(Calendar.MONTH);
        String schoolYear = c.get("grade") + "-" + (month >= Calendar.FEBRUARY && month < Calendar.AUGUST ? 2 : 1);
        List<List<Object>> units = new ArrayList<List<Object>>();
        Set<String> seen = new HashSet<String>();
        for (Map<String, String> l : all("xt_lessons", "schoolyear", schoolYear)) {
            int unit = StoreServer.toInt(l.get("unit"), 1);
            while (units.size() < unit) units.add(new ArrayList<Object>());
            Map<String, String> b = server.row("books", l.get("goods_id"));
            if (b != null && seen.add(unit + "/" + b.get("id"))) units.get(unit - 1).add(expandBook(b, base));
        }
        m.put("unit_recommendation", units);
        return m;
    }

    private Map<String, Object> expandBook(Map<String, String> b, String base) {
        Map<String, String> series = server.row("series", b.get("series"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", b.get("id"));
        m.put("name", b.get("name"));
        m.put("price", server.price(b));
        m.put("desc", b.get("desc"));
        m.put("pubdate", b.get("pubdate"));
        m.put("orientation", b.get("orientation"));
        m.put("image", base + "/files/img/book" + b.get("id") + ".png");
        m.put("thumb", base + "/files/img/book" + b.get("id") + ".png");
        m.put("age_from", b.get("ages_from"));
        m.put("age_to", b.get("ages_to"));
        m.put("publisher_id", b.get("publisher"));
        m.put("series_id", b.get("series"));
        m.put("series_name", series == null ? "" : series.get("name"));
        m.put("is_vip_goods", b.get("vip"));
        return m;
    }

    private Map<String, Object> tape(Map<String, String> t, String base) {
        Map<String, String> l = find("xt_lessons", "id", t.get("lesson_id"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", t.get("id"));
        m.put("tape_url", base + "/store/xuetang/tape/tape_id/" + t.get("id"));
        m.put("upload_time", t.get("upload_time"));
        m.put("lesson", l == null ? "" : l.get("lesson"));
        m.put("unit", l == null ? "" : l.get("unit"));
        return m;
    }

    private Object tapes(String studentId, String lessonId, String base) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, String> t : all("xt_tapes", "student_id", studentId)) {
            if (lessonId == null || t.get("lesson_id").equals(lessonId)) out.add(tape(t, base));
        }
        Map<String, Object> m = ok();
        m.put("tapes", out);
        return m;
    }

    private Object upload(Map<String, String> p) {
        if (find("xt_students", "student_id", p.get("student_id")) == null) return fail("1", "学生不存在");
        if (p.get("file") == null || p.get("file").trim().isEmpty()) return fail("2", "录音是空的，请重新录音");
        Map<String, String> t = add("xt_tapes", "id", row("id", "", "student_id", p.get("student_id"), "lesson_id", p.get("lessons_id"),
                "upload_time", now()));
        tapeFiles.put(t.get("id"), Base64.getMimeDecoder().decode(p.get("file")));
        return ok();
    }

    // ---- class circle ----

    private String classOfStudent(String studentId) {
        Map<String, String> s = find("xt_students", "student_id", studentId);
        return s == null ? "" : s.get("class_id");
    }

    /** Classes a circle user sees: a teacher's classes (identity 1) or the student's class. */
    private Set<String> circleClasses(String identity, String userId) {
        Set<String> out = new HashSet<String>();
        if ("1".equals(identity)) {
            for (Map<String, String> c : classesOfTeacher(userId)) out.add(c.get("class_id"));
        } else {
            out.add(classOfStudent(userId));
        }
        return out;
    }

    private static String who(String identity, String userId) {
        return ("1".equals(identity) ? "t" : "s") + userId;
    }

    private Object momentNews(Map<String, String> p) {
        String since = p.get("timestamp") == null ? "" : p.get("timestamp");
        Set<String> classes = circleClasses(p.get("identity"), p.get("user_id"));
        int n = 0;
        String last = since;
        for (Map<String, String> r : server.table("xt_moments")) {
            if (Collections.disjoint(classes, StoreServer.split(r.get("class_id"))) || r.get("author").equals(who(p.get("identity"), p.get("user_id")))) continue;
            if (r.get("time").compareTo(since) > 0) n++;
            if (r.get("time").compareTo(last) > 0) last = r.get("time");
        }
        Map<String, Object> m = ok();
        m.put("new_message", row("message_num", String.valueOf(n), "timestamp", last));
        return m;
    }

    private Map<String, Object> moment(Map<String, String> r, String me, String base) {
        String author = r.get("author");
        Map<String, String> a = author.startsWith("t") ? find("xt_teachers", "teacher_id", author.substring(1))
                : find("xt_students", "student_id", author.substring(1));
        Set<String> favs = favourites.get(me);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("informations_id", r.get("id"));
        m.put("informations_type", StoreServer.split(r.get("pictures")).isEmpty() ? "1" : "2");
        m.put("info_time", r.get("time"));
        m.put("collection_status", favs != null && favs.contains(r.get("id")) ? "1" : "0");
        m.put("info_status", "");
        m.put("info_type", "_" + author.charAt(0));
        m.put("info_id", author.substring(1));
        m.put("info_nick_name", a == null ? "" : a.get("name"));
        m.put("info_ico", a == null ? "" : StoreServer.or(a.get("ico"), ""));
        m.put("info_gender", a == null || !a.containsKey("gender") ? "0" : a.get("gender"));
        m.put("info_content", Base64.getEncoder().encodeToString(r.get("content").getBytes(StoreServer.UTF8)));
        m.put("info_pictures", pictures(r.get("pictures"), base));
        m.put("info_praise_info", new ArrayList<Object>());
        m.put("info_comment_info", new ArrayList<Object>());
        return m;
    }

    /** The circle of the user's classes, one post (community_id), one person's album (type, release_id), or favourites. */
    private Object moments(Map<String, String> p, String base, boolean favouritesOnly) {
        String me = who(p.get("identity"), p.get("user_id"));
        Set<String> classes = circleClasses(p.get("identity"), p.get("user_id"));
        String release = p.containsKey("release_id") ? who(p.get("release_identity"), p.get("release_id")) : null;
        Set<String> favs = favourites.get(me);
        List<Object> list = new ArrayList<Object>();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>(server.table("xt_moments"));
        Collections.reverse(rows);
        for (Map<String, String> r : rows) {
            boolean take = p.containsKey("community_id") ? r.get("id").equals(p.get("community_id"))
                    : favouritesOnly ? favs != null && favs.contains(r.get("id"))
                    : release != null ? r.get("author").equals(release) : !Collections.disjoint(classes, StoreServer.split(r.get("class_id")));
            if (take) list.add(moment(r, me, base));
        }
        int offset = StoreServer.toInt(p.get("offset"), 0), limit = StoreServer.toInt(p.get("limit"), 20);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("timestamp", rows.isEmpty() ? "" : rows.get(0).get("time"));
        result.put("informations", list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + limit)));
        Map<String, Object> m = ok();
        m.put("result", result);
        return m;
    }

    /** A post to the class circle of the author's classes: the text first (answers community_id), then a picture a call (info_id). */
    private Object postMoment(Map<String, String> p) {
        Map<String, String> r = find("xt_moments", "id", p.get("info_id"));
        if (r == null) {
            if (person(p.get("identity"), p.get("user_id")) == null) return fail("1", "用户不存在");
            String content = p.get("content") == null ? "" : new String(Base64.getDecoder().decode(p.get("content")), StoreServer.UTF8);
            r = add("xt_moments", "id", row("id", "", "class_id", String.join(",", circleClasses(p.get("identity"), p.get("user_id"))),
                    "author", who(p.get("identity"), p.get("user_id")), "content", content, "time", now(), "pictures", ""));
        }
        r.put("pictures", addPicture(r.get("pictures"), p, "moment" + r.get("id")));
        Map<String, Object> m = ok();
        m.put("community_id", r.get("id"));
        return m;
    }

    private Object favourite(Map<String, String> p) {
        if (find("xt_moments", "id", p.get("info_id")) == null) return fail("1", "动态不存在");
        String me = who(p.get("identity"), p.get("user_id"));
        if (!favourites.containsKey(me)) favourites.put(me, new HashSet<String>());
        if ("1".equals(p.get("remove"))) favourites.get(me).remove(p.get("info_id"));
        else favourites.get(me).add(p.get("info_id"));
        return ok();
    }

    /** Deletes the user's own post (identity "_t" / "_s"). */
    private Object deleteMoment(Map<String, String> p) {
        Map<String, String> r = find("xt_moments", "id", p.get("info_id"));
        String me = ("_t".equals(p.get("identity")) ? "t" : "s") + p.get("user_id");
        if (r == null || !r.get("author").equals(me)) return fail("1", "只能删除自己的动态");
        server.table("xt_moments").remove(r);
        return ok();
    }
}
