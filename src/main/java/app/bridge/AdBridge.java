/*
 * Exposes setAdPosition to page JavaScript so the page can ask for an ad placed at a given
 * vertical offset in its WebView.
 */
package app.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.ads.AdManager;
import app.ads.AdViewInserter;
import app.util.Logger;

import com.cylanix.wnads.AdsProperties;
import com.cylanix.wnads.WNAdsActionHandler;

public class AdBridge
{
	public static final String  TAG = "AdBridge";
	public        WebView        webView;
	public final  AdsProperties  adsProperties;
	public        WNAdsActionHandler actionHandler;

	public AdBridge(WebView webView, AdsProperties adsProperties, WNAdsActionHandler actionHandler)
	{
		this.webView = webView;
		this.adsProperties = adsProperties;
		this.actionHandler = actionHandler;
	}

	/**
	 * Each call builds a new inserter and load request, so repeated calls can add several ad
	 * views; a non-numeric offset throws in parseFloat and is only logged.
	 */
	@JavascriptInterface
	public void setAdPosition(final String offsetDp)
	{
		Logger.logDebug(TAG, "%s", offsetDp);
		try
		{
			AdManager manager = AdManager.getInstance();
			Context context = webView.getContext();
			float offset = Float.parseFloat(offsetDp);
			AdViewInserter inserter = new AdViewInserter(webView, offset, adsProperties);
			// Methods called from JavaScript run off the UI thread, so the view work is left to
			// the task AdManager posts.
			manager.loadAd(context, adsProperties, actionHandler, inserter);
		}
		catch (Exception e)
		{
			Logger.logErrorWithThrowable("WNAds", e, "error.");
		}
	}

}
