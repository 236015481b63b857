/*
 * Shares one LiveData of the read system broadcast message across the app; the private constructor
 * forces all access through getInstance.
 */
package com.pelsaro.and.liuliu.observer;

import androidx.lifecycle.MutableLiveData;

import com.pelsaro.and.liuliu.bean.NIMSystemBroadcastMessage;

/**
 * 监听系统消息已读事件
 */
public class NIMSystemBroadcastMessageReadObserver extends MutableLiveData<NIMSystemBroadcastMessage.SystemBroadcastMessage> {
    private static  NIMSystemBroadcastMessageReadObserver sInstance;

    private NIMSystemBroadcastMessageReadObserver() {
        super();
    }

    /**
     * The lock and second null test keep two racing first callers from creating two instances.
     */
    public static NIMSystemBroadcastMessageReadObserver getInstance() {
        if (sInstance == null) {
            synchronized (NIMSystemBroadcastMessageReadObserver.class) {
                if (sInstance == null) {
                    sInstance = new NIMSystemBroadcastMessageReadObserver();
                }
            }
        }
        return sInstance;
    }
}
