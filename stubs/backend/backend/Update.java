/*
 * Part of the backend stand-in (see Backend.java): app update. The release /v4/version/index answers (Site.java, seed
 * "version"; a test can publish a newer one and restore the seed's) and the APK download host (.../apk66/<name>.apk),
 * which serves this app's own build: its resource package as the build left it (Robolectric's test config names it),
 * with this package name and no signature.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class Update {
    private final JsonObject version;
    private final JsonObject seeded;

    Update(Backend b) {
        version = b.seed.getAsJsonObject("version");
        seeded = version.deepCopy();
        b.on("/apk66/", r -> r.path.endsWith(".apk") ? build() : null);
    }

    /** Publishes a release: what the version check answers from now on. */
    public synchronized void release(String appVersion, int versionCode, int showAlert, int showToast, String apk, String describe) {
        version.addProperty("app_version", appVersion);
        version.addProperty("version_code", versionCode);
        version.addProperty("showAlert", showAlert);
        version.addProperty("showToast", showToast);
        version.addProperty("apk", apk);
        version.addProperty("describe", describe);
    }

    /** Back to the seed's release. */
    public synchronized void restore() {
        for (String k : seeded.keySet()) version.add(k, seeded.get(k));
    }

    private static byte[] build() {
        try (InputStream in = Update.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            Properties p = new Properties();
            p.load(in);
            return Files.readAllBytes(Paths.get(p.getProperty("android_resource_apk")));
        } catch (Exception e) {
            return null;
        }
    }
}
