/*
 * Shared by DownloadTask and SaveBitmapTask; each run calls exactly one of the two methods.
 */
package com.cylanix.web.qrcode.task;

/**
 * 保存结果回调，在执行任务的线程上调用
 */
public interface SaveCallback {
    void onSuccess();

    void onFailure();
}
