/*
 * Provides blocking HttpURLConnection helpers that return the response body as UTF-8 text. doGet
 * sends fixed client headers, defaults to 10-second timeouts, returns null for any status other
 * than 200, and turns exceptions into a JSON text whose code is "500". doPost sends the given body
 * and content type with 20-second timeouts, returns null on any failure, and always disconnects
 * afterwards.
 */
package com.pelsaro.and.liuliu.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * These are the values for doPost's contentType argument.
     */
    public static final String CONTENT_TYPE_TEXT = "plain/text;charset=UTF-8";
    public static final String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
    public static final String CONTENT_TYPE_XML = "text/xml;charset=UTF-8";

    public static String doGet(String url) {
        return doGet(url, 10000);
    }

    public static String doGet(String url, int timeout) {
        HttpURLConnection hc;
        String r = null;
        try {
            hc = (HttpURLConnection) new URL(url).openConnection();
            hc.setConnectTimeout(timeout);
            hc.setReadTimeout(timeout);
            hc.setDoInput(true);
            hc.setRequestMethod("GET");
            hc.addRequestProperty("User-agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.3 Mobile/15E148 Safari/604.1");
            hc.addRequestProperty("app-channel", "commonUser");
            hc.addRequestProperty("version-info", "9.0.1:901");
            hc.addRequestProperty("fromAppId", String.valueOf(2));
            hc.addRequestProperty("versionCode", String.valueOf(901));
            hc.connect();
            // Any status other than 200 leaves r as null, so callers must handle a null result as
            // well as the error JSON.
            if (hc.getResponseCode() == 200) {
                r = toStr(hc.getInputStream());
            }
        } catch (Exception e) {
            // On failure the caller receives a JSON string instead of an exception. Its code "500"
            // is not the 100000 success code, and its msg holds the stack information.
            r = "{\"code\":\"500\",\"data\":\"{}\",\"msg\":\"" + AppUtil.getStackInfo(e) + "\"}";
        }
        return r;
    }

    private static String toStr(InputStream input) {
        try {
            ByteArrayOutputStream result = null;
            if (input != null) {
                result = new ByteArrayOutputStream();
                // Chunks are collected as raw bytes and decoded only at the end, so a multi-byte
                // UTF-8 character split across two reads is still decoded correctly. Each call
                // allocates a 1 MiB buffer.
                byte[] b = new byte[1024 * 1024];
                int read;
                while ((read = input.read(b)) != -1) {
                    result.write(b, 0, read);
                }
                input.close();
            }
            // A null stream yields null, not an empty string.
            return result == null ? null : result.toString("UTF-8");
        } catch (Exception e) {
            // Read errors are rethrown unchecked. In doGet and doPost they are caught by those
            // methods' own catch blocks.
            throw new RuntimeException(e);
        }
    }

    public static String doPost(String param, String url, String contentType) {
        HttpURLConnection hc = null;
        try {
            hc = (HttpURLConnection) new URL(url).openConnection();
            hc.setConnectTimeout(20000);
            hc.setReadTimeout(20000);
            hc.setRequestMethod("POST");
            hc.setDefaultUseCaches(false);
            hc.setRequestProperty("Content-Type", contentType);
            hc.setDoOutput(true);
            hc.setDoInput(true);
            hc.connect();
            OutputStream os = hc.getOutputStream();
            // A null param still opens, flushes and closes the output, sending an empty body.
            if (param != null) {
                os.write(param.getBytes("utf-8"));
            }
            os.flush();
            os.close();
            // HttpURLConnection throws from getInputStream on error statuses, so those end in the
            // catch block and a null return.
            return toStr(hc.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on both the success and failure paths, releasing the connection after the
            // body has been read.
            if (hc != null) {
                hc.disconnect();
            }
        }
        return null;
    }

}
