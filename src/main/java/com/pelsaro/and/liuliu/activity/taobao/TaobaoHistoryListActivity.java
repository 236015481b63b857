/*
 * Lists past Taobao tasks in a WebView page and opens a detail screen when the page asks for one.
 * Page script calls toDetail through the register_js bridge, and the id it passes is forwarded as
 * the "tid" extra that TaobaoHistoryDetailActivity reads.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class TaobaoHistoryListActivity extends BaseActivity {

	private WebView wv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_history_list);
		
		wv = (WebView) findViewById(R.id.wv);
		
		AppUtil.setWebview(wv);
		String url = LoginInfo.getUrl(this, "https://h5.taskapp.example/html/taobao/taobao_history.html", "ts=" + System.currentTimeMillis());
		wv.loadUrl(url);
		wv.addJavascriptInterface(new RegisterJs(this, wv) {
			@JavascriptInterface
			public void toDetail(String tid){
				Intent intent = new Intent(TaobaoHistoryListActivity.this.getActivity(), TaobaoHistoryDetailActivity.class);
				intent.putExtra("tid", tid);
				TaobaoHistoryListActivity.this.startActivity(intent);
			}
		}, "register_js");
	}
	
}
