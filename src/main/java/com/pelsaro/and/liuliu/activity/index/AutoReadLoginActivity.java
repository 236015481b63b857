/*
 * Runs a WeChat login screen: tapping the login button first makes sure storage, phone-state and
 * coarse-location permissions are granted, then sends a WeChat authorization request. Each time
 * the activity resumes, it looks for a WeChat code saved in preferences, clears it, and exchanges
 * it for a token on a background LoginThread while a loading dialog shows. On a successful login
 * it saves the login info, posts a home refresh event and closes.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.event.RefreshHomeEvent;
import com.pelsaro.and.liuliu.thread.LoginThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.UmengUtils;

import org.greenrobot.eventbus.EventBus;

public class AutoReadLoginActivity extends BaseActivity {

    private AutoReadLoginActivity mContext;

    private Dialog wxloadingDialog;

    private final int PERMISSIONS_REQUEST_CODE = 999;  //权限请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_read_login);
        mContext = this;

        findViewById(R.id.tv_wechat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMain();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on every resume picks up a code that was saved while this activity was in the
        // background.
        checkLogin();
    }

    private void checkLogin() {
        String code = SPUtil.getWxCode(mContext);
        if (AppUtil.isBlank(code)) {
            return;
        }
        // The code is cleared before the request so a later resume cannot submit the same code
        // again.
        SPUtil.setWxCode(getActivity(), null);
        wxloadingDialog = Alert.loading(getActivity(), "微信登录中...", null);
        String channel = UmengUtils.getChannelName(this);
        new LoginThread(code, channel, api("/v4/app/getAPPToken?code=")) {
            @Override
            public void after(String uid, String uid_code, String login_token, int flag, String info_str, String nickname) {
                // The dialog is dismissed whatever the result; on a failed login the activity
                // stays open for another try.
                wxloadingDialog.dismiss();
                LoginInfo li = new LoginInfo(uid, uid_code, login_token, flag, info_str);
                if (li.isLogin()) {
                    // The result goes both into the static field and through login(), which gets
                    // the activity.
                    LoginInfo.li = li;
                    LoginInfo.login(getActivity(), li);
                    EventBus.getDefault().post(new RefreshHomeEvent(true));
                    finish();
                }
            }
        }.go(100);
    }

    private void toMain() {
        // Runtime permission checks apply only from API 23; older versions go straight to the
        // WeChat request.
        if (Build.VERSION.SDK_INT >= 23) {
            if (notGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    notGranted(Manifest.permission.READ_PHONE_STATE) ||
                    notGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                    ) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        PERMISSIONS_REQUEST_CODE);

                // If any permission is missing, no WeChat request is sent on this tap; a later tap
                // repeats the check.
                return;
            }
        }

        // The request asks for the user-info scope, and the state string is passed along with it.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk";
        getWxApi(getActivity()).sendReq(req);
    }

    /**
     * Returns true when the permission is not granted.
     */
    private boolean notGranted(String grant) {
        return ContextCompat.checkSelfPermission(getActivity(), grant) != PackageManager.PERMISSION_GRANTED;
    }
}
