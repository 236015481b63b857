/*
 * Submit page for one shot task. It sets the refresh flag to "2" so ShotIndex reloads on its next
 * resume, wires the same image recognizer as ShotStart, and lets the page request photo uploads by
 * key. uploadImg stores the key and opens UploadUtil's picker. Permission and activity results are
 * forwarded to UploadUtil, whose postFile uploads the chosen file on an UploadThread. When the
 * upload finishes, the thread calls the page's showImg with that key, the image URL and the raw
 * result.
 */
package com.pelsaro.and.liuliu.activity.shot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.cylanix.web.qrcode.ContentAccept;
import com.cylanix.web.qrcode.WQRecognizer;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

public class ShotSubmit extends Shot {
	private WebView wv;
	/**
	 * Holds the key from the latest uploadImg call; an upload reports to whatever key is stored
	 * when it finishes.
	 */
	private String upload_cur_key;
	
	private UploadUtil uu = new UploadUtil(){
		@Override
		public void postFile(File img_file) {
			new UploadThread(img_file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()){
				@Override
				protected void after(String result){
					// A blank result counts as a failed upload: a toast asks for a retry and the
					// page is not called.
					if(AppUtil.isBlank(result)){
						Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					}else{
						String url = AppUtil.getImgUrl(result);
						wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + url + "', '" + result + "')", new ValueCallback<String>(){
							@Override
							public void onReceiveValue(String value) {
								
							}});
					}
				}
			}.go(100L);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.shot_submit);
		
		this.initTask();

		// Set before the page loads, so even leaving without submitting makes ShotIndex reload on
		// resume.
		SPUtil.setShotRefresh(this, "2");

		this.wv = (WebView) this.findViewById(R.id.wv);
		AppUtil.setWebview(wv);

		String url = LoginInfo.getUrl(this.getActivity(), "https://h5.app.example/html/shot/shot_submit.html", "ts=" + System.currentTimeMillis());
		
		if(task != null){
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
							return !TextUtils.isEmpty(acceptImgUlr) && TextUtils.equals(acceptImgUlr, imageUrl);
						}

					});
		}

		wv.loadUrl(url);

		wv.addJavascriptInterface(new RegisterJs(this.getActivity(), wv){
			@JavascriptInterface
			public String getTid(){
				return ShotSubmit.this.tid;
			}
			
			@JavascriptInterface
			public String getTask(){
				return ShotSubmit.this.task.toString();
			}
			
			@JavascriptInterface
			public void uploadImg(String key){
				upload_cur_key = key;
				
				uu.openPhoto(getActivity());
			}
			
			@JavascriptInterface
			public void toIndex(){
				// Delegates to the inherited toIndex, which redirects to ShotIndex through
				// AppUtil.
				ShotSubmit.this.toIndex();
			}
		}, "register_js");
	}
	
	/**
	 * Forwarded to uu so the photo flow begun by uploadImg gets its permission results.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The picker's result goes on to uu, which passes the chosen file to postFile.
		super.onActivityResult(requestCode, resultCode, data);
		uu.onActivityResult(this, requestCode, resultCode, data);
	}
}
