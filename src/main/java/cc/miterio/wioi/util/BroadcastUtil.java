package cc.miterio.wioi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The in-app bus shared by ReceiveThread, the actions and the screens (LocalBroadcastManager).
 * Extras: "flag" (kind of result), "event" (outcome), "receData" (the raw frame).
 */
public class BroadcastUtil {
	private static final String TAG = "BroadcastUtil";

	/** Intent(action) with extras flag and receData (receData may be null). */
	public static void sendBroadcast(Context context, int flag, String action, byte[] receData) {
		if (context == null || action == null) {
			LogUtil.w(TAG, "sendBroadcast()-no context or action, flag=" + flag);
			return;
		}
		Intent intent = new Intent(action);
		intent.putExtra("flag", flag);
		if (receData != null) {
			intent.putExtra("receData", receData);
		}
		sendBroadcast(context, intent);
	}

	/** Intent(action) with extras event and flag, no frame. */
	public static void sendBroadcast(Context context, int event, int flag, String action) {
		if (context == null || action == null) {
			LogUtil.w(TAG, "sendBroadcast()-no context or action, flag=" + flag + ",event=" + event);
			return;
		}
		Intent intent = new Intent(action);
		intent.putExtra("event", event);
		intent.putExtra("flag", flag);
		sendBroadcast(context, intent);
	}

	public static void sendBroadcast(Context context, Intent intent) {
		if (context == null || intent == null || intent.getAction() == null) {
			return;
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext() != null ? context.getApplicationContext()
				: context).sendBroadcast(intent);
	}

	public static void recBroadcast(BroadcastReceiver receiver, Context context, String action) {
		if (receiver == null || context == null || action == null) {
			return;
		}
		LocalBroadcastManager.getInstance(context.getApplicationContext() != null ? context.getApplicationContext()
				: context).registerReceiver(receiver, new IntentFilter(action));
	}

	/** Safe with null and with a receiver that is not (or no longer) registered. */
	public static void unregisterBroadcast(BroadcastReceiver receiver, Context context) {
		if (receiver == null || context == null) {
			return;
		}
		try {
			LocalBroadcastManager.getInstance(context.getApplicationContext() != null ? context.getApplicationContext()
					: context).unregisterReceiver(receiver);
		} catch (Exception e) {
			// not registered
		}
	}
}
