/*
 * Entry screen for shot tasks, hosting a web page whose register_js bridge lets it show the data
 * explanation, open the history list, start or submit a task, or join a QQ group. Task JSON from
 * the page is parsed and passed to go with ShotStart or ShotSubmit as the target. A refresh flag
 * kept through SPUtil links this screen to ShotSubmit: onCreate sets it to "1", ShotSubmit sets
 * "2", and onResume reloads the page once when it sees "2".
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.Cfg;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.StatisticsUtil;
import com.pelsaro.and.liuliu.util.WeixinUtil;

import org.json.JSONObject;

public class ShotIndex extends Shot {
	private long refresh_ts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.shot_index);

		StatisticsUtil.access(this.getActivity(), 5);
		
		WebView wv = (WebView) this.findViewById(R.id.wv);
		AppUtil.setWebview(wv);
		// Setting "1" here means a "2" left over from an earlier submit cannot trigger a second
		// load in the onResume that follows creation.
		SPUtil.setShotRefresh(this, "1");

		String url = LoginInfo.getUrl(this.getActivity(), "https://h5.app.example/html/shot/shot_index.html", "ts=" + System.currentTimeMillis());
		
		wv.loadUrl(url);

		wv.addJavascriptInterface(new RegisterJs(this.getActivity(), wv){
			@JavascriptInterface
			public void showDatainfo(){
				alertDataExplain();
			}
			
			@JavascriptInterface
			public void toHistory(){
				Intent intent = new Intent(ShotIndex.this.getActivity(), ShotHistoryList.class);
				ShotIndex.this.startActivity(intent);
			}
			
			// The page passes the task as a JSON string; malformed text is caught and only logged,
			// so no screen opens.
			@JavascriptInterface
			public void toStart(String str){
				try{
					JSONObject task = new JSONObject(str);
					go(task, ShotStart.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@JavascriptInterface
			public void toSubmit(String str){
				try{
					JSONObject task = new JSONObject(str);
					go(task, ShotSubmit.class);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@JavascriptInterface
			public void joinQQGroup(){
				String key = Cfg.gqqKey("shot");
				// When joinQQGroup returns false, an alert is shown instead.
				if(!WeixinUtil.joinQQGroup(ShotIndex.this.getActivity(), key)){
					Alert.alert(ShotIndex.this.getActivity(), "未安装QQ或安装的版本不支持");
				}
			}
		}, "register_js");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// the submit page marks the list as stale with "2"
		if(SPUtil.getShotRefresh(this).equals("2")){
			// Reset first so the reload happens once per submit, not on every later resume.
			SPUtil.setShotRefresh(this, "1");
			// The same WebView from the layout is fetched again, set up with setWebview and loaded
			// with a fresh ts; the bridge added below matches the one from onCreate.
			WebView wv = (WebView) this.findViewById(R.id.wv);
			AppUtil.setWebview(wv);
			
			String url = LoginInfo.getUrl(this.getActivity(), "https://h5.app.example/html/shot/shot_index.html", "ts=" + System.currentTimeMillis());
			
			wv.loadUrl(url);
			
			wv.addJavascriptInterface(new RegisterJs(this.getActivity(), wv){
				@JavascriptInterface
				public void showDatainfo(){
					alertDataExplain();
				}
				
				@JavascriptInterface
				public void toHistory(){
					Intent intent = new Intent(ShotIndex.this.getActivity(), ShotHistoryList.class);
					ShotIndex.this.startActivity(intent);
				}
				
				@JavascriptInterface
				public void toStart(String str){
					try{
						JSONObject task = new JSONObject(str);
						go(task, ShotStart.class);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@JavascriptInterface
				public void toSubmit(String str){
					try{
						JSONObject task = new JSONObject(str);
						go(task, ShotSubmit.class);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@JavascriptInterface
				public void joinQQGroup(){
					String key = Cfg.gqqKey("shot");
					if(!WeixinUtil.joinQQGroup(ShotIndex.this.getActivity(), key)){
						Alert.alert(ShotIndex.this.getActivity(), "未安装QQ或安装的版本不支持");
					}
				}
			}, "register_js");
		}
	}
}
