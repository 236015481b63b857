/*
 * Shows a web page of actions in a WebView and lets that page open one action's detail screen.
 * onCreate prepares the WebView, loads the page and registers a bridge object named "register_js";
 * the bridge's toDetail passes the id it gets from the page as the "tid" extra to
 * ActionDetailActivity.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class ActionCenterActivity extends BaseActivity {
	
	private WebView wv;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_center);
        
		wv = (WebView) findViewById(R.id.webview_action_center);
		AppUtil.setWebview(wv);

		// The ts parameter carries the current time in milliseconds, so every load requests a URL
		// that differs from the previous one.
		String url = LoginInfo.getUrl(getActivity(), "https://h5.newsapp.example/html/action_center.html", "ts="+System.currentTimeMillis());
		wv.loadUrl(url);
		wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
			
			@JavascriptInterface
			public void toDetail(String tid) {
				// Any failure while starting the detail screen is printed and swallowed, so the
				// call from the page never throws back into the WebView.
				try {
					Intent intent = new Intent(ActionCenterActivity.this.getActivity(), ActionDetailActivity.class);
					intent.putExtra("tid", tid);
					ActionCenterActivity.this.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}, "register_js");
        
    }
}
