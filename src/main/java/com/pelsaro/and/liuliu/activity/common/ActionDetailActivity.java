/*
 * Shows one action's detail page in a WebView and gives the page the action id through the
 * bridge's getTid. The id arrives as the "tid" extra set by ActionCenterActivity. onResume reloads
 * the page only when more than 30 seconds have passed since the screen was made or last reloaded.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class ActionDetailActivity extends BaseActivity {

	private WebView wv;
	private String tid;
	
	/**
	 * Set when the activity object is constructed, so the onResume that follows onCreate finds
	 * only a few milliseconds elapsed and does not reload.
	 */
	private long ts_refresh = System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_detail);

		wv = (WebView) findViewById(R.id.webview_action_detail);
		// Null when the starter gave no "tid"; getTid then hands null to the page.
		tid = getIntent().getStringExtra("tid");
		
		AppUtil.setWebview(wv);
		
		String url = LoginInfo.getUrl(getActivity(), "https://h5.newsapp.example/html/action_detail.html", "ts="+System.currentTimeMillis());
		wv.loadUrl(url);
		wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
			
			@JavascriptInterface
			public String getTid() {
				return ActionDetailActivity.this.tid;
			}
			
		}, "register_js");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reload at most once every 30 seconds
		if(wv != null && (System.currentTimeMillis()-ts_refresh) > 30*1000) {
			ts_refresh = System.currentTimeMillis();
			wv.reload();
		}
	}
}
