/*
 * Scans one file with the application context and a fixed image/jpeg type, without waiting for or
 * reporting the scan's result.
 */
package com.cylanix.web.qrcode.task;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 通知系统扫描新保存的图片，使其出现在相册中（微信、支付宝扫一扫从相册选图时可以找到）
 */
class MediaScan {

    static void scan(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{path}, new String[]{"image/jpeg"}, null);
    }
}
