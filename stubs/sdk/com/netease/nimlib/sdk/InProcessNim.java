// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the services behind
// NIMClient.getService, as one in-process NIM. Every answer and event reaches the app on the main
// thread, after the call that caused it, as the SDK's callbacks do.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class InProcessNim implements AuthService, AuthServiceObserver, MsgServiceObserve {

    /** NIM's code for a wrong account or token. */
    private static final int CODE_BAD_LOGIN = 302;

    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<LoginSyncStatus>> syncObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<BroadcastMessage>> broadcastObservers = new CopyOnWriteArrayList<>();

    private StatusCode status = StatusCode.UNLOGIN;

    @Override
    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        final LoginFuture future = new LoginFuture();
        post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty account and token logs in here with no server check, while the NIM
                // SDK verifies them with its server.
                if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                    future.fail(CODE_BAD_LOGIN);
                    return;
                }
                // The status goes straight to LOGINED here, while the NIM SDK first reports
                // CONNECTING and LOGINING to the online status observers.
                setStatus(StatusCode.LOGINED);
                for (Observer<LoginSyncStatus> observer : syncObservers) {
                    observer.onEvent(LoginSyncStatus.BEGIN_SYNC);
                }
                for (Observer<LoginSyncStatus> observer : syncObservers) {
                    observer.onEvent(LoginSyncStatus.SYNC_COMPLETED);
                }
                future.succeed(info);
            }
        });
        return future;
    }

    @Override
    public void logout() {
        post(new Runnable() {
            @Override
            public void run() {
                setStatus(StatusCode.UNLOGIN);
            }
        });
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observe(statusObservers, observer, register);
    }

    @Override
    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        observe(syncObservers, observer, register);
    }

    @Override
    public void observeBroadcastMessage(Observer<BroadcastMessage> observer, boolean register) {
        observe(broadcastObservers, observer, register);
    }

    void deliverBroadcastMessage(final BroadcastMessage message) {
        post(new Runnable() {
            @Override
            public void run() {
                for (Observer<BroadcastMessage> observer : broadcastObservers) {
                    observer.onEvent(message);
                }
            }
        });
    }

    private void setStatus(StatusCode code) {
        status = code;
        for (Observer<StatusCode> observer : statusObservers) {
            observer.onEvent(code);
        }
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Keeps the answer until a callback is set, so the order of login() and setCallback() does not
     * matter.
     */
    private static class LoginFuture implements AbortableFuture<LoginInfo> {
        private RequestCallback<LoginInfo> callback;
        private boolean done;
        private LoginInfo result;
        private int code;

        @Override
        public synchronized void setCallback(RequestCallback<LoginInfo> callback) {
            this.callback = callback;
            if (done) {
                answer();
            }
        }

        synchronized void succeed(LoginInfo info) {
            done = true;
            result = info;
            answer();
        }

        synchronized void fail(int code) {
            done = true;
            this.code = code;
            answer();
        }

        private void answer() {
            if (callback == null) {
                return;
            }
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onFailed(code);
            }
        }
    }
}
