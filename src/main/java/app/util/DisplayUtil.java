/*
 * Adding 0.5 before the int cast rounds positive results to the nearest whole number: 10 dp at
 * density 2.625 is 26.25 + 0.5, which gives 26 px.
 */
package app.util;

import android.content.Context;

/**
 * dp/px conversions with the screen density, rounded to whole pixels or dp.
 */
public class DisplayUtil
{
	public static int dpToPx(Context context, float dp)
	{
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int pxToDp(Context context, int px)
	{
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}
}
