/*
 * Keeps one shared login helper that stores credentials in SharedPreferences, caches them as a
 * LoginInfo, and drives NIMClient and NimUIKit. The expected order starts with saveLoginInfo,
 * unless values are already stored. init then hands the credentials to NIMClient and, in the main
 * process, registers the status, sync and broadcast observers, and login runs last. The status
 * observer updates mLoginStatusCode, which login and isLogin read. Broadcast messages fan out to
 * the registered callbacks, and logout undoes most of this and erases the stored credentials.
 */
package com.syvalio.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.model.BroadcastMessage;
import com.netease.nimlib.sdk.util.NIMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NIMApi implements INIMApi {

    public static String TAG = "NIMApi";
    /**
     * Holds the first instance created, so later getInstance calls ignore the context they pass.
     */
    private static INIMApi sInstance;
    private String SP_NAME = "demo_nim_sp";
    /**
     * Credentials live in this private preferences file under the three KEY_ names declared below.
     */
    private SharedPreferences mSp = null;

    /**
     * The in-memory copy of the credentials. It is null when nothing is stored or after logout,
     * and getLoginInfo fills it lazily while saveLoginInfo sets it directly.
     */
    private LoginInfo mLoginInfo;
    /**
     * The last status the online-status observer reported. It is null before the first event and
     * after logout.
     */
    private StatusCode mLoginStatusCode;
    private final Context mContext;

    /**
     * The observers are kept in fields so that logout can pass the same instances back with false
     * to unregister them.
     */
    private Observer<StatusCode> mOnlineStatusObserver;
    private Observer<LoginSyncStatus> mDataSyncObserver;
    private Observer<BroadcastMessage> mSystemBroadcastObserver;


    /**
     * Holds callback lists keyed by message class, and only BroadcastMessage.class is used. The
     * lists are changed under this object's lock, which the dispatch loop also takes.
     */
    private Map<Class, List> mCallbacks = new HashMap<>();

    public static final String KEY_NIM_TOKEN = "token";
    public static final String KEY_NIM_ACC_ID = "accid";
    public static final String KEY_NIM_APP_KEY = "appKey";

    private NIMApi(Context context) {
        mContext = context;
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Loads the stored credentials up front, so the getters return values even before init
        // runs.
        getLoginInfo();
    }

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static INIMApi getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NIMApi.class) {
                if (sInstance == null) {
                    sInstance = new NIMApi(context);
                }
            }
        }

        return sInstance;
    }


    @Override
    public void init() {
        // NIMClient.init runs in every process and receives the stored credentials, or null if
        // there are none. Only the main process goes on to register the observers and NimUIKit.
        NIMClient.init(mContext.getApplicationContext(), getLoginInfo(), getSdkOptions());
        //如果是主进程
        if (!NIMUtil.isMainProcess(mContext)) {
            return;
        }

        //注册在线状态监听
        ServicesImpl.getAuthServiceObserver().observeOnlineStatus(
                mOnlineStatusObserver = new Observer<StatusCode>() {
                    @Override
                    public void onEvent(StatusCode statusCode) {
                        // This is the only place that sets a non-null status, which the login
                        // guard and isLogin depend on.
                        mLoginStatusCode = statusCode;
                        Logger.d(TAG, "currentStatus %s", statusCode);
                    }
                }, true);

        //注册数据同步状态监听
        ServicesImpl.getAuthServiceObserver().observeLoginSyncDataStatus(
                mDataSyncObserver = new Observer<LoginSyncStatus>() {
                    @Override
                    public void onEvent(LoginSyncStatus loginSyncStatus) {
                        Logger.d(TAG, "data sync status: %s", loginSyncStatus);
                    }
                }, true);

        //系统广播
        ServicesImpl.getMsgServiceObserve().observeBroadcastMessage(
                mSystemBroadcastObserver = new Observer<BroadcastMessage>() {
                    @Override
                    public void onEvent(BroadcastMessage broadcastMessage) {
                        if (broadcastMessage == null)
                            return;

                        Logger.d(TAG,"system broadcast Message[content = %s ]", broadcastMessage.getContent());
                        // When no callback is registered, the message is only logged, and no copy
                        // or lock is taken.
                        if (mCallbacks.containsKey(BroadcastMessage.class)
                                && mCallbacks.get(BroadcastMessage.class).size() > 0) {
                            // Under the lock that add and release take, over a copy, so a callback may
                            // release itself while it handles the message.
                            synchronized (NIMApi.this) {
                                for (Object callback : new ArrayList(mCallbacks.get(BroadcastMessage.class))) {
                                    if (callback instanceof NIMBroadcastMessageCallback) {
                                        ((NIMBroadcastMessageCallback) callback).updateBroadcastMessage(broadcastMessage);
                                    }
                                }
                            }
                        }
                    }
                }, true);

        // UIKit is set up last, after NIMClient and the observers.
        NimUIKit.init(mContext, new UIKitOptions());
    }


    private SDKOptions getSdkOptions() {
        return new SDKOptions();
    }

    @Override
    public void login() {
        // Returns early while a login is connecting, logging in or already done, so repeated calls
        // don't start a second login. After logout the status is null, so login goes ahead.
        if (mLoginStatusCode == StatusCode.LOGINED
                || mLoginStatusCode == StatusCode.CONNECTING
                || mLoginStatusCode == StatusCode.LOGINING) {
            Logger.d(TAG, "登录中或者已经登录");
            return;
        }


        LoginInfo loginInfo = getLoginInfo();
        if (loginInfo == null) {
            Logger.e(TAG, null, "登录信息为空");
        }
        Logger.d(TAG, "start login.");
        // The result is only logged. Callers can see a successful login through isLogin once the
        // status observer reports LOGINED.
        NimUIKit.login(loginInfo, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Logger.d(TAG, "login success.");
            }

            @Override
            public void onFailed(int i) {
                Logger.w(TAG, "login failed. code = %s", i);
            }

            @Override
            public void onException(Throwable throwable) {
                Logger.e(TAG, throwable, "login failed.");
            }
        });
    }

    /**
     * Returns the cached credentials, or else reads all three values from preferences. If any of
     * them is empty, nothing is cached and null is returned, so the next call reads the
     * preferences again. For example, a token and account with an empty appKey give null.
     */
    private LoginInfo getLoginInfo() {
        if (mLoginInfo != null) {
            return mLoginInfo;
        }

        String token = mSp.getString(KEY_NIM_TOKEN, "");
        String account = mSp.getString(KEY_NIM_ACC_ID, "");
        String appKey = mSp.getString(KEY_NIM_APP_KEY, "");

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(account) || TextUtils.isEmpty(appKey)) {
            return null;
        } else {
            // LoginInfo takes the account first, then the token and appKey, which differs from the
            // parameter order of saveLoginInfo.
            mLoginInfo = new LoginInfo(account, token, appKey, 0);
            Logger.d(TAG, "account=%s, appKey=%s", getAccount(), getAppKey());
            return mLoginInfo;
        }
    }

    @Override
    public void saveLoginInfo(String token, String account, String appKey) {
        // Each apply writes asynchronously, but mLoginInfo is replaced right away, so the getters
        // see the new values at once. Empty strings are cached here too, whereas getLoginInfo
        // rejects them.
        mSp.edit().putString(KEY_NIM_TOKEN, token).apply();
        mSp.edit().putString(KEY_NIM_ACC_ID, account).apply();
        mSp.edit().putString(KEY_NIM_APP_KEY, appKey).apply();
        mLoginInfo = new LoginInfo(account, token, appKey, 0);

    }

    @Override
    public void logout() {
        // Clears the cache and the login status, unregisters the sync and broadcast observers
        // (the status observer stays for the next login), drops callbacks, erases stored
        // credentials, then logs out of UIKit.
        mLoginInfo = null;

        // login does not register observers, so after logout the broadcast callbacks and sync
        // logging resume only once init runs again.
        ServicesImpl.getAuthServiceObserver().observeLoginSyncDataStatus(mDataSyncObserver, false);
        mLoginStatusCode = null;
        ServicesImpl.getMsgServiceObserve().observeBroadcastMessage(mSystemBroadcastObserver, false);

        mCallbacks.clear();

        mSp.edit().remove(KEY_NIM_TOKEN).apply();
        mSp.edit().remove(KEY_NIM_ACC_ID).apply();
        mSp.edit().remove(KEY_NIM_APP_KEY).apply();

        NimUIKit.logout();
    }

    @Override
    public boolean isLogin() {
        // Returns true only when the last reported status is LOGINED. A null status, before any
        // event or after logout, gives false.
        return mLoginStatusCode == StatusCode.LOGINED;
    }

    @Override
    public String getAccount() {
        // Reads only the cache, as getToken and getAppKey also do, and returns null when no
        // credentials are loaded.
        if (mLoginInfo != null) {
            return mLoginInfo.getAccount();
        }
        return null;
    }

    @Override
    public String getToken() {
        if (mLoginInfo != null) {
            return mLoginInfo.getToken();
        }
        return null;
    }

    @Override
    public String getAppKey() {
        if (mLoginInfo != null) {
            return mLoginInfo.getAppKey();
        }
        return null;
    }

    @Override
    public synchronized void observerBroadcastMessageCallback(NIMBroadcastMessageCallback callback) {
        // The list is created on first use. contains compares with equals, so registering the same
        // callback twice keeps a single entry.
        if (!mCallbacks.containsKey(BroadcastMessage.class)) {
            mCallbacks.put(BroadcastMessage.class, new ArrayList());
        }

        if (!mCallbacks.get(BroadcastMessage.class).contains(callback)) {
            mCallbacks.get(BroadcastMessage.class).add(callback);
        }
    }

    @Override
    public synchronized void releaseBroadcastMessageCallback(NIMBroadcastMessageCallback callback) {
        // If nothing was ever registered, there is nothing to release.
        if (!mCallbacks.containsKey(BroadcastMessage.class)) {
            return;
        }

        if (mCallbacks.get(BroadcastMessage.class).contains(callback)) {
            mCallbacks.get(BroadcastMessage.class).remove(callback);
        }
    }
}
