/*
 * Loads the bridge script URL from JsBridge into the WebView when asked, and does nothing when
 * there is no WebView.
 */
package app.bridge;

import android.util.Log;
import android.webkit.WebView;

import com.cylanix.wnads.JsBridge;

public class BridgeInjector
{
	public static final String TAG = "BridgeInjector";

	public WebView webView;

	public BridgeInjector(WebView webView)
	{
		this.webView = webView;
	}

	public void injectBridge()
	{
		if (webView == null)
		{
			return;
		}
		Log.d(TAG, "injectBridgeObject");
		webView.loadUrl(JsBridge.getBridgeInjectUrl());
	}
}
