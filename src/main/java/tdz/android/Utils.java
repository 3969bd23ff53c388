package tdz.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * -1 when there is no connected network, else the active network's ConnectivityManager type
	 * (e.g. ConnectivityManager.TYPE_WIFI).
	 */
	public static int getConnectedType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return -1;
		return info.getType();
	}
}
