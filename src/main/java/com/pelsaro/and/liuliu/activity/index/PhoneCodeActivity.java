/*
 * Shows the phone-code login page in a WebView. Native code and the page talk through the
 * register_js bridge: the page reads the phone from the intent and asks for keyboard focus. It
 * also hands back login credentials through toLogin. Valid credentials are stored and announced
 * with RefreshHomeEvent, and then the screen closes.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.event.RefreshHomeEvent;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.UmengUtils;

import org.greenrobot.eventbus.EventBus;

public class PhoneCodeActivity extends BaseActivity {
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_phone_code);
        this.wv = (WebView) this.findViewById(R.id.webview_phone_code);
        String info_str = this.getIntent().getStringExtra("info_str");
        String phone = this.getIntent().getStringExtra("phone");
        AppUtil.setWebview(this.wv);//要在.loadUrl之前执行
        // The page gets info_str, a timestamp that makes each URL distinct, and the channel name
        // from UmengUtils.
        this.wv.loadUrl("https://h5.webapp.example/html/phone_code.html?str="+info_str+"&ts="+System.currentTimeMillis()+"&channel="+ UmengUtils.getChannelName(this));
        this.wv.addJavascriptInterface(new RegisterJs(this, this.wv) {
            @JavascriptInterface
            public String getPhone() {
                // Returns the phone extra, or null when the intent carried none.
                return phone;
            }

            @JavascriptInterface
            public void toLogin(String uid, String uid_code, String login_token, String msg) {
                // Only credentials that pass isLogin are stored in the static LoginInfo.li and
                // saved through LoginInfo.login. RefreshHomeEvent is then posted so subscribers
                // refresh before this screen closes; otherwise the page's msg is shown and the
                // screen stays open.
                LoginInfo li = new LoginInfo(uid, uid_code, login_token);
                if (li.isLogin()) {
                    LoginInfo.li = li;
                    LoginInfo.login(PhoneCodeActivity.this, li);
                    EventBus.getDefault().post(new RefreshHomeEvent(true));
                    PhoneCodeActivity.this.finish();
                } else {
                    Alert.alert(PhoneCodeActivity.this, msg);
                }
            }

            @JavascriptInterface
            public void getFocus() {
                // The page calls on the bridge thread; the WebView takes calls on the UI thread only.
                PhoneCodeActivity.this.runOnUiThread(() -> {
                    PhoneCodeActivity.this.wv.requestFocus(View.FOCUS_DOWN);
                    //获取焦点后透出键盘
                    InputMethodManager inputMethodManager = (InputMethodManager)PhoneCodeActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the soft keyboard's state, so this opens it when it is
                    // hidden.
                    inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                });
            }
        }, "register_js");
    }
}
