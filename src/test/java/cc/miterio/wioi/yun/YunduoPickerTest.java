/*
 * Drives the light picker, opened as the sleep setting opens it, under Robolectric and checks the
 * broadcast each save sends. A receiver for the sleep-set action appends every broadcast to picked
 * in arrival order. Each open() builds a fresh picker, the test taps or clicks its views and
 * presses save, and assertLight idles the main looper and then reads the broadcast at a given
 * index. Indices 0 to 5 therefore assume each save sends exactly one broadcast, in save order.
 */
package cc.miterio.wioi.yun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import cc.miterio.wioi.R;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.yun.activity.ModelRGBSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The light picker (ModelRGBSelectActivity) as the sleep mode opens it: nothing goes to the Yunduo, "保存"
 * hands the chosen light to the caller's action.
 */
@RunWith(RobolectricTestRunner.class)
public class YunduoPickerTest {
	/**
	 * Indices follow save order, so one extra or missing broadcast shifts every later assertion.
	 */
	private final List<Intent> picked = new ArrayList<Intent>();

	@Test
	public void whiteLevelsColoursAndMoodsAreHandedToTheCaller() {
		Context app = RuntimeEnvironment.getApplication();
		// Registered before any picker opens so the first save is caught; it stays registered for
		// the whole test.
		BroadcastUtil.recBroadcast(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				picked.add(intent);
			}
		}, app, Constant.yunduoSleepSet_action);

		// With defaultShow 2 the test works the white dial, and with 1 the colour wheel.
		ModelRGBSelectActivity white = open(2);
		View dial = white.findViewById(R.id.lampradialseekbar);
		// A touch at the dial's right edge, mid height, is expected to give 63 in the first
		// playload field.
		touch(dial, dial.getWidth(), dial.getHeight() / 2f);
		white.findViewById(R.id.save_rgb_time_button).performClick();
		// The white cases differ only in the first of the six playload fields (63, 0, -1), with
		// cluSters "0800" and command 0 in all three.
		assertLight(0, "010001", "63,0,0,0,0,0", "0800", 0);
		// the centre switches the lamp off, then on at full level
		white = open(2);
		white.findViewById(R.id.lampcenterig).performClick();
		white.findViewById(R.id.save_rgb_time_button).performClick();
		assertLight(1, "010001", "0,0,0,0,0,0", "0800", 0);
		white = open(2);
		white.findViewById(R.id.lampcenterig).performClick();
		// One centre click gives 0 in the first field, two give -1.
		white.findViewById(R.id.lampcenterig).performClick();
		white.findViewById(R.id.save_rgb_time_button).performClick();
		assertLight(2, "010001", "-1,0,0,0,0,0", "0800", 0);

		ModelRGBSelectActivity colour = open(1);
		View wheel = colour.findViewById(R.id.rgbcolorpickview);
		// A touch at 70% of the width, mid height, lies right of the wheel's centre and is
		// expected to give fields 0,-16,120 with order 010011 and command 7.
		touch(wheel, wheel.getWidth() * 0.7f, wheel.getHeight() / 2f);
		colour.findViewById(R.id.save_rgb_time_button).performClick();
		assertLight(3, "010011", "0,-16,120,0,0,0", "0003", 7);
		colour = open(1);
		((CheckBox) colour.findViewById(R.id.modelcb)).setChecked(true);
		colour.findViewById(R.id.mtranquilityrb).performClick();
		((CheckBox) colour.findViewById(R.id.atmospherecb)).setChecked(true);
		// Checking atmospherecb must reveal the detail panel that holds softrb.
		assertTrue(colour.findViewById(R.id.atmospheredetailly).isShown());
		colour.findViewById(R.id.softrb).performClick();
		colour.findViewById(R.id.save_rgb_time_button).performClick();
		// With a mood chosen the order becomes 010012, command 8, and the first field 2.
		assertLight(4, "010012", "2,0,0,0,0,0", "0003", 8);
		// the colour centre switches the light off, then on at full lightness
		colour = open(1);
		colour.findViewById(R.id.centerig).performClick();
		colour.findViewById(R.id.centerig).performClick();
		colour.findViewById(R.id.save_rgb_time_button).performClick();
		// Off then on keeps lightness 120, as after the wheel touch, with hue 0.
		assertLight(5, "010011", "0,0,120,0,0,0", "0003", 7);
	}

	/**
	 * Every broadcast must carry event 105 back, and destination names the action the picker
	 * broadcasts. idleFor(100 ms) runs posted main-looper work before the test touches views.
	 */
	private ModelRGBSelectActivity open(int defaultShow) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelRGBSelectActivity.class);
		intent.putExtra("destination", Constant.yunduoSleepSet_action);
		intent.putExtra("event", 105);
		intent.putExtra("defaultShow", defaultShow);
		ModelRGBSelectActivity a = Robolectric.buildActivity(ModelRGBSelectActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return a;
	}

	/**
	 * idle() first lets the broadcast reach the receiver; without it picked.get(i) can throw.
	 * Extras default to -1, so a missing command cannot pass as 0.
	 */
	private void assertLight(int i, String order, String playload, String cluSters, int command) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent light = picked.get(i);
		assertEquals(105, light.getIntExtra("event", -1));
		assertEquals(order, light.getStringExtra("order"));
		assertEquals(playload, light.getStringExtra("playload"));
		assertEquals(cluSters, light.getStringExtra("cluSters"));
		assertEquals(command, light.getIntExtra("commandIdentifierField", -1));
	}

	/**
	 * DOWN and UP at the same point and time, with no move in between.
	 */
	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}
}
