package cc.miterio.wioi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts. Calls from a worker thread are passed to the main thread.
 */
public class ToastUtil {

	/** Shows a short toast of a string resource. */
	public static void showToast(Context context, int resId) {
		show(context, resId, Toast.LENGTH_SHORT);
	}

	/** Shows a short toast of a text. */
	public static void showToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	/** Shows a toast of a string resource; duration is Toast.LENGTH_SHORT or LENGTH_LONG. */
	public static void show(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		show(context, context.getString(resId), duration);
	}

	/** Shows a toast of a text; duration is Toast.LENGTH_SHORT or LENGTH_LONG. */
	public static void show(final Context context, final String text, final int duration) {
		if (context == null || text == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
