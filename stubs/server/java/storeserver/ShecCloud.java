/*
 * Stands in for the Shanghai education cloud's (上海教育云) OAuth host, under /shec: its sign-in page hands out a code
 * for an account of data/shec_users.tsv, the code buys an access token, the token tells who it is; the store's
 * thirdlogin/third_login signs that account's store user in (one is made on its first sign-in).
 */
package storeserver;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class ShecCloud {
    private final StoreServer s;
    private final Map<String, Map<String, String>> codes = new HashMap<String, Map<String, String>>();
    private final Map<String, Map<String, String>> tokens = new HashMap<String, Map<String, String>>();

    ShecCloud(StoreServer s) {
        this.s = s;
    }

    /** /shec (the sign-in page; with username and password it redirects back with a code), /shec/oauth/GetAccessToken, GetUserInfo. */
    Object api(String action, Map<String, String> p) {
        if (action == null) {
            for (Map<String, String> a : s.table("shec_users")) {
                if (a.get("username").equals(p.get("username")) && a.get("password").equals(p.get("password"))) {
                    String code = secret();
                    codes.put(code, a);
                    return URI.create(p.get("redirect_uri") + "?code=" + code);
                }
            }
            return "<html><body><form>" + (p.containsKey("username") ? "<p>用户名或密码错误</p>" : "")
                    + "<input name=\"username\"><input name=\"password\" type=\"password\"><input type=\"hidden\" name=\"redirect_uri\" value=\""
                    + p.get("redirect_uri") + "\"><input type=\"submit\" value=\"登录\"></form></body></html>";
        }
        if ("GetAccessToken".equals(action)) {
            Map<String, String> a = codes.remove(p.get("code"));
            if (a == null) return StoreServer.fail("1", "授权码无效");
            String token = secret();
            tokens.put(token, a);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("access_token", token);
            m.put("refresh_token", secret());
            m.put("expires_in", 7200);
            m.put("scope", "1");
            m.put("token_type", "bearer");
            return m;
        }
        if ("GetUserInfo".equals(action)) {
            Map<String, String> a = tokens.get(p.get("access_token"));
            if (a == null) return StoreServer.fail("2", "令牌无效");
            Map<String, Object> m = StoreServer.ok();
            m.put("uid", a.get("uid"));
            m.put("name", a.get("name"));
            return m;
        }
        return null;
    }

    private static String secret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** thirdlogin/third_login: the store user of the token's cloud account, with its school as org_id (statuscode 2: sign in again). */
    Object login(Map<String, String> p) {
        Map<String, String> a = tokens.get(p.get("access_token"));
        if (a == null) return StoreServer.fail("2", "登录已过期，请重新登录");
        if (s.user(a.get("user")) == null) {
            Map<String, String> q = new HashMap<String, String>();
            q.put("username", "shec_" + a.get("uid"));
            Map<String, String> u = s.newUser(q);
            u.put("truename", a.get("name"));
            a.put("user", u.get("id"));
        }
        Map<String, Object> m = s.userFields(s.user(a.get("user")));
        m.put("org_id", StoreServer.toInt(a.get("org"), 0)); // the app's User.thirdId
        return m;
    }
}
