/*
 * Base worker thread whose go methods send MSG_START_LOADING and then start the thread from the
 * handler's looper, at once or after a delay in milliseconds.
 */
package com.pelsaro.and.liuliu.thread;

import android.os.Handler;

/**
 * 需要使用线程的，应继承此类。
 * 
 * go() 方法表示开始执行
 * handler 的 handlerMessage 中处理消息并更新UI
 *
 */
public class Threader extends Thread {
	public static final int MSG_SUCCESS = 0;
	public static final int MSG_FAILURE = 1;
	public static final int MSG_START_LOADING = 3;
	public static final int MSG_FINISH_LOADING = 4;
	
	public Handler handler;
	
	/**
	 * Needs handler set by the subclass constructor; Thread.start runs only once, so go works once
	 * per instance.
	 */
	public final void go() {
		handler.obtainMessage(MSG_START_LOADING).sendToTarget();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Threader.this.start();
			}
		});
	}
	
	public final void go(long delayedTime) {
		handler.obtainMessage(MSG_START_LOADING).sendToTarget();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Threader.this.start();
			}
		}, delayedTime);
	}
}
