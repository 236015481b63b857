/*
 * Loads GDT ads for one request. Banners are created and handed to the page listener at once.
 * Native express ads are requested, then handed over from onADLoaded before they render. Each
 * native express callback is logged and forwarded to the GDT listener in the optional
 * WNAdsActionHandler, so the app sees the same events without owning the load.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import app.util.Logger;

import com.cylanix.wnads.AdsProperties;
import com.cylanix.wnads.WNAdsActionHandler;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtAdLoader implements NativeExpressAD.NativeExpressADListener
{
	public static final String TAG = "GdtAdLoader";

	public final AdLoadListener listener;
	/**
	 * Optional; each callback checks both it and its GDT listener for null before forwarding.
	 */
	public       WNAdsActionHandler handler;


	public GdtAdLoader(AdLoadListener listener, WNAdsActionHandler handler)
	{
		this.listener = listener;
		this.handler = handler;
	}

	public void loadAd(Context context, AdsProperties properties)
	{
		// Any type other than TYPE_BANNER goes down the native express path.
		if (properties.getType() == AdsProperties.TYPE_BANNER)
		{
			loadBanner(context, properties);
		}
		else
		{
			loadNativeExpress(context, properties);
		}
	}

	public final void loadBanner(Context context, AdsProperties properties)
	{
		// Without an Activity context no banner is created and the listener is never called, so
		// the page reserves no space.
		if (context instanceof Activity)
		{
			UnifiedBannerView bv = new UnifiedBannerView(((Activity) context), "YOUR_GDT_APP_ID", properties.getAdsId(), new GdtBannerListener(this));
			// Refresh interval handed to the SDK for this banner view.
			bv.setRefresh(30);
			bv.loadAD();
			// Called right after loadAD rather than from a load callback, so the view is placed in
			// the page while the request is still pending.
			listener.onAdLoaded(bv);
		}

	}

	public final void loadNativeExpress(Context context, AdsProperties properties)
	{
		NativeExpressAD nativeExpressAD = new NativeExpressAD(context, new ADSize(-1, -2), "YOUR_GDT_APP_ID", properties.getAdsId(), this);
		// Asks for one ad; the result comes back to this object through onADLoaded or onNoAD.
		nativeExpressAD.loadAD(1);
	}

	@Override
	public void onADLoaded(List<NativeExpressADView> adViews)
	{
		Logger.logDebug(TAG, "onADLoaded");
		// Only the first view is placed, even if the SDK returns more; the handler still receives
		// the whole list.
		NativeExpressADView adView = adViews.get(0);
		if (listener != null)
		{
			// The view is inserted before render, so the page reserves its space before the ad
			// content is drawn.
			listener.onAdLoaded(adView);
		}
		adView.render();

		if (handler != null && handler.getGDTNativeExpressADListener() != null)
		{
			handler.getGDTNativeExpressADListener().onADLoaded(adViews);
		}
	}

	@Override
	public void onRenderSuccess(NativeExpressADView nativeExpressADView)
	{
		Logger.logDebug(TAG, "onRenderSuccess");

		if (handler != null && handler.getGDTNativeExpressADListener() != null)
		{
			handler.getGDTNativeExpressADListener().onRenderSuccess(nativeExpressADView);
		}
	}

	@Override
	public void onRenderFail(NativeExpressADView nativeExpressADView)
	{
		// The already inserted view stays in the WebView; only the handler learns of the failure.
		Logger.logDebug(TAG, "onRenderFail");

		if (handler != null && handler.getGDTNativeExpressADListener() != null)
		{
			handler.getGDTNativeExpressADListener().onRenderFail(nativeExpressADView);
		}
	}

	@Override
	public void onADExposure(NativeExpressADView nativeExpressADView)
	{
		Logger.logDebug(TAG, "onADExposure");

		if (handler != null && handler.getGDTNativeExpressADListener() != null)
		{
			handler.getGDTNativeExpressADListener().onADExposure(nativeExpressADView);
		}
	}

	@Override
	public void onADClicked(NativeExpressADView nativeExpressADView)
	{
		Logger.logDebug(TAG, "onADClicked");

		if (handler != null && handler.getGDTNativeExpressADListener() != null)
		{
			handler.getGDTNativeExpressADListener().onADClicked(nativeExpressADView);
		}
	}

	@Override
	public void onADClosed(NativeExpressADView nativeExpressADView)
	{
		Logger.logDebug(TAG, "onADClosed");

		if (handler != null && handler.getGDTNativeExpressADListener() != null)
		{
			handler.getGDTNativeExpressADListener().onADClosed(nativeExpressADView);
		}
	}

	@Override
	public void onADLeftApplication(NativeExpressADView nativeExpressADView)
	{
		Logger.logDebug(TAG, "onADLeftApplication");

		if (handler != null && handler.getGDTNativeExpressADListener() != null)
		{
			handler.getGDTNativeExpressADListener().onADLeftApplication(nativeExpressADView);
		}
	}

	@Override
	public void onADOpenOverlay(NativeExpressADView nativeExpressADView)
	{
		Logger.logDebug(TAG, "onADOpenOverlay");

		if (handler != null && handler.getGDTNativeExpressADListener() != null)
		{
			handler.getGDTNativeExpressADListener().onADOpenOverlay(nativeExpressADView);
		}
	}

	@Override
	public void onADCloseOverlay(NativeExpressADView nativeExpressADView)
	{
		Logger.logDebug(TAG, "onADCloseOverlay");

		if (handler != null && handler.getGDTNativeExpressADListener() != null)
		{
			handler.getGDTNativeExpressADListener().onADCloseOverlay(nativeExpressADView);
		}
	}

	@Override
	public void onNoAD(AdError adError)
	{
		// No view reaches the listener on this path, so the page never reserves ad space.
		Logger.logDebug(TAG, "onNoAD");

		if (handler != null && handler.getGDTNativeExpressADListener() != null)
		{
			handler.getGDTNativeExpressADListener().onNoAD(adError);
		}
	}


}
