/*
 * Runs on whatever thread executes it and reports through SaveCallback on that same thread. run
 * skips the network for an empty URL, and download streams the HTTP body straight into path. Only
 * a complete copy triggers MediaScan and then onSuccess.
 */
package com.cylanix.web.qrcode.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片到指定路径，并加入相册
 */
public class DownloadTask implements Runnable {

    private static final String TAG = DownloadTask.class.getSimpleName();

    private final Context context;
    private final String url;
    private final String path;
    private final SaveCallback callback;

    public DownloadTask(Context context, String url, String path, SaveCallback callback) {
        this.context = context;
        this.url = url;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(url) && download()) {
            MediaScan.scan(context, path);
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    private boolean download() {
        File file = new File(path);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 fails before the file is opened, so no empty file is left
            // behind.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException | ClassCastException e) {
            Log.e(TAG, "download failed: " + url, e);
            // Deleting the partial file keeps a truncated image out of the gallery.
            file.delete();
            return false;
        } finally {
            // Streams are closed before disconnect, and close swallows its own failures, so they
            // cannot turn a finished download into a failure.
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
