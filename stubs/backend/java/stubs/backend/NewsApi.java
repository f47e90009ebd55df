// Stand-in backend (see Backend): news channels, articles, likes and comments.
package stubs.backend;

import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class NewsApi {
    private NewsApi() {
    }

    static void install(Backend b) {
        Store store = b.store;
        JsonObject news = Backend.data("news").getAsJsonObject();
        String websiteId = news.get("websiteId").getAsString();
        List<JsonObject> articles = HomeApi.objects(news.get("articles"));
        articles.sort(Comparator.comparing((JsonObject a) -> a.get("publishTime").getAsString()).reversed());
        Map<String, Integer> readcount = new ConcurrentHashMap<>();

        b.route("/api/app/exclude/official/website/news/urlList", r -> {
            String chid = r.param("chid", "");
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject a : articles) {
                if (!a.get("channelId").getAsString().equals(chid)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("manuscriptId", a.get("manuscriptId").getAsString());
                m.put("channelId", chid);
                m.put("title", a.get("title").getAsString());
                m.put("publisTime", a.get("publishTime").getAsString());
                list.add(m);
            }
            return Reply.ok(HomeApi.slice(list, r.intParam("currentPage", 1), r.intParam("pageSize", 10)));
        });

        b.route("/api/app/exclude/official/website/news/content", r -> {
            String id = r.param("manuscriptId", "");
            JsonObject a = HomeApi.find(articles, "manuscriptId", id);
            if (a == null) return Reply.status(404, Reply.fail(404, "稿件不存在"));
            readcount.merge(id, 1, Integer::sum);
            Map<String, Object> source = new LinkedHashMap<>();
            source.put("metadataCoding", "source");
            source.put("metadataDataType", "string");
            source.put("metadataValue", a.get("source").getAsString());
            source.put("metadataName", "来源");
            source.put("metadataShortName", "来源");
            source.put("metadataType", "1");
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("domainMetadataId", "1");
            group.put("domainMetadataName", "稿件元数据");
            group.put("metadata", List.of(source));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("manuscriptId", id);
            d.put("channelId", a.get("channelId").getAsString());
            d.put("websiteId", websiteId);
            d.put("title", a.get("title").getAsString());
            d.put("subTitle", a.get("subTitle").getAsString());
            d.put("url", url(a));
            d.put("urlRule", "");
            d.put("content", a.get("content").getAsString());
            d.put("publishedTime", millis(a));
            d.put("metadata", List.of(group));
            return Reply.ok(d);
        });

        b.route("/api/app/exclude/getnews", r -> {
            String title = r.param("title", "").trim();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonObject a : articles) {
                if (!a.get("title").getAsString().contains(title)) continue;
                String time = a.get("publishTime").getAsString();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", a.get("manuscriptId").getAsInt());
                m.put("title", a.get("title").getAsString());
                m.put("imageurl", a.get("image").getAsString());
                m.put("news_source", a.get("source").getAsString());
                m.put("news_release_time", time);
                m.put("news_gather_time", time);
                m.put("formtrelease_time", time.substring(0, 10));
                m.put("readcount", readcount.getOrDefault(a.get("manuscriptId").getAsString(), 0));
                rows.add(m);
            }
            return HomeApi.pageReply(rows, r.intParam("pageindex", 1), 10, articles.size());
        });

        for (String api : new String[] {"/api//app/", "/api/app/"}) {
            b.route(api + "exclude/getnewsurl", r -> {
                JsonObject a = HomeApi.find(articles, "manuscriptId", r.param("newsid", ""));
                if (a == null) return Reply.fail(404, "新闻不存在");
                return Reply.ok(url(a));
            });

            b.prefix(api + "newscommond/getnewslikestate/", r -> {
                Store.Account account = r.account();
                if (account == null) return Reply.unauthorized();
                String newsid = r.path.substring(r.path.lastIndexOf('/') + 1);
                if (HomeApi.find(articles, "manuscriptId", newsid) == null) return Reply.fail(404, "新闻不存在");
                Map<String, Object> like = like(store, account, newsid);
                return Reply.ok(like == null ? 0 : like.get("state"));
            });

            b.prefix(api + "newscommond/setnewslikestate/", r -> {
                Store.Account account = r.account();
                if (account == null) return Reply.unauthorized();
                String[] parts = r.path.split("/");
                String newsid = parts[parts.length - 2];
                String state = parts[parts.length - 1];
                if (HomeApi.find(articles, "manuscriptId", newsid) == null) return Reply.fail(404, "新闻不存在");
                if (!state.equals("0") && !state.equals("1")) return Reply.fail(400, "点赞状态不正确");
                Map<String, Object> like = like(store, account, newsid);
                if (like == null) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("userid", account.id);
                    row.put("newsid", newsid);
                    row.put("state", Integer.parseInt(state));
                    store.insert("news_like", row);
                } else {
                    like.put("state", Integer.parseInt(state));
                }
                return Reply.ok(Integer.parseInt(state));
            });

            b.route(api + "newscommond/addnewsreview", r -> {
                Store.Account account = r.account();
                if (account == null) return Reply.unauthorized();
                String newsid = r.param("newsid", "");
                String commond = r.param("commond", "").trim();
                if (HomeApi.find(articles, "manuscriptId", newsid) == null) return Reply.fail(404, "新闻不存在");
                if (commond.isEmpty()) return Reply.fail(400, "请添加评论内容");
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("newsid", Integer.parseInt(newsid));
                row.put("userid", account.id);
                row.put("commond", commond);
                row.put("createtime", HomeApi.now());
                row.put("iaudit", 1);
                row.put("auditdes", "审核通过");
                synchronized (store.table("news_review")) {
                    row.put("id", store.table("news_review").size() + 1);
                    store.insert("news_review", row);
                }
                return Reply.ok(null);
            });

            b.route(api + "newscommond/listnewsreview", r -> {
                if (r.account() == null) return Reply.unauthorized();
                String newsid = r.param("newid", "");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> c : new ArrayList<>(store.table("news_review"))) {
                    if (String.valueOf(c.get("newsid")).equals(newsid)) rows.add(0, c);
                }
                return HomeApi.pageReply(rows, r.intParam("page", 1), r.intParam("rows", 10),
                        store.table("news_review").size());
            });
        }
    }

    private static Map<String, Object> like(Store store, Store.Account account, String newsid) {
        for (Map<String, Object> l : new ArrayList<>(store.table("news_like"))) {
            if (account.id.equals(l.get("userid")) && newsid.equals(l.get("newsid"))) return l;
        }
        return null;
    }

    private static String url(JsonObject a) {
        return "https://news.urbanhub.example/article/" + a.get("manuscriptId").getAsString() + ".html";
    }

    private static long millis(JsonObject a) {
        return LocalDateTime.parse(a.get("publishTime").getAsString(), HomeApi.TIME).atZone(HomeApi.ZONE)
                .toInstant().toEpochMilli();
    }
}
