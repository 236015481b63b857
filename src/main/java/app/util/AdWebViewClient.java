/*
 * Wraps a caller's WebViewClient so the app's own page handling keeps working while ads are
 * placed. Every overridden callback goes to that client when it is set, and to the default
 * WebViewClient otherwise, never both. Only onPageFinished adds work: it schedules locateAdSlot on
 * the view after the configured delay. locateAdSlot stops if the view is no longer usable, and
 * otherwise hands the slot lookup to BridgeInjector or to an AdBridge built from the same
 * properties and action handler.
 */
package app.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.AdBridge;
import app.bridge.BridgeInjector;

import com.cylanix.wnads.AdsProperties;
import com.cylanix.wnads.JsBridge;
import com.cylanix.wnads.WNAdsActionHandler;

/**
 * Passes every page callback on to the caller's client. When a page has finished loading it waits
 * the ad delay, then asks the page where its ad slot is: on SDK 17 and 18 the injected bridge
 * script calls AdBridge.setAdPosition through the JavaScript interface WNAds added (below 17 a page
 * could reach any method of an added interface, so none is added and no ad is placed); from SDK 19
 * on the position script is evaluated and its result goes to AdBridge.setAdPosition.
 */
public class AdWebViewClient extends WebViewClient
{
	public final AdsProperties      adsProperties;
	public final WNAdsActionHandler actionHandler;
	public final WebViewClient      webViewClient;

	public AdWebViewClient(AdsProperties adsProperties, WNAdsActionHandler actionHandler, WebViewClient webViewClient)
	{
		this.adsProperties = adsProperties;
		this.actionHandler = actionHandler;
		this.webViewClient = webViewClient;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (webViewClient != null)
		{
			return webViewClient.shouldOverrideUrlLoading(view, url);
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
	{
		if (webViewClient != null)
		{
			return webViewClient.shouldOverrideUrlLoading(view, request);
		}
		return super.shouldOverrideUrlLoading(view, request);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		if (webViewClient != null)
		{
			webViewClient.onPageStarted(view, url, favicon);
		}
		else
		{
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(final WebView view, String url)
	{
		if (webViewClient != null)
		{
			webViewClient.onPageFinished(view, url);
		}
		else
		{
			super.onPageFinished(view, url);
		}
		// Without ad properties there is no delay and no ad to place, so the page is left as the
		// delegate finished it.
		if (adsProperties == null)
		{
			return;
		}
		// postDelayed runs the lookup on the view's UI thread after getDelay milliseconds; the
		// page may have been closed by then, which locateAdSlot checks first.
		view.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				locateAdSlot(view);
			}
		}, adsProperties.getDelay());
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
	{
		if (webViewClient != null)
		{
			webViewClient.onReceivedError(view, request, error);
		}
		else
		{
			super.onReceivedError(view, request, error);
		}
	}

	public final void locateAdSlot(final WebView view)
	{
		if (!WebViewChecker.isAvailable(view))
		{
			return;
		}
		if (Build.VERSION.SDK_INT < 19)
		{
			new BridgeInjector(view).injectBridge();
		}
		else
		{
			final AdBridge bridge = new AdBridge(view, adsProperties, actionHandler);
			// evaluateJavascript delivers the script's result to onReceiveValue on the UI thread
			// as a JSON-encoded string, and that string goes to setAdPosition without being parsed
			// here.
			view.evaluateJavascript(JsBridge.getAdPositionScript(), new ValueCallback<String>()
			{
				@Override
				public void onReceiveValue(String value)
				{
					bridge.setAdPosition(value);
				}
			});
		}
	}
}
