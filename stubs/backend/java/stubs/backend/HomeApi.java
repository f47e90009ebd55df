// Stand-in backend (see Backend): endpoints of the home tab, search, all services, service groups and video meetings.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class HomeApi {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter LIVE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private HomeApi() {
    }

    static void install(Backend b) {
        Store store = b.store;
        JsonObject home = Backend.data("home").getAsJsonObject();
        JsonObject services = Backend.data("home-services").getAsJsonObject();
        List<JsonObject> districts = objects(Backend.data("home-districts"));
        JsonObject metro = Backend.data("home-metro").getAsJsonObject();
        JsonObject vegetables = Backend.data("home-vegetables").getAsJsonObject();
        List<JsonObject> meetings = objects(Backend.data("home-live"));
        List<JsonObject> apps = objects(services.get("apps"));
        apps.sort(Comparator.comparingInt(a -> a.get("iindex").getAsInt()));

        b.route("/api/app/exclude/resuorceimage/listappresources/1", r -> {
            List<JsonObject> banners = objects(home.get("banners"));
            banners.sort(Comparator.comparingInt(a -> a.get("iindex").getAsInt()));
            return Reply.ok(banners);
        });

        b.prefix("/api/exclude/pageresource/listResourceByPageCode/", r -> {
            String code = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonElement blocks = home.getAsJsonObject("pages").get(code);
            if (blocks == null) return Reply.fail(404, "页面不存在");
            return Reply.ok(blocks);
        });

        b.route("/api/app/exclude/appinfolist", r -> {
            String name = r.param("appName", "").trim();
            int page = r.intParam("pageindex", r.intParam("pageIndex", 1));
            int size = r.intParam("pagesize", r.intParam("pageNum", 10));
            if (!name.isEmpty()) store.insert("searchhistory", Map.of("searchcontent", name));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : apps) {
                if (a.get("app_name").getAsString().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                    found.add(app(a));
                }
            }
            return pageReply(found, page, size, apps.size());
        });

        b.route("/api/app/appclickcount", r -> {
            Store.Account account = r.account();
            if (account == null) return Reply.unauthorized();
            String appid = r.param("appid", "");
            if (find(apps, "id", appid) == null) return Reply.fail(404, "应用不存在");
            store.insert("appclickcount", Map.of("appid", appid, "userid", account.id,
                    "device_type", r.param("device_type", "1"), "createtime", now()));
            return Reply.ok(null);
        });

        b.route("/api/app/exclude/listappinfogroup/1", r -> {
            List<JsonObject> groups = objects(services.get("groups"));
            groups.sort(Comparator.comparingInt(g -> g.get("iindex").getAsInt()));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : groups) {
                if (g.get("ienble").getAsInt() != 1) continue;
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : apps) {
                    if (a.get("groupid").getAsInt() == g.get("id").getAsInt()) list.add(app(a));
                }
                list.sort(Comparator.comparingInt(a -> a.get("app_index").getAsInt()));
                JsonObject group = g.deepCopy();
                group.add("appinfolist", Backend.GSON.toJsonTree(list));
                out.add(group);
            }
            return Reply.ok(out);
        });

        b.route("/api/app/exclude/listpopularrecommendation/1", r -> {
            Map<String, Integer> clicks = new LinkedHashMap<>();
            for (JsonObject a : apps) clicks.put(a.get("id").getAsString(), a.get("clickcount").getAsInt());
            for (Map<String, Object> c : new ArrayList<>(store.table("appclickcount"))) {
                clicks.merge(String.valueOf(c.get("appid")), 1, Integer::sum);
            }
            List<JsonObject> popular = new ArrayList<>();
            for (JsonObject a : apps) {
                if (!a.get("app_url").getAsString().isEmpty()) popular.add(a);
            }
            popular.sort((x, y) -> clicks.get(y.get("id").getAsString()) - clicks.get(x.get("id").getAsString()));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : popular.subList(0, Math.min(8, popular.size()))) out.add(app(a));
            return Reply.ok(out);
        });

        b.route("/api/exclude/searchhistory/listTopicSearchHistory", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject h : objects(home.get("hotSearch"))) {
                counts.put(h.get("searchcontent").getAsString(), h.get("count").getAsInt());
            }
            for (Map<String, Object> s : new ArrayList<>(store.table("searchhistory"))) {
                counts.merge(String.valueOf(s.get("searchcontent")), 1, Integer::sum);
            }
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
            sorted.sort((x, y) -> y.getValue() - x.getValue());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : sorted.subList(0, Math.min(8, sorted.size()))) {
                out.add(Map.of("searchcontent", e.getKey()));
            }
            return Reply.ok(out);
        });

        b.route("/api/app/exclude/userarea/listArea", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject d : districts) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", d.get("id").getAsInt());
                m.put("iindex", d.get("iindex").getAsInt());
                m.put("areaname", d.get("areaname").getAsString());
                m.put("districtid", d.get("districtid").getAsString());
                m.put("createtime", d.get("createtime").getAsString());
                out.add(m);
            }
            out.sort(Comparator.comparingInt(m -> (Integer) m.get("iindex")));
            return Reply.ok(out);
        });

        b.route("/api/app/exclude/weather/getWeatherByDistrictId", r -> {
            JsonObject d = find(districts, "districtid", r.param("districtId", ""));
            if (d == null) return Reply.fail(404, "暂无该区县天气");
            JsonObject result = new JsonObject();
            result.add("now", d.get("now"));
            JsonObject data = new JsonObject();
            data.add("result", result);
            return Reply.ok(data);
        });

        b.prefix("/api/app/exclude/subway/getaztime_az/", r -> metro(metro, r, "az"));
        b.prefix("/api/app/exclude/subway/getaztime_za/", r -> metro(metro, r, "za"));

        b.route("/api/app/exclude/vegetables/all/list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject g : objects(vegetables.get("goods"))) {
                double sum = 0;
                JsonArray shops = g.getAsJsonArray("shops");
                for (JsonElement s : shops) sum += s.getAsJsonObject().get("shop_price").getAsDouble();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("goods_name", g.get("goods_name").getAsString());
                m.put("goods_unit", g.get("goods_unit").getAsString());
                m.put("catalog", g.get("catalog").getAsString());
                m.put("avg_price", String.format(Locale.ROOT, "%.2f", sum / shops.size()));
                out.add(m);
            }
            return Reply.ok(out);
        });

        b.route("/api/app/exclude/vegetables/catalog/list", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonElement c : vegetables.getAsJsonArray("catalogs")) {
                out.add(Map.of("catalog", c.getAsString(), "name", c.getAsString()));
            }
            return Reply.ok(out);
        });

        b.route("/api/app/exclude/vegetables/name/list", r -> {
            String catalog = r.param("name", "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject g : objects(vegetables.get("goods"))) {
                if (!g.get("catalog").getAsString().equals(catalog)) continue;
                for (JsonElement e : g.getAsJsonArray("shops")) {
                    JsonObject s = e.getAsJsonObject();
                    double price = s.get("shop_price").getAsDouble();
                    double last = s.get("last_price").getAsDouble();
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("catalog", catalog);
                    m.put("name", g.get("goods_name").getAsString());
                    m.put("goods_name", g.get("goods_name").getAsString());
                    m.put("goods_unit", g.get("goods_unit").getAsString());
                    m.put("level", g.get("level").getAsString());
                    m.put("shop_name", s.get("shop_name").getAsString());
                    m.put("shop_price", s.get("shop_price").getAsString());
                    m.put("last_price", s.get("last_price").getAsString());
                    m.put("price_increase", String.format(Locale.ROOT, "%+.2f", price - last));
                    out.add(m);
                }
            }
            return Reply.ok(out);
        });

        b.route("/api/exclude/vegetables/price", r -> {
            List<JsonObject> index = objects(vegetables.get("index"));
            index.sort(Comparator.comparingInt(i -> i.get("iindex").getAsInt()));
            return Reply.ok(index);
        });

        b.route("/api/ncapi/user/getTempToken", r -> {
            Store.Account account = r.account();
            if (account == null) return Reply.unauthorized();
            String temp = UUID.randomUUID().toString().replace("-", "");
            store.insert("temptoken", Map.of("token", temp, "userid", account.id, "createtime", now()));
            return Reply.ok(temp);
        });

        b.route("/api/app/live/listlive", r -> {
            if (r.account() == null) return Reply.fail(401, "登录已过期");
            int page = r.intParam("pageindex", 1);
            int size = r.intParam("pagesize", 10);
            Instant now = Instant.now();
            List<Map<String, Object>> items = new ArrayList<>();
            for (JsonObject m : meetings) {
                Instant start = now.plusSeconds((long) (m.get("startHours").getAsDouble() * 3600));
                Instant end = now.plusSeconds((long) (m.get("endHours").getAsDouble() * 3600));
                String progress = now.isBefore(start) ? "NotStart" : now.isBefore(end) ? "OnGoing" : "Finished";
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", m.get("id").getAsString());
                item.put("name", m.get("name").getAsString());
                item.put("progress", progress);
                item.put("status", progress.equals("OnGoing") ? "live" : "idle");
                item.put("isPushing", progress.equals("OnGoing"));
                item.put("link", "https://live.urbanhub.example/watch/" + m.get("id").getAsString());
                item.put("imgCover", m.get("imgCover").getAsString());
                item.put("startedAt", LIVE_TIME.format(start.atOffset(ZoneOffset.UTC)));
                item.put("endedAt", LIVE_TIME.format(end.atOffset(ZoneOffset.UTC)));
                items.add(item);
            }
            items.sort((x, y) -> ((String) y.get("startedAt")).compareTo((String) x.get("startedAt")));
            Map<String, Object> pager = new LinkedHashMap<>();
            pager.put("page", page);
            pager.put("pageSize", size);
            pager.put("total", items.size());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("items", slice(items, page, size));
            data.put("pager", pager);
            return Reply.ok(data);
        });

        b.route("/api/ncapi/cloudauth/nls/token", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", UUID.randomUUID().toString().replace("-", ""));
            data.put("expireTime", Instant.now().getEpochSecond() + 24 * 3600);
            return Reply.ok(data);
        });
    }

    private static Object metro(JsonObject metro, Req r, String direction) {
        String line = r.path.substring(r.path.lastIndexOf('/') + 1);
        JsonObject l = metro.getAsJsonObject(line);
        if (l == null) return Reply.fail(404, "暂无该线路时刻");
        return Reply.ok(l.get(direction));
    }

    /** A service as the app's FunctionsBean reads it. */
    private static JsonObject app(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "app_name", "app_img", "app_url", "app_index", "app_introduction",
                "app_introduction_url", "avg_score"}) {
            o.add(k, a.get(k));
        }
        o.addProperty("type", 2);
        return o;
    }

    static List<JsonObject> objects(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsJsonObject());
        return out;
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (size <= 0 || from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** A paged list as BaseHttpPageResponse reads it: rows of the page, total pages, matching records. */
    static Map<String, Object> pageReply(List<?> all, int page, int size, int allrecords) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("success", true);
        m.put("message", "成功");
        m.put("page", page);
        m.put("total", size <= 0 ? 0 : (all.size() + size - 1) / size);
        m.put("records", all.size());
        m.put("allrecords", allrecords);
        m.put("rows", slice(all, page, size));
        return m;
    }

    static String now() {
        return TIME.format(LocalDateTime.now(ZONE));
    }
}
