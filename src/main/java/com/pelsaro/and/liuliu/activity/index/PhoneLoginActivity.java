/*
 * Hosts a web login page and links it to native WeChat sign-in. onCreate builds the page URL from
 * the flag, info_str and nickname extras, retries failed page loads, and exposes a register_js
 * bridge whose methods open other screens or start authorization through toMain. toMain first asks
 * for storage, phone and location permissions and sends the WeChat auth request only once all
 * three are granted. On each onResume, checkLogin takes an authorization code saved in
 * preferences, exchanges it through LoginThread, and then either finishes after a login or
 * restarts this screen with the returned flag.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.AppAgreement;
import com.pelsaro.and.liuliu.activity.common.AppPolicy;
import com.pelsaro.and.liuliu.event.RefreshHomeEvent;
import com.pelsaro.and.liuliu.thread.LoginThread;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.UmengUtils;

import org.greenrobot.eventbus.EventBus;

public class PhoneLoginActivity extends BaseActivity {

    private WebView wv;
    private PhoneLoginActivity mContext;
    private Dialog wxloadingDialog;
    /**
     * Messages are indexed in the same order as the permission arrays passed to
     * requestPermissions, so grantResults[i] pairs with permissionMsg[i].
     */
    private final static String [] permissionMsg = {"请开启存储权限","请开启电话权限","请开启位置信息权限"};
    //存储微信登录后的信息
    private String info_str;
    private String nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);

        mContext = this;

        // Assigns wv and hands it to AppUtil.setWebview in one step; wv must be set before the
        // client, loadUrl and bridge calls below.
        AppUtil.setWebview(wv = findViewById(R.id.webview_phone_login));

        int flag = getIntent().getIntExtra("flag", 0);
        info_str = getIntent().getStringExtra("info_str");
        nickname = getIntent().getStringExtra("nickname");

        // Null extras become empty strings so that the concatenation below does not put the text
        // "null" into the query.
        if (info_str == null)
            info_str = "";

        if (nickname == null)
            nickname = "";

        // The ts value is the current time in milliseconds, so each creation of this screen loads
        // a different query string.
        String url = "https://h5.app.example/html/phone_login.html?flag=" + flag + "&str=" + info_str
                + "&nick_name=" + nickname +"&ts=" + System.currentTimeMillis();

        //错误后刷新
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // request.getUrl() exists only from API 21, so older devices skip the retry
                // entirely.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String path = request.getUrl().getPath();
                    // Only failures under /html/ trigger a reload; errors for other resources are
                    // ignored.
                    if (path != null && path.startsWith("/html/")) {
                        // Sleeps on a separate thread so the UI thread is not blocked, then
                        // reloads on the UI thread. A page that keeps failing triggers this again
                        // on every failed reload, so it is retried about once a second.
                        new Thread(() -> {
                            try {
                                Thread.sleep(1000);
                                runOnUiThread(() -> wv.reload());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }).start();
                    }
                }
            }
        });

        wv.loadUrl(url);

        // The methods below are exposed to page script under the name register_js. They run on the
        // bridge thread, which is why getFocus posts its work to the UI thread.
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toPhoneCode(String phone) {

                // Passes the entered phone and the current info_str to the code screen, then
                // closes this one so Back does not return here.
                Intent intent = new Intent(mContext, PhoneCodeActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("info_str", info_str);
                PhoneLoginActivity.this.startActivity(intent);
                finish();
            }

            @JavascriptInterface
            public void login(){
                // Starts WeChat authorization; the resulting code is picked up later by checkLogin
                // in onResume.
                PhoneLoginActivity.this.toMain();
            }

            @JavascriptInterface
            public void phoneLogin(){
                // Opens LoginActivity on top without finishing this screen.
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }

            @JavascriptInterface
            public void toAgreement(){
                Intent intent = new Intent(PhoneLoginActivity.this.getActivity(), AppAgreement.class);
                PhoneLoginActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void toPolicy(){
                Intent intent = new Intent(PhoneLoginActivity.this.getActivity(), AppPolicy.class);
                PhoneLoginActivity.this.startActivity(intent);
            }

            @JavascriptInterface
            public void getFocus(){
                // The page calls on the bridge thread; the WebView takes calls on the UI thread only.
                PhoneLoginActivity.this.runOnUiThread(() -> {
                    PhoneLoginActivity.this.wv.requestFocus(View.FOCUS_DOWN);
                    InputMethodManager imm = (InputMethodManager) PhoneLoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                });
            }

        }, "register_js");

        // Uses request code 888, whose result branch only shows a toast for a denial and never
        // continues into login.
        permission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the WeChat authorization screen, which
        // is when a saved code is expected.
        checkLogin();
    }

    private void permission() {
        // Runtime permissions exist only from API 23; below that, nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            if(notGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || notGranted(Manifest.permission.READ_PHONE_STATE)
                    || notGranted(Manifest.permission.ACCESS_COARSE_LOCATION)){
                ActivityCompat.requestPermissions(this,new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        888);
                return;
            }
        }
    }

    //处理微信授权后保存的code并登录
    private void checkLogin() {
        // The code is read from shared preferences; it is presumably written by another component
        // once WeChat authorization completes.
        String code = SPUtil.getWxCode(getActivity());

        if (AppUtil.isBlank(code)) {
            return;
        }

        // Clears the stored code before the network call so a later resume cannot send the same
        // code twice.
        SPUtil.setWxCode(getActivity(), null);
        wxloadingDialog = Alert.loading(getActivity(), "微信登录中...", null);

        // The exchange request gets the code, the Umeng channel name and the token endpoint; the
        // after callback receives the outcome.
        String channel = UmengUtils.getChannelName(this);
        new LoginThread(code, channel, api("/v4/app/getAPPToken?code=")) {

            @Override
            public void after(String uid, String uid_code, String login_token, int flag, String info_str,String nickname) {
                wxloadingDialog.dismiss();

                // Flag 1 with a valid login stores it, refreshes the home screen and closes. Flag
                // 2 or 3 reopens this screen with the flag and the returned info_str and nickname in
                // the page URL. Any other flag only dismisses the dialog.
                if (flag == 1) {
                    LoginInfo li = new LoginInfo(uid, uid_code, login_token, flag,info_str);
                    // A flag of 1 alone is not enough; the stored login and the home refresh
                    // happen only when LoginInfo reports a valid login.
                    if (li.isLogin()) {
                        //登录通过
                        LoginInfo.li = li;
                        LoginInfo.login(PhoneLoginActivity.this.getActivity(), li);
                        EventBus.getDefault().post(new RefreshHomeEvent(true));
                        PhoneLoginActivity.this.finish();
                    }
                } else if (flag == 2 || flag == 3) {
                    Intent intent = new Intent(mContext, PhoneLoginActivity.class);
                    intent.putExtra("flag", flag);
                    intent.putExtra("info_str", info_str);
                    intent.putExtra("nickname", nickname);
                    mContext.startActivity(intent);
                    PhoneLoginActivity.this.finish();
                }
            }
        }.go(100);
    }

    private void toMain() {
        // Same permission check as permission(), but with PERMISSIONS_REQUEST_CODE, so a full
        // grant re-enters toMain from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if(notGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || notGranted(Manifest.permission.READ_PHONE_STATE)
                    || notGranted(Manifest.permission.ACCESS_COARSE_LOCATION)){
                ActivityCompat.requestPermissions(this,new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSIONS_REQUEST_CODE);
                return;
            }
        }

        // Reached only when all three permissions are held, or on devices below API 23.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk" ;
        getWxApi(getActivity()).sendReq(req);
    }

    private boolean notGranted(String grant){
        return ContextCompat.checkSelfPermission(getActivity(), grant) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stops at the first denied permission and shows its message. If every result is granted,
        // toMain runs again and now sends the auth request. An empty grantResults also falls
        // through to toMain, which checks again and asks again if needed.
        if(requestCode == PERMISSIONS_REQUEST_CODE){
            for(int i=0;i<grantResults.length;i++){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getActivity().getApplicationContext(), permissionMsg[i], Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            toMain();
        }else if(requestCode == 888){
            for(int i=0;i<grantResults.length;i++){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getActivity().getApplicationContext(), permissionMsg[i], Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }
    }

    /**
     * Declared at the end but initialised per instance before onCreate, so toMain and the result
     * handler both see 999.
     */
    private final int PERMISSIONS_REQUEST_CODE = 999;

}
