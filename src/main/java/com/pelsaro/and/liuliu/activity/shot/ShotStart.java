/*
 * Start page for one shot task, shown in a WebView. After initTask, the task's platform and the
 * image of its first step configure a WQRecognizer attached to the WebView. The bridge gives the
 * page the tid and the task JSON, and lets it move on to ShotSubmit or simply close.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cylanix.web.qrcode.ContentAccept;
import com.cylanix.web.qrcode.WQRecognizer;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;

import org.json.JSONObject;

public class ShotStart extends Shot {
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.shot_start);
		
		this.initTask();

		this.wv = (WebView) this.findViewById(R.id.wv);
		AppUtil.setWebview(wv);
		// Keeps the flag at "1", so returning to ShotIndex from here does not reload it.
		SPUtil.setShotRefresh(this, "1");

		String url = LoginInfo.getUrl(this.getActivity(), "https://h5.app.example/html/shot/shot_start.html", "ts=" + System.currentTimeMillis());

		if(task != null){
			// A task without platform falls back to 1; a missing steps array or first step is
			// caught and leaves the image empty.
			final int scanPlatform = this.task.optInt("platform", 1);
			String imgUlr = "";
			try{
				imgUlr = this.task.getJSONArray("steps").getJSONObject(0).optString("img", "");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			final String acceptImgUlr = imgUlr;
			WQRecognizer recognizer = new WQRecognizer(this, scanPlatform);
			recognizer.inject(wv,
					new ContentAccept() {

						@Override
						public boolean accept(String imageUrl) {
							// Only an exact match with the first step's image is accepted; an
							// empty image makes accept always false.
							return !TextUtils.isEmpty(acceptImgUlr) && TextUtils.equals(acceptImgUlr, imageUrl);
						}

					});
		}
		
		wv.loadUrl(url);

		wv.addJavascriptInterface(new RegisterJs(ShotStart.this.getActivity(), wv){
			@JavascriptInterface
			public String getTid(){
				return ShotStart.this.tid;
			}

			@JavascriptInterface
			public String getTask(){
				return ShotStart.this.task.toString();
			}
			
			@JavascriptInterface
			public void toSubmit(String str){
				try{
					JSONObject task = new JSONObject(str);
					go(task, ShotSubmit.class);
					// This screen closes after handing off, so going back from ShotSubmit skips
					// it.
					finish();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@JavascriptInterface
			public void toIndex(){
				finish();
			}
		}, "register_js");
	}
}
