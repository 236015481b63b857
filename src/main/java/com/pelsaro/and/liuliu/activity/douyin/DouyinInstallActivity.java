/*
 * Shows an install prompt page in a WebView and exposes two calls to its script under the name
 * register_js. toInstall opens an external web page. toCheck asks AppUtil whether a given app
 * package is installed: if it is, it moves on to DouyinIndexActivity, and otherwise it shows an
 * alert and leaves the user here.
 */
package com.pelsaro.and.liuliu.activity.douyin;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class DouyinInstallActivity extends BaseActivity {

    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douyin_install);
        wv = findViewById(R.id.douyin_install_webview);
        AppUtil.setWebview(wv);

        String url = LoginInfo.getUrl(this, "https://h5.app.example/html/douyin/douyin_install.html", null);
        wv.loadUrl(url);
        wv.addJavascriptInterface(new RegisterJs(this, wv) {
            @JavascriptInterface
            public void toInstall(){
                AppUtil.openUrl(DouyinInstallActivity.this.getActivity(), "https://www.douyin.com/");
            }

            @JavascriptInterface
            public void toCheck(){
                // Only the installed case leaves this screen, so the user can install and tap the
                // check again as many times as needed.
                if(AppUtil.isAppInstalled(DouyinInstallActivity.this.getActivity(), "com.ss.android.ugc.aweme")){
                    Intent intent = new Intent(DouyinInstallActivity.this.getActivity(), DouyinIndexActivity.class);
                    DouyinInstallActivity.this.startActivity(intent);
                    // finish() drops this screen from the back stack, so Back from the index
                    // screen does not return to the install prompt.
                    finish();
                }else{
                    Alert.alert(DouyinInstallActivity.this, "未检测到爆音，请确认已安装");
                }
            }
        }, "register_js");
    }

}
