/*
 * Handles a pick in the dislike dialog for one inserted ad. It runs the page height script with
 * zero, so the page gives up the ad area, then detaches that ad view from the WebView.
 */
package app.ads;

import android.view.View;

import com.pelsaro.and.liuliu.ui.DislikeDialog;
import app.util.DisplayUtil;

import com.cylanix.wnads.JsBridge;
import com.bytedance.sdk.openadsdk.FilterWord;

public class AdDislikeListener implements DislikeDialog.OnDislikeItemClick
{
	public final AdViewInserter inserter;
	public final View view;

	public AdDislikeListener(AdViewInserter inserter, View view)
	{
		this.inserter = inserter;
		this.view = view;
	}

	@Override
	public void onItemClick(FilterWord filterWord)
	{
		// collapse the reserved ad space in the page and drop the ad view
		AdViewInserter.getWebView(inserter)
			.loadUrl(String.format(JsBridge.getAdHeightScriptFormat(), DisplayUtil.pxToDp(AdViewInserter.getWebView(inserter)
				.getContext(), 0)));
		// Removes the exact instance AdViewInserter added, so the dialog must be attached with
		// that same view.
		AdViewInserter.getWebView(inserter)
			.removeView(view);
	}
}
