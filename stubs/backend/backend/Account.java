/*
 * Part of the backend stand-in (see Backend.java): accounts. WeChat sign-in (each auth code stands for one WeChat
 * account, created the first time), the user record, SMS codes for binding a phone (kept per phone number and printed,
 * as the SMS gateway would deliver them), push binding and the NetEase IM account of each user.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

public class Account {
    /** The app key of the app's NetEase IM account. */
    public static final String NIM_APP_KEY = "nim66appkey";

    /** WeChat auth code -> the account it signs in. */
    public final Map<String, User> wechat = new LinkedHashMap<>();
    /** phone -> the SMS code last sent to it. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** uids whose device is bound for push. */
    public final Set<String> pushBound = new LinkedHashSet<>();
    /** uid -> {accid, token} of the user's IM account. */
    public final Map<String, String[]> nim = new LinkedHashMap<>();
    private final Random random = new Random();
    private static final com.google.gson.Gson NULLS = new com.google.gson.GsonBuilder().serializeNulls().create();

    Account(Backend b) {
        // flag 1: signed in; 2: a new WeChat account, 3: a known one, both still without a phone (the page binds one)
        b.on("/v4/app/getAPPToken", r -> {
            String code = r.get("code");
            if (!code.matches("[A-Za-z0-9_-]+")) return fail("40029", "微信授权码无效");
            User u = wechat.get(code);
            boolean created = u == null;
            if (created) {
                u = b.newUser(null);
                u.nickname = "微信用户" + u.uid;
                wechat.put(code, u);
            }
            int flag = !u.phone.isEmpty() ? 1 : created ? 2 : 3;
            return ok(map("uid", u.uid, "uid_code", u.uidCode, "login_token", u.loginToken, "flag", flag,
                    "info_str", "wx" + u.uidCode, "nickname", u.nickname));
        });
        // refusing the token is how the app learns its session expired; money is the balance in yuan (10000 points a
        // yuan), withdrawal what was taken out (User.money, in points)
        b.on("/v4/user/get_user", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "登录已过期，请重新登录");
            // a user with no phone bound (signed in with WeChat) has a null mobile
            return NULLS.toJson(ok(map("user_info", map("uid", u.uid, "nickname", u.nickname, "headimgurl", "",
                    "mobile", u.phone.isEmpty() ? null : u.phone,
                    "account", map("money", u.coin / 10000.0, "withdrawal", u.money / 10000.0),
                    "ext", map("master", u.master)))));
        });
        // the screen asks for the master's ID (the uid the mine tab shows); the master gains this user as a student
        b.on("/v4/user/bind_master", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            User m = b.userByUid(r.get("master_uid"));
            if (m == null || m == u) return fail("100001", "师傅ID不存在");
            if (!u.master.isEmpty()) return fail("100001", "已绑定师傅");
            u.master = m.uid;
            m.students.add(u.uid);
            return ok(map("master", m.uid));
        });
        b.on("/v4/user/send_mess", r -> {
            if (r.user() == null) return fail("100002", "请先登录");
            String phone = r.get("phone");
            if (!phone.matches("1\\d{10}")) return fail("100001", "手机号格式不正确");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("[backend] SMS to " + phone + ": " + code);
            return ok(map());
        });
        b.on("/v4/user/bind_or_update_mobile", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            String phone = r.get("phone");
            if (!r.get("code").equals(smsCodes.get(phone))) return fail("100003", "验证码错误");
            smsCodes.remove(phone);
            u.phone = phone;
            return ok(map("mobile", phone));
        });
        b.on("/v4/msg/app_user_binding", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            pushBound.add(u.uid);
            return ok(map());
        });
        b.on("/v4/Yunxin/createUserId", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            String[] a = nim.computeIfAbsent(u.uid, k -> new String[]{"nim" + u.uid, UUID.randomUUID().toString()});
            return ok(map("uid", u.uid, "accid", a[0], "token", a[1], "name", u.nickname, "sex", "0",
                    "appKey", NIM_APP_KEY, "icon", ""));
        });
    }
}
