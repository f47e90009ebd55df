// Stand-in backend (see Backend): endpoints of the app's start, log in and register, SMS and captcha codes, passwords,
// the social-security card login and the launch tracking. Seed accounts come from account.json, card holders from
// account-cards.json, the released app versions from account-version.json and table "releases".
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

final class AccountApi {
    /** The key of the captcha shown by sendImgCode (an image loaded without any id to pair it with). */
    static final String IMG_KEY = "sendImgCode";
    static final String CARD_PAGE = "https://api.urbanhub.example/api/ncapi/api/social/cardpage";

    private AccountApi() {
    }

    static void install(Backend b) {
        Store s = b.store;
        seed(s);

        // start of the app
        b.route("/api/ncouth/user/checklogin", r -> r.account() == null ? Reply.fail(401, "登录已过期") : Reply.ok(null));
        b.route("/api/ncouth/user/refresToken", r -> refreshToken(s, r));
        b.route("/api/app/writetrackermore", r -> track(s, r));
        b.prefix("/api/app/exclude/checkAppVersion/", r -> appVersion(b, r));
        b.prefix("/download/", r -> download(s, r));

        // captcha and SMS codes
        b.route("/api/ncapi/apiSms/sendNewImgCode", r -> {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String image = "data:image/png;base64," + Base64.getEncoder().encodeToString(png(s.newCaptcha(uuid)));
            s.insert("imgcode", UserApi.row("uuid", uuid));
            return Reply.ok(UserApi.row("images", image, "uuid", uuid));
        });
        b.route("/api/ncapi/apiSms/sendImgCode", r -> png(s.newCaptcha(IMG_KEY)));
        b.route("/api/ncapi/apiSms/sendSmsCode", r -> sendSms(s, r));
        b.route("/api/ncapi/apiSms/sendNewSmsVerificationCode", r -> sendSms(s, r));
        b.route("/api/ncapi/apiSms/matcheCodeAndGetPhone", r -> "GET".equals(r.method) ? matchCode(s, r) : codeLogin(s, r));

        // log in and register
        b.route("/api/ncouth/login/accountlogin", r -> accountLogin(s, r));
        b.route("/api/ncouth/login/newuserlogin", r -> cipherLogin(s, b, r));
        b.route("/api/ncouth/login/smslogin", r -> smsLogin(s, r));
        b.route("/api/ncapi/api/member/newRegister", r -> register(s, b, r));
        b.route("/api/ncouth/user/getuserinfo", r -> r.account() == null ? Reply.unauthorized() : Reply.ok(user(r.account())));

        // passwords
        b.route("/api/ncapi/api/member/resetNewPassword", r -> resetPassword(s, b, r));
        b.route("/api/ncapi/api/member/newPassword", r -> changePassword(b, r));
        b.route("/api/ncapi/api/member/setPass", r -> setPassword(b, r));
        b.route("/api/ncapi/api/member/exitFirstMember", AccountApi::firstMember);

        // social-security card
        b.route("/api/ncapi/api/social/exitSocialUserInfoByIdCardAndName",
                r -> holder(r.param("idcard", ""), r.param("username", "")) == null
                        ? Reply.fail(400, "未查询到社保卡信息") : Reply.ok(null));
        b.route("/api/ncapi/api/social/exitSocialByNameAndCard", r -> cardAuthorize(s, r));
        b.route("/api/ncapi/api/social/cardpage", r -> cardPage(s, r));
        b.route("/api/ncouth/login/cardlogin", r -> cardLogin(s, r));
        b.route("/api/ncouth/login/cardandphonelogin", r -> cardPhoneLogin(s, r));
    }

    /** The accounts of account.json, with their passwords. */
    private static void seed(Store s) {
        for (JsonElement e : Backend.data("account").getAsJsonObject().getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Store.Account a = s.register(o.get("phone").getAsString(), o.get("password").getAsString());
            a.name = o.get("name").getAsString();
            a.idCard = o.get("idCard").getAsString();
            a.nickname = o.get("nickname").getAsString();
            a.type = o.get("type").getAsString();
            a.extra.put("sex", o.get("sex").getAsString());
            if (o.has("mustReset")) a.extra.put("mustReset", true);
            if (o.has("isEnterprise")) a.extra.put("isEnterprise", o.get("isEnterprise").getAsString());
            if (o.has("company")) a.extra.put("company", UserApi.map(o.getAsJsonObject("company")));
        }
    }

    // ---- start of the app ----

    /** Form refulttoken: a new access token for the refresh token given at login; the refresh token stays. */
    private static Object refreshToken(Store s, Req r) {
        String refresh = r.param("refulttoken", "");
        if (refresh.isEmpty()) return Reply.fail(400, "refulttoken不能为空");
        Map<String, Object> row = UserApi.find(s.table("refreshtoken"), "refresh_token", refresh);
        if (row == null) return Reply.fail(401, "登录已过期");
        return Reply.ok(loginBean(s, s.account((String) row.get("phone")), refresh));
    }

    /** The launch report (OpenAppinfoUpdataBean), kept in table "tracks" with the account's phone. */
    private static Object track(Store s, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.unauthorized();
        Map<String, Object> row = new LinkedHashMap<>(r.params);
        row.put("phone", a.phone);
        row.put("createtime", UserApi.now());
        s.insert("tracks", row);
        return Reply.ok(null);
    }

    /** The releases of account-version.json, then those added to table "releases". */
    private static List<JsonObject> releases(Store s) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : Backend.data("account-version").getAsJsonObject().getAsJsonArray("releases")) {
            all.add(e.getAsJsonObject());
        }
        for (Map<String, Object> row : new ArrayList<>(s.table("releases"))) {
            all.add(Backend.GSON.toJsonTree(row).getAsJsonObject());
        }
        return all;
    }

    /** The newest release for the device type at the end of the path (1 Android), its package on this server. */
    private static Object appVersion(Backend b, Req r) {
        String type = r.path.substring(r.path.lastIndexOf('/') + 1);
        JsonObject latest = null;
        for (JsonObject o : releases(b.store)) {
            if (o.get("devicetype").getAsString().equals(type)
                    && (latest == null || newer(o.get("version").getAsString(), latest.get("version").getAsString()))) {
                latest = o;
            }
        }
        if (latest == null) return Reply.fail(404, "暂无版本信息");
        JsonObject answer = latest.deepCopy();
        answer.addProperty("url", b.url() + URI.create(latest.get("url").getAsString()).getPath());
        return Reply.ok(answer);
    }

    /** The package of the release whose url has this path: "size" bytes (default 256 KiB); HTTP 404 for no release. */
    private static Object download(Store s, Req r) {
        for (JsonObject o : releases(s)) {
            if (URI.create(o.get("url").getAsString()).getPath().equals(r.path)) {
                return new byte[o.has("size") ? o.get("size").getAsInt() : 256 * 1024];
            }
        }
        return Reply.status(404, Reply.fail(404, "no such file: " + r.path));
    }

    private static boolean newer(String v, String than) {
        String[] a = v.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    // ---- captcha and SMS codes ----

    /**
     * JSON {phone | phoneNo, type, [uuid, code]}: the captcha is checked when one is sent (by uuid, or the sendImgCode
     * one when there is no uuid); type register needs a new phone, type password a registered one. The code goes to
     * the phone (Store.sendSms); the key returned pairs it with the phone and type in table "smskey".
     */
    private static Object sendSms(Store s, Req r) {
        String phone = r.param("phone", r.param("phoneNo", ""));
        String type = r.param("type", "");
        if (!phone.matches("1\\d{10}")) return Reply.fail(400, "手机号格式不正确");
        String uuid = r.param("uuid", "");
        String captcha = r.param("code", "");
        if (!uuid.isEmpty() || !captcha.isEmpty()) {
            if (!s.checkCaptcha(uuid.isEmpty() ? IMG_KEY : uuid, captcha)) return Reply.fail(400, "图形验证码错误");
        }
        if (type.equals("register") && s.account(phone) != null) return Reply.fail(400, "该手机号已注册");
        if (type.equals("password") && s.account(phone) == null) return Reply.fail(400, "该手机号未注册");
        s.sendSms(phone);
        String key = UUID.randomUUID().toString().replace("-", "");
        s.insert("smskey", UserApi.row("key", key, "phone", phone, "type", type));
        return Reply.ok(UserApi.row("key", key));
    }

    /** Null when the code is the one last sent to the phone under this key and type (it is then used up). */
    private static String checkCode(Store s, String key, String phone, String type, String code) {
        Map<String, Object> row = UserApi.find(s.table("smskey"), "key", key);
        if (row == null || !row.get("phone").equals(phone) || !row.get("type").equals(type)) return "验证码已失效，请重新获取";
        if (!s.checkSms(phone, code)) return "验证码错误";
        return null;
    }

    /** GET key, code, type: checks the code and answers the phone in "message"; type password allows one reset. */
    private static Object matchCode(Store s, Req r) {
        String key = r.param("key", "");
        Map<String, Object> row = UserApi.find(s.table("smskey"), "key", key);
        if (row == null) return Reply.fail(400, "验证码已失效，请重新获取");
        String phone = (String) row.get("phone");
        String type = r.param("type", "");
        String failure = checkCode(s, key, phone, type, r.param("code"));
        if (failure != null) return Reply.fail(400, failure);
        if (type.equals("password")) s.insert("passwordreset", UserApi.row("phone", phone));
        Map<String, Object> m = Reply.ok(null);
        m.put("message", phone);
        return m;
    }

    /** POST JSON {phoneNo, code} (LoginActivity): logs in with the SMS code; a new phone gets an account. */
    private static Object codeLogin(Store s, Req r) {
        String phone = r.param("phoneNo", "");
        if (!s.checkSms(phone, r.param("code"))) return Reply.fail(400, "验证码错误");
        Store.Account a = s.account(phone);
        if (a == null) a = s.register(phone, null);
        return Reply.ok(loginBean(s, a, null));
    }

    // ---- log in and register ----

    /** JSON {username, password (plain), entryId 0 person | 1 legal person}. */
    private static Object accountLogin(Store s, Req r) {
        Store.Account a = s.account(r.param("username", ""));
        String password = r.param("password", "");
        if (a == null) return Reply.fail(400, "该手机号未注册");
        if (r.intParam("entryId", 0) == 1 && !enterprise(a)) return Reply.fail(400, "该账号不是法人账号");
        if (a.password == null) return Reply.fail(400, "该账号未设置密码，请使用验证码登录");
        if (!a.password.equals(password)) return Reply.fail(400, "账号或密码错误");
        if (a.extra.containsKey("mustReset")) return Reply.fail(501, "密码已过期，请重置密码");
        return Reply.ok(loginBean(s, a, null));
    }

    /** JSON {username, password} both RSA-encrypted, {uuid, code} the captcha. */
    private static Object cipherLogin(Store s, Backend b, Req r) {
        if (!s.checkCaptcha(r.param("uuid", ""), r.param("code"))) return Reply.fail(400, "图形验证码错误");
        Store.Account a = s.account(b.decrypt(r.param("username")));
        String password = b.decrypt(r.param("password"));
        if (a == null || password == null || !password.equals(a.password)) return Reply.fail(400, "账号或密码错误");
        if (a.extra.containsKey("mustReset")) return Reply.fail(501, "密码已过期，请重置密码");
        return Reply.ok(loginBean(s, a, null));
    }

    /** JSON {phone, key, code, entryId}: a new phone gets an account (isFirst "true" until a password is set). */
    private static Object smsLogin(Store s, Req r) {
        String phone = r.param("phone", "");
        String failure = checkCode(s, r.param("key", ""), phone, "login", r.param("code"));
        if (failure != null) return Reply.fail(400, failure);
        Store.Account a = s.account(phone);
        if (r.intParam("entryId", 0) == 1 && (a == null || !enterprise(a))) return Reply.fail(400, "该账号不是法人账号");
        if (a == null) a = s.register(phone, null);
        return Reply.ok(loginBean(s, a, null));
    }

    /** JSON {username: phone, password: RSA, code, key}. */
    private static Object register(Store s, Backend b, Req r) {
        String phone = r.param("username", "");
        String password = b.decrypt(r.param("password"));
        if (password == null) return Reply.fail(400, "密码格式不正确");
        String failure = checkCode(s, r.param("key", ""), phone, "register", r.param("code"));
        if (failure != null) return Reply.fail(400, failure);
        if (s.account(phone) != null) return Reply.fail(400, "该手机号已注册");
        recordPassword(s.register(phone, null), password);
        return Reply.ok(null);
    }

    /** The LoginBean: a new access token, and the refresh token (a new one when null). */
    private static Map<String, Object> loginBean(Store s, Store.Account a, String refresh) {
        if (refresh == null) {
            refresh = UUID.randomUUID().toString().replace("-", "");
            s.insert("refreshtoken", UserApi.row("refresh_token", refresh, "phone", a.phone));
        }
        return UserApi.row("access_token", s.login(a), "token_type", "bearer", "refresh_token", refresh,
                "expires_in", 7200, "scope", "all", "isFirst", a.password == null ? "true" : "false");
    }

    /** The UserBean; username is null until the real name is known, so the app shows the nickname. */
    private static Map<String, Object> user(Store.Account a) {
        Object cars = a.extra.get("carList");
        return UserApi.row("idCard", a.idCard, "username", a.name.isEmpty() ? null : a.name, "phone", a.phone,
                "sex", a.extra.getOrDefault("sex", ""), "nickname", a.nickname, "source", "1", "userid", a.id,
                "headimgurl", a.headimgurl, "carList", cars == null ? List.of() : cars, "uuid", a.id,
                "isEnterprise", enterprise(a) ? "true" : "false");
    }

    private static boolean enterprise(Store.Account a) {
        return "true".equals(a.extra.get("isEnterprise"));
    }

    // ---- passwords ----

    /** JSON {newPassword, password: RSA, phone}: allowed once after the phone matched a code of type password. */
    private static Object resetPassword(Store s, Backend b, Req r) {
        String phone = r.param("phone", "");
        Map<String, Object> reset = UserApi.find(s.table("passwordreset"), "phone", phone);
        Store.Account a = s.account(phone);
        if (reset == null || a == null) return Reply.fail(400, "请先验证手机号");
        String password = b.decrypt(r.param("newPassword"));
        if (password == null || b.decrypt(r.param("password")) == null) return Reply.fail(400, "密码格式不正确");
        s.table("passwordreset").remove(reset);
        recordPassword(a, password);
        return Reply.ok(null);
    }

    /** JSON {oldPassword, newPassword, password} RSA-encrypted, header token: the old password must be the current one. */
    private static Object changePassword(Backend b, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        if (a.password == null) return Reply.fail(400, "尚未设置密码");
        String old = b.decrypt(r.param("oldPassword"));
        String password = b.decrypt(r.param("newPassword"));
        if (old == null || password == null || b.decrypt(r.param("password")) == null) {
            return Reply.fail(400, "密码格式不正确");
        }
        if (!old.equals(a.password)) return Reply.fail(400, "原密码错误");
        recordPassword(a, password);
        return Reply.ok(null);
    }

    /** GET password (RSA), Authorization bearer: the first password of an account made by SMS or card login. */
    private static Object setPassword(Backend b, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        if (a.password != null) return Reply.fail(400, "已设置过密码");
        String password = b.decrypt(r.param("password"));
        if (password == null) return Reply.fail(400, "密码格式不正确");
        recordPassword(a, password);
        return Reply.ok(null);
    }

    /** Authorization bearer: success when the account has no password yet. */
    private static Object firstMember(Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.unauthorized();
        boolean first = a.password == null;
        Map<String, Object> m = UserApi.page(List.of(), 1, 10);
        m.put("success", first);
        m.put("message", first ? "未设置密码" : "已设置密码");
        return m;
    }

    /** The account's current password (an expired one is replaced with it). */
    private static void recordPassword(Store.Account a, String password) {
        a.password = password;
        a.extra.remove("mustReset");
    }

    // ---- social-security card ----

    /** The card holder of account-cards.json with this ID number (and name, when given). */
    private static JsonObject holder(String idCard, String name) {
        for (JsonElement e : Backend.data("account-cards").getAsJsonObject().getAsJsonArray("holders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("idCard").getAsString().equalsIgnoreCase(idCard)
                    && (name == null || o.get("name").getAsString().equals(name))) {
                return o;
            }
        }
        return null;
    }

    /** JSON {idcard, username}: a one-time card code; message is {"resp": the card page that hands it to the app}. */
    private static Object cardAuthorize(Store s, Req r) {
        JsonObject h = holder(r.param("idcard", ""), r.param("username", ""));
        if (h == null) return Reply.fail(400, "未查询到社保卡信息");
        String code = UUID.randomUUID().toString().replace("-", "");
        s.insert("socialcode", UserApi.row("code", code, "idCard", h.get("idCard").getAsString()));
        Map<String, Object> m = Reply.ok(null);
        m.put("message", Backend.GSON.toJson(UserApi.row("resp", CARD_PAGE + "?code=" + code)));
        return m;
    }

    /** The card page: the holder confirms, and the page gives the code to the app (cityApp.getSocialCode). */
    private static Object cardPage(Store s, Req r) {
        String code = r.param("code", "");
        Map<String, Object> row = UserApi.find(s.table("socialcode"), "code", code);
        String head = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>社保卡登录</title></head><body>";
        if (row == null) return head + "<p>授权已失效，请返回重新登录</p></body></html>";
        String name = holder((String) row.get("idCard"), null).get("name").getAsString();
        return head + "<p>持卡人：*" + name.substring(1) + "</p>"
                + "<button onclick=\"cityApp.getSocialCode('" + code + "')\">确认登录</button></body></html>";
    }

    /**
     * JSON {code}: the card code, used up. A card with a phone (account-cards.json, or bound later) logs that phone's
     * account in (havephone 1); otherwise a tranid for cardandphonelogin (havephone 0).
     */
    private static Object cardLogin(Store s, Req r) {
        Map<String, Object> row = UserApi.find(s.table("socialcode"), "code", r.param("code", ""));
        if (row == null) return Reply.fail(400, "社保卡授权码无效");
        s.table("socialcode").remove(row);
        JsonObject h = holder((String) row.get("idCard"), null);
        Map<String, Object> bound = UserApi.find(s.table("cardphone"), "idCard", row.get("idCard"));
        String phone = bound != null ? (String) bound.get("phone") : h.get("phone").getAsString();
        if (phone.isEmpty()) {
            String tranid = UUID.randomUUID().toString().replace("-", "");
            s.insert("socialtran", UserApi.row("tranid", tranid, "idCard", row.get("idCard")));
            return Reply.ok(UserApi.row("tranid", tranid, "access_token", "", "token_type", "", "refresh_token", "",
                    "scope", "", "expires_in", 0, "havephone", 0));
        }
        Map<String, Object> social = loginBean(s, cardAccount(s, phone, h), null);
        social.remove("isFirst");
        social.put("tranid", "");
        social.put("havephone", 1);
        return Reply.ok(social);
    }

    /** JSON {tranid, phone, key, code}: binds the phone (SMS code of type social) to the card and logs in. */
    private static Object cardPhoneLogin(Store s, Req r) {
        Map<String, Object> tran = UserApi.find(s.table("socialtran"), "tranid", r.param("tranid", ""));
        if (tran == null) return Reply.fail(400, "社保卡登录已失效，请重新登录");
        String phone = r.param("phone", "");
        String failure = checkCode(s, r.param("key", ""), phone, "social", r.param("code"));
        if (failure != null) return Reply.fail(400, failure);
        String idCard = (String) tran.get("idCard");
        Store.Account a = s.account(phone);
        if (a != null && !a.idCard.isEmpty() && !a.idCard.equalsIgnoreCase(idCard)) {
            return Reply.fail(400, "该手机号已绑定其他身份");
        }
        s.table("socialtran").remove(tran);
        s.insert("cardphone", UserApi.row("idCard", idCard, "phone", phone));
        return Reply.ok(loginBean(s, cardAccount(s, phone, holder(idCard, null)), null));
    }

    /** The phone's account (new if needed), with the card holder's real name and ID number. */
    private static Store.Account cardAccount(Store s, String phone, JsonObject h) {
        Store.Account a = s.account(phone);
        if (a == null) a = s.register(phone, null);
        a.name = h.get("name").getAsString();
        a.idCard = h.get("idCard").getAsString();
        return a;
    }

    // ---- images ----

    /** A captcha picture of the text. */
    static byte[] png(String text) throws IOException {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F4F7));
        g.fillRect(0, 0, 120, 44);
        g.setColor(new Color(0x3366CC));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < text.length(); i++) g.drawString(text.substring(i, i + 1), 14 + i * 25, 32 + (i % 2) * 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
