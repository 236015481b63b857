/*
 * Places a delivered ad view as a child of the WebView at a page offset and attaches the dislike
 * dialog for CSJ ads. It then runs a script that makes the page reserve space for the ad. Both
 * load callbacks end in onAdLoaded, and AdDislikeListener reaches back through getWebView to undo
 * the insertion.
 */
package app.ads;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelsaro.and.liuliu.ui.DislikeDialog;
import app.util.DisplayUtil;
import app.util.WebViewChecker;

import com.cylanix.wnads.AdsProperties;
import com.cylanix.wnads.JsBridge;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public class AdViewInserter implements AdLoadListener
{
	public WebView     webView;
	public float       offsetDp;
	public AdsProperties properties;

	public AdViewInserter(WebView webView, float offsetDp, AdsProperties properties)
	{
		this.webView = webView;
		this.offsetDp = offsetDp;
		this.properties = properties;

	}

	public static WebView getWebView(AdViewInserter inserter)
	{
		return inserter.webView;
	}

	public final void bindDislike(final View adView)
	{
		if (adView == null)
			return;
		if (adView.getTag() instanceof TTNativeExpressAd)
		{
			DislikeDialog.attach(webView.getContext(), (TTNativeExpressAd) adView.getTag(), new AdDislikeListener(this, adView));
		}
	}

	/**
	 * Height in pixels to reserve: a set height is scaled by 1.2, so 200 gives 240; otherwise it
	 * is 0.65 of the screen width, so 1080 gives 702.
	 */
	public final int getAdHeight()
	{
		int adHeight;
		if (properties.getHeight() > 0)
		{
			adHeight = (int) ((float) properties.getHeight() * 1.2);
		}
		else
		{
			float screenWidth = webView.getResources().getDisplayMetrics().widthPixels;
			adHeight = (int) (screenWidth * 0.65);
		}

		return adHeight;
	}

	@Override
	public void onAdLoaded(View adView)
	{
		// An unusable WebView gets neither the view nor the height script.
		if (!WebViewChecker.isAvailable(webView))
		{
			return;
		}
		// Vertical place is the page offset converted to pixels plus a fifth of the ad height, so
		// a height of 200 adds 40.
		adView.setTranslationY(DisplayUtil.dpToPx(webView.getContext(), offsetDp) + properties.getHeight() / 5);
		if (properties.getWidth() > 0 && properties.getHeight() > 0)
		{
			// center the ad horizontally
			float pos = (webView.getContext().getResources().getDisplayMetrics().widthPixels - properties.getWidth()) / 2;

			// Goes negative when the ad is wider than the screen, hence the clamp; a 1080 screen
			// and a 640 ad give 220.
			if (pos < 0)
			{
				pos = 0;
			}
			adView.setTranslationX(pos);
			webView.addView(adView, new ViewGroup.LayoutParams(properties.getWidth(), properties.getHeight()));
		}
		else
		{
			webView.addView(adView);
		}

		bindDislike(adView);
		webView.loadUrl(String.format(JsBridge.getAdHeightScriptFormat(), DisplayUtil.pxToDp(webView.getContext(), getAdHeight())));
	}

	@Override
	public void onAdRendered(View adView, float width, float height)
	{
		onAdLoaded(adView);
	}

}
