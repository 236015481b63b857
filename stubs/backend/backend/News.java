/*
 * Part of the backend stand-in (see Backend.java): news reading for points and the article share tasks.
 * Both API generations (/v4/news/... and /v4/Newspeed/real_...) serve the same articles (seed.json "news") and one
 * daily read count per user; the rules (reads a day, points per read, read time, share prices) are seed.json
 * "news_rules", the share-task landing pages "task_urls".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

public class News {

    /** A finished read: the day (yyyyMMdd), the article and the price paid. */
    public static class Read {
        public final String day, id;
        public final double price;

        Read(String day, String id, double price) {
            this.day = day;
            this.id = id;
            this.price = price;
        }
    }

    final JsonArray news;
    final JsonObject rules;
    /** uid -> finished reads, oldest first. */
    public final Map<String, List<Read>> reads = new LinkedHashMap<>();
    /** uid -> the article the user opened last (the old API's finish names none). */
    final Map<String, String> reading = new LinkedHashMap<>();
    /** uid -> day -> shares answered with a reward. */
    final Map<String, Map<String, Integer>> shares = new LinkedHashMap<>();

    News(Backend b) {
        news = b.seed.getAsJsonArray("news");
        rules = b.seed.getAsJsonObject("news_rules");
        JsonObject urls = b.seed.getAsJsonObject("task_urls");
        for (String g : new String[]{"/v4/news/", "/v4/newspeed/real_"}) {
            b.on(g + "hot", this::page);
            b.on(g + "start", r -> r.user() == null ? fail("100002", "请先登录") : ok(map("today_task_amount", today(r.user()))));
            b.on(g + "detail", this::detail);
            b.on(g + "total", r -> r.user() == null ? fail("100002", "请先登录") : ok(totals(r.user())));
            b.on(g + "finish", this::finish);
        }
        b.on("/v4/newspeed/real_share_speed", this::share);
        b.on("/v4/msg/app_inforam_nwes_share", this::share);
        for (String k : urls.keySet()) b.on("/v4/version/url_" + k, r -> ok(map("url", urls.get(k).getAsString())));
        b.on("/v4/user/get_user_date_task", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            List<Object> list = new ArrayList<>();
            for (Read x : reads.getOrDefault(u.uid, List.of())) {
                if (x.day.equals(r.get("date"))) list.add(map("title", article(x.id).get("title").getAsString(),
                        "url", shareUrl(x.id, u), "money", x.price));
            }
            return ok(list);
        });
    }

    /** One page of the list after the article "last" (empty or unknown: from the top), "limit" long. */
    private Object page(Backend.Req r) {
        int limit = r.getInt("limit", 10);
        int from = 0;
        for (int i = 0; i < news.size(); i++) {
            if (news.get(i).getAsJsonObject().get("id").getAsString().equals(r.get("last"))) from = i + 1;
        }
        List<Object> list = new ArrayList<>();
        String last = r.get("last");
        for (int i = from; i < news.size() && list.size() < limit; i++) {
            JsonObject n = news.get(i).getAsJsonObject().deepCopy();
            n.remove("content");
            list.add(n);
            last = n.get("id").getAsString();
        }
        return ok(map("list", list, "last", last));
    }

    private Object detail(Backend.Req r) {
        JsonObject a = article(r.get("id"));
        if (a == null) return fail("100004", "文章不存在");
        if (r.user() != null) reading.put(r.user().uid, r.get("id"));
        return ok(a);
    }

    /** Pays a finished read: once per article a day, while the day's reads last. */
    private Object finish(Backend.Req r) {
        User u = r.user();
        if (u == null) return fail("100002", "请先登录");
        String id = r.p.containsKey("id") ? r.get("id") : reading.getOrDefault(u.uid, "");
        JsonObject a = article(id);
        if (a == null) return fail("100004", "文章不存在");
        List<Read> mine = reads.computeIfAbsent(u.uid, k -> new ArrayList<>());
        for (Read x : mine) if (x.day.equals(day()) && x.id.equals(id)) return fail("100006", "这篇文章今天已经读过了");
        double price = 0;
        if (today(u) < rules.get("today_task_max").getAsInt()) {
            price = rules.get("rule_coin_get").getAsDouble();
            mine.add(new Read(day(), id, price));
            u.earn("阅读文章：" + a.get("title").getAsString(), (int) Math.round(price * 10000));
        }
        Map<String, Object> t = totals(u);
        t.put("news", map("id", id, "title", a.get("title").getAsString(), "price", price));
        return ok(t);
    }

    /** The share card of an article; a reward ("flag" 1 with its prices) while the day's shares last. */
    private Object share(Backend.Req r) {
        User u = r.user();
        if (u == null) return fail("100002", "请先登录");
        JsonObject a = article(r.get("tid"));
        if (a == null) return fail("100004", "文章不存在");
        Map<String, Integer> mine = shares.computeIfAbsent(u.uid, k -> new LinkedHashMap<>());
        int n = mine.getOrDefault(day(), 0);
        boolean paid = n < rules.get("share_max").getAsInt();
        if (paid) mine.put(day(), n + 1);
        Map<String, Object> d = map("url", shareUrl(r.get("tid"), u), "flag", paid ? "1" : "0",
                "title", a.get("title").getAsString(),
                "desc", a.get("content").getAsString().replaceAll("<[^>]*>", ""),
                "thumbnail", a.getAsJsonArray("thumbnail").get(0).getAsString());
        if (paid) {
            d.put("price", rules.get("share_price").getAsString());
            d.put("friendprice", rules.get("friend_price").getAsString());
        }
        return ok(d);
    }

    private Map<String, Object> totals(User u) {
        return map("today_task_max", rules.get("today_task_max").getAsInt(), "today_task_amount", today(u),
                "rule_coin_get", rules.get("rule_coin_get").getAsDouble(),
                "rule_duration_second", rules.get("rule_duration_second").getAsInt());
    }

    private int today(User u) {
        int n = 0;
        for (Read x : reads.getOrDefault(u.uid, List.of())) if (x.day.equals(day())) n++;
        return n;
    }

    private JsonObject article(String id) {
        for (JsonElement e : news) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static String shareUrl(String id, User u) {
        return "http://h5.app.example/html/news/share.html?tid=" + id + "&uid=" + u.uid;
    }

    private static String day() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
