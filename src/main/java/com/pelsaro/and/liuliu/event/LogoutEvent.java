/*
 * Event object whose isLogout flag is fixed when it is built.
 */
package com.pelsaro.and.liuliu.event;

/**
 * 退出登录（EventBus）
 */
public class LogoutEvent {
    public boolean isLogout;

    public LogoutEvent(boolean isLogout) {
        this.isLogout = isLogout;
    }
}
