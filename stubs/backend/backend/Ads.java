/* Part of the backend stand-in (see Backend.java): ad rewards and the device and location reports. */
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

public class Ads {

    /** The device check's verdict for this device: 0 a normal device (ads shown), other values switch ads off. */
    public int deviceType;
    /** How many times the device check was asked. */
    public int deviceChecks;
    /** uid -> day -> rewarded videos paid that day */
    final Map<String, Map<Long, Integer>> paid = new LinkedHashMap<>();

    Ads(Backend b) {
        JsonObject cfg = b.seed.getAsJsonObject("ads");
        deviceType = cfg.get("device_type").getAsInt();
        // the device-check service (an https host): its answer carries no "code"
        b.on("/q", r -> {
            deviceChecks++;
            return map("device_type", deviceType, "duplicate_times", 0, "update_times", deviceChecks,
                    "normal_times", deviceType == 0 ? deviceChecks : 0, "recall_times", 0, "did", r.get("did"));
        });
        b.on("/v4/user/shumeng_log", r -> r.user() == null ? fail("100002", "请先登录") : ok(map("status", r.get("status"))));
        b.on("/v4/msg/user_network_message", r -> r.user() == null ? fail("100002", "请先登录") : ok(map()));
        b.on("/v4/region/app_user_add", r -> r.user() == null ? fail("100002", "请先登录")
                : ok(map("city", r.get("getcity"))));
        b.on("/v4/ads/awards", r -> {
            User u = r.user();
            if (u == null) return fail("100002", "请先登录");
            long day = System.currentTimeMillis() / 86400000L;
            Map<Long, Integer> mine = paid.computeIfAbsent(u.uid, k -> new LinkedHashMap<>());
            int n = mine.getOrDefault(day, 0);
            if (n >= cfg.get("award_daily_limit").getAsInt()) return fail("100005", "今日看视频奖励次数已用完");
            mine.put(day, n + 1);
            double coin = cfg.get("award_coin").getAsDouble();
            u.earn("看视频奖励", (int) Math.round(coin * 10000));
            return ok(map("coin", coin, "times", n + 1));
        });
    }
}
