package app.priribex.util;

import android.util.Log;

/**
 * All levels use the tag "PririBex", and null text is ignored rather than passed to Log.
 */
public class AppLog {

	public static void logDebug(String text) {
		if (text != null) {
			String logTag = "PririBex";
			Log.d(logTag, text);
		}
	}

	public static void logError(String text) {
		if (text != null) {
			String logTag = "PririBex";
			Log.e(logTag, text);
		}
	}

	public static void logInfo(String text) {
		if (text != null) {
			String logTag = "PririBex";
			Log.i(logTag, text);
		}
	}
}
