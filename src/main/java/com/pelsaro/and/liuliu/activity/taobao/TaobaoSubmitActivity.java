/*
 * Lets the user hand in proof for a task: a WebView page shows the task and asks for images, which
 * are picked through UploadUtil, posted to the image server and shown back on the page through
 * showImg. upload_cur_key records which page slot the current pick is for, and upload_img1 holds
 * the server's result. While upload_img1 is blank, every resume offers the image picker again for
 * slot img1. After an upload succeeds and the delete-photo setting is 1, the local copy is
 * removed. Permission and activity results are forwarded to UploadUtil so its picker flow can
 * finish.
 */
package com.pelsaro.and.liuliu.activity.taobao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelsaro.and.liuliu.R;
import com.pelsaro.and.liuliu.thread.UploadThread;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.LoginInfo;
import com.pelsaro.and.liuliu.util.RegisterJs;
import com.pelsaro.and.liuliu.util.SPUtil;
import com.pelsaro.and.liuliu.util.UploadUtil;

import java.io.File;

public class TaobaoSubmitActivity extends Taobao {

	/**
	 * Slot key sent back to the page in showImg; uploadImg sets it from the page, onResume sets it
	 * to img1, and the upload callback reads it when the upload ends.
	 */
	private String upload_cur_key;
	private WebView wv;

	/**
	 * postFile sends each picked file on an UploadThread to the vote upload endpoint as the
	 * userfile field.
	 */
	private UploadUtil uu = new UploadUtil() {
		@Override
		public void postFile(final File file) {
			UploadThread t = new UploadThread(file, "https://img2.taskapp.example/upload/vote", "userfile", TaobaoSubmitActivity.this.getApplicationContext()) {
				@Override
				protected void after(final String result) {
					// A blank result means the upload failed: the user is told, upload_img1 keeps
					// its value, and the next resume offers the picker again.
					if(AppUtil.isBlank(result)) {
						Toast.makeText(TaobaoSubmitActivity.this.getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					} else{
						// Stored as upload_img1 whichever slot was picked; once it is set,
						// onResume stops prompting.
						upload_img1 = result;
						final String url = AppUtil.getImgUrl(result);
						// evaluateJavascript is posted to the UI thread, since WebView calls must
						// be made there.
						TaobaoSubmitActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// showImg receives the slot key, the full image URL from getImgUrl
								// and the raw server result.
								wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + url + "', '" + result + "')", new ValueCallback<String>(){
									@Override
									public void onReceiveValue(String value) {
									}});
							}
						});
					}
					
					// only a photo the server has is deleted: after a failed upload the user sends it again
					if(AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(TaobaoSubmitActivity.this.getActivity()) == 1){
						//获取ContentResolver
						ContentResolver resolver = TaobaoSubmitActivity.this.getActivity().getContentResolver();
						//查找要删除的图片
						Cursor cursor = MediaStore.Images.Media.query(resolver,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{MediaStore.Images.ImageColumns._ID},
								MediaStore.Images.ImageColumns.DATA + "=?",
								new String[]{file.getPath()},
								null);
						// Only the first matching row is deleted.
						if(cursor.moveToFirst()){//如果找到了
							long id=cursor.getLong(0);//获取图片对应”_id”字段的值
							//构造要删除的图片的Uri
							Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							Uri uri= ContentUris.withAppendedId(contentUri, id);
							//根据Uri删除指定的图片
							TaobaoSubmitActivity.this.getActivity().getContentResolver().delete(uri, null, null);
						}else{//如果没有找到
							// With no media store row, the picked file and the file at the stored
							// submit path are deleted directly; a false result from delete is
							// ignored.
							File file_r = new File(file.getPath());
							file_r.delete();//删除上传的图片文件
							File file_s = new File(SPUtil.getSubmitImagPath(TaobaoSubmitActivity.this.getActivity()));
							file_s.delete();//删除提交用的图片文件
						}
					}
				}
			};
			t.go(100L);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_submit);
		initTask();

		AppUtil.setWebview(wv = (WebView) findViewById(R.id.taobao_submit_webview));
		String url = LoginInfo.getUrl(getActivity(), "https://h5.taskapp.example/html/taobao/taobao_submit.html", "ts=" + System.currentTimeMillis());
		wv.loadUrl(url);
		wv.addJavascriptInterface(new RegisterJs(getActivity(), wv) {
			@JavascriptInterface
			public String getTid() {
				return TaobaoSubmitActivity.this.tid;
			}

			@JavascriptInterface
			public String getTask() {
				return TaobaoSubmitActivity.this.task.toString();
			}

			@JavascriptInterface
			public void uploadImg(String key) {
				// The slot is stored before the picker opens because the upload callback reads it
				// later to tell the page which slot to fill.
				upload_cur_key = key;
				uu.openPhoto(TaobaoSubmitActivity.this.getActivity());
			}

			@JavascriptInterface
			public void toIndex(){
				TaobaoSubmitActivity.this.toIndex();
			}
		}, "register_js");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Example: on returning here with upload_img1 blank, the key becomes img1 and
		// showPreChooseImg is called; after one successful upload this step is skipped.
		if(AppUtil.isBlank(upload_img1)) {
			upload_cur_key = "img1";
			showPreChooseImg(uu);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// UploadUtil gets the permission result before the base class.
		uu.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class handles the result first, then UploadUtil uses it to finish the pick.
		uu.onActivityResult(this, requestCode, resultCode, data);
	}

}
