/*
 * Callback that receives a decoded bitmap, its QR type code and the decoded text.
 */
package com.cylanix.web.qrcode;

import android.graphics.Bitmap;

public interface QrResultListener {

    void onRecognized(Bitmap bitmap, int qrCodeType, String resultContent);
}
