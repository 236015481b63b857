/*
 * Called by AdWebViewClient.locateAdSlot before it touches a WebView, because that check runs
 * after a delay in which the page may have been closed.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

/**
 * Tells whether a WebView can still take views and scripts: it exists, is attached to a window,
 * and its activity, if it has one, is not finishing or destroyed.
 */
public class WebViewChecker
{
	public static boolean isAvailable(WebView webView)
	{
		if (webView == null || !webView.isAttachedToWindow())
		{
			return false;
		}
		Context context = webView.getContext();
		// A non-Activity context, such as an application context, has no lifecycle to check and
		// counts as available.
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			return !activity.isFinishing() && !activity.isDestroyed();
		}
		return true;
	}
}
