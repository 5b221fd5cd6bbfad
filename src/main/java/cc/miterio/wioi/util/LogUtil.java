package cc.miterio.wioi.util;

import android.content.Context;
import android.util.Log;

/**
 * Logging helper. The one-argument forms log under {@link #TAG}, which screens may set to their own
 * tag.
 */
public class LogUtil {

	/** Tag of the one-argument forms; assignable by callers. */
	public static String TAG = "wioi";

	private static String tag() {
		return TAG != null ? TAG : "wioi";
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(tag(), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/** Logs the text of a string resource. */
	public static void i(Context context, int resId) {
		Log.i(tag(), context.getString(resId));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(tag(), String.valueOf(msg));
	}

	/** Logs the text of a string resource as an error. */
	public static void e(Context context, int resId) {
		Log.e(tag(), context.getString(resId));
	}
}
