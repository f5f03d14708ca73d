/*
 * Stand-in part of the app's server (see Server): accounts, verification codes, sessions and
 * avatars, all in memory.
 */
package net.cyneza.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Paths: /sms/sendVerifyCodeForRegister, /user/regist, /user/login, /user/loginWithRegistrationId,
 * /user/loginWithWx, /user/forget, /user/security/logout, /user/security/info,
 * /user/security/updateUserName, /user/security/updateUserPic. Passwords arrive as SHA-256 hex and are
 * kept so; each sign-in issues a new token, which makes the previous one stale.
 */
final class Accounts {
    private static final long CODE_LIFE = 10 * 60 * 1000;

    /** One account. */
    static final class User {
        String id, phone, password, token, nickname, avatar, wx, regId;
        double balance;
        int unread;
        int avatarVersion;
        Server.Part avatarFile;
        final List<Shop.CartItem> cart = new ArrayList<>();
    }

    private final Server server;
    private final Map<String, User> byId = new LinkedHashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byWx = new HashMap<>();
    /** phone#type -> {code, expiry}. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;
    private Map<String, String> userPages = new HashMap<>();

    Accounts(Server s) {
        server = s;
        s.route("/sms/sendVerifyCodeForRegister", this::sendCode);
        s.route("/user/regist", this::signUp);
        s.route("/user/login", r -> signIn(r, false));
        s.route("/user/loginWithRegistrationId", r -> signIn(r, true));
        s.route("/user/loginWithWx", this::weChat);
        s.route("/user/forget", this::reset);
        s.route("/user/security/logout", r -> {
            r.user.token = null;
            return map("userId", r.user.id);
        });
        s.route("/user/security/info", r -> baseInfo(r.user));
        s.route("/user/security/updateUserName", this::nickname);
        s.route("/user/security/updateUserPic", this::avatar);
    }

    /** Accounts of the catalogue (plain passwords there) and the web pages of the me tab. */
    void seed(JsonObject catalog) {
        for (Map.Entry<String, JsonElement> e : catalog.getAsJsonObject("userPages").entrySet()) {
            userPages.put(e.getKey(), e.getValue().getAsJsonObject().get("url").getAsString());
        }
        for (JsonElement e : catalog.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            User u = newUser(a.get("phone").getAsString(), Settings.sha256(a.get("password").getAsString()));
            u.nickname = a.get("nickname").getAsString();
            u.balance = a.get("balance").getAsDouble();
        }
    }

    String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    String[] create(String phone, String password) {
        if (byPhone.containsKey(phone)) throw new IllegalStateException("phone already registered: " + phone);
        User u = newUser(phone, Settings.sha256(password));
        return new String[]{u.id, newToken(u)};
    }

    User user(String id) throws Server.Fail {
        User u = id == null ? null : byId.get(id);
        if (u == null) throw new Server.Fail(1, "no such user " + id);
        return u;
    }

    /**
     * The user of a /security/ request: Authorization header, androidparams001 (server key) and the
     * user's current token.
     */
    User session(Server.Req r) throws Server.Fail {
        Settings k = server.settings;
        if (!k.complete()) throw new Server.Fail(1, "server keys not configured");
        if (!k.authorization.equals(r.headers.getFirst("Authorization"))) {
            throw new Server.Fail(1, "bad Authorization header");
        }
        return signedIn(r.p("androidparams001"), k.aesKeyServer);
    }

    /**
     * The user named by encrypted client params (accessUserId, accessToken, timestamp, mdtoken).
     */
    User signedIn(String params, String key) throws Server.Fail {
        if (params == null || params.isEmpty() || key == null) throw new Server.Fail(3, "请先登录");
        Map<String, String> p;
        try {
            p = Settings.pairs(Settings.decrypt(params, key));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Server.Fail(3, "请先登录");
        }
        String id = p.get("accessUserId"), token = p.get("accessToken");
        if (id == null || id.isEmpty() || "null".equals(id)) throw new Server.Fail(3, "请先登录");
        String md = Settings.sha256(token + id + p.get("timestamp") + server.settings.sha256Key);
        User u = byId.get(id);
        if (!md.equals(p.get("mdtoken")) || u == null || u.token == null || !u.token.equals(token)) {
            throw new Server.Fail(3, "登录已失效，请重新登录");
        }
        return u;
    }

    Server.Part avatar(String path) {
        String[] parts = path.split("/"); // "", "avatar", id, "n.png"
        User u = parts.length == 4 ? byId.get(parts[2]) : null;
        return u == null || !parts[3].equals(u.avatarVersion + ".png") ? null : u.avatarFile;
    }

    private Object sendCode(Server.Req r) throws Server.Fail {
        String phone = phone(r);
        int type = r.num("useVerifyCode", -1);
        if (type == 0 && byPhone.containsKey(phone)) throw new Server.Fail(2, "该手机号已注册");
        if (type == 1 && !byPhone.containsKey(phone)) throw new Server.Fail(2, "该手机号尚未注册");
        if (type != 0 && type != 1) throw new Server.Fail(1, "bad useVerifyCode " + type);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "#" + type, new String[]{code, Long.toString(System.currentTimeMillis() + CODE_LIFE)});
        lastCodes.put(phone, code);
        // The code is only printed to this server's console, so it is read from the log or through
        // lastCode. It is not sent by text message as the app's real server does.
        System.out.println("[短信] " + phone + (type == 0 ? " 注册" : " 找回密码") + "验证码: " + code + "，10 分钟内有效");
        return map("verifyCodeId", UUID.randomUUID().toString());
    }

    private void useCode(String phone, int type, String code) throws Server.Fail {
        String[] c = codes.get(phone + "#" + type);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) {
            throw new Server.Fail(2, "验证码错误或已过期");
        }
        codes.remove(phone + "#" + type);
    }

    private Object signUp(Server.Req r) throws Server.Fail {
        String phone = phone(r);
        if (byPhone.containsKey(phone)) throw new Server.Fail(2, "该手机号已注册");
        String password = password(r);
        useCode(phone, 0, r.need("captcha"));
        User u = newUser(phone, password);
        return userKey(u, newToken(u));
    }

    private Object signIn(Server.Req r, boolean withRegId) throws Server.Fail {
        User u = byPhone.get(phone(r));
        if (u == null) throw new Server.Fail(2, "该手机号尚未注册");
        if (!u.password.equals(password(r))) throw new Server.Fail(2, "密码错误");
        if (withRegId) u.regId = r.p("registrationId");
        return map("id", u.id, "token", newToken(u));
    }

    /** The account of a WeChat union id (else open id), created with the WeChat name and head on first login. */
    private Object weChat(Server.Req r) throws Server.Fail {
        String union = r.p("unionId"), open = r.p("openId");
        String key = union != null && !union.isEmpty() ? union : open;
        if (key == null || key.isEmpty()) throw new Server.Fail(2, "微信授权失败，请重试");
        User u = byWx.get(key);
        if (u == null) {
            u = newUser(null, null);
            u.wx = key;
            String nick = r.p("nickName"), head = r.p("headUrl");
            if (nick != null && !nick.trim().isEmpty()) u.nickname = nick.trim();
            if (head != null && head.startsWith("http")) u.avatar = head;
            byWx.put(key, u);
        }
        u.regId = r.p("registrationId");
        return map("id", u.id, "token", newToken(u));
    }

    private Object reset(Server.Req r) throws Server.Fail {
        String phone = phone(r);
        User u = byPhone.get(phone);
        if (u == null) throw new Server.Fail(2, "该手机号尚未注册");
        String password = password(r);
        useCode(phone, 1, r.need("captcha"));
        u.password = password;
        return userKey(u, newToken(u));
    }

    private Object nickname(Server.Req r) throws Server.Fail {
        String name = r.p("userName") == null ? "" : r.p("userName").trim();
        if (name.isEmpty()) throw new Server.Fail(2, "昵称不能为空");
        if (name.length() > 16) throw new Server.Fail(2, "昵称不能超过16个字");
        r.user.nickname = name;
        return map("userName", name);
    }

    private Object avatar(Server.Req r) throws Server.Fail {
        Server.Part f = r.files.get("file");
        if (f == null || f.data.length == 0) throw new Server.Fail(2, "请选择头像图片");
        User u = r.user;
        u.avatarFile = f;
        u.avatar = server.base + "/avatar/" + u.id + "/" + (++u.avatarVersion) + ".png";
        return map("urlPath", u.avatar);
    }

    Map<String, Object> baseInfo(User u) {
        Map<String, Object> m = map("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "balance", u.balance,
                "phone", u.phone);
        for (Map.Entry<String, String> e : userPages.entrySet()) {
            m.put(e.getKey(), e.getValue() + "?userId=" + u.id);
        }
        return m;
    }

    private User newUser(String phone, String password) {
        User u = new User();
        u.id = Integer.toString(nextId++);
        u.phone = phone;
        u.password = password;
        u.nickname = phone == null ? "用户" + u.id : "用户" + phone.substring(phone.length() - 4);
        u.avatar = server.base + "/img/avatar-" + u.id + ".png";
        u.unread = 1; // the welcome message
        byId.put(u.id, u);
        if (phone != null) byPhone.put(phone, u);
        return u;
    }

    private static String newToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    private static Object userKey(User u, String token) {
        return map("accessId", u.id, "accessToken", token);
    }

    private static String phone(Server.Req r) throws Server.Fail {
        String phone = r.p("phone") != null ? r.p("phone") : r.p("userName");
        if (phone == null || !phone.trim().matches("1\\d{10}")) throw new Server.Fail(2, "请输入正确的手机号");
        return phone.trim();
    }

    private static String password(Server.Req r) throws Server.Fail {
        String pw = r.p("password");
        if (pw == null || !pw.matches("[0-9a-f]{64}")) throw new Server.Fail(2, "密码格式不正确");
        return pw;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
