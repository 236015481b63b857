/*
 * Part of the backend stand-in (see Backend.java): what the xiaohongshu (Book) and pinduoduo (Pdd) task halls ask
 * beyond the task engine: the user's xiaohongshu account review (getUserXiaohongshu, update_xiaohongshu) and the
 * halls' totals with their per-kind daily caps (seed "caps"), exam state and penalty time. The tasks, the two
 * xiaohongshu exams (seed "exams": xiaohongshu_xhs, xiaohongshu_att), notices and histories are Tasks.java's.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

public class Book {

    /** The user's account review. */
    public final Reviews reviews = new Reviews();
    private final Backend b;

    Book(Backend b) {
        this.b = b;
        b.on("/v4/user/getUserXiaohongshu", r -> {
            if (r.user() == null) return fail("100002", "请先登录");
            Reviews.Account a = of(r.user());
            return ok(map("check_status", a.checkStatus, "check_err_cause", a.cause,
                    "xhs_att_exam_flag", attExamFlag(r.user())));
        });
        b.on("/v4/user/update_xiaohongshu", reviews::upload);
        b.on("/v4/xiaohongshu/get_data_total", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            Map<String, Object> m = totals("xiaohongshu", u);
            m.put("auto_open_xhs", b.seed.get("auto_open_xhs").getAsInt());
            m.put("exam_status", examStatus(u));
            return ok(m);
        });
        b.on("/v4/pinduoduo/get_data_total", r -> r.user() == null ? fail("100002", "请先登录") : ok(totals("pinduoduo", r.user())));
    }

    public Reviews.Account of(User u) {
        return reviews.of(u);
    }

    /** The reviewers' verdict on a user's upload. */
    public void review(User u, int status, String cause) {
        reviews.review(u, status, cause);
    }

    /** Today's counts and caps per task kind, points, and the penalty end (two refusals within an hour: one hour off). */
    private Map<String, Object> totals(String family, User u) {
        long now = System.currentTimeMillis() / 1000, dayStart = now / 86400 * 86400, lastFail = 0;
        int done = 0, fails = 0;
        double coin = 0;
        Map<String, Object> m = new LinkedHashMap<>();
        JsonObject caps = b.seed.getAsJsonObject("caps").getAsJsonObject(family);
        for (String k : caps.keySet()) {
            m.put("today_task_max_" + k, caps.get(k).getAsInt());
            m.put("today_task_" + k + "_num", 0);
        }
        for (Tasks.Taken x : b.tasks.of(family, u).values()) {
            if (x.state != 1) continue;
            if (x.status == 2 && x.finishTime > now - 3600) {
                fails++;
                lastFail = Math.max(lastFail, x.finishTime);
            }
            if (x.finishTime < dayStart) continue;
            done++;
            if (x.status == 1) coin += Tasks.price(x.task);
            String k = x.task.has("kind") ? x.task.get("kind").getAsString() : "";
            if (m.containsKey("today_task_" + k + "_num")) m.put("today_task_" + k + "_num", (int) m.get("today_task_" + k + "_num") + 1);
        }
        m.put("today_task_amount", done);
        m.put("today_task_coin", coin);
        m.put("disabled_limit_time", fails >= 2 ? lastFail + 3600 : 0);
        m.put("task_get_30m_limit_user_time", 0);
        return m;
    }

    /** The xiaohongshu knowledge exam: 0 to take, 1 passed, 2 failed today, 3 under review. */
    int examStatus(User u) {
        int s = 0;
        long dayStart = System.currentTimeMillis() / 1000 / 86400 * 86400;
        for (Tasks.Taken x : b.tasks.of("xiaohongshu_xhs_exam", u).values()) {
            if (x.state != 1) continue;
            if (x.status == 1) return 1;
            s = x.status == 0 ? 3 : x.finishTime >= dayStart ? 2 : s;
        }
        return s;
    }

    /** The attention exam as the hall shows it: 1 to join, 2 under review, 3 failed (join again), 0 passed. */
    int attExamFlag(User u) {
        int f = 1;
        for (Tasks.Taken x : b.tasks.of("xiaohongshu_att_exam", u).values()) {
            if (x.state != 1) continue;
            if (x.status == 1) return 0;
            f = x.status == 0 ? 2 : 3;
        }
        return f;
    }
}
