/*
 * Shared static helpers used by the screens and the JS bridge: text checks, WebView setup, number
 * and time formats, opening apps and links, clipboard, bitmaps and uploads. The upload path links
 * two methods. uploadFile records which host answered each stored key in uploadBases, and
 * getImgUrl later reads that map to build the image's address. The map is guarded by its own lock,
 * since uploads run off the UI thread. Messages to the user go through toast, so the helpers can
 * be called from any thread.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelsaro.and.liuliu.activity.index.PhoneLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class AppUtil {

    /**
     * Matches http or https followed by URL characters, so a match ends at the first space,
     * Chinese character or other character outside the class.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%]+");
    /**
     * Eleven digits starting with 1 whose second digit is 3 to 9, checked against the whole
     * string.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Stored key -> base URL (scheme://host/) of the upload host that answered it, so getImgUrl can
     * turn a key into the address of the image on the host it was uploaded to.
     */
    private static final Map<String, String> uploadBases = new HashMap<String, String>();

    public static boolean isBlank(String s) {
        // A string made only of whitespace counts as blank just like null or an empty one.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * 要在.loadUrl之前执行
     * JS and DOM storage on, http pages may load http/https parts, links open inside the WebView and
     * the page's alert()/confirm() are shown.
     */
    public static void setWebview(WebView wv) {
        WebSettings s = wv.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDefaultTextEncodingName("utf-8");
        // Network images are turned on explicitly, so pages show their pictures.
        s.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // A plain WebViewClient keeps link clicks inside the WebView, and a plain WebChromeClient
        // makes alert() and confirm() show.
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Display form of an amount: at most two decimals, no trailing zeros (500.0 -> "500",
     * 1.5 -> "1.5", 0.123 -> "0.12").
     */
    public static String simplifyNumber(double d) {
        // BigDecimal cannot hold NaN or infinity, so these come back as Java's own text, such as
        // "NaN" or "Infinity".
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return String.valueOf(d);
        }
        // valueOf goes through the double's shortest decimal text, so 1.005 rounds up to 1.01
        // instead of falling to 1.00. stripTrailingZeros turns 500.00 into 5E+2, which is why
        // toPlainString is used below.
        BigDecimal b = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        // Anything that rounds to zero, such as 0.001 or -0.004, is given as "0" directly, so
        // forms like "0.00" or "-0" never appear.
        if (b.signum() == 0) {
            return "0";
        }
        return b.toPlainString();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (isBlank(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws when the package is absent. Every exception is treated as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The upload host answers with the stored key of the image (the value the forms send back).
     * A full http(s) address is returned as it is; a key becomes an address on the host it was
     * uploaded to.
     */
    public static String getImgUrl(String result) {
        if (isBlank(result)) {
            return result;
        }
        // The trimmed value is the lookup key, which matches what uploadFile stored, since it
        // trims the answer too.
        String key = result.trim();
        if (key.startsWith("http://") || key.startsWith("https://")) {
            return key;
        }
        String base;
        synchronized (uploadBases) {
            base = uploadBases.get(key);
        }
        // With no record, for example a key from an earlier run of the app (the map lives only in
        // memory), the fixed default host is used.
        if (base == null) {
            base = "https://img2.app.example/";
        }
        // Leading slashes are dropped, so "/a/b.jpg" and "a/b.jpg" both become base + "a/b.jpg"
        // without a double slash.
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        return base + key;
    }

    public static String getTs(Date date) {
        // A new formatter is made on every call, so calls from different threads share no
        // SimpleDateFormat. The device's time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    public static void openAppByScheme(Activity activity, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_TASK lets the target app open in its own task. When no app handles the scheme,
            // startActivity throws and the toast is shown instead.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(activity, "打开失败，请确认已安装对应的应用");
        }
    }

    /**
     * For a web screen's link: one to another site than the screen's page opens outside the app
     * (true), so the page's register_js stays with its own site; one to the same site is left to
     * the screen (false).
     */
    public static boolean openOtherSite(Activity activity, String pageUrl, String link) {
        // A null pageUrl gives no host, so every link opens outside.
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        // Hosts are compared without regard to case, so "A.X" and "a.x" count as the same site. A
        // link without a host, such as a relative path or tel:, never matches and is opened
        // outside.
        if (host != null && host.equalsIgnoreCase(Uri.parse(link).getHost())) {
            return false;
        }
        openUrl(activity, link);
        return true;
    }

    /**
     * 浏览器打开
     */
    public static void openUrl(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // BROWSABLE limits the targets to activities that take links from a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(activity, "没有找到可以打开链接的浏览器");
        }
    }

    /**
     * Opens the given screen instead of the current one: the current Activity (when context is one)
     * is finished.
     */
    public static void redirectToActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Starting an activity from a context that is not an Activity, such as a service or the
        // application context, requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The new screen is started before the old one is finished, so the back stack ends up with
        // the new screen in its place.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * The first http(s) link in a pasted share text, or null when there is none.
     */
    public static String regUrlFromStr(String str) {
        if (str == null) {
            return null;
        }
        Matcher m = URL_PATTERN.matcher(str);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    /**
     * 去登录
     */
    public static void goToLogin(Context context) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        // NEW_TASK is needed here for the same reason as in redirectToActivity, but the calling
        // screen stays open.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Blocking download; null on any failure. Not for the UI thread.
     */
    public static Bitmap url2Bitmap(String url) {
        if (isBlank(url)) {
            return null;
        }
        HttpURLConnection hc = null;
        try {
            hc = (HttpURLConnection) new URL(url).openConnection();
            hc.setConnectTimeout(10000);
            hc.setReadTimeout(20000);
            hc.setDoInput(true);
            hc.connect();
            // Any other status, including redirects HttpURLConnection did not follow, gives null.
            if (hc.getResponseCode() != 200) {
                return null;
            }
            InputStream is = hc.getInputStream();
            // decodeStream returns null when the body is not an image, and that null is passed
            // back to the caller.
            Bitmap bm = BitmapFactory.decodeStream(is);
            is.close();
            return bm;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return after a bad status.
            if (hc != null) {
                hc.disconnect();
            }
        }
    }

    public static void openAppByPackageName(Activity activity, String packageName) {
        try {
            // Null when the package is missing or has no launcher activity; both cases show the
            // same message.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                toast(activity, "您还没有安装该应用");
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            toast(activity, "您还没有安装该应用");
        }
    }

    /**
     * External app cache when storage is mounted, else the internal cache.
     */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        // External cache is tried when storage is mounted or cannot be removed.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can still return null, for example when storage is not ready, so the
        // internal cache is the fallback.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    /**
     * 复制到剪贴板，提示“复制成功”
     */
    public static void copy(Activity activity, String content) {
        // setClip reports failure, so no success toast appears when copying failed.
        if (setClip(activity, content)) {
            toast(activity, "复制成功");
        }
    }

    /**
     * 复制到剪贴板，不提示（调用方自己提示）
     */
    public static void copy0(Activity activity, String content) {
        setClip(activity, content);
    }

    /**
     * 复制到剪贴板，弹窗提示复制的内容
     */
    public static void copy2(final Activity activity, final String content) {
        if (setClip(activity, content)) {
            // The alert is posted to the UI thread, so copy2 can be called from the JS bridge
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Alert.alert(activity, "复制成功！[" + content + "]");
                }
            });
        }
    }

    /**
     * Draws mark over src with its top-left corner at (x, y) and returns the new bitmap; src is
     * returned as it is when either is missing.
     */
    public static Bitmap addWatermark(Bitmap src, Bitmap mark, int x, int y) {
        if (src == null || mark == null) {
            return src;
        }
        // A new ARGB_8888 bitmap the size of src is made each call; src and mark are left as they
        // are. Parts of mark beyond src's edges are cut off.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(mark, x, y, null);
        return result;
    }

    /**
     * tip: package names separated by ",". Returns a JSON array with one entry per installed
     * package: {"package","name","version","versionCode"}.
     */
    public static String getPackageInfo(Activity activity, String tip) {
        JSONArray list = new JSONArray();
        if (isBlank(tip)) {
            return list.toString();
        }
        PackageManager pm = activity.getPackageManager();
        // For example, "a.b, ,c.d" looks up a.b and c.d and skips the blank entry. Packages that
        // are not installed are left out, so the array can be shorter than the list.
        for (String pkg : tip.split(",")) {
            pkg = pkg.trim();
            if (pkg.length() == 0) {
                continue;
            }
            try {
                PackageInfo pi = pm.getPackageInfo(pkg, 0);
                JSONObject o = new JSONObject();
                o.put("package", pkg);
                ApplicationInfo ai = pi.applicationInfo;
                o.put("name", ai == null ? "" : String.valueOf(pm.getApplicationLabel(ai)));
                o.put("version", pi.versionName == null ? "" : pi.versionName);
                // versionCode is the int field of PackageInfo.
                o.put("versionCode", pi.versionCode);
                list.put(o);
            } catch (Exception e) {
                // not installed
            }
        }
        return list.toString();
    }

    /**
     * Seconds to "HH:mm:ss".
     */
    public static String formatLongToTimeStr(long seconds) {
        // Negative input shows as 00:00:00.
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours are not capped. For example, 3725 gives "01:02:05" and 360000 gives "100:00:00".
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
    }

    /**
     * Stack trace on one line, without quotes or backslashes, so it can sit inside a JSON string.
     */
    public static String getStackInfo(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        // Backslashes become slashes and double quotes become single quotes. Runs of CR, LF or tab
        // become one space, and any other control character becomes a space, so nothing is left
        // that a JSON string would need escaped.
        return sw.toString()
                .replace('\\', '/')
                .replace('"', '\'')
                .replaceAll("[\\r\\n\\t]+", " ")
                .replaceAll("[\\x00-\\x1f]", " ");
    }

    /**
     * 手机号（11位，1开头）
     */
    public static boolean isMobile(String phone) {
        // Surrounding spaces are trimmed before the check; a "+86" prefix or inner spaces fail it.
        return phone != null && MOBILE_PATTERN.matcher(phone.trim()).matches();
    }

    public static String join(String[] arr, String sep) {
        StringBuilder sb = new StringBuilder();
        // A null array gives "". A null element or null sep is appended as the text "null" by
        // StringBuilder.
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                if (i > 0) {
                    sb.append(sep);
                }
                sb.append(arr[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Blocking multipart/form-data POST of file under the field name. The values UploadUtil kept
     * for this file (its getParams()) go along as form fields. Returns the answer (the stored key
     * of the image); throws when the upload fails.
     */
    public static String uploadFile(File file, String url, String name) throws Exception {
        // The random boundary makes a clash with the file bytes or field values practically
        // impossible. It must be the same value in the header and in every part marker below.
        String boundary = "----liuliu" + UUID.randomUUID().toString().replace("-", "");
        String end = "\r\n";
        // Read before connecting, so the fields kept for this file are ready for the body.
        Map<String, Object> params = UploadUtil.takeParams(file);
        HttpURLConnection hc = (HttpURLConnection) new URL(url).openConnection();
        try {
            hc.setConnectTimeout(20000);
            hc.setReadTimeout(60000);
            hc.setDoInput(true);
            hc.setDoOutput(true);
            hc.setUseCaches(false);
            hc.setRequestMethod("POST");
            hc.setRequestProperty("Connection", "Keep-Alive");
            hc.setRequestProperty("Charset", "UTF-8");
            hc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(hc.getOutputStream());
            if (params != null) {
                // Each field becomes its own part: a boundary line, a Content-Disposition with the
                // field name, a text/plain type, a blank line and the value. Entries with a null
                // key or value are skipped.
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (e.getKey() == null || e.getValue() == null) {
                        continue;
                    }
                    out.write(("--" + boundary + end).getBytes("UTF-8"));
                    out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + end).getBytes("UTF-8"));
                    out.write(("Content-Type: text/plain; charset=UTF-8" + end + end).getBytes("UTF-8"));
                    out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
                    out.write(end.getBytes("UTF-8"));
                }
            }
            // The file part comes after all fields, with its name and file name in the header and
            // its type guessed from the extension.
            out.write(("--" + boundary + end).getBytes("UTF-8"));
            out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + end).getBytes("UTF-8"));
            out.write(("Content-Type: " + imageType(file) + end + end).getBytes("UTF-8"));
            FileInputStream fis = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                // The file is copied in 8 KB blocks, so a large image is never held in memory all
                // at once.
                while ((len = fis.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                fis.close();
            }
            out.write(end.getBytes("UTF-8"));
            // The closing marker "--boundary--" ends the body. Without it the server cannot tell
            // that the last part is complete.
            out.write(("--" + boundary + "--" + end).getBytes("UTF-8"));
            out.flush();
            out.close();

            // Reading the status sends the request. Anything other than 200 becomes an IOException
            // for the caller.
            int code = hc.getResponseCode();
            if (code != 200) {
                throw new IOException("HTTP " + code);
            }
            InputStream is = hc.getInputStream();
            // The whole answer is read into memory; it is expected to be a short key.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            is.close();
            String result = new String(bos.toByteArray(), "UTF-8").trim();
            if (result.length() > 0) {
                URL u = new URL(url);
                String base = u.getProtocol() + "://" + u.getAuthority() + "/";
                synchronized (uploadBases) {
                    // An empty answer is returned but not recorded, so getImgUrl sends it back as
                    // it is.
                    uploadBases.put(result, base);
                }
            }
            return result;
        } finally {
            // The connection is closed on success and on every exception as well.
            hc.disconnect();
        }
    }

    private static String imageType(File file) {
        // The check ignores case, so "A.PNG" gives image/png. Any other extension is sent as
        // image/jpeg.
        String n = file.getName().toLowerCase(Locale.US);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    private static boolean setClip(Activity activity, String content) {
        try {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Null content is stored as an empty clip. Any exception, including a missing
            // clipboard service, gives false.
            cm.setPrimaryClip(ClipData.newPlainText("text", content == null ? "" : content));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Toast from any thread (the JS bridge calls in on its own thread).
     */
    private static void toast(final Context context, final String msg) {
        UIThreadHandler.runInUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
