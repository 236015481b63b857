/*
 * Downloads a bitmap on this worker thread, optionally overlays a watermark at the top-left
 * corner, and sets it on the ImageView through a handler bound to the constructing thread.
 */
package com.pelsaro.and.liuliu.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.pelsaro.and.liuliu.util.AppUtil;

public class ImgThread extends Threader {
	private String url;
	private Bitmap bm;
	private Bitmap watermarkBitmap;

	public ImgThread(final String url, final ImageView iv, Bitmap watermarkBitmap) {
		this.url = url;
		this.watermarkBitmap = watermarkBitmap;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SUCCESS:
					iv.setImageBitmap(bm);
					break;
				}
			}
		};
	}

	@Override
	public void run() {
		try {
			bm = AppUtil.url2Bitmap(url);
			if(bm != null) {
				if(watermarkBitmap != null) {
					bm = AppUtil.addWatermark(bm, watermarkBitmap, 0, 0);
				}
				handler.obtainMessage(MSG_SUCCESS).sendToTarget();
			} else {
				// A null bitmap sends MSG_FAILURE, which the handler ignores, so the view keeps
				// its old image; an exception sends no message at all.
				handler.obtainMessage(MSG_FAILURE).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
