/* Part of the backend stand-in (see Backend.java): app start, version, configuration (site messages: Messages.java). */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.Backend.fail;
import static backend.Backend.map;
import static backend.Backend.ok;

class Site {
    final JsonObject version;

    Site(Backend b) {
        version = b.seed.getAsJsonObject("version");

        b.on("/v4/version/appopen", r -> ok(map("type", r.get("type"), "user_id", r.get("user_id"))));
        b.on("/v4/version/getcfg", r -> ok(b.seed.getAsJsonObject("getcfg")));
        b.on("/v4/version/cfg", r -> {
            JsonElement s = b.seed.getAsJsonObject("cfg").get(r.get("channel"));
            return ok(map("status", s == null ? 0 : s.getAsInt()));
        });
        b.on("/v4/version/index", r -> ok(map("app_version", version.get("app_version").getAsString(),
                "version_code", version.get("version_code").getAsInt(),
                "showAlert", version.get("showAlert").getAsInt(), "showToast", version.get("showToast").getAsInt(),
                "download", "http://img2.app.example/apk66/" + version.get("apk").getAsString(),
                "describe", version.get("describe").getAsString())));
        b.on("/v4/version/url_kefu", r -> ok(map("url", b.seed.get("kefu").getAsString()
                + (r.user() == null ? "" : "&partnerid=" + r.user().uid))));
        b.on("/v4/app/float_layer", r -> r.user() == null ? fail("100002", "请先登录") : ok(b.seed.getAsJsonObject("float_layer")));
    }
}
