/*
 * Shows an image from a URL in a dialog. A worker downloads the bitmap, overlays an optional
 * watermark, scales it to the screen size and passes it through a Handler to the dialog's
 * ImageView. The dialog opens at once and is filled in only if loading succeeds, and tapping the
 * image dismisses it.
 */
package com.pelsaro.and.liuliu.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.Threader;

public class PreviewImg {

    public static void show(Activity context, final String url, Bitmap watermarkBitmap) {
        final Dialog dialog = new Dialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setContentView(R.layout.preview_img);
        ImageView myImage = dialog.findViewById(R.id.dailog_image);

        // The screen size in pixels is measured here on the calling activity and passed to the
        // worker for scaling.
        Point p = new Point();
        Display display = context.getWindowManager().getDefaultDisplay();
        display.getSize(p);
        int windowWidth = p.x;
        int windowHeight = p.y;
        new ImgThread(url, myImage, watermarkBitmap, windowWidth, windowHeight).go();

        myImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Scaling is uniform and keeps a 20-pixel margin. Images wider than tall fit the width;
     * otherwise the larger factor wins. For example, on a 1080x1920 screen a 500x1000 image gets
     * max(1060/500, 1900/1000) = 2.12 and becomes 1060x2120.
     */
    private static Bitmap scaleToWindow(Bitmap srcBitmap, int windowWidth, int windowHeight) {
        if (srcBitmap == null) {
            return null;
        }

        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        float scaleW = (float) (windowWidth - 20) / width;
        float scaleH = (float) (windowHeight - 20) / height;

        float scale;
        if (width > height) {
            scale = scaleW;
        } else {
            if (scaleW > scaleH) {
                scale = scaleW;
            } else {
                scale = scaleH;
            }
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix,
                false);
    }

    public static class ImgThread extends Threader {
        private String url;
        private Bitmap bm;
        private Bitmap watermarkBitmap;
        private int windowWidth, windowHeight;

        public ImgThread(String url, ImageView iv, Bitmap watermarkBitmap, int windowWidth, int windowHeight) {
            this.url = url;
            this.watermarkBitmap = watermarkBitmap;
            this.windowWidth = windowWidth;
            this.windowHeight = windowHeight;
            // Handler() binds to the Looper of the thread that runs this constructor. So
            // handleMessage, and with it the ImageView update, runs on that thread and not inside
            // run().
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_SUCCESS) {
                        iv.setImageBitmap(bm);
                    }
                }
            };
        }

        @Override
        public void run() {
            // bm is shared with the handler. The success message is sent only after a non-null
            // bitmap has been watermarked and scaled; on null or an exception nothing is sent and
            // the ImageView stays as it is.
            try {
                bm = AppUtil.url2Bitmap(url);
                if (bm != null) {
                    if (watermarkBitmap != null) {
                        bm = AppUtil.addWatermark(bm, watermarkBitmap, 0, 0);
                    }
                    bm = scaleToWindow(bm, windowWidth, windowHeight);
                    handler.obtainMessage(MSG_SUCCESS).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
