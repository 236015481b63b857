/*
 * Picks the ad network named in the properties and starts one load with a fresh loader, wiring in
 * the page listener and the optional app handler.
 */
package app.ads;

import android.content.Context;

import app.util.Logger;

import com.cylanix.wnads.AdsProperties;
import com.cylanix.wnads.WNAdsActionHandler;

public class AdLoadTask implements Runnable
{
	public final AdManager manager;
	public final AdsProperties properties;
	public final AdLoadListener listener;
	public final WNAdsActionHandler handler;
	public final Context context;

	public AdLoadTask(AdManager manager, AdsProperties properties, AdLoadListener listener, WNAdsActionHandler handler, Context context)
	{
		this.manager = manager;
		this.properties = properties;
		this.listener = listener;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run()
	{
		// Only GDT and CSJ are handled; any other platform value makes run do nothing, with
		// nothing logged.
		if (properties.getPlatform() == AdsProperties.GDT)
		{
			GdtAdLoader adLoader = new GdtAdLoader(listener, handler);
			adLoader.loadAd(context, properties);
			// Logged once loadAd returns; for native ads that marks only the request, and results
			// come later through the loader's callbacks.
			Logger.logDebug("WNAds", "广点通广告");
		}
		else if (properties.getPlatform() == AdsProperties.CSJ)
		{
			TouTiaoAdLoader touTiaoAdLoader = new TouTiaoAdLoader(listener, handler);
			touTiaoAdLoader.loadAd(context, properties);
			Logger.logDebug("WNAds", "穿山甲广告");
		}
	}
}
