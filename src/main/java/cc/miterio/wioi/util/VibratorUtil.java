package cc.miterio.wioi.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short vibration as feedback for a key press.
 */
public class VibratorUtil {

	private static final long DURATION_MS = 50;

	/** Vibrates briefly, if the device has a vibrator. */
	public void setVirbrator(Context context) {
		if (context == null) {
			return;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(DURATION_MS);
		}
	}
}
