/*
 * Hosts the start page in a WebView and exposes the task to the page's script as register_js, so
 * the page, not native views, drives the flow. The page reads tid and the task JSON. toBook or
 * updateUI sets the inherited ui to 2, and the next onResume then opens BookSubmitActivity once
 * and resets ui to 1.
 */
package com.pelsaro.and.liuliu.activity.book;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class BookStartActivity extends Book {
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_start);

		initTask();
		wv = (WebView)findViewById(R.id.book_start_webview);
		AppUtil.setWebview(wv);
		// The ts value changes on every launch, so each load requests a distinct URL.
		String url = LoginInfo.getUrl(getActivity(), "https://h5.app.example/html/book/book_start.html", "ts=" + System.currentTimeMillis());
		wv.loadUrl(url);
		wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
			@JavascriptInterface
            public String getTid(){
				return tid;
			}
			@JavascriptInterface
			public String getTask(){
				return task.toString();
			}
			@Override
			@JavascriptInterface
			public void toBook(){
				// Set before the other app is launched, so coming back to this screen triggers the
				// forward in onResume.
				ui = 2;
				try {
					AppUtil.openAppByScheme(BookStartActivity.this.getActivity(), task.getString("url"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@JavascriptInterface
			public void updateUI(){
				ui = 2;
			}
			@JavascriptInterface
			public void toSubmitActivity(){
				go(task, BookSubmitActivity.class);
			}
			@JavascriptInterface
			public void dropTask(){
				giveupTask(api("/v4/xiaohongshu/drop_task"));
			}
		}, "register_js");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(ui == 2) {
			go(task, BookSubmitActivity.class);
			ui = 1;
		}
	}

}
