/*
 * Walks the Yunduo's home screen against the devices that run starts. The title spinner switches
 * which device the application treats as current, the tiles open their screens, and the countdown
 * screen sets and clears a switch-off time that the device holds. The other two tests open the
 * share screen from the side menu and add a Yunduo through the add-device popup, then check the
 * phone database and the home list. Each test calls run.start itself, and @After ends the run.
 */
package cc.miterio.wioi.yun;

import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.wifioutlet.view.wheelview.WheelView;
import cc.miterio.wioi.yun.activity.CountDownActivity;
import cc.miterio.wioi.activity.SmartConfigActivity;
import cc.miterio.wioi.yun.activity.RgbActivity;
import cc.miterio.wioi.yun.activity.ShareWioiActivity;
import cc.miterio.wioi.yun.activity.YunDuoSetActivity;
import cc.miterio.wioi.yun.activity.YunduoMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static cc.miterio.wioi.Views.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Yunduo's home (YunduoMainActivity) from the home list, its tiles, and the switch-off countdown. */
@RunWith(RobolectricTestRunner.class)
public class YunduoHomeTest {
	private final YunduoRun run = new YunduoRun();

	@After
	public void end() throws Exception {
		run.end();
	}

	@Test
	public void theSpinnerPicksTheYunduoTheTilesOpenAndTheCountdownIsKeptByTheDevice() throws Exception {
		run.start();
		// A second device named "Bedroom" is stored first, so the spinner has two entries.
		new WifiDevicesDao(run.app).insSockets(Arrays.asList(YunduoRun.device("4a9b00000000000000000bed", "Bedroom", "00")));
		YunduoMainActivity main = run.yunduoMain();
		Spinner spinner = (Spinner) main.findViewById(R.id.spinner);
		assertEquals(2, spinner.getCount());
		assertEquals("Yunduo", spinner.getSelectedItem());
		assertEquals(run.devices.yunduo.uid, MicroSmartApplication.getInstance().getWifiDevices().getUid());
		// Picks whichever of positions 0 and 1 is not selected, so the test does not depend on
		// entry order; the application's current device must then become Bedroom.
		spinner.setSelection(spinner.getSelectedItemPosition() == 0 ? 1 : 0);
		Waits.until(() -> "Bedroom".equals(MicroSmartApplication.getInstance().getWifiDevices().getName()));
		// The settings button passes the current device as the "wifiDevice" extra, so it must
		// carry Bedroom.
		main.findViewById(R.id.ivTitleBtnRight).performClick();
		assertEquals("Bedroom", ((WifiDevices) next(main, YunDuoSetActivity.class)
				.getSerializableExtra("wifiDevice")).getName());
		// Switches back, so the tiles below act on the Yunduo.
		spinner.setSelection(spinner.getSelectedItemPosition() == 0 ? 1 : 0);
		Waits.until(() -> "Yunduo".equals(MicroSmartApplication.getInstance().getWifiDevices().getName()));

		// This tile only shows a toast and opens no screen.
		main.findViewById(R.id.himalayas_control).performClick();
		assertEquals("敬请期待！", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.white_lamp_control_ll).performClick();
		// The lamp tile opens RgbActivity with defaultShow 2; -1 would mean the extra is missing.
		assertEquals(2, next(main, RgbActivity.class).getIntExtra("defaultShow", -1));

		main.findViewById(R.id.countdown).performClick();
		CountDownActivity countdown = YunduoRun.open(main, CountDownActivity.class);
		((WheelView) countdown.findViewById(R.id.hour_wv)).setCurrentItem(1);
		((WheelView) countdown.findViewById(R.id.min_wv)).setCurrentItem(30);
		countdown.findViewById(R.id.right).performClick();
		TextView state = (TextView) countdown.findViewById(R.id.countdown_state);
		// The wheels were set to hour 1 and minute 30, and the screen must confirm that time once
		// the device takes it.
		Waits.until(() -> state.getText().toString().equals("Switches off in 01:30"));
		// 1 h 30 min is 5,400,000 ms. countdownEnd is an absolute time, so the time left must be
		// at most that and above 5,300,000, which allows up to 100 s between storing and this
		// check.
		long left = run.devices.yunduo.countdownEnd - System.currentTimeMillis();
		assertTrue(left > 5300_000L && left <= 5400_000L);
		countdown.findViewById(R.id.countdown_cancel).performClick();
		Waits.until(() -> state.getText().toString().equals("No switch-off timer"));
		// Cancelling must clear the device's end time back to 0.
		assertEquals(0, run.devices.yunduo.countdownEnd);

		// With the Yunduo off, the save gets no reply; advancing the main looper 1.5 s must be
		// enough for the failure toast to show.
		run.devices.yunduo.off();
		countdown.findViewById(R.id.right).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		assertEquals(countdown.getString(R.string.oper_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSideMenuOpensShareWioi() throws Exception {
		run.start();
		// The share entry sits in the side menu of the home screen, not on the Yunduo's screen.
		run.home.findViewById(R.id.sharely).performClick();
		ShareWioiActivity share = YunduoRun.open(run.home, ShareWioiActivity.class);
		assertEquals("分享WIOI", ((TextView) share.findViewById(R.id.ivTitleName)).getText().toString());
		share.findViewById(R.id.ivTitleBtnLeft).performClick();
		// The title's left button closes the share screen.
		assertTrue(share.isFinishing());
	}

	@Test
	public void aYunduoFoundFromTheAddDevicePopupIsStoredAndShowsInTheHomeList() throws Exception {
		// Switching the socket and the transponder off before the start leaves the Yunduo as the
		// only one of the three devices that is on.
		run.devices.socket.off();
		run.devices.transponder.off();
		run.start(false);
		run.home.findViewById(R.id.ivTitleBtnRight).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((GridView) pop.getContentView()).performItemClick(null, 3, 3);
		SmartConfigActivity search = YunduoRun.open(run.home, SmartConfigActivity.class);
		search.findViewById(R.id.yunduosearch).performClick();
		// The search screen finishing marks the end of the search.
		Waits.until(search::isFinishing);
		WifiDevices stored = new WifiDevicesDao(run.app).queryOutletByUid(run.devices.yunduo.uid, YunduoRun.U);
		// The stored Yunduo must have type "3" and the device's password in hex as its local
		// password.
		assertEquals("3", stored.getType());
		assertEquals(run.devices.yunduo.passwordHex(), stored.getLocalPassword());
		// The home tree is checked only after this pause and resume; group 4 must then hold the
		// one new Yunduo.
		run.homeScreen.pause().resume(); // back from the search screen
		ExpandableListView tree = (ExpandableListView) run.home.findViewById(R.id.home_page_elv);
		Waits.until(() -> tree.getExpandableListAdapter().getChildrenCount(4) == 1);
	}
}
