/*
 * Posts content with the given content type on this worker thread, then passes the response to
 * after on the looper of the thread that built it.
 */
package com.pelsaro.and.liuliu.thread;

import android.os.Handler;
import android.os.Message;

import com.pelsaro.and.liuliu.util.HttpUtil;

public class HttpPost extends Threader {
	private String url;
	private String contentType;
	private String content;
	private String result;

	public HttpPost(String content, String url, String contentType) {
		this.content = content;
		this.url = url;
		this.contentType = contentType;
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case MSG_SUCCESS:
					try {
						after(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}

	@Override
	public void run() {
		result = HttpUtil.doPost(content, url, contentType); // doPost是一个阻塞工作，因此要在thread中执行
		handler.obtainMessage(MSG_SUCCESS).sendToTarget();
	}
	/**
	 * No-op by default; subclasses override it to use the result, and any exception it throws is
	 * printed by the handler.
	 */
	protected void after(String result){
	}
}
