// Stand-in backend (see Backend): endpoints of the citizen services: feedback with photos, consultations, scenes and
// their ratings, and the citizen-centre appointments with their places per time slot.
package stubs.backend;

import com.google.gson.JsonElement;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ServiceApi {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-M-d H:m:s");

    private ServiceApi() {
    }

    static void install(Backend b) {
        b.route("/api/complaintapi/complaint/insert", r -> insertComplaint(b.store, r));
        b.route("/api/complaintapi/complaint/uploadimg", r -> uploadComplaintImg(b.store, r));
        b.route("/api/complaintapi/Consulting/addconsult", r -> addConsult(b.store, r));
        b.route("/api/app/addviewmessage", r -> addViewMessage(b.store, r));
        b.route("/api/addviewmessage", r -> addViewMessage(b.store, r));
        b.route("/api/sceneslist", r -> scenesList(b.store, r));
        b.route("/api/viewmessagelist", r -> viewMessageList(b.store, r));
        b.route("/api/complaintapi/zjsm/syyyrs", r -> remainingPlaces(b.store, r));
        b.route("/api/complaintapi/zjsm/zjyy", r -> book(b.store, r));
        b.route("/api/complaintapi/zjsm/cxyy", r -> myAppointment(b.store, r));
    }

    // ---- feedback and consultation ----

    /** JSON {app_id, description}; kept in table "complaint". */
    private static Object insertComplaint(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        String description = r.param("description", "");
        if (description.trim().isEmpty()) return Reply.fail(400, "建议内容不能为空");
        if (description.length() > 200) return Reply.fail(400, "反馈最多字数200字！");
        List<Map<String, Object>> table = store.table("complaint");
        synchronized (table) {
            Map<String, Object> row = store.insert("complaint", UserApi.row("id", table.size() + 1,
                    "app_id", r.intParam("app_id", 0), "createtime", UserApi.now(), "description", description,
                    "user_id", a.id));
            return Reply.ok(row);
        }
    }

    /** Multipart: file and id (a complaint of this account); kept in table "complaintimg". */
    private static Object uploadComplaintImg(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        Map<String, Object> complaint = UserApi.find(store.table("complaint"), "id", r.intParam("id", -1));
        if (complaint == null || !a.id.equals(complaint.get("user_id"))) return Reply.fail(404, "反馈不存在");
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) return Reply.fail(400, "图片不能为空");
        String url = "/complaint/" + complaint.get("id") + "/" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        store.insert("complaintimg", UserApi.row("complaint_id", complaint.get("id"), "url", url, "file", file));
        return Reply.ok(UserApi.row("complaint_id", complaint.get("id"), "url", url));
    }

    /** Form consult=...; kept in table "consult". */
    private static Object addConsult(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        String consult = r.param("consult", "");
        if (consult.trim().isEmpty()) return Reply.fail(400, "咨询内容不能为空");
        if (consult.length() > 200) return Reply.fail(400, "咨询内容最多200字");
        Map<String, Object> row = store.insert("consult", UserApi.row("consult", consult, "user_id", a.id,
                "phone", a.phone, "createtime", UserApi.now()));
        return Reply.ok(row);
    }

    // ---- scenes and ratings ----

    /** JSON {app_id, message_des, service_manner (1 to 5), device_type[, app_name]}; kept in table "viewmessage". */
    private static Object addViewMessage(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        String text = r.param("message_des", "");
        double score;
        try {
            score = Double.parseDouble(r.param("service_manner", "0"));
        } catch (NumberFormatException e) {
            score = 0;
        }
        int appId;
        try {
            appId = (int) Double.parseDouble(r.param("app_id", "0"));
        } catch (NumberFormatException e) {
            appId = 0;
        }
        if (text.trim().isEmpty()) return Reply.fail(400, "评价内容不能为空");
        if (text.length() > 500) return Reply.fail(400, "评价最多字数500字！");
        if (score < 1 || score > 5) return Reply.fail(400, "请打分");
        if (appId <= 0) return Reply.fail(400, "请选择评价场景");
        List<Map<String, Object>> table = store.table("viewmessage");
        synchronized (table) {
            Map<String, Object> row = store.insert("viewmessage", UserApi.row(
                    "id", Backend.data("service-ratings").getAsJsonArray().size() + table.size() + 1,
                    "app_id", String.valueOf(appId), "user_id", a.id, "nickName", a.nickname,
                    "create_time", UserApi.now(), "service_manner", (int) Math.round(score), "message_des", text,
                    "examine", 0, "examine_time", ""));
            return Reply.ok(row);
        }
    }

    /** The enabled scenes (ienble 1), paged, each with avg_score and pass_count from its ratings. */
    private static Object scenesList(Store store, Req r) {
        if (r.account() == null) return Reply.fail(401, "登录已过期");
        List<Map<String, Object>> ratings = ratings(store);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : Backend.data("service-scenes").getAsJsonArray()) {
            Map<String, Object> scene = UserApi.map(e.getAsJsonObject());
            if (!Integer.valueOf(1).equals(scene.get("ienble"))) continue;
            int count = 0;
            int sum = 0;
            for (Map<String, Object> rating : ratings) {
                if (String.valueOf(scene.get("id")).equals(rating.get("app_id"))) {
                    count++;
                    sum += (Integer) rating.get("service_manner");
                }
            }
            scene.put("avg_score", count == 0 ? 0.0 : Math.round(sum * 10.0 / count) / 10.0);
            scene.put("pass_count", count);
            rows.add(scene);
        }
        return UserApi.page(rows, r.intParam("pageindex", 1), r.intParam("pagesize", 10));
    }

    /** JSON {appid, pageindex, pagesize}: the scene's ratings, newest first. */
    private static Object viewMessageList(Store store, Req r) {
        if (r.account() == null) return Reply.fail(401, "登录已过期");
        String appId = r.param("appid", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rating : ratings(store)) {
            if (appId.equals(rating.get("app_id"))) rows.add(rating);
        }
        rows.sort((x, y) -> ((String) y.get("create_time")).compareTo((String) x.get("create_time")));
        return UserApi.page(rows, r.intParam("pageindex", 1), r.intParam("pagesize", 10));
    }

    private static List<Map<String, Object>> ratings(Store store) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (JsonElement e : Backend.data("service-ratings").getAsJsonArray()) {
            Map<String, Object> m = UserApi.map(e.getAsJsonObject());
            m.put("examine", 1);
            m.put("examine_time", m.get("create_time"));
            all.add(m);
        }
        List<Map<String, Object>> table = store.table("viewmessage");
        synchronized (table) {
            all.addAll(table);
        }
        return all;
    }

    // ---- appointments ----

    /** JSON {times:"yyyy-MM-dd"}: every slot of the day as "HH:mm-HH:mm 剩余N个" (places left). */
    private static Object remainingPlaces(Store store, Req r) {
        if (r.account() == null) return Reply.fail(401, "登录已过期");
        LocalDate day;
        try {
            day = LocalDate.parse(r.param("times", "").trim(), DATE);
        } catch (DateTimeParseException e) {
            return Reply.fail(400, "请选择预约日期");
        }
        String refused = refuseDay(day);
        if (refused != null) return Reply.fail(400, refused);
        List<String> slots = new ArrayList<>();
        for (JsonElement e : Backend.data("service-appoint").getAsJsonArray()) {
            Map<String, Object> slot = UserApi.map(e.getAsJsonObject());
            int left = (Integer) slot.get("capacity") - booked(store, day, (String) slot.get("begin"));
            slots.add(slot.get("begin") + "-" + slot.get("end") + " 剩余" + left + "个");
        }
        return Reply.ok(slots);
    }

    /**
     * JSON {begin_time, end_time} as "yyyy-MM-dd HH:mm:ss", one of the day's slots; the booking is the account's
     * (name and ID number as recorded at real-name approval), kept in table "appointment" while the slot has places.
     */
    private static Object book(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        if (a.idCard.isEmpty()) return Reply.fail(403, "请先完成实名认证");
        LocalDateTime begin;
        LocalDateTime end;
        try {
            begin = LocalDateTime.parse(r.param("begin_time", "").trim(), DATE_TIME);
            end = LocalDateTime.parse(r.param("end_time", "").trim(), DATE_TIME);
        } catch (DateTimeParseException e) {
            return Reply.fail(400, "请选择预约时间");
        }
        LocalDate day = begin.toLocalDate();
        String refused = refuseDay(day);
        if (refused != null) return Reply.fail(400, refused);
        Map<String, Object> slot = null;
        for (JsonElement e : Backend.data("service-appoint").getAsJsonArray()) {
            Map<String, Object> s = UserApi.map(e.getAsJsonObject());
            if (begin.equals(day.atTime(LocalTime.parse((String) s.get("begin"))))
                    && end.equals(day.atTime(LocalTime.parse((String) s.get("end"))))) {
                slot = s;
            }
        }
        if (slot == null) return Reply.fail(400, "请选择预约时间");
        if (end.isBefore(LocalDateTime.now())) return Reply.fail(400, "该时段已结束");
        List<Map<String, Object>> table = store.table("appointment");
        synchronized (table) {
            if (booked(store, day, (String) slot.get("begin")) >= (Integer) slot.get("capacity")) {
                return Reply.fail(400, "该时段预约已满");
            }
            Map<String, Object> row = store.insert("appointment", UserApi.row("id", table.size() + 1,
                    "userid", a.id, "idcard", a.idCard, "user_name", a.name, "day", day.toString(), "slot", slot.get("begin"),
                    "begin_time", begin.format(UserApi.TIME_FORMAT), "end_time", end.format(UserApi.TIME_FORMAT),
                    "times", day + " " + slot.get("begin") + "-" + slot.get("end"),
                    "qrcode", "ZJYY" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(),
                    "createtime", UserApi.now()));
            return Reply.ok(row);
        }
    }

    /** The account's latest booking that has not ended; code "10003" when there is none. */
    private static Object myAppointment(Store store, Req r) {
        Store.Account a = r.account();
        if (a == null) return Reply.fail(401, "登录已过期");
        Map<String, Object> mine = null;
        List<Map<String, Object>> table = store.table("appointment");
        synchronized (table) {
            for (Map<String, Object> m : table) {
                LocalDateTime end = LocalDateTime.parse((String) m.get("end_time"), UserApi.TIME_FORMAT);
                if (a.id.equals(m.get("userid")) && end.isAfter(LocalDateTime.now())) mine = m;
            }
        }
        return mine == null ? Reply.fail(10003, "暂无预约信息") : Reply.ok(mine);
    }

    /** Why the day can't be booked (closed on Mondays, past days), or null. */
    private static String refuseDay(LocalDate day) {
        if (day.getDayOfWeek() == DayOfWeek.MONDAY) return "周一闭馆暂不支持预约";
        if (day.isBefore(LocalDate.now())) return "不能预约已过去的日期";
        return null;
    }

    private static int booked(Store store, LocalDate day, String begin) {
        int n = 0;
        List<Map<String, Object>> table = store.table("appointment");
        synchronized (table) {
            for (Map<String, Object> m : table) {
                if (day.toString().equals(m.get("day")) && begin.equals(m.get("slot"))) n++;
            }
        }
        return n;
    }
}
