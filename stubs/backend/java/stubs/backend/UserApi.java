// Stand-in backend (see Backend): endpoints of the user centre: avatar, personal QR code, company binding, car plates,
// the RongCloud token, messages and their read state, the health code, real-name approval and face checks.
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers path and prefix handlers on the Backend; each handler takes the request, works on the
 * Backend's Store and returns an object for the Backend to send, mostly built with Reply and the
 * row helper. Apart from the RongCloud, message list and message detail handlers, each handler
 * first looks up the session's account and refuses when there is none. State carries across calls
 * through Store tables and through the account's fields and extra map, so some calls only work in
 * order: an avatar upload, then updateMemberHeadimgurl with its url, then the image fetch;
 * getQRid, then getIdCard once uniscid has been written into the companyqr row; rpmanual/token,
 * then its result once idCardNumber has been put into the rpbiz row; readmessage rows, which
 * listmessage then reports as read. Fixed companies, RongCloud keys and messages come from
 * Backend.data. The static helpers at the end build rows, pages and maps, search tables while
 * holding the table's lock, check ID numbers and hash with SHA-1.
 */
final class UserApi {
    static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private UserApi() {
    }

    static void install(Backend b) {
        b.route("/api/ncapi/apiFile/minio/upload", r -> upload(b.store, r));
        b.route("/api/ncapi/api/member/updateMemberHeadimgurl", r -> updateHeadimgurl(b.store, r));
        b.prefix("/cbgw/user-avatar/", r -> avatar(b.store, r));
        b.route("/api/app/exclude/getIndexQRCode", r -> indexQrCode(b.store, r));
        b.route("/api//app/exclude/verifyLoginQRCode", r -> verifyLoginQrCode(b.store, r));
        b.route("/api/ncapi/api/enterpriseAuth/getQRid", r -> companyQrId(b.store, r));
        b.route("/api/ncapi/api/enterpriseAuth/getIdCard", r -> companyCheck(b.store, r));
        b.route("/api/ncapi/api/enterpriseAuth/getAuthenticationInfo", UserApi::companyInfo);
        b.route("/api/ncouth/user/updatecarno", UserApi::updateCarNo);
        b.route("/user/getToken.json", r -> rongToken(b.store, r));
        b.route("/api/complaintapi/message/listmessage", r -> listMessage(b.store, r));
        b.prefix("/api/exclude/listMessageBroadcastDetail/", UserApi::messageDetail);
        b.prefix("/api/complaintapi/message/readmessage/", r -> readMessage(b.store, r));
        b.route("/api/complaintapi/ctm/gethealthcode", UserApi::healthCode);
        b.route("/api/ncapi/apiFile/verificationNewIdCard", UserApi::verifyIdCard);
        b.route("/api/ncapi/apiFile/discernFace", UserApi::discernFace);
        b.route("/api/ncapi/cloudauth/rpmanual/token", r -> rpToken(b.store, r));
        b.prefix("/api/ncapi/cloudauth/rpmanual/result/", r -> rpResult(b.store, r));
        b.route("/health2/user/api/v1/oauth2/userInfo/modify", UserApi::modifyUserInfo);
    }

    // ---- avatar ----

    /** Multipart "file", kept in table "avatar"; data.url is what updateMemberHeadimgurl then takes. */
    private static Object upload(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) return Reply.fail(400, "上传文件不能为空");
        String name = "headImage" + System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8) + ".jpeg";
        store.insert("avatar", row("url", "/" + name, "userid", a.id, "file", file));
        return Reply.ok(row("name", name, "url", "/" + name));
    }

    private static Object updateHeadimgurl(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        Map<String, Object> file = find(store.table("avatar"), "url", r.param("headimgurl", ""));
        if (file == null || !a.id.equals(file.get("userid"))) return Reply.fail(400, "头像地址无效");
        a.headimgurl = (String) file.get("url");
        return Reply.ok(a.headimgurl);
    }

    /** The image behind a headimgurl, under whichever host the app puts before "/cbgw/user-avatar". */
    private static Object avatar(Store store, Req r) {
        Map<String, Object> file = find(store.table("avatar"), "url", r.path.substring("/cbgw/user-avatar".length()));
        return file == null ? Reply.status(404, Reply.fail(404, "图片不存在")) : file.get("file");
    }

    // ---- personal QR code, QR login ----

    private static Object indexQrCode(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        if (a.idCard.isEmpty()) return Reply.fail(403, "请先完成实名认证");
        if (!a.idCard.equals(r.param("idCard"))) return Reply.fail(400, "身份信息不一致");
        String biz = "EID" + System.currentTimeMillis();
        String code = "eid:" + UUID.randomUUID().toString().replace("-", "");
        store.insert("eidqrcode", row("bizSequenceId", biz, "eidqrcode", code, "userid", a.id, "createtime", now()));
        return Reply.ok(row("appeidcode", a.id, "bizSequenceId", biz, "eidqrcode", code));
    }

    /**
     * Confirms a web login shown as a QR code: the web side puts {qrcodeValue, state:"waiting"} in table "loginqrcode";
     * the scan confirms it for this account.
     */
    private static Object verifyLoginQrCode(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        Map<String, Object> qr = find(store.table("loginqrcode"), "qrcodeValue", r.param("qrcodeValue", ""));
        if (qr == null || !"waiting".equals(qr.get("state"))) return Reply.fail(400, "二维码失效,请重试");
        qr.put("state", "confirmed");
        qr.put("userid", a.id);
        qr.put("phone", a.phone);
        return Reply.ok(null);
    }

    // ---- company binding ----

    /**
     * A binding QR for the WeChat mini program, kept in table "companyqr" as {qrid, random, userid, uniscid:null}.
     * The mini program certifies the company by putting its "uniscid" (see user-companies.json) into that row.
     */
    private static Object companyQrId(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.unauthorized();
        String qrid = UUID.randomUUID().toString().replace("-", "");
        String random = String.valueOf(100000 + (int) (Math.random() * 900000));
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        store.insert("companyqr", row("qrid", qrid, "random", random, "userid", a.id, "uniscid", null, "opertime", time));
        Map<String, Object> header = row("sign", sha1(qrid + random), "errorInfo", "", "businesstype", "enterpriseAuth",
                "errorCode", "0", "syscode", "citizen-app", "version", "1.0");
        Map<String, Object> content = row("qrinfo", row("random", random, "sysName", "citizen-app"),
                "qrtype", "1", "opertime", time, "qrid", qrid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("success", true);
        m.put("message", Backend.GSON.toJson(row("message_header", header, "message_content", content)));
        m.put("data", null);
        return m;
    }

    /** Not yet certified: success false. Certified: the company, with holderIdCard the account's own ID number. */
    private static Object companyCheck(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.unauthorized();
        Map<String, Object> qr = find(store.table("companyqr"), "qrid", r.param("qRid", ""));
        if (qr == null || !a.id.equals(qr.get("userid"))) return Reply.fail(404, "二维码无效");
        if (qr.get("uniscid") == null) return Reply.fail(202, "等待企业认证");
        Map<String, Object> company = null;
        for (JsonElement e : Backend.data("user-companies").getAsJsonArray()) {
            if (e.getAsJsonObject().get("uniscid").getAsString().equals(qr.get("uniscid"))) company = map(e.getAsJsonObject());
        }
        if (company == null) return Reply.fail(404, "企业不存在");
        company.put("holderIdCard", a.idCard);
        if (a.idCard.equals(company.get("legalPersonIdCard"))) {
            a.extra.put("company", company);
            a.extra.put("isEnterprise", "true");
        }
        return Reply.ok(company);
    }

    private static Object companyInfo(Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.unauthorized();
        Object company = a.extra.get("company");
        return company == null ? Reply.fail(404, "未绑定企业") : Reply.ok(company);
    }

    // ---- car plates ----

    /** The whole list of plates, comma-joined; it replaces the account's "carList" (extra). */
    private static Object updateCarNo(Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        String carlist = r.param("carlist", "");
        List<String> plates = new ArrayList<>();
        if (!carlist.isEmpty()) {
            for (String p : carlist.split(",", -1)) {
                if (p.length() < 7 || p.length() > 8) return Reply.fail(400, "车牌号格式不正确");
                plates.add(p);
            }
        }
        if (plates.size() > 3) return Reply.fail(400, "车牌绑定数额已满");
        a.extra.put("carList", plates);
        return Reply.ok(plates);
    }

    // ---- RongCloud ----

    /** RongCloud's server API: App-Key, Nonce, Timestamp and Signature = SHA1(appSecret + Nonce + Timestamp). */
    private static Object rongToken(Store store, Req r) {
        String secret = null;
        for (JsonElement e : Backend.data("user-rongcloud").getAsJsonArray()) {
            if (e.getAsJsonObject().get("appKey").getAsString().equals(r.header("App-Key"))) {
                secret = e.getAsJsonObject().get("appSecret").getAsString();
            }
        }
        String nonce = r.header("Nonce");
        String timestamp = r.header("Timestamp");
        String signature = r.header("Signature");
        if (secret == null || nonce == null || timestamp == null || signature == null
                || !sha1(secret + nonce + timestamp).equalsIgnoreCase(signature)) {
            return Reply.status(401, row("code", 1004, "errorMessage", "Signature error"));
        }
        String userId = r.param("userId", "");
        if (userId.isEmpty()) return Reply.status(400, row("code", 1002, "errorMessage", "userId is required"));
        String token = UUID.randomUUID().toString().replace("-", "") + "@" + r.header("App-Key");
        store.insert("rongtoken", row("userId", userId, "name", r.param("name", ""), "token", token));
        return row("code", 200, "userId", userId, "token", token);
    }

    // ---- messages ----

    /** Broadcast messages, newest first and paged; with a session, isread/readtime are this account's. */
    private static Object listMessage(Store store, Req r) {
        Store.Account a = r.account();
        if (r.token() != null && a == null) return Reply.fail(401, "登录已过期");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : Backend.data("user-messages").getAsJsonArray()) {
            Map<String, Object> m = map(e.getAsJsonObject());
            Map<String, Object> read = a == null ? null : readOf(store, a, m.get("id"));
            rows.add(row("id", m.get("id"), "message_title", m.get("message_title"), "message_des", m.get("message_des"),
                    "createtime", m.get("createtime"), "isread", read == null ? 0 : 1,
                    "readtime", read == null ? "" : read.get("readtime")));
        }
        rows.sort((x, y) -> ((String) y.get("createtime")).compareTo((String) x.get("createtime")));
        return page(rows, r.intParam("pageindex", 1), r.intParam("pagesize", 10));
    }

    private static Object messageDetail(Req r) {
        Map<String, Object> m = message(r.path.substring(r.path.lastIndexOf('/') + 1));
        if (m == null) return Reply.fail(404, "消息不存在");
        return Reply.ok(row("id", m.get("id"), "title", m.get("message_title"), "content", m.get("message_des"),
                "describe", m.get("message_title"), "createtime", m.get("createtime"), "sendtime", m.get("createtime"),
                "sendtype_id", m.get("sendtype_id"), "imgurl", m.get("imgurl"), "state", 1, "server_flag", 1,
                "turntype_id", 0, "back_state", 0, "back_msg", ""));
    }

    private static Object readMessage(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        Map<String, Object> m = message(r.path.substring(r.path.lastIndexOf('/') + 1));
        if (m == null) return Reply.fail(404, "消息不存在");
        if (readOf(store, a, m.get("id")) == null) {
            store.insert("messageread", row("userid", a.id, "messageid", m.get("id"), "readtime", now()));
        }
        return Reply.ok(null);
    }

    private static Map<String, Object> message(String id) {
        for (JsonElement e : Backend.data("user-messages").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return map(e.getAsJsonObject());
        }
        return null;
    }

    private static Map<String, Object> readOf(Store store, Store.Account a, Object messageId) {
        synchronized (store.table("messageread")) {
            for (Map<String, Object> m : store.table("messageread")) {
                if (a.id.equals(m.get("userid")) && messageId.equals(m.get("messageid"))) return m;
            }
        }
        return null;
    }

    // ---- health code ----

    private static Object healthCode(Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        if (a.idCard.isEmpty()) return Reply.fail(403, "请先完成实名认证");
        return Reply.ok(new ArrayList<>());
    }

    // ---- real-name approval ----

    /** Multipart: file (the liveness photo), nickname (the real name), idCard, phone. Records name, nickname and ID number. */
    private static Object verifyIdCard(Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        String name = r.param("nickname", "");
        String idCard = r.param("idCard", "").toUpperCase();
        if (name.length() < 2 || !validIdCard(idCard)) return Reply.fail(400, "请输入正确的姓名和身份证");
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) return Reply.fail(400, "人脸照片不能为空");
        a.name = name;
        a.nickname = name;
        a.idCard = idCard;
        a.extra.put("facePhoto", file);
        return Reply.ok(null);
    }

    /** Multipart: nickname, idCard, file. Passes when they are the account's recorded real name and ID number. */
    private static Object discernFace(Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        if (a.idCard.isEmpty()) return Reply.fail(403, "请先完成实名认证");
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) return Reply.fail(400, "人脸照片不能为空");
        if (!a.name.equals(r.param("nickname")) || !a.idCard.equalsIgnoreCase(r.param("idCard", ""))) {
            return Reply.fail(400, "人脸信息与实名信息不一致");
        }
        return Reply.ok(null);
    }

    /**
     * A real-person verification task, kept in table "rpbiz" as {bizId, token, userid}; the verification service puts
     * "idCardName" and "idCardNumber" into the row once the person passed. Answered unwrapped: {bizId, token}.
     */
    private static Object rpToken(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        String biz = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        store.insert("rpbiz", row("bizId", biz, "token", token, "userid", a.id));
        return row("bizId", biz, "token", token);
    }

    /** The task's result, unwrapped: verifyStatus 1 with the verified material once passed, else 0. */
    private static Object rpResult(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        Map<String, Object> biz = find(store.table("rpbiz"), "bizId", r.path.substring(r.path.lastIndexOf('/') + 1));
        if (biz == null || !a.id.equals(biz.get("userid"))) return Reply.fail(404, "认证任务不存在");
        boolean passed = biz.get("idCardNumber") != null;
        String name = passed ? (String) biz.get("idCardName") : "";
        String number = passed ? (String) biz.get("idCardNumber") : "";
        Map<String, Object> info = row("address", null, "authority", null, "backImageUrl", null, "birth", null,
                "endDate", null, "frontImageUrl", null, "name", name, "nationality", null, "number", number, "sex", null,
                "startDate", null);
        Map<String, Object> material = row("faceImageUrl", "", "idCardInfo", info, "idCardName", name,
                "idCardNumber", number, "videoUrls", new ArrayList<>());
        return row("authorityComparisionScore", passed ? 95.0 : 0.0, "faceComparisonScore", passed ? 95.0 : 0.0,
                "idCardFaceComparisonScore", passed ? 95.0 : 0.0, "material", material, "requestId", biz.get("bizId"),
                "verifyStatus", passed ? 1 : 0);
    }

    /** JSON {userName, idCard}: records the account's real name; answers {code, message, success}. */
    private static Object modifyUserInfo(Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        String name = r.param("userName", "");
        String idCard = r.param("idCard", "").toUpperCase();
        if (name.length() < 2 || !validIdCard(idCard)) return Reply.fail(400, "请输入正确的姓名和身份证");
        a.name = name;
        a.idCard = idCard;
        return Reply.ok(null);
    }

    // ---- helpers shared with AccountApi and ServiceApi ----

    /** A paged list envelope: {code, success, message, page, records, total (pages), allrecords, rows}. */
    static Map<String, Object> page(List<?> rows, int pageindex, int pagesize) {
        int page = Math.max(pageindex, 1);
        int size = Math.max(pagesize, 1);
        int from = Math.min((page - 1) * size, rows.size());
        int to = Math.min(from + size, rows.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("success", true);
        m.put("message", "成功");
        m.put("page", page);
        m.put("records", rows.size());
        m.put("total", (rows.size() + size - 1) / size);
        m.put("allrecords", rows.size());
        m.put("rows", new ArrayList<>(rows.subList(from, to)));
        return m;
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A data-file object as a map of plain values (whole numbers as Integer). */
    static Map<String, Object> map(JsonObject o) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive()) {
                JsonPrimitive p = v.getAsJsonPrimitive();
                if (p.isBoolean()) m.put(e.getKey(), p.getAsBoolean());
                else if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble())) m.put(e.getKey(), p.getAsInt());
                else if (p.isNumber()) m.put(e.getKey(), p.getAsDouble());
                else m.put(e.getKey(), p.getAsString());
            } else {
                m.put(e.getKey(), v.isJsonNull() ? null : v);
            }
        }
        return m;
    }

    static Map<String, Object> find(List<Map<String, Object>> table, String key, Object value) {
        synchronized (table) {
            for (Map<String, Object> m : table) {
                if (value != null && value.equals(m.get(key))) return m;
            }
        }
        return null;
    }

    static String now() {
        return LocalDateTime.now().format(TIME_FORMAT);
    }

    /** 18 characters: 17 digits and the GB 11643 check character. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
