/*
 * Callback pair through which the loaders hand a finished ad view to the code that places it in
 * the page.
 */
package app.ads;

import android.view.View;

public interface AdLoadListener
{

	void onAdLoaded(View adView);

	void onAdRendered(View adView, float width, float height);
}
