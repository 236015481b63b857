/*
 * Lets a web page choose or take a photo, uploads it and hands the resulting image URL back to the
 * page. The page calls uploadPhotoImg or uploadCameraImg with a key; the key is stored in
 * upload_cur_key and UploadUtil opens the gallery or camera, with this activity forwarding
 * permission and activity results to it. postFile sends a file with an UploadThread. On success,
 * refreshWebView calls the page's showImg with the key and both URLs; a stored setting then
 * decides whether the local photo is deleted.
 */
package com.pelsaro.and.liuliu.activity.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.BaseActivity;
import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

import org.json.JSONObject;

public class IDCardActivity extends BaseActivity {
	
	private WebView webView;
	/**
	 * Holds only the key of the latest page request, and whichever upload finishes reports under
	 * that key.
	 */
	private String upload_cur_key;
	
	private UploadUtil uu = new UploadUtil() {
		
		@Override
		public void postFile(final File file) {
			// Sends the file as form field "userfile"; after receives the server's response text,
			// where a blank result means the upload failed.
			new UploadThread(file, "https://img2.newsapp.example/upload/vote", "userfile", IDCardActivity.this.getApplicationContext()) {
				@Override
				protected void after(String result) {
					if(AppUtil.isBlank(result)){
						Toast.makeText(IDCardActivity.this.getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					} else {
						final String url = AppUtil.getImgUrl(result);
						// WebView calls must happen on the UI thread, so the page update is posted
						// there.
						IDCardActivity.this.runOnUiThread(() -> IDCardActivity.this.refreshWebView(url, result));
					}

					//是否删除照片
					// only a photo the server has is deleted: after a failed upload the user sends it again
					if (AppUtil.isNotBlank(result) && 1 == SPUtil.getIsDeletePhoto(IDCardActivity.this.getActivity())) {
						//根据路径删除
						ContentResolver resolver = IDCardActivity.this.getActivity().getContentResolver();
						// Finds the media store row whose DATA path equals the uploaded file's
						// path.
						Cursor cursor = MediaStore.Images.Media.query(resolver,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{MediaStore.Images.Media._ID},
								MediaStore.Images.Media.DATA + "=?",
								new String[]{file.getPath()},
								null);
						//在媒体库中找到则通过URI删除
						if (cursor.moveToFirst()) {
							long id = cursor.getLong(0);
							Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
							IDCardActivity.this.getActivity().getContentResolver().delete(deleteUri, null, null);
						} else {
							//否则直接删除上传的文件和提交的图片文件
							File fileDefult = new File(file.getPath());
							fileDefult.delete();
							File fileSubmit = new File(SPUtil.getSubmitImagPath(IDCardActivity.this.getActivity()));
							fileSubmit.delete();
						}
					}
				}
			}.go(100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idcard);
		
		webView = findViewById(R.id.webview_idcard);
		AppUtil.setWebview(webView);
		String url = LoginInfo.getUrl(getActivity(), "https://h5.newsapp.example/html/user/upload_idcard.html", "ts="+System.currentTimeMillis());
		webView.loadUrl(url);
		webView.addJavascriptInterface(new RegisterJs(getActivity(), webView) {

			@JavascriptInterface
			public void uploadPhotoImg(String key) {
				IDCardActivity.this.upload_cur_key = key;
				IDCardActivity.this.uu.openPhoto(IDCardActivity.this.getActivity());
			}

			@JavascriptInterface
			public void uploadCameraImg(String key) {
				IDCardActivity.this.upload_cur_key = key;
				IDCardActivity.this.uu.openCamera(IDCardActivity.this.getActivity());
			}
		}, "register_js");
	}
	
	private void refreshWebView(final String url, final String form_field_url) {
		// evaluateJavascript exists only from KitKat, so on older devices the page is never told
		// about the upload.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		    webView.evaluateJavascript("showImg("+jsString(upload_cur_key)+", "+jsString(url)+", "+jsString(form_field_url)+")", new ValueCallback<String>() {
		        @Override
		        public void onReceiveValue(String value) {
		        }
		    });
		}
	}

	/**
	 * JSON quoting turns the value into a double-quoted, escaped script literal, so a quote inside
	 * a key or URL cannot break the showImg call; for example a"b becomes "a\"b". A null value
	 * becomes the text null through String.valueOf.
	 */
	private static String jsString(String value) {
		return JSONObject.quote(String.valueOf(value));
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Lets UploadUtil continue the gallery or camera request once the user answers the
		// permission prompt.
		uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uu.onActivityResult(this, requestCode, resultCode, data);
	}
}
