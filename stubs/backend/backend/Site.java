/* Part of the backend stand-in (see Backend.java): app start, version, configuration, site messages and news lists. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

class Site {
    /** Site messages of every user; a user's opened ones are kept on the user. */
    final JsonArray messages;
    final JsonArray news;
    final JsonObject version;

    Site(Backend b) {
        messages = b.seed.getAsJsonArray("messages");
        news = b.seed.getAsJsonArray("news");
        version = b.seed.getAsJsonObject("version");

        b.on("/v4/version/appopen", r -> ok(map("type", r.get("type"), "user_id", r.get("user_id"))));
        b.on("/v4/version/getcfg", r -> ok(map()));
        b.on("/v4/version/cfg", r -> {
            JsonElement s = b.seed.getAsJsonObject("cfg").get(r.get("channel"));
            return ok(map("status", s == null ? 0 : s.getAsInt()));
        });
        b.on("/v4/version/index", r -> ok(map("app_version", version.get("app_version").getAsString(),
                "version_code", version.get("version_code").getAsInt(),
                "showAlert", version.get("showAlert").getAsInt(), "showToast", version.get("showToast").getAsInt(),
                "download", "http://img2.app.example/apk66/" + version.get("apk").getAsString(),
                "describe", version.get("describe").getAsString())));
        b.on("/v4/app/float_layer", r -> r.user() == null ? fail("100002", "请先登录") : ok(b.seed.getAsJsonObject("float_layer")));
        b.on("/v4/user/get_site_message", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            List<Object> list = new ArrayList<>();
            for (JsonElement e : messages) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("opened", u.opened.contains(m.get("id").getAsString()) ? 1 : 0);
                list.add(m);
            }
            return ok(map("list", list));
        });
        b.on("/v4/newspeed/real_hot", r -> newsPage(r));
        b.on("/v4/news/hot", r -> newsPage(r));
    }

    /** One page of the news list after the article "last" (empty: from the top), "limit" long. */
    private Map<String, Object> newsPage(Backend.Req r) {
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
}
