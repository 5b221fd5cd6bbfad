package cc.miterio.wioi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class WifiUtil {

	/** No network connected. */
	private static final int NET_NONE = -1;
	/** Connected through Wi-Fi (or Ethernet). */
	private static final int NET_WIFI = 1;
	/** Connected through a mobile network, not Wi-Fi. */
	private static final int NET_MOBILE = 2;

	/**
	 * @return -1 without a connected network, 1 on Wi-Fi (or Ethernet), 2 on another network such as
	 *         mobile data
	 */
	@SuppressWarnings("deprecation")
	public static int checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NET_NONE;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
			return NET_WIFI;
		}
		return NET_MOBILE;
	}
}
