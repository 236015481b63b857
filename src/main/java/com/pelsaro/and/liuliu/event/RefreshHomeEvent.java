/*
 * Event object whose isRefresh flag is fixed when it is built.
 */
package com.pelsaro.and.liuliu.event;

/**
 * 登录后刷新首页（EventBus）
 */
public class RefreshHomeEvent {
    public boolean isRefresh;

    public RefreshHomeEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
