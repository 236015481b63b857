/*
 * Public entry point that ties QR recognition to a WebView or to a plain image URL, passing all
 * the work to one WebQrChooser built with the given context and pay type. inject hooks long
 * presses on the page, while recognize posts a URL request to the main thread, so the chooser is
 * always driven from there.
 */
package com.cylanix.web.qrcode;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.cylanix.web.qrcode.util.MainThreadPoster;

public class WQRecognizer {

    private WebQrChooser chooser;

    public WQRecognizer(Context context, int payType){
        chooser = new WebQrChooser(context, payType);
    }

    /**
     * 注入二维码识别处理
     */
    public void inject(WebView container, ContentAccept contentAccept) {
        // A null view is ignored silently, and no listener is installed.
        if (container == null) {
            return;
        }
        initView(container, contentAccept);
    }

    private void initView(final WebView webView, final ContentAccept accept) {
        // 长按网页图片时触发二维码识别
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The chooser's boolean tells the view whether the long press was consumed; false
                // lets the WebView's default long-press handling go ahead.
                return chooser.handleLongClick(webView, accept);
            }
        });
    }

    public void recognize(final String url, ContentAccept accept) {
        // This shorter overload always shows the tip menu.
        recognize(url, true, accept);
    }

    public void recognize(final String url, final boolean showTip, final ContentAccept accept) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                chooser.recognize(url, showTip, accept);
            }
        });
    }
}
