/* Part of the backend stand-in (see Backend.java): invites ("students"): the share text with the invite link the app
 * completes with the user's uid, and the points ledger the invite screens show (paged by the last id). Binding a
 * master (which records the invite) is Account's /v4/user/bind_master. */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

class Invites {
    static final int PAGE = 10;

    Invites(Backend b) {
        JsonObject share = b.seed.getAsJsonObject("share");
        b.on("/v4/version/share_text", r -> ok(map("share_text", share.get("text").getAsString() + share.get("link").getAsString(),
                "share_info", share.get("info").getAsString(), "share_info_date", share.get("info_date").getAsString())));
        b.on("/v4/user/get_user_money_list", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            int before = r.getInt("id", 0);
            long[] balance = new long[u.ledger.size() + 1];
            for (int i = 0; i < u.ledger.size(); i++) balance[i + 1] = balance[i] + ((Number) u.ledger.get(i)[1]).longValue();
            List<Object> list = new ArrayList<>();
            for (int id = u.ledger.size(); id >= 1 && list.size() < PAGE; id--) {
                if (before > 0 && id >= before) continue;
                Object[] e = u.ledger.get(id - 1);
                long amount = ((Number) e[1]).longValue();
                list.add(map("id", id, "inputtime", e[2], "type_name", e[0], "in_or_de", amount >= 0 ? 1 : 0,
                        "change_money", Math.abs(amount) / 10000.0, "money", balance[id] / 10000.0));
            }
            return ok(map("list", list));
        });
    }
}
