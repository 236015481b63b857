/*
 * Shows one past shot task in a WebView. The tid arrives as an intent extra, goes into the page
 * URL, and is served back to the page's script through the register_js bridge.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class ShotHistoryDetail extends Shot {
	private WebView wv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.shot_history_detail);
		
		// The launching intent must carry extras; ShotHistoryList always puts the tid there.
		this.tid = this.getIntent().getExtras().getString("tid");
		this.showTid(this.tid);
		
		this.wv = (WebView) this.findViewById(R.id.wv);
		AppUtil.setWebview(wv);

		String url = LoginInfo.getUrl(this.getActivity(), "https://h5.app.example/html/shot/shot_history_detail.html", "tid=" + tid + "&ts=" + System.currentTimeMillis());
		
		wv.loadUrl(url);
		
		wv.addJavascriptInterface(new RegisterJs(this.getActivity(), wv){
			@JavascriptInterface
			public String getTid(){
				// Reads the field when the page calls, so it returns the tid stored above.
				return ShotHistoryDetail.this.tid;
			}
		}, "register_js");
	}
}
