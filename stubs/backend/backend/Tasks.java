/*
 * Part of the backend stand-in (see Backend.java): one task engine for every task family, keyed by the family's
 * path (/v4/like/..., /v4/look/..., /v4/miniprogram/..., ...). The tasks of each family are seeded from seed.json
 * ("tasks"); each user's taken, dropped and submitted tasks, with their audit state, are kept here.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

public class Tasks {

    /** One user's task of a family: taken (state 0), submitted (1) or dropped (2), with its audit status. */
    public static class Taken {
        public final JsonObject task;
        public int state;
        /** Audit: 0 under review, 1 passed, 2 failed. */
        public int status;
        public long finishTime;
        public String imgs = "";

        Taken(JsonObject task) {
            this.task = task;
        }

        public String tid() {
            return task.get("tid").getAsString();
        }
    }

    private final Backend b;
    /** family -> uid -> tid -> the user's task */
    public final Map<String, Map<String, Map<String, Taken>>> taken = new LinkedHashMap<>();
    /** family -> the user's own fields added to each task of it the engine answers (e.g. Douyin's account links) */
    public final Map<String, java.util.function.BiFunction<User, JsonObject, JsonObject>> personal = new LinkedHashMap<>();

    Tasks(Backend b) {
        this.b = b;
        for (String family : b.seed.getAsJsonObject("tasks").keySet()) {
            b.on("/v4/" + family + "/", r -> answer(family, r));
            b.on("/v4/version/" + family + "_notice", r -> ok(map("notice", b.seed.getAsJsonObject("notices").get(family).getAsString())));
        }
    }

    List<JsonObject> pool(String family) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject src = family.endsWith("_exam") ? b.seed.getAsJsonObject("exams") : b.seed.getAsJsonObject("tasks");
        for (JsonElement e : src.getAsJsonArray(family.replace("_exam", ""))) list.add(e.getAsJsonObject());
        return list;
    }

    int dailyLimit(String family) {
        JsonElement l = b.seed.getAsJsonObject("limits").get(family);
        return l == null ? 10 : l.getAsInt();
    }

    public Map<String, Taken> of(String family, User u) {
        return taken.computeIfAbsent(family, k -> new LinkedHashMap<>()).computeIfAbsent(u.uid, k -> new LinkedHashMap<>());
    }

    int doneToday(String family, User u) {
        long dayStart = System.currentTimeMillis() / 1000 / 86400 * 86400;
        int n = 0;
        for (Taken t : of(family, u).values()) if (t.state == 1 && t.finishTime >= dayStart) n++;
        return n;
    }

    private Object answer(String family, Backend.Req r) {
        User u = r.user();
        if (u == null) return fail("100002", "请先登录");
        String action = r.path.substring(r.path.lastIndexOf('/') + 1).toLowerCase();
        // a family with several exams (get_xhs_exam, get_att_exam): seeded as "<family>_<kind>" in "exams"
        String kind = family + action.replaceAll("^[a-z]+_(.*)_exam$", "_$1");
        if (action.endsWith("_exam") && b.seed.has("exams") && b.seed.getAsJsonObject("exams").has(kind)) family = kind;
        // a family's exam (seed "exams"): get, start and finish it as a task of the pool "<family>_exam"
        if (action.contains("exam") && b.seed.has("exams") && b.seed.getAsJsonObject("exams").has(family)) {
            family = family + "_exam";
            action = action.replace("exam", "task");
        }
        Map<String, Taken> mine = of(family, u);
        Taken t = mine.get(r.get("tid"));
        if (action.contains("drop")) {
            if (t == null || t.state != 0) return fail("100003", "没有进行中的任务");
            t.state = 2;
            return ok(map());
        }
        if (action.contains("total")) {
            int done = doneToday(family, u);
            double coin = 0;
            for (Taken x : mine.values()) if (x.state == 1 && x.status == 1) coin += price(x.task);
            return ok(map("today_task_amount", done, "today_task_max", dailyLimit(family), "today_task_coin", coin,
                    "disabled_limit_time", 0, "task_get_30m_limit_user_time", 0, "exam_status", examStatus(family, u), "audit_status", 1));
        }
        if (action.contains("check") && action.contains("list")) {
            List<Object> list = new ArrayList<>();
            for (Taken x : mine.values()) {
                if (x.state != 1) continue;
                list.add(map("tid", x.tid(), "finish_time", x.finishTime, "price", price(x.task), "status", x.status));
            }
            return ok(map("list", list));
        }
        if (action.contains("detail") && !action.contains("check")) { // the task the user holds (like's detail_task)
            if (t == null || t.state != 0) return fail("100003", "没有进行中的任务");
            return ok(view(family, u, t.task));
        }
        if (action.contains("detail")) {
            if (t == null) return fail("100003", "任务不存在");
            List<String> imgs = new ArrayList<>();
            for (String k : t.imgs.split(",")) if (!k.isEmpty()) imgs.add(imgUrl(k));
            return ok(map("task_info", t.task, "imgs", imgs, "status", t.status, "tid", t.tid()));
        }
        if (action.startsWith("get") && action.contains("task")) {
            if (doneToday(family, u) >= dailyLimit(family)) return ok(map("user_success_flag", 1, "task_list", new ArrayList<>(), "is_have", 0));
            for (Taken x : mine.values()) {
                if (x.state == 0) return ok(map("user_success_flag", 1, "task_list", List.of(view(family, u, x.task)), "is_have", 0));
            }
            for (JsonObject task : pool(family)) {
                if (!mine.containsKey(task.get("tid").getAsString())) {
                    // handed to the user now: a family without a start step (miniprogram) submits or drops it as it is
                    mine.put(task.get("tid").getAsString(), new Taken(task));
                    return ok(map("user_success_flag", 1, "task_list", List.of(view(family, u, task)), "is_have", 1));
                }
            }
            return ok(map("user_success_flag", 1, "task_list", new ArrayList<>(), "is_have", 0));
        }
        if (action.contains("start") && !action.contains("exam")) {
            JsonObject task = find(family, r.get("tid"));
            if (task == null) return fail("100003", "任务不存在");
            if (t == null || t.state == 2) mine.put(task.get("tid").getAsString(), t = new Taken(task));
            t.state = 0;
            return ok(view(family, u, t.task));
        }
        if (action.contains("finish") && !action.contains("exam")) {
            if (t == null || t.state != 0) return fail("100003", "没有进行中的任务");
            if (r.get("imgs").isEmpty()) return fail("100004", "请上传截图");
            submit(family, u, t.tid(), r.get("imgs"));
            return ok(map());
        }
        return null;
    }

    /** Exam state for the totals: 1 passed (or no exam), 0 not taken, 3 under review, 2 failed. */
    int examStatus(String family, User u) {
        if (!b.seed.has("exams") || !b.seed.getAsJsonObject("exams").has(family)) return 1;
        int s = 0;
        for (Taken x : of(family + "_exam", u).values()) if (x.state == 1) s = x.status == 0 ? 3 : x.status;
        return s;
    }

    JsonObject view(String family, User u, JsonObject task) {
        java.util.function.BiFunction<User, JsonObject, JsonObject> f = personal.get(family);
        return f == null ? task : f.apply(u, task);
    }

    /** Records the user's submission of a task (under review), as finish does; a test sets earlier work with it. */
    public Taken submit(String family, User u, String tid, String imgs) {
        synchronized (b) {
            Taken t = of(family, u).computeIfAbsent(tid, k -> new Taken(find(family, k)));
            t.state = 1;
            t.status = 0;
            t.imgs = imgs;
            t.finishTime = System.currentTimeMillis() / 1000;
            return t;
        }
    }

    /** The address of an uploaded image on the host that stored it (a key the stand-in never stored stays as it is). */
    String imgUrl(String key) {
        Uploads.Upload up = b.uploads.byKey.get(key);
        return up == null ? key : "http://" + up.host + "/" + key;
    }

    JsonObject find(String family, String tid) {
        for (JsonObject task : pool(family)) if (task.get("tid").getAsString().equals(tid)) return task;
        return null;
    }

    static double price(JsonObject task) {
        return task.has("price") ? task.get("price").getAsDouble() : 0;
    }

    /** Sets the audit outcome of a user's submitted task (as the server's reviewers would), and pays a passed one. */
    public void audit(String family, User u, String tid, int status) {
        Taken t = of(family, u).get(tid);
        t.status = status;
        if (status == 1) u.earn(family + "任务", (int) Math.round(price(t.task) * 10000));
    }
}
