/*
 * Singleton entry point that turns a load request into an AdLoadTask handed to MainThreadPoster
 * instead of running it inline.
 */
package app.ads;

import android.content.Context;

import com.cylanix.web.qrcode.util.MainThreadPoster;

import com.cylanix.wnads.AdsProperties;
import com.cylanix.wnads.WNAdsActionHandler;

public class AdManager
{
	public AdManager()
	{

	}

	public static AdManager getInstance()
	{
		return InstanceHolder.getInstance();
	}

	public void loadAd(Context context, AdsProperties properties, WNAdsActionHandler handler, AdLoadListener listener)
	{
		// A null properties object drops the request silently; no listener or handler is ever
		// called.
		if (properties == null)
		{
			return;
		}
		MainThreadPoster.post(new AdLoadTask(this, properties, listener, handler, context));
	}

	/**
	 * Holder class delays creating the instance until the first getInstance call, and JVM class
	 * initialization creates it once.
	 */
	private static final class InstanceHolder
	{
		public static final AdManager INSTANCE = new AdManager();

		public static AdManager getInstance()
		{
			return INSTANCE;
		}
	}

}
