/* Part of the backend stand-in (see Backend.java): site messages (the list with each user's read state, marking one
 * read, landing clicks) and the same messages as NetEase IM broadcast contents. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

public class Messages {
    /** The site messages every user gets, as seeded; a user's opened ones are kept on the user. */
    private final List<JsonObject> all = new ArrayList<>();
    /** Landing clicks per user uid: the ids of the messages whose landing they followed, in order. */
    public final Map<String, List<String>> clicks = new ConcurrentHashMap<>();

    Messages(Backend b) {
        for (JsonElement e : b.seed.getAsJsonArray("messages")) all.add(e.getAsJsonObject());
        b.on("/v4/user/get_site_message", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            List<Object> list = new ArrayList<>();
            for (JsonObject m : all) list.add(of(m, u));
            return ok(map("list", list));
        });
        b.on("/v4/user/read_site_message", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            JsonObject m = named(r.get("messageId"));
            if (m == null) return fail("100001", "消息不存在");
            u.opened.add(m.get("id").getAsString());
            return ok(of(m, u));
        });
        b.on("/v4/user/click_landing_site_message", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            JsonObject m = named(r.get("messageId"));
            if (m == null || !m.has("landing")) return fail("100001", "消息不存在");
            clicks.computeIfAbsent(u.uid, k -> new ArrayList<>()).add(m.get("id").getAsString());
            return ok(map());
        });
    }

    /** The broadcast content the IM server pushes for message id, read state of user u (null: unread). */
    public String broadcast(int id, User u) {
        for (JsonObject m : all) if (m.get("id").getAsInt() == id) return of(m, u).toString();
        return null;
    }

    private static JsonObject of(JsonObject m, User u) {
        JsonObject c = m.deepCopy();
        c.addProperty("opened", u != null && u.opened.contains(m.get("id").getAsString()) ? 1 : 0);
        return c;
    }

    /** The message "<id>-<send_time>" names (the app's messageId), or null. */
    private JsonObject named(String messageId) {
        for (JsonObject m : all) {
            if (messageId.equals(m.get("id").getAsString() + "-" + m.get("send_time").getAsString())) return m;
        }
        return null;
    }
}
