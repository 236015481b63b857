/*
 * Shows the list of linked profiles in a WebView. Through toChange the page opens
 * FastPersonChangeActivity for one entry, passing its id and duid as extras, and through reload it
 * can ask for a refresh. The list also reloads whenever the screen returns to the foreground.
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

public class FastPersonChangeListActivity extends BaseActivity {
	private int refresh = 0;
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_person_change_list);

		wv = findViewById(R.id.wv);
		AppUtil.setWebview(wv);
		String url = "https://h5.service.example/html/fast/fast_person_changelist.html";
		url = LoginInfo.getUrl(this, url, "ts=" + System.currentTimeMillis());
		wv.loadUrl(url);
		wv.addJavascriptInterface(new RegisterJs(this, wv) {
			@JavascriptInterface
			public void toChange(String id, String duid) {
				Intent intent = new Intent(FastPersonChangeListActivity.this.getActivity(),
						FastPersonChangeActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("duid", duid);
				FastPersonChangeListActivity.this.startActivity(intent);
			}

			@JavascriptInterface
			public void reload() {
				// WebView methods must run on the UI thread
				FastPersonChangeListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FastPersonChangeListActivity.this.wv.reload();
					}
				});
			}
		}, "register_js");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh starts at 0, so the first onResume right after onCreate skips the reload,
		// because the page is already loading, and sets refresh to 1. Every later resume, such as
		// returning from FastPersonChangeActivity, reloads.
		if (this.refresh == 1) {
			wv.reload();
		}
		this.refresh = 1;
	}
}
