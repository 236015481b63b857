/*
 * Uploads a file to a URL on this worker thread; on success the response goes to after, on failure
 * the exception text is shown in a long toast, both on the constructing thread's looper.
 */
package com.pelsaro.and.liuliu.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelsaro.and.liuliu.util.AppUtil;

import java.io.File;

public abstract class UploadThread extends Threader {
	private File file;
	private String url;
	private String name;
	private String result;
	private Exception ex;
	
	public UploadThread(File file, String url, String name, Context ctx) {
		this.file = file;
		this.url = url;
		this.name = name;
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case MSG_SUCCESS:
					after(result);
					break;
				case MSG_FAILURE:
					Toast.makeText(ctx, "上传失败 " + ex, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	}

	@Override
	public void run() {
		try {
			result = AppUtil.uploadFile(file, url, name); // uploadFile是一个阻塞工作，因此要在thread中执行
			handler.obtainMessage(MSG_SUCCESS).sendToTarget();
		} catch (Exception e) {
			// Stored so the handler can include it in the toast after the thread hands off.
			ex = e;
			handler.obtainMessage(MSG_FAILURE).sendToTarget();
		}
	}
	protected abstract void after(String result);
}
