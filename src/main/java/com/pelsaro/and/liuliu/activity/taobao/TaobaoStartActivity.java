/*
 * Shows the start page for a chosen task and lets page script read the task, open the Taobao app
 * or drop the task. toTaobao sets ui to 2 before opening Taobao, so when the user comes back,
 * onResume sends the task on to TaobaoSubmitActivity once and sets ui back to 1.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class TaobaoStartActivity extends Taobao {

	private WebView wv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_start);
		// initTask is called before the page loads, ahead of any bridge call from page script.
		initTask();

		AppUtil.setWebview(wv = (WebView) findViewById(R.id.taobao_start_webview));
		String url = LoginInfo.getUrl(getActivity(), "https://h5.taskapp.example/html/taobao/taobao_start.html", "ts=" + System.currentTimeMillis());
		wv.loadUrl(url);
		wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
			@JavascriptInterface
			public String getTid() {
				return TaobaoStartActivity.this.tid;
			}

			@JavascriptInterface
			public String getTask() {
				return TaobaoStartActivity.this.task.toString();
			}

			@JavascriptInterface
			public void toTaobao(){
				TaobaoStartActivity.this.ui = 2;
				TaobaoStartActivity.this.open();
			}

			@JavascriptInterface
			public void dropTask(){
				// The drop request goes to the /v4/taobao/drop_task path built by api.
				TaobaoStartActivity.this.giveupTask(TaobaoStartActivity.this.api("/v4/taobao/drop_task"));
			}
		}, "register_js");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(ui == 2) {
			go(task, TaobaoSubmitActivity.class);
			// Resetting ui keeps later resumes, such as coming back from the submit screen, from
			// opening the submit screen again.
			ui = 1;
		}
	}

}
