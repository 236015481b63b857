/*
 * Lists past shot tasks in a WebView. When the page calls toDetail on the register_js bridge with
 * a tid, a ShotHistoryDetail screen is started with that tid as its only extra.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;

public class ShotHistoryList extends Shot {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.shot_history_list);

		WebView wv = (WebView) this.findViewById(R.id.wv);
		AppUtil.setWebview(wv);

		// Appending the current time in milliseconds as ts gives every open a distinct query.
		String url = LoginInfo.getUrl(this.getActivity(), "https://h5.app.example/html/shot/shot_history_list.html", "ts=" + System.currentTimeMillis());
		
		wv.loadUrl(url);
		
		wv.addJavascriptInterface(new RegisterJs(this.getActivity(), wv){
			@JavascriptInterface
			public void toDetail(String tid){
				
				try{
					Bundle bundle = new Bundle();
					// The key must stay "tid", the name ShotHistoryDetail reads back from its
					// extras.
					bundle.putString("tid", tid);

					Intent intent = new Intent(ShotHistoryList.this.getActivity(), ShotHistoryDetail.class);
					intent.putExtras(bundle);
					
					ShotHistoryList.this.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, "register_js");
	}
}
