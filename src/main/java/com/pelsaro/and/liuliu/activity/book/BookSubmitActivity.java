/*
 * Runs the submission page in a WebView and handles the photo upload for it natively. The page
 * calls uploadImg with a key, which is kept in upload_cur_key and opens the picker through uu.
 * Picker and permission results return through this activity's callbacks to uu. postFile uploads
 * the file and, on success, stores the returned name in upload_img1 and calls the page's showImg
 * with the key, the full image URL and the name. onResume offers the pre-chosen image under key
 * img1 while nothing has been uploaded yet.
 */
package com.pelsaro.and.liuliu.activity.book;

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

public class BookSubmitActivity extends Book {
	private WebView wv;
	/**
	 * Set by uploadImg or onResume before an upload starts and read when it ends, so the result
	 * goes to whichever key was requested last.
	 */
	private String upload_cur_key;
	private UploadUtil uu = new UploadUtil() {
		@Override
		public void postFile(final File file) {
			new UploadThread(file, "https://img2.app.example/upload/vote", "userfile", getApplicationContext()) {
				@Override
				protected void after(final String result) {
					if (AppUtil.isBlank(result)) {
						Toast.makeText(getApplicationContext(), "图片上传失败，请重新上传", Toast.LENGTH_SHORT).show();
					} else {
						// Each successful upload overwrites upload_img1 whatever its key; once it
						// is non-blank, onResume stops offering the pre-chosen image.
						upload_img1 = result;

						final String url = AppUtil.getImgUrl(result);
						// WebView methods must be called on the UI thread, so the script call is
						// posted there with runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The three values are passed as single-quoted JavaScript string
								// literals; the callback ignores what showImg returns.
								wv.evaluateJavascript("showImg('" + upload_cur_key + "', '" + url + "', '" + result + "')", new ValueCallback<String>() {
									public void onReceiveValue(String s) {
									}
								});
							}
						});
					}

					// only a photo the server has is deleted: after a failed upload the user sends it again
					if (AppUtil.isNotBlank(result) && SPUtil.getIsDeletePhoto(getActivity()) == 1) {
						//删除相册中的图片
						ContentResolver resolver = getActivity().getContentResolver();
						// Looks up the gallery row whose DATA path equals the uploaded file's
						// path; deleting a match through the content resolver removes it from the
						// media store as well.
						Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getPath()}, null);
						if (cursor.moveToFirst()) {
							long id = cursor.getLong(0);
							Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							Uri uri = ContentUris.withAppendedId(contentUri, id);
							getActivity().getContentResolver().delete(uri, null, null);
						} else {
							File file1 = new File(file.getPath());
							file1.delete();
							File compressFile = new File(SPUtil.getSubmitImagPath(getActivity()));
							compressFile.delete();

						}
					}
				}
			}.go(100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_submit);

        initTask();

		wv = (WebView)findViewById(R.id.book_submit_webview);
		AppUtil.setWebview(wv);
		String url = LoginInfo.getUrl(getActivity(), "https://h5.app.example/html/book/book_submit.html", "ts=" + System.currentTimeMillis());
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
			@JavascriptInterface
			public void uploadImg(String key) {
				upload_cur_key = key;
				uu.openPhoto(BookSubmitActivity.this.getActivity());
			}
			@JavascriptInterface
			public void toIndex(){
				BookSubmitActivity.this.toIndex();
			}
		}, "register_js");
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume until an upload succeeds, so coming back from the picker without a
		// result offers the pre-chosen image again.
		if(AppUtil.isBlank(upload_img1)) {
			upload_cur_key = "img1";
			showPreChooseImg(uu);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		uu.onRequestPermissionsResult(BookSubmitActivity.this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uu.onActivityResult(BookSubmitActivity.this, requestCode, resultCode, data);
	}
    
}
