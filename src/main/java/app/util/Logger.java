/*
 * Gives the ad code three static helpers that forward to the inherited d and e; logError passes
 * null in the throwable position, while logErrorWithThrowable passes its own Throwable.
 */
package app.util;

/**
 * The ad library's log calls under the names its classes use. They are the same logger as
 * com.syvalio.api.Logger, and one setLoggable switch turns both off.
 */
public class Logger extends com.syvalio.api.Logger
{
	public static void logDebug(String tag, String format, Object... args)
	{
		d(tag, format, args);
	}

	public static void logError(String tag, String format, Object... args)
	{
		e(tag, null, format, args);
	}

	public static void logErrorWithThrowable(String tag, Throwable t, String format, Object... args)
	{
		e(tag, t, format, args);
	}
}
