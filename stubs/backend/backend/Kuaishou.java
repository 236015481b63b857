/*
 * Part of the backend stand-in (see Backend.java): the KS account endpoints (qualification state of each user,
 * its upload for review) and the profile pages that the task links of the KS and WeChat-article (huoshan) tasks
 * point at. The tasks themselves, their exams and the kuaishou_notice are served by Tasks.java.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

public class Kuaishou {

    /** The user's account review. */
    public final Reviews reviews = new Reviews();
    /** Profile page id -> how many accounts it follows (the other app changes it as its user follows). */
    public final Map<String, Integer> following = new LinkedHashMap<>();
    /** Profile pages whose owner hides them (no user block, only a notice). */
    public final java.util.Set<String> hidden = new java.util.HashSet<>();
    /** Profile pages the site answers with its security check instead (as it does to a copied link it distrusts). */
    public final java.util.Set<String> verify = new java.util.HashSet<>();

    Kuaishou(Backend b) {
        b.on("/v4/user/getUserKuaishou", r -> {
            if (r.user() == null) return fail("100002", "请先登录");
            Reviews.Account a = of(r.user());
            return ok(map("ks_check_status", a.checkStatus, "ks_check_err_cause", a.cause,
                    "ks_24h_up_limit", 0, "ks_24h_up_limit_expired", 0, "ks_24h_up_limit_intro", "",
                    "ks_att_up_limit", 0, "ks_att_up_limit_intro", ""));
        });
        b.on("/v4/user/update_kuaishou", reviews::upload);
        b.on("/v4/version/kefu_wx", r -> {
            String wx = b.seed.getAsJsonObject("kefu_wx").has(r.get("type")) ? b.seed.getAsJsonObject("kefu_wx").get(r.get("type")).getAsString() : "";
            return ok(map("wx", wx));
        });
        b.on("/profile/", r -> {
            String id = r.path.substring("/profile/".length());
            if (verify.contains(id)) return "<html><body><div class=\"verify\">请进行安全验证</div></body></html>";
            if (hidden.contains(id)) return "<html><body><div class=\"tip\">该用户已设置隐私，关注后可见</div></body></html>";
            return "<html><body><div class=\"page-reflow-user\"><div class=\"info\">快手 用户" + id + " 关注 "
                    + following.getOrDefault(id, 0) + "</div></div><div class=\"pagelet-worklist\"></div></body></html>";
        });
    }

    public Reviews.Account of(User u) {
        return reviews.of(u);
    }

    /** The reviewers' verdict on a user's upload. */
    public void review(User u, int status, String cause) {
        reviews.review(u, status, cause);
    }
}
