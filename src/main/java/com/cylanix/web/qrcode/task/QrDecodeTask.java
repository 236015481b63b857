/*
 * Copies the bitmap's ARGB pixels into a luminance source, binarizes them with ZXing's
 * HybridBinarizer, and decodes with a MultiFormatReader limited to QR codes. Any failure,
 * including a null or recycled bitmap, collapses to a null text. The listener is called on the
 * thread running the task and gets the same bitmap back.
 */
package com.cylanix.web.qrcode.task;

import android.graphics.Bitmap;
import android.util.Log;

import com.cylanix.web.qrcode.QrResultListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码，结果只回调一次：识别成功时类型为 {@link #TYPE_QR_CODE} 并带上二维码内容，
 * 不是二维码时类型为 {@link #TYPE_NONE}，内容为 null
 */
public class QrDecodeTask implements Runnable {

    private static final String TAG = QrDecodeTask.class.getSimpleName();

    public static final int TYPE_NONE = -1;
    public static final int TYPE_QR_CODE = 0;

    private final Bitmap bitmap;
    private final QrResultListener listener;

    public QrDecodeTask(Bitmap bitmap, QrResultListener listener) {
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    public void run() {
        String text = decode();
        if (text == null) {
            listener.onRecognized(bitmap, TYPE_NONE, null);
        } else {
            listener.onRecognized(bitmap, TYPE_QR_CODE, text);
        }
    }

    private String decode() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1080×1920 bitmap needs 2,073,600 ints, about 8 MB, held until
        // decode returns.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        // TRY_HARDER spends more time searching so that small or skewed codes are still found;
        // CHARACTER_SET makes the decoder read byte-mode text as UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (ReaderException e) {
            Log.d(TAG, "no qr code found");
            return null;
        }
    }
}
