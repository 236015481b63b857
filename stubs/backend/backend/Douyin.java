/*
 * Part of the backend stand-in (see Backend.java): the Douyin-only endpoints (token bind after the Douyin sign-in,
 * saved Douyin nickname, live notice) and the Douyin site the app reads directly (a user's public info JSON and
 * profile share page, host www.iesdouyin.example), whose accounts the user follows and likes from.
 * The Douyin task family itself (/v4/douyin2/...) is served by Tasks; this adds the user's own Douyin fields to it.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

public class Douyin {

    /** One Douyin account, as Douyin's site shows it. */
    public static class Account {
        public final String secUid;
        public String nickname;
        public int following;
        public int favoriting;

        Account(String secUid, String nickname) {
            this.secUid = secUid;
            this.nickname = nickname;
        }
    }

    static final String SITE = "http://www.iesdouyin.example";

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Sign-in codes the Douyin app handed out, not yet used: code -> secUid. */
    final Map<String, String> codes = new LinkedHashMap<>();
    /** uid -> bound secUid; uid -> saved Douyin nickname; uid -> end of the running live task (unix s). */
    public final Map<String, String> bound = new LinkedHashMap<>();
    public final Map<String, String> savedNickname = new LinkedHashMap<>();
    public final Map<String, Long> liveUntil = new LinkedHashMap<>();

    Douyin(Backend b) {
        b.tasks.personal.put("douyin2", this::personal);
        b.on("/v4/user/getDouyinTokenBind", this::bind);
        b.on("/v4/Douyin2/saveDouyinNickName", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            if (r.get("nickname").isEmpty()) return fail("100001", "昵称为空");
            savedNickname.put(u.uid, r.get("nickname"));
            return ok(map("nickname", r.get("nickname"), "task_type", r.getInt("task_type", 1)));
        });
        b.on("/v4/live/douyin/notice/dynamic", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            long now = System.currentTimeMillis() / 1000;
            Long until = liveUntil.get(u.uid);
            if (until != null && until > now) return ok(map("msg", "直播观看任务进行中，剩余", "type", 3, "expire_at", until));
            if (!bound.containsKey(u.uid)) return ok(map("msg", "请先绑定爆音账号", "type", 1, "expire_at", 0));
            return ok(map("msg", "暂无进行中的直播任务", "type", 2, "expire_at", 0));
        });
        b.on("/web/api/v2/user/info/", r -> {
            Account a = accounts.get(r.get("sec_uid"));
            if (a == null) return map("status_code", 2053, "status_msg", "用户不存在");
            return map("status_code", 0, "user_info", map("sec_uid", a.secUid, "nickname", a.nickname,
                    "following_count", a.following, "favoriting_count", a.favoriting));
        });
        b.on("/share/user/", r -> {
            Account a = accounts.get(r.path.substring("/share/user/".length()));
            if (a == null) return "<html><body><p>页面不存在</p></body></html>";
            return "<html><body><div class=\"user-info\"><p class=\"nickname\">" + a.nickname + "的爆音</p><p>关注 "
                    + a.following + " 喜欢 " + a.favoriting + "</p></div></body></html>";
        });
    }

    /** A Douyin account (made on first use), as the user signs in to it in the Douyin app. */
    public synchronized Account account(String secUid, String nickname) {
        return accounts.computeIfAbsent(secUid, k -> new Account(k, nickname));
    }

    /** The code the Douyin app hands back after the user agrees to sign the app in with this account. */
    public synchronized String authCode(String secUid) {
        String code = "dyc" + (codes.size() + 1) + "-" + secUid;
        codes.put(code, secUid);
        return code;
    }

    public static String infoUrl(String secUid) {
        return SITE + "/web/api/v2/user/info/?sec_uid=" + secUid;
    }

    public static String shareUrl(String secUid) {
        return SITE + "/share/user/" + secUid;
    }

    /** code, is_check=4 (re-authorise), is_agree=1 (leave the old binding). */
    private Object bind(Backend.Req r) {
        User u = r.user();
        if (u == null) return fail("100002", "请先登录");
        String secUid = codes.remove(r.get("code"));
        if (secUid == null) return fail("100001", "授权已失效，请重新授权");
        boolean agree = r.getInt("is_agree", 0) == 1;
        String mine = bound.get(u.uid);
        String owner = null;
        for (Map.Entry<String, String> e : bound.entrySet()) if (e.getValue().equals(secUid)) owner = e.getKey();
        if (!agree && mine != null && !mine.equals(secUid)) {
            return fail("100011", "您已绑定其他爆音账号，是否解除绑定并绑定当前账号？");
        }
        if (!agree && owner != null && !owner.equals(u.uid)) {
            return fail("100014", "该爆音账号已绑定其他用户，是否解除绑定？");
        }
        if (owner != null) bound.remove(owner);
        bound.put(u.uid, secUid);
        return ok(map("sec_uid", secUid, "nickname", accounts.get(secUid).nickname));
    }

    /** The user's own fields of a Douyin task: the bound account's info and share page, the saved nickname. */
    private JsonObject personal(User u, JsonObject task) {
        JsonObject t = task.deepCopy();
        String secUid = bound.get(u.uid);
        t.addProperty("new_url", secUid == null ? "" : infoUrl(secUid));
        t.addProperty("user_douyin_link", secUid == null ? "" : shareUrl(secUid));
        t.addProperty("user_douyin_link2", "");
        String nick = savedNickname.get(u.uid);
        t.addProperty("nickname", nick == null ? "" : nick);
        return t;
    }
}
