/*
 * Renders HTML into styled text off the UI thread, downloading and scaling each img source, then
 * sets the text on the TextView via a handler made in the constructor, which must therefore run on
 * the view's thread.
 */
package com.pelsaro.and.liuliu.thread;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import java.net.URL;

/**
 * 
 * 为HTML中的img标签做的线程
 *
 */
public class HtmlThread extends Threader {
	private String html;
	private int width;
	private int padding;
	private Spanned spanned;
	public HtmlThread(final TextView tv, String html, int width, int padding) {
		this.html = html;
		this.width = width;
		this.padding = padding;
		// handleMessage runs on the constructing thread's looper and reads spanned, which run
		// wrote before sending the message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SUCCESS: 
					tv.setText(spanned);
					break;
				}
			}
		};
	}

	@Override
	public void run() {
		Html.ImageGetter ig = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable draw = null;
				try {
					URL url = new URL(source);
					draw = Drawable.createFromStream(url.openStream(), "");
					// Padding -1 scales the image to 3/5 of width, otherwise to width minus both
					// paddings, keeping the aspect ratio: for a 300x200 image and width 1000, -1
					// gives 600x400 and padding 20 gives 960x640.
					if(padding == -1) {
						int w = draw.getIntrinsicWidth();
						int h = draw.getIntrinsicHeight();
						int nw = width * 3 / 5;
						int nh = h * nw / w;
						draw.setBounds(0, 0, nw, nh);
					} else {
						int w = draw.getIntrinsicWidth();
						int h = draw.getIntrinsicHeight();
						int nw = width - padding * 2;
						int nh = h * nw / w;
						draw.setBounds(0, 0, nw, nh);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return draw;
			}
		};
		spanned = Html.fromHtml(html, ig, null);
		handler.obtainMessage(MSG_SUCCESS).sendToTarget();
	}

}
