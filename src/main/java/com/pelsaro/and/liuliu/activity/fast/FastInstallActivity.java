/*
 * Shows an H5 page in a WebView and gives it two calls under the name register_js: one opens a
 * fixed external address through AppUtil.openUrl, the other checks whether one package is
 * installed and, if it is, moves on to FastIndexActivity.
 */
package com.pelsaro.and.liuliu.activity.fast;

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

public class FastInstallActivity extends BaseActivity {
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_install);

		wv = findViewById(R.id.fast_install_webview);
		AppUtil.setWebview(wv);
		String url = "https://h5.service.example/html/fast/fast_install.html";
		url = LoginInfo.getUrl(this, url, null);
		wv.loadUrl(url);
		// The anonymous RegisterJs subclass adds toInstall and toCheck to what RegisterJs itself
		// offers to the page.
		wv.addJavascriptInterface(new RegisterJs(this, wv) {
			@JavascriptInterface
			public void toInstall() {
				AppUtil.openUrl(FastInstallActivity.this.getActivity(), "http://m.kuaishou.com/");
			}

			@JavascriptInterface
			public void toCheck() {
				if (AppUtil.isAppInstalled(FastInstallActivity.this.getActivity(), "com.smile.gifmaker")) {
					Intent intent = new Intent(FastInstallActivity.this.getActivity(), FastIndexActivity.class);
					FastInstallActivity.this.startActivity(intent);
					// Finishing removes this screen from the back stack once the check passes, so
					// Back from FastIndexActivity does not return here.
					finish();
				} else {
					Alert.alert(FastInstallActivity.this, "未检测到KS，请确认已安装");
				}
			}
		}, "register_js");

	}
}
