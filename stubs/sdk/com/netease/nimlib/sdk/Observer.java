// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): Observer, the listener that the
// observeXxx(observer, register) methods of the SDK's observer services take.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
