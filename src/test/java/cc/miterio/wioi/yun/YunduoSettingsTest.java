/*
 * Tests the Yunduo's settings screens end to end. Each test starts the app through YunduoRun with
 * the device stored and logged in, then opens the Yunduo's home and its settings. It acts on
 * switches and sub-screens and checks three places: the screen (a drawable or a toast), the
 * device's recorded values in run.devices.yunduo, and the row in the local database that stored()
 * reads. Device answers arrive asynchronously, so checks on them wait through Waits. After each
 * test, end() stops the service and devices that run.start() started.
 */
package cc.miterio.wioi.yun;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.yun.activity.AddWifiActivity;
import cc.miterio.wioi.yun.activity.EditWifiPassActivity;
import cc.miterio.wioi.yun.activity.NetworkStatusActivity;
import cc.miterio.wioi.yun.activity.NightModelActivity;
import cc.miterio.wioi.yun.activity.WifiFunctionActivity;
import cc.miterio.wioi.yun.activity.YunDuoSetActivity;
import cc.miterio.wioi.yun.activity.YunDuoSetRGBActivity;
import cc.miterio.wioi.yun.activity.YunduoMainActivity;
import cc.miterio.wioi.yun.activity.adapter.NetworkStatusAdapter;
import cc.miterio.wioi.yun.bo.YunSet;
import cc.miterio.wioi.yun.dao.YunSetDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Yunduo's settings from its home: switches, relay and its password, power-on light, network, night mode. */
@RunWith(RobolectricTestRunner.class)
public class YunduoSettingsTest {
	/**
	 * JUnit makes a new instance per test method, so each test gets its own run.
	 */
	private final YunduoRun run = new YunduoRun();

	@After
	public void end() throws Exception {
		run.end();
	}

	/** Opens the settings from the Yunduo's home, once they show the device's table 11. */
	private YunDuoSetActivity settings() throws Exception {
		run.start();
		YunduoMainActivity main = run.yunduoMain();
		// YunduoRun.open builds the screen from the intent the home started, so the click must
		// come first.
		main.findViewById(R.id.ivTitleBtnRight).performClick();
		YunDuoSetActivity set = YunduoRun.open(main, YunDuoSetActivity.class);
		Waits.until(() -> shows(set, R.id.wifi_control, R.drawable.kaiguan2)); // its relay is off
		return set;
	}

	@Test
	public void switchesRelayAndItsPasswordAndPowerOnLightAreSetOnTheYunduoAndKept() throws Exception {
		YunDuoSetActivity set = settings();
		// The prompt switch starts at kaiguan1 and flips to kaiguan2 only after the device
		// answers. After that the device and the store must both hold startaudio 2.
		assertTrue(shows(set, R.id.prompt_control, R.drawable.kaiguan1));
		set.findViewById(R.id.prompt_control).performClick();
		Waits.until(() -> shows(set, R.id.prompt_control, R.drawable.kaiguan2));
		assertEquals("成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, run.devices.yunduo.settings.getIntValue("startaudio"));
		assertEquals(2, stored().getStartaudio());
		set.findViewById(R.id.dlna_control).performClick();
		// The dlna switch has no toast check; the test waits until device and store both hold 3.
		Waits.until(() -> run.devices.yunduo.settings.getIntValue("dlna") == 3 && stored().getDlna() == 3);

		set.findViewById(R.id.wifi_function).performClick();
		WifiFunctionActivity relay = YunduoRun.open(set, WifiFunctionActivity.class);
		// The relay flips the other way, to kaiguan1, and both device and store must hold ap 1.
		relay.findViewById(R.id.wifi_control).performClick();
		Waits.until(() -> shows(relay, R.id.wifi_control, R.drawable.kaiguan1));
		assertEquals(1, run.devices.yunduo.settings.getIntValue("ap"));
		assertEquals(1, stored().getAp());
		relay.findViewById(R.id.editpass).performClick();
		EditWifiPassActivity pass = YunduoRun.open(relay, EditWifiPassActivity.class);
		((EditText) pass.findViewById(R.id.password)).setText("relay-pass-1");
		((EditText) pass.findViewById(R.id.passwordagain)).setText("relay-pass-1");
		pass.findViewById(R.id.right).performClick();
		// The password is checked on the device before the success toast is awaited.
		Waits.until(() -> "relay-pass-1".equals(run.devices.yunduo.apPassword));
		Waits.until(() -> "成功！".equals(ShadowToast.getTextOfLatestToast()));

		// power-on light: the colour picked on the wheel is set on the Yunduo and kept with the settings
		set.findViewById(R.id.wire_status).performClick();
		YunDuoSetRGBActivity picker = YunduoRun.open(set, YunDuoSetRGBActivity.class);
		// The picker opens in colour mode because the settings' daymode is a colour; idleFor then
		// runs posted main-looper work before the touch.
		assertTrue(picker.findViewById(R.id.rgbly).isShown()); // its daymode is a colour
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View wheel = picker.findViewById(R.id.rgbcolorpickview);
		// This is the same 70% touch as in the picker test; the daymode sent is expected to be
		// "0,240,120,0".
		touch(wheel, wheel.getWidth() * 0.7f, wheel.getHeight() / 2f);
		picker.findViewById(R.id.right).performClick();
		// The picker finishes only after saving, so the checks below wait on isFinishing.
		Waits.until(() -> picker.isFinishing());
		assertEquals("0,240,120,0", run.devices.yunduo.settings.getString("daymode"));
		assertEquals("0,240,120,0", stored().getDaymode());
	}

	@Test
	public void theRelayPasswordMustBeGivenTwiceAlikeWithAtLeast8Characters() throws Exception {
		YunDuoSetActivity set = settings();
		set.findViewById(R.id.wifi_function).performClick();
		WifiFunctionActivity relay = YunduoRun.open(set, WifiFunctionActivity.class);
		relay.findViewById(R.id.editpass).performClick();
		EditWifiPassActivity pass = YunduoRun.open(relay, EditWifiPassActivity.class);
		// Each case breaks one rule, so the latest toast shows which check ran. A single space as
		// confirmation counts as empty, and " short12 " trims to 7 characters and fails the length
		// rule.
		String[][] cases = { { "", "relay-pass-1", "密码不能为空！" }, { "relay-pass-1", " ", "确认密码不能为空！" },
				{ " short12 ", "short12", "密码长度至少为8位以上！" }, { "relay-pass-1", "relay-pas", "两次输入密码不相同！" } };
		for (String[] c : cases) {
			((EditText) pass.findViewById(R.id.password)).setText(c[0]);
			((EditText) pass.findViewById(R.id.passwordagain)).setText(c[1]);
			pass.findViewById(R.id.right).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		((EditText) pass.findViewById(R.id.password)).setText(" 12345678 ");
		((EditText) pass.findViewById(R.id.passwordagain)).setText("12345678");
		// " 12345678 " and "12345678" are accepted: after trimming they match at 8 characters, and
		// the device receives the trimmed form.
		pass.findViewById(R.id.right).performClick();
		Waits.until(() -> "12345678".equals(run.devices.yunduo.apPassword));
	}

	@Test
	public void networkStatusListsWhatTheYunduoSeesAndJoinsThePickedNetworkWithItsPassword() throws Exception {
		YunDuoSetActivity set = settings();
		set.findViewById(R.id.networkstatus).performClick();
		NetworkStatusActivity network = YunduoRun.open(set, NetworkStatusActivity.class);
		ListView list = (ListView) network.findViewById(R.id.wifi_list);
		NetworkStatusAdapter adapter = (NetworkStatusAdapter) list.getAdapter();
		// The list must hold two networks with row 0, HomeNet, selected as the one joined.
		Waits.until(() -> adapter.getCount() == 2 && adapter.isItemSelected(0));
		assertEquals("HomeNet", adapter.getItem(0));
		assertEquals(View.GONE, network.findViewById(R.id.progress_bar).getVisibility());

		// A wrong password is tried first, then the right one; each try reopens the join screen by
		// tapping row 1.
		String[][] tries = { { "guess", "失败" }, { "neighbour-pass", "成功" } };
		for (String[] t : tries) {
			list.performItemClick(null, 1, 1);
			AddWifiActivity join = YunduoRun.open(network, AddWifiActivity.class);
			assertEquals("Neighbour", ((android.widget.TextView) join.findViewById(R.id.wifiname)).getText().toString());
			((EditText) join.findViewById(R.id.wifipassword)).setText(t[0]);
			join.findViewById(R.id.right).performClick();
			// The join screen closes at once, and the answer comes later as a toast.
			assertTrue(join.isFinishing());
			// the screen shows the Yunduo's answer a second after it came
			for (int i = 0; i < 50 && !t[1].equals(ShadowToast.getTextOfLatestToast()); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			}
			assertEquals(t[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("Neighbour", run.devices.yunduo.ssid);
		// After the successful join, row 1 becomes the selected network.
		assertTrue(adapter.isItemSelected(1));
	}

	@Test
	public void nightModeIsSwitchedOnWithItsLightSentToTheYunduoAndKept() throws Exception {
		YunDuoSetActivity set = settings();
		set.findViewById(R.id.wire_night_mode).performClick();
		NightModelActivity night = YunduoRun.open(set, NightModelActivity.class);
		// The light and time settings stay hidden until night mode is switched on.
		assertEquals(View.GONE, night.findViewById(R.id.nightSet).getVisibility());
		night.findViewById(R.id.night_control).performClick();
		assertTrue(night.findViewById(R.id.nightSet).isShown());
		night.findViewById(R.id.lightes).performClick();
		YunDuoSetRGBActivity picker = YunduoRun.open(night, YunDuoSetRGBActivity.class);
		View dial = picker.findViewById(R.id.lampradialseekbar);
		// The dial's right edge gives level 63, which is expected to be sent as nightmode
		// "0,0,0,63".
		touch(dial, dial.getWidth(), dial.getHeight() / 2f);
		picker.findViewById(R.id.right).performClick();
		// idle() delivers the picker's result to the night screen before it is saved.
		shadowOf(Looper.getMainLooper()).idle();
		night.findViewById(R.id.right).performClick();
		Waits.until(night::isFinishing);
		// This toast reads "成功" without the full-width exclamation mark that the settings toasts
		// carry.
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, run.devices.yunduo.settings.getIntValue("open"));
		assertEquals("0,0,0,63", run.devices.yunduo.settings.getString("nightmode"));
		// The test sets no time, so this is what the screen sends untouched.
		assertEquals("20,0,6,0", run.devices.yunduo.settings.getString("time"));
		assertEquals(1, stored().getOpen());
		assertEquals("0,0,0,63", stored().getNightmode());
	}

	/**
	 * Looks up the row by device uid, with the signed-in user YunduoRun.U as the second argument.
	 */
	private YunSet stored() {
		return new YunSetDao(run.app).queryYunSetByUidAndName(run.devices.yunduo.uid, YunduoRun.U);
	}

	/**
	 * Compares the resource id the ImageView's drawable was created from, as Robolectric's shadow
	 * records it.
	 */
	private static boolean shows(android.app.Activity a, int view, int drawable) {
		return shadowOf(((ImageView) a.findViewById(view)).getDrawable()).getCreatedFromResId() == drawable;
	}

	/**
	 * Sends DOWN and UP at one point, with the same times and no move, as in the picker test.
	 */
	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}
}
