/*
 * Entry screen for Taobao tasks: it loads the index page in a WebView, can place ads in it, and
 * lets the page start a task or open the history list through register_js. Each resume first
 * checks that the Taobao app is installed, asking the user to install it or leave. Otherwise it
 * reloads the page if more than ten seconds have passed since the last refresh. startTask parses
 * the task JSON and passes it to go with TaobaoStartActivity as the next screen.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylanix.wnads.WNAds;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AdvertUtil;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.StatisticsUtil;

import org.json.JSONObject;

public class TaobaoIndexActivity extends Taobao {
	
	private WebView wv;
	/**
	 * Time of the last load or reload; it starts at construction, so the onResume that follows
	 * onCreate does not reload at once.
	 */
	private long ts_refresh = System.currentTimeMillis();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_index);
		
		StatisticsUtil.access(getActivity(), 17);
		
		wv = (WebView) findViewById(R.id.wv);
		
		AppUtil.setWebview(wv);
		String url = LoginInfo.getUrl(this, "https://h5.taskapp.example/html/taobao/taobao_index.html", "ts=" + System.currentTimeMillis());
		// Ads are placed only when the starting intent sets openAdvert to true.
		if(getIntent().getBooleanExtra("openAdvert", false)) {
			WNAds wnAds = new WNAds();
			wnAds.inflateAds(wv, AdvertUtil.getAdsProperties("read"), new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String link) {
					// A clicked link is loaded in this WebView only when openOtherSite returns
					// false; returning true keeps the WebView from loading it a second time.
					if (!AppUtil.openOtherSite(TaobaoIndexActivity.this, url, link)) view.loadUrl(link);
					return true;
				}
			}, null);
		}
		wv.loadUrl(url);
		wv.addJavascriptInterface(new RegisterJs(this, wv) {
			@JavascriptInterface
			public void startTask(String j){
				// Malformed JSON is only logged, so the page gets no error and no screen opens.
				try{
					JSONObject job = new JSONObject(j);
					TaobaoIndexActivity.this.go(job, TaobaoStartActivity.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@JavascriptInterface
			public void toHistory(){
				Intent intent = new Intent(TaobaoIndexActivity.this.getActivity(), TaobaoHistoryListActivity.class);
				TaobaoIndexActivity.this.startActivity(intent);
			}
		}, "register_js");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(!AppUtil.isAppInstalled(getActivity(), "com.taobao.taobao")) {
			// Confirming opens the Taobao download page; cancelling closes this screen.
			Alert.confirm(getActivity(), "您还没有安装“掏宝”，请先安装！", new Runnable() {
				@Override
				public void run() {
					if("commonUser".equals("commonUser")) {
						AppUtil.openUrl(TaobaoIndexActivity.this.getActivity(), "https://h5.m.taobao.com/bcec/downloadTaobao.html");
					} else {
						TaobaoIndexActivity.this.finish();
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					TaobaoIndexActivity.this.finish();
				}
			});

			// Returning here skips the reload check while the app is missing.
			return;
		}

		// Example: resuming 12000 ms after the last refresh gives 12000 > 10000, so the time is
		// reset and the page reloads; at 8000 ms nothing happens.
		if(System.currentTimeMillis() - ts_refresh > 10 * 1000) {
			ts_refresh = System.currentTimeMillis();
			wv.reload();
		}
	}

}
