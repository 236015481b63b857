// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): AbortableFuture, what
// AuthService.login returns; the caller sets its callback to get the answer.
package com.netease.nimlib.sdk;

/**
 * Only setCallback is declared here, while the NIM SDK's AbortableFuture also offers abort() to
 * cancel the request.
 */
public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
