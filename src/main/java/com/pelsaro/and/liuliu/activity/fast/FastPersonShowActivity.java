/*
 * Shows the linked-profile page in a WebView. Through register_js the page can open
 * FastPersonSubmitActivity to add a profile, open FastPersonChangeListActivity to change one, or
 * ask for a reload, which is posted to the UI thread because WebView calls must run there.
 */
package com.pelsaro.and.liuliu.activity.fast;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class FastPersonShowActivity extends BaseActivity {
	private int refresh = 0;
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_person_show);

		wv = findViewById(R.id.fast_person_show_webview);
		AppUtil.setWebview(wv);
		String url = "https://h5.service.example/html/fast/fast_person_show.html";
		url = LoginInfo.getUrl(this, url, "ts=" + System.currentTimeMillis());
		wv.loadUrl(url);
		wv.addJavascriptInterface(new RegisterJs(this, wv) {
			@JavascriptInterface
			public void toAdd() {
				Intent intent = new Intent(FastPersonShowActivity.this.getActivity(), FastPersonSubmitActivity.class);
				FastPersonShowActivity.this.startActivity(intent);
			}

			@JavascriptInterface
			public void toChange() {
				Intent intent = new Intent(FastPersonShowActivity.this.getActivity(),
						FastPersonChangeListActivity.class);
				FastPersonShowActivity.this.startActivity(intent);
			}

			@JavascriptInterface
			public void reload() {
				FastPersonShowActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FastPersonShowActivity.this.wv.reload();
					}
				});
			}
		}, "register_js");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume, which comes right after onCreate while the page is still loading,
		// only sets refresh to 1. Each later resume, such as returning from the add or change
		// screen, reloads the page.
		if (this.refresh == 1) {
			wv.reload();
		} else {
			this.refresh = 1;
		}
	}
}
