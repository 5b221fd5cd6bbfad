package cc.miterio.wioi;

import android.os.Looper;

import java.time.Duration;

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

	/** Like {@link #until}, but the main looper's clock runs ten times faster than the wall clock. */
	public static void whileTimePasses(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}
}
