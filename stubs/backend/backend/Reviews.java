/*
 * Part of the backend stand-in (see Backend.java): the review of each user's account in another app (KS, xiaohongshu):
 * its screenshot upload and the reviewers' verdict.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

public class Reviews {

    /** One user's account review: 0 not sent, 1 under review, 2 passed, 3 refused (with a cause), 4 banned. */
    public static class Account {
        public int checkStatus;
        public String cause = "";
        public String imgs = "";
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();

    public Account of(User u) {
        return accounts.computeIfAbsent(u.uid, k -> new Account());
    }

    /** The reviewers' verdict on a user's upload. */
    public void review(User u, int status, String cause) {
        Account a = of(u);
        a.checkStatus = status;
        a.cause = cause == null ? "" : cause;
    }

    /** The user's screenshot upload for review (update_kuaishou, update_xiaohongshu). */
    Object upload(Backend.Req r) {
        if (r.user() == null) return fail("100002", "请先登录");
        if (r.get("imgs").isEmpty()) return fail("100004", "请上传截图");
        Account a = of(r.user());
        if (a.checkStatus == 1 || a.checkStatus == 2) return fail("100005", a.checkStatus == 1 ? "审核中，请稍等" : "已通过验证");
        a.checkStatus = 1;
        a.cause = "";
        a.imgs = r.get("imgs");
        return ok(map());
    }
}
