package app.priribex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Connectivity check and the formatting of the bus service's times and distances.
 */
public class NetworkUtils {

	/**
	 * True when the device has a connected network, so a missing answer is the server's fault.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/**
	 * The int in the text of the first child named tag, or 0 when it is missing or not a number.
	 */
	public static int getIntChild(Element parent, String tag) {
		if (parent != null) {
			NodeList nodes = parent.getElementsByTagName(tag);
			if (nodes != null && nodes.getLength() > 0) {
				return StringUtils.stringToInt(nodes.item(0).getTextContent().trim());
			}
		}
		return 0;
	}

	/**
	 * Seconds left to whole minutes: "0" when the bus is at the stop, "+ 20" beyond 20 minutes.
	 */
	public static String formatTimeLeft(int seconds) {
		int minutes = seconds / 60;
		return minutes > 20 ? "+ 20" : String.valueOf(Math.max(minutes, 0));
	}

	/**
	 * Metres as "350 m" or "1.2 km"; "" for a negative (unknown) distance.
	 */
	public static String formatDistance(int meters) {
		if (meters < 0) {
			return "";
		}
		return meters < 1000 ? meters + " m" : (meters / 1000) + "." + (meters % 1000) / 100 + " km";
	}
}
