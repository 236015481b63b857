/*
 * Receives the banner ad's lifecycle callbacks and writes one fixed debug line for each under
 * GdtAdLoader.TAG through the app's Logger; no callback changes any state or calls into the stored
 * loader.
 */
package app.ads;

import app.util.Logger;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;

/**
 * Logs the banner's callbacks under the loader's tag. The banner view itself was already handed
 * to the loader's listener when it was created.
 */
public class GdtBannerListener implements UnifiedBannerADListener
{
	public final GdtAdLoader loader;

	public GdtBannerListener(GdtAdLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public void onNoAD(AdError adError)
	{
		// Only the fixed text is logged; the code and message carried in adError are not written
		// out.
		Logger.logDebug(GdtAdLoader.TAG, "banner onNoAD");
	}

	@Override
	public void onADReceive()
	{
		Logger.logDebug(GdtAdLoader.TAG, "banner onADReceive");
	}

	@Override
	public void onADExposure()
	{
		Logger.logDebug(GdtAdLoader.TAG, "banner onADExposure");
	}

	@Override
	public void onADClosed()
	{
		Logger.logDebug(GdtAdLoader.TAG, "banner onADClosed");
	}

	@Override
	public void onADClicked()
	{
		Logger.logDebug(GdtAdLoader.TAG, "banner onADClicked");
	}

	@Override
	public void onADLeftApplication()
	{
		Logger.logDebug(GdtAdLoader.TAG, "banner onADLeftApplication");
	}

	@Override
	public void onADOpenOverlay()
	{
		Logger.logDebug(GdtAdLoader.TAG, "banner onADOpenOverlay");
	}

	@Override
	public void onADCloseOverlay()
	{
		Logger.logDebug(GdtAdLoader.TAG, "banner onADCloseOverlay");
	}
}
