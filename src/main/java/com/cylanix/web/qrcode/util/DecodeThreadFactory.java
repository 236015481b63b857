/*
 * Creates decode worker threads under one fixed name so they stand out in thread dumps; other
 * thread settings stay default.
 */
package com.cylanix.web.qrcode.util;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

/**
 * 为执行解析二维码任务的线程设置一个名字
 */
public class DecodeThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(@NonNull Runnable r) {
        return new Thread(r, "decode-qr-code-thread");
    }
}
