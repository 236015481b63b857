/*
 * Loads CSJ express ads through TTAdSdk for one request and acts as both the load listener and the
 * interaction listener for the ad. A loaded ad is tagged onto its own view and rendered. Only
 * after render success is it passed to the page listener through onAdRendered. Each step is also
 * forwarded to the CSJ listeners of the optional handler.
 */
package app.ads;

import android.content.Context;
import android.view.View;

import app.util.Logger;

import com.cylanix.wnads.AdsProperties;
import com.cylanix.wnads.WNAdsActionHandler;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class TouTiaoAdLoader implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener
{
	public static final String TAG = "TouTiaoAdLoader";

	public final AdLoadListener    listener;
	public       WNAdsActionHandler handler;

	public TouTiaoAdLoader(AdLoadListener listener, WNAdsActionHandler handler)
	{
		this.listener = listener;
		this.handler = handler;
	}

	public void loadAd(Context context, AdsProperties properties)
	{
		// Non-banner types take the feed path, which ignores the size in the properties.
		if (properties.getType() == AdsProperties.TYPE_BANNER)
		{
			loadBannerExpress(context, properties);
		}
		else
		{
			loadNativeExpress(context, properties);
		}
	}

	public final void loadBannerExpress(Context context, AdsProperties properties)
	{
		//创建TTAdNative对象,用于调用广告请求接口
		TTAdNative mTTAdNative = TTAdSdk.getAdManager()
			.createAdNative(context);

		// Asks for SDK permissions before each request, using the same context.
		TTAdSdk.getAdManager()
			.requestPermissionIfNecessary(context);

		//创建广告请求参数AdSlot
		AdSlot adSlot = new AdSlot.Builder()
			.setCodeId(properties.getAdsId())
			.setSupportDeepLink(true)
			.setNativeAdType(1)
			.setAdCount(1)
			.setExpressViewAcceptedSize(properties.getWidth(), properties.getHeight())
			.setImageAcceptedSize(640, 200)
			.build();
		//请求广告，调用 Banner 广告请求接口
		mTTAdNative.loadBannerExpressAd(adSlot, this);
	}


	public final void loadNativeExpress(Context context, AdsProperties properties)
	{
		//创建TTAdNative对象,用于调用广告请求接口
		TTAdNative mTTAdNative = TTAdSdk.getAdManager()
			.createAdNative(context);
		//申请部分权限
		TTAdSdk.getAdManager()
			.requestPermissionIfNecessary(context);

		//创建feed广告请求类型参数AdSlot
		AdSlot adSlot = new AdSlot.Builder()
			.setCodeId(properties.getAdsId()) //广告位id
			.setSupportDeepLink(true)
			.setAdCount(1)
			.setExpressViewAcceptedSize(640, 200)
			.setImageAcceptedSize(640, 200)
			.build();
		//请求广告
		mTTAdNative.loadNativeExpressAd(adSlot, this);
	}

	@Override
	public void onAdClicked(View view, int type)
	{
		if (handler != null && handler.getCSJExpressAdInteractionListener() != null)
		{
			handler.getCSJExpressAdInteractionListener()
				.onAdClicked(view, type);
		}
	}

	@Override
	public void onAdShow(View view, int type)
	{
		if (handler != null && handler.getCSJExpressAdInteractionListener() != null)
		{
			handler.getCSJExpressAdInteractionListener()
				.onAdShow(view, type);
		}
	}

	@Override
	public void onError(int code, String message)
	{
		// Errors are logged and forwarded; the page never gets an ad on this path.
		Logger.logError(TAG, "code = %s, msg = %s", code, message);
		if (handler != null && handler.getCSJNativeExpressAdListener() != null)
		{
			handler.getCSJNativeExpressAdListener()
				.onError(code, message);
		}
	}

	@Override
	public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)
	{
		// A null or empty result returns at once, so neither the page nor the handler is told.
		if (ads == null || ads.isEmpty())
		{
			return;
		}

		//获取到广告信息后，展示信息流
		TTNativeExpressAd mTTAd = ads.get(0);
		if (mTTAd != null)
		{
			// The tag lets AdViewInserter.bindDislike find the ad behind the view and attach the
			// dislike dialog.
			mTTAd.getExpressAdView()
				.setTag(mTTAd);
			// Registering this object routes render results back to onRenderSuccess or
			// onRenderFail here, so it must come before render.
			mTTAd.setExpressInteractionListener(this);
			mTTAd.render();
		}
		if (handler != null && handler.getCSJNativeExpressAdListener() != null)
		{
			handler.getCSJNativeExpressAdListener()
				.onNativeExpressAdLoad(ads);
		}
	}

	@Override
	public void onRenderFail(View view, String msg, int code)
	{
		// A failed render never reaches the page listener, so nothing is inserted into the
		// WebView.
		if (handler != null && handler.getCSJExpressAdInteractionListener() != null)
		{
			handler.getCSJExpressAdInteractionListener()
				.onRenderFail(view, msg, code);
		}
	}

	@Override
	public void onRenderSuccess(View view, float width, float height)
	{
		if (listener != null)
		{
			// The inserter ignores the reported width and height and sizes the view from the
			// properties.
			listener.onAdRendered(view, width, height);
		}

		if (handler != null && handler.getCSJExpressAdInteractionListener() != null)
		{
			handler.getCSJExpressAdInteractionListener()
				.onRenderSuccess(view, width, height);
		}

	}
}
