/*
 * Shows one history record in a WebView page; the record id arrives as the "tid" extra set by
 * TaobaoHistoryListActivity, and page script reads it back through the getTid bridge method.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class TaobaoHistoryDetailActivity extends BaseActivity {

	private WebView wv;
	
	private String tid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_history_detail);
		
		wv = (WebView) findViewById(R.id.wv);
		
		// Null when the starting intent has no "tid" extra, and getTid then returns null to the
		// page.
		tid = getIntent().getStringExtra("tid");
		
		AppUtil.setWebview(wv);
		// The ts parameter holds the current time, so the URL differs on every load.
		String url = LoginInfo.getUrl(this, "https://h5.taskapp.example/html/taobao/taobao_history_detail.html", "ts=" + System.currentTimeMillis());
		wv.loadUrl(url);
		wv.addJavascriptInterface(new RegisterJs(this, wv) {
			@JavascriptInterface
			public String getTid(){
				return TaobaoHistoryDetailActivity.this.tid;
			}
		}, "register_js");
	}

}
