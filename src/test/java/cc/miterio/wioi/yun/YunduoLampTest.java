package cc.miterio.wioi.yun;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.constants.DelayTime;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.yun.activity.RgbActivity;
import cc.miterio.wioi.yun.activity.YunduoMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lamp screen (RgbActivity): every control sends dm to the Yunduo; reply, timeout and offline shown. */
@RunWith(RobolectricTestRunner.class)
public class YunduoLampTest {
	private static final String OFFLINE = "世界上最悲伤的事莫过于设备掉线啦";
	private final YunduoRun run = new YunduoRun();

	@After
	public void end() throws Exception {
		run.end();
	}

	@Test
	public void dialWheelPresetsAndTwinkleReachTheYunduoAndFailuresShowTheBanner() throws Exception {
		run.start();
		YunduoMainActivity main = run.yunduoMain();
		main.findViewById(R.id.white_lamp_control_ll).performClick();
		RgbActivity lamp = YunduoRun.open(main, RgbActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lamp.findViewById(R.id.lamply).isShown());

		// white lamp: a quarter turn of the dial is 25 % (level 63), sent after the dial rests 500 ms
		View dial = lamp.findViewById(R.id.lampradialseekbar);
		touch(dial, dial.getWidth(), dial.getHeight() / 2f);
		assertEquals("24%", ((TextView) lamp.findViewById(R.id.lampvaluetv)).getText().toString());
		sendAfterDebounce(() -> run.devices.yunduo.payload[0] == 63);
		assertEquals("0800", run.devices.yunduo.cluster);
		// the dial's end, just short of a full turn, is full level
		touch(dial, dial.getWidth() / 2f - dial.getHeight() / 60f, 0);
		assertEquals("100%", ((TextView) lamp.findViewById(R.id.lampvaluetv)).getText().toString());
		sendAfterDebounce(() -> run.devices.yunduo.payload[0] == (byte) 255);
		// the reply hides the progress, the state the Yunduo then reports turns the centre on
		ImageView centre = (ImageView) lamp.findViewById(R.id.lampcenterig);
		Waits.until(() -> lamp.findViewById(R.id.progressbar2).getVisibility() == View.INVISIBLE
				&& shows(centre, R.drawable.lamponig));
		centre.performClick();
		Waits.until(() -> run.devices.yunduo.payload[0] == 0 && shows(centre, R.drawable.lampoffig));
		// switched on again at the default level
		centre.performClick();
		Waits.until(() -> run.devices.yunduo.payload[0] == 70 && shows(centre, R.drawable.lamponig));

		// colour wheel: half way out towards 3 o'clock is a pale red, sent as hue 0, lightness capped at 120
		lamp.findViewById(R.id.lampcolorview).performClick();
		assertTrue(lamp.findViewById(R.id.rgbly).isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the wheel out
		View wheel = lamp.findViewById(R.id.rgbcolorpickview);
		touch(wheel, wheel.getWidth() * 0.7f, wheel.getHeight() / 2f);
		sendAfterDebounce(() -> "0003".equals(run.devices.yunduo.cluster) && run.devices.yunduo.commandId == 7);
		assertEquals(0, run.devices.yunduo.payload[0]);
		assertEquals(120, run.devices.yunduo.payload[2]);

		((CheckBox) lamp.findViewById(R.id.modelcb)).setChecked(true);
		lamp.findViewById(R.id.mtranquilityrb).performClick();
		Waits.until(() -> run.devices.yunduo.commandId == 9);
		((CheckBox) lamp.findViewById(R.id.atmospherecb)).setChecked(true);
		assertFalse(((CheckBox) lamp.findViewById(R.id.modelcb)).isChecked());
		lamp.findViewById(R.id.romanticrb).performClick();
		Waits.until(() -> run.devices.yunduo.commandId == 8 && run.devices.yunduo.payload[0] == 3);
		((CheckBox) lamp.findViewById(R.id.twinklecb)).setChecked(true);
		Waits.until(() -> run.devices.yunduo.commandId == 1 && run.devices.yunduo.payload[0] == 50);
		View banner = lamp.findViewById(R.id.outline);
		assertEquals(View.GONE, banner.getVisibility());

		// the Yunduo restarted and forgot the phone: it answers 8, the screen logs in again, the next command goes
		run.devices.yunduo.off();
		run.devices.yunduo.on();
		CheckBox atmosphere = (CheckBox) lamp.findViewById(R.id.atmospherecb);
		atmosphere.setChecked(true);
		lamp.findViewById(R.id.softrb).performClick();
		Waits.until(() -> run.devices.yunduo.received("cl") >= 2);
		atmosphere.setChecked(true);
		lamp.findViewById(R.id.rockrb).performClick();
		Waits.until(() -> banner.getVisibility() == View.GONE && run.devices.yunduo.payload[0] == 1);

		// no answer at all: the timeout shows the banner
		run.devices.yunduo.off();
		atmosphere.setChecked(true);
		lamp.findViewById(R.id.romanticrb).performClick();
		assertTrue(lamp.findViewById(R.id.progressbar).isShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DelayTime.TIMEOUT_UDP_TIME));
		TextView tips = (TextView) lamp.findViewById(R.id.error_tips);
		Waits.until(() -> banner.getVisibility() == View.VISIBLE && !lamp.findViewById(R.id.progressbar).isShown());
		assertEquals(OFFLINE, tips.getText().toString());

		// a second Yunduo that never reported its state: an update for it, then twinkle
		WifiDevices bedroom = YunduoRun.device("4a9b00000000000000000bed", "Bedroom", "00");
		new WifiDevicesDao(run.app).insSockets(Arrays.asList(bedroom));
		RgbActivity other = Robolectric.buildActivity(RgbActivity.class, new Intent(run.app, RgbActivity.class)
				.putExtra("wifiDevice", bedroom)).setup().get();
		other.onDataUpdate(bedroom.getUid(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) other.findViewById(R.id.twinklecb)).setChecked(true);
		assertTrue(other.findViewById(R.id.twinkledetailly).isShown());
	}

	private static boolean shows(ImageView v, int drawable) {
		return shadowOf(v.getDrawable()).getCreatedFromResId() == drawable;
	}

	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Lets the screen's 500 ms wait pass, then waits for the device. */
	private static void sendAfterDebounce(java.util.function.BooleanSupplier device) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Waits.until(device);
	}
}
