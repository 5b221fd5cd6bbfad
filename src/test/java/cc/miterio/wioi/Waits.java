package cc.miterio.wioi;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lets the main looper run while work on other threads (HTTP, UDP, AsyncTask) finishes. */
public final class Waits {

	private Waits() {
	}

	/** Runs the main looper's due messages until the condition holds; fails after about five seconds. */
	public static void until(BooleanSupplier condition) {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}
}
