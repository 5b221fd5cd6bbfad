package cc.miterio.wioi.yun;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.yun.activity.SleepModelActivity;
import cc.miterio.wioi.yun.activity.YunduoMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Moving between the Yunduo's screens as Android would, and reading what they show. */
final class Screens {
	private Screens() {
	}

	/** The screen from started last (waiting for it while the looper runs), created and shown. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		Waits.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Like Waits.until, but the looper's clock also moves on, 10 ms a round (slower than the wall clock), for
	 * screens that show a result a moment after it arrived (sendMessageDelayed).
	 */
	static void soon(BooleanSupplier condition) {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}

	/** What is broadcast on an action from now on. */
	static List<Intent> heard(String action) {
		List<Intent> heard = new CopyOnWriteArrayList<Intent>();
		BroadcastUtil.recBroadcast(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, RuntimeEnvironment.getApplication(), action);
		return heard;
	}

	/** Opens sleep mode and waits for its read of the device's table 9 (a save before that would take its answer). */
	static SleepModelActivity sleepMode(YunduoMainActivity main) {
		List<Intent> heard = heard(Constant.yunduoSleepSet_action);
		tap(main, R.id.sleepmodel);
		SleepModelActivity sleep = open(main, SleepModelActivity.class).get();
		Waits.until(() -> heard.stream().anyMatch(i -> i.getIntExtra("flag", -1) == 13));
		return sleep;
	}

	/** Leaves a screen with its back button; Android then destroys it. */
	static void back(ActivityController<? extends Activity> screen, int backId) {
		screen.get().findViewById(backId).performClick();
		close(screen);
	}

	/** Destroys a finished screen, as Android does after finish(). */
	static void close(ActivityController<? extends Activity> screen) {
		screen.pause().stop().destroy();
	}

	static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The drawable an image view was last given. */
	static int image(Activity screen, int id) {
		ImageView v = (ImageView) screen.findViewById(id);
		return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The names of a list's rows: the first text of each that is longer than a letter or a check mark. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(label(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String label(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString();
			return text.length() > 1 ? text : "";
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String s = label(g.getChildAt(i));
				if (s.length() > 0) {
					return s;
				}
			}
		}
		return "";
	}

	/** Removes the play lists the app wrote on the phone's card (on this host, /sdcard/Download). */
	static void removePlayLists() {
		for (String name : new String[] { "song.lst", "story.lst", "sleep.lst" }) {
			new File("/sdcard/Download/" + name).delete();
		}
	}
}
