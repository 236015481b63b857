/*
 * Runs a blocking HTTP GET on this worker thread and hands the response body to the subclass's
 * after on the constructing thread's looper.
 */
package com.pelsaro.and.liuliu.thread;

import android.os.Handler;
import android.os.Message;

import com.pelsaro.and.liuliu.util.HttpUtil;

public abstract class HttpGet extends Threader {
	private String url;
	private int timeout;
	private String result;

	public HttpGet(String url) {
		this(url, -1);
	}

	public HttpGet(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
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
		// A positive timeout uses the timed doGet; zero, or the one-argument constructor's -1,
		// falls back to the untimed call.
		if(timeout > 0) {
			result = HttpUtil.doGet(url, timeout);
		} else {
			result = HttpUtil.doGet(url);
		}
		handler.obtainMessage(MSG_SUCCESS).sendToTarget();
	}
	protected abstract void after(String result);
}
