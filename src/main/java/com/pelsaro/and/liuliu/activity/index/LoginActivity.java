/*
 * Hosts the login web page in a WebView and exposes a JavaScript bridge named register_js. Through
 * it the page reports a login result or asks to open customer service, the user agreement or the
 * privacy policy. A successful login is saved through LoginInfo, MainActivity is started, a
 * RefreshHomeEvent is posted on EventBus and this screen finishes. At the end of onCreate,
 * storage, phone-state and coarse-location permissions are requested if any of them is missing.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelsaro.and.liuliu.MainActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.activity.common.AppAgreement;
import com.pelsaro.and.liuliu.activity.common.AppPolicy;
import com.pelsaro.and.liuliu.event.RefreshHomeEvent;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends AppCompatActivity {

    private WebView wv;
    private Context mContext;

    @Override

    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

    wv= (WebView)this.findViewById(R.id.login_webview);
        mContext=this;
        AppUtil.setWebview(wv);
    // The current time is appended so each opening requests a different address, and a cached copy
    // of the page is not reused.
    wv.loadUrl("https://h5.app.example/html/account_login.html"+"?ts="+System.currentTimeMillis());
        // Only methods marked @JavascriptInterface can be called from the page's JavaScript, under
        // the name register_js.
        wv.addJavascriptInterface(new RegisterJs(this,wv) {
            @JavascriptInterface
            public void toLogin(String uid,String uidCode,String loginToken,String msg){
                LoginInfo li=new LoginInfo(uid,uidCode,loginToken);
                // Validity is decided by LoginInfo.isLogin on the values the page passed. When it
                // fails, the page's own msg is shown in an alert and the screen stays open.
                if (li.isLogin()){
                    // The static LoginInfo.li is set and LoginInfo.login is called, so the new
                    // login is recorded in both places before the home screen refreshes.
                    LoginInfo.li=li;
                    LoginInfo.login(LoginActivity.this,li);
                    Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                    LoginActivity.this.startActivity(intent);
                    EventBus.getDefault().post(new RefreshHomeEvent(true));
                    finish();

                }else{
                    Alert.alert(LoginActivity.this, msg);
                }
            }

            @JavascriptInterface
            public void toKeFu(String url){
                Intent intent=new Intent(LoginActivity.this.mContext,Kefu.class);
                // Kefu reads this extra and appends the uid to it when a user is logged in.
                intent.putExtra("kfurl", url);
                LoginActivity.this.mContext.startActivity(intent);
            }
            @JavascriptInterface
            public void toAgreement(){
                Intent intent=new Intent(LoginActivity.this.mContext,AppAgreement.class);
                LoginActivity.this.startActivity(intent);

            }
            @JavascriptInterface
            public void toPolicy(){
                Intent intent=new Intent(LoginActivity.this.mContext, AppPolicy.class);
                LoginActivity.this.startActivity(intent);

            }


        }, "register_js");



        permission();
}

    private void permission() {

        // Runtime permission requests exist only from API 23. On earlier versions, permissions are
        // granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            // If any one of the three is missing, all three are requested together with request
            // code 999.
            if(notGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    notGranted(Manifest.permission.READ_PHONE_STATE) ||
                    notGranted(Manifest.permission.ACCESS_COARSE_LOCATION) ) {

                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        999);
            }
        }
    }
    private boolean notGranted(String permission) {
        // True when the permission has not been granted.
        return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
    }

}
