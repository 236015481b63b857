/*
 * Writes the bitmap as quality-100 JPEG on the executing thread and reports through SaveCallback
 * on that thread. Success needs compress to return true and the stream to close cleanly; only then
 * is the file scanned into the gallery.
 */
package com.cylanix.web.qrcode.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片以 JPEG 格式保存到指定路径，并加入相册
 */
public class SaveBitmapTask implements Runnable {

    private static final String TAG = SaveBitmapTask.class.getSimpleName();

    private final Context context;
    private final String path;
    private final Bitmap bitmap;
    private final SaveCallback callback;

    public SaveBitmapTask(Context context, String path, Bitmap bitmap, SaveCallback callback) {
        this.context = context;
        this.path = path;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean saved = false;
        if (bitmap != null && !bitmap.isRecycled()) {
            File file = new File(path);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } catch (IOException e) {
                Log.e(TAG, "save bitmap failed", e);
                saved = false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // A failed close may leave data unwritten, so it turns an otherwise
                        // successful save into a failure.
                        saved = false;
                    }
                }
            }
            // Any failed save removes what was written, so no broken JPEG is left at path.
            if (!saved) {
                file.delete();
            }
        }

        // A null or recycled bitmap skips the write and reports onFailure without touching path.
        if (saved) {
            MediaScan.scan(context, path);
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
