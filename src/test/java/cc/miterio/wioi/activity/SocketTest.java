/*
 * Drives the Wi-Fi socket screens under Robolectric. Before each test a Devices instance is
 * started and the active network is set to connected Wi-Fi. home() stores the user and the given
 * devices, launches the loading screen, passes the service intent it started to Link.host with the
 * devices, and builds the home activity. online() then waits until the app has logged in to the
 * socket and read its table 4. Tests reach the control, timer, countdown, power, settings and
 * password screens by clicking. They check the socket's side (commands received, switch status,
 * table rows, record) and the local database. stop() ends the service, the devices and any update
 * server after each test.
 */
package cc.miterio.wioi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import cc.miterio.wioi.Link;
import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.host.Devices;
import cc.miterio.wioi.host.UpdateServer;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.wifioutlet.bo.Timing;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.CountdownDao;
import cc.miterio.wioi.wifioutlet.dao.TimingDao;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesVersionDao;
import cc.miterio.wioi.wifioutlet.view.wheelview.WheelView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static cc.miterio.wioi.Views.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi socket from the app's start, with the stand-in devices (and update server) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SocketTest {
	private static final String U = "u-socket";
	/**
	 * The uid of the socket in devices. Every query, extra and status lookup in these tests uses
	 * it.
	 */
	private static final String UID = Devices.SOCKET_UID;
	private final Devices devices = new Devices();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by home() and handed to Link.end in stop().
	 */
	private ServiceController<MinaService> service;
	private UpdateServer update;
	/**
	 * Kept so that tests can pause and resume home to make it reload.
	 */
	private ActivityController<WioiBasedFragmentActivity> home;
	/**
	 * Set by ctrl(), and likewise paused and resumed so the control screen shows updated data.
	 */
	private ActivityController<SocketCtrlActivity> control;

	@Before
	public void startDevices() throws Exception {
		devices.start(0);
		// Connected Wi-Fi is the default. Tests switch it to no network or to mobile to reach the
		// no-network checks.
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stop() throws Exception {
		Link.end(service);
		devices.stop();
		// Only the settings test starts an update server, so this field is null in every other
		// test.
		if (update != null) {
			update.stop();
		}
	}

	@Test
	public void aSocketFoundFromTheAddDevicePopupIsStoredAndShowsInTheHomeList() throws Exception {
		// The transponder and Yunduo are turned off so that only the socket answers the search.
		devices.transponder.off();
		devices.yunduo.off();
		WioiBasedFragmentActivity shell = home();
		shell.findViewById(R.id.ivTitleBtnRight).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((GridView) pop.getContentView()).performItemClick(null, 0, 0);
		Activity search = Robolectric.buildActivity(SmartConfigActivity.class, next(shell, SmartConfigActivity.class)).setup().get();
		search.findViewById(R.id.yunduosearch).performClick();
		// The search screen finishes once the socket is found and stored, as type 1 with the
		// socket's password in hex as the local password.
		Waits.until(search::isFinishing);
		WifiDevices stored = new WifiDevicesDao(app).queryOutletByUid(UID, U);
		assertEquals("1", stored.getType());
		assertEquals(devices.socket.passwordHex(), stored.getLocalPassword());
		// Pausing and resuming home must show the new socket under the default newSocket name.
		home.pause().resume();
		ExpandableListView tree = (ExpandableListView) shell.findViewById(R.id.home_page_elv);
		assertEquals(app.getString(R.string.newSocket), text(tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree), R.id.name_txt));

		// nothing new answers: the screen says so
		shell.findViewById(R.id.ivTitleBtnRight).performClick();
		((GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
		search = Robolectric.buildActivity(SmartConfigActivity.class, next(shell, SmartConfigActivity.class)).setup().get();
		search.findViewById(R.id.yunduosearch).performClick();
		Waits.whileTimePasses(() -> app.getString(R.string.queryAllOutlet_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(search.isFinishing());
		assertEquals(1, new WifiDevicesDao(app).queryAllOutlets(U).size());

		// without a network the search ends at once and says so
		ShadowToast.reset();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search.findViewById(R.id.yunduosearch).performClick();
		Waits.until(() -> app.getString(R.string.queryAllOutlet_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The latest popup is no longer showing once the search has ended.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void theSwitchSendsDcAndTheIconAndTheHomeListFollowTheSocket() throws Exception {
		Activity ctrl = ctrl();
		ExpandableListView tree = (ExpandableListView) home.get().findViewById(R.id.home_page_elv);
		// The first click turns the socket on: switchStatus goes to 1, the icon to cs2 and the
		// home row to the on string. The second click turns all three back to 0, cs and the off
		// string.
		ctrl.findViewById(R.id.onOff_iv).performClick();
		Waits.until(() -> icon(ctrl, R.id.onOff_iv) == R.drawable.cs2);
		assertEquals(1, devices.socket.switchStatus);
		Waits.until(() -> app.getString(R.string.status_on).equals(status(tree)));

		ctrl.findViewById(R.id.onOff_iv).performClick();
		Waits.until(() -> app.getString(R.string.status_off).equals(status(tree)) && icon(ctrl, R.id.onOff_iv) == R.drawable.cs);
		assertEquals(0, devices.socket.switchStatus);
	}

	@Test
	public void aSwitchWithoutAnswerReconnectsSendsAgainAndOnlyThenFails() throws Exception {
		Activity ctrl = ctrl();
		devices.socket.off();
		devices.socket.on(); // it forgot the login: dc is answered with 8
		ctrl.findViewById(R.id.onOff_iv).performClick();
		// The first dc gets the not-logged-in answer. After 1500 ms of looper time the app has
		// logged in again and resent it, so the socket sees dc twice and ends on.
		Waits.until(() -> devices.socket.received("dc") == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Waits.until(() -> devices.socket.switchStatus == 1 && icon(ctrl, R.id.onOff_iv) == R.drawable.cs2);
		assertEquals(2, devices.socket.received("dc"));

		// With the socket off nothing answers. After the same wait the screen shows ctrl_fail, and
		// the socket stays at status 1.
		devices.socket.off();
		ctrl.findViewById(R.id.onOff_iv).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Waits.until(() -> app.getString(R.string.ctrl_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, devices.socket.switchStatus);
	}

	@Test
	public void timersAreAddedChangedSwitchedAndDeletedOnTheDeviceAndInTheDatabase() throws Exception {
		Activity ctrl = ctrl();
		ctrl.findViewById(R.id.timming).performClick();
		ActivityController<TimmingListActivity> screen = Robolectric.buildActivity(TimmingListActivity.class,
				next(ctrl, TimmingListActivity.class)).setup();
		Activity timers = screen.get();
		TimePicker time = (TimePicker) timers.findViewById(R.id.time);
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		timers.findViewById(R.id.status).performClick(); // switches off
		timers.findViewById(R.id.week_tv).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// Days at positions 0 and 2 (Mon and Wed) give week 5: each picked day sets one bit, so 1
		// + 4.
		days.getListView().performItemClick(null, 0, 0);
		days.getListView().performItemClick(null, 2, 2);
		days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		timers.findViewById(R.id.sure).performClick();
		ListView rows = (ListView) timers.findViewById(R.id.list2);
		Waits.until(() -> rows.getAdapter().getCount() == 1);
		assertEquals("07:30  Switch off  Mon Wed", text(row(rows), R.id.item_tv));
		JSONObject kept = devices.socket.table(3).get(1);
		assertEquals(5, kept.getIntValue("week"));
		// offFlag 1 is the switch-off action chosen through the status button.
		assertEquals(1, kept.getIntValue("offFlag"));

		// Clicking a row picks it for editing, so the next sure changes that timer on the device
		// and in the database instead of adding a new one.
		rows.performItemClick(null, 0, 0);
		time.setCurrentMinute(45);
		timers.findViewById(R.id.sure).performClick();
		Waits.until(() -> devices.socket.table(3).get(1).getIntValue("minute") == 45 && timings().get(0).getMinute() == 45);

		// The row's switch turns the timer off: value becomes 0 on both the socket and the stored
		// row.
		row(rows).findViewById(R.id.e_timming_switch).performClick();
		Waits.until(() -> devices.socket.table(3).get(1).getIntValue("value") == 0 && timings().get(0).getValue() == 0);

		// read back from the device when the screen opens
		screen.pause().stop().destroy();
		// The local rows are deleted so that the reopened screen's single row can only come from
		// the socket's table 3.
		new TimingDao(app).delAllTimmingsByUid(UID, U);
		Activity again = Robolectric.buildActivity(TimmingListActivity.class).setup().get();
		ListView rows2 = (ListView) again.findViewById(R.id.list2);
		Waits.until(() -> rows2.getAdapter().getCount() == 1);
		row(rows2).findViewById(R.id.delete_timing_ll).performClick();
		Waits.until(() -> devices.socket.table(3).isEmpty() && rows2.getAdapter().getCount() == 0);
		assertTrue(timings().isEmpty());

		// a timer picked for editing stays picked while another one is switched
		TimePicker time2 = (TimePicker) again.findViewById(R.id.time);
		// Two timers are added at :10 and :20. The row count after each is minute / 10, so 1 and
		// then 2.
		for (int minute : new int[] { 10, 20 }) {
			time2.setCurrentMinute(minute);
			again.findViewById(R.id.sure).performClick();
			Waits.until(() -> rows2.getAdapter().getCount() == minute / 10);
		}
		// Row 0 is picked, then row 1's switch is used. The later save at :40 must still edit row
		// 0, leaving the table at two timers.
		rows2.performItemClick(null, 0, 0);
		rows2.getAdapter().getView(1, null, rows2).findViewById(R.id.e_timming_switch).performClick();
		Waits.until(() -> timings().get(1).getValue() == 0);
		time2.setCurrentMinute(40);
		again.findViewById(R.id.sure).performClick();
		Waits.until(() -> devices.socket.table(3).get(1).getIntValue("minute") == 40 && timings().get(0).getMinute() == 40);
		assertEquals(2, devices.socket.table(3).size());
		// the picked one deleted: the next save adds a timer
		rows2.performItemClick(null, 0, 0);
		row(rows2).findViewById(R.id.delete_timing_ll).performClick();
		Waits.until(() -> devices.socket.table(3).size() == 1 && timings().size() == 1);
		// With the picked timer deleted, sure adds a new one, and table 3 grows from 1 timer to 2.
		again.findViewById(R.id.sure).performClick();
		Waits.until(() -> devices.socket.table(3).size() == 2);
	}

	@Test
	public void aCountdownIsSetAndCancelledOnTheDeviceAndKept() throws Exception {
		Activity ctrl = ctrl();
		ctrl.findViewById(R.id.countdown).performClick();
		Activity cd = Robolectric.buildActivity(SocketCountdownActivity.class, next(ctrl, SocketCountdownActivity.class)).setup().get();
		assertEquals(app.getString(R.string.non_set), text(cd.findViewById(android.R.id.content), R.id.time));
		((WheelView) cd.findViewById(R.id.min_wv)).setCurrentItem(30);
		// status sets the action to switch on, which the socket records as countdownCommand 1.
		cd.findViewById(R.id.status).performClick();
		cd.findViewById(R.id.sure).performClick();
		Waits.until(() -> devices.socket.countdownEnd > 0 && text(cd.findViewById(android.R.id.content), R.id.time).startsWith("Switches On at "));
		assertEquals(1, devices.socket.countdownCommand);
		long[] kept = new CountdownDao(app).queryCountdown(UID, U);
		assertEquals(1800, kept[2], 1);

		// Cancelling clears the end time on the socket to 0, removes the kept row and shows
		// non_set again.
		cd.findViewById(R.id.cancel).performClick();
		Waits.until(() -> app.getString(R.string.non_set).equals(text(cd.findViewById(android.R.id.content), R.id.time)));
		assertEquals(0, devices.socket.countdownEnd);
		assertNull(new CountdownDao(app).queryCountdown(UID, U));
	}

	@Test
	public void powerStatisticsStoreTheSocketsReadingAndSumTheReadingsOfThePeriod() throws Exception {
		// Kept in seconds, like the time column the readings below are stored with.
		long now = System.currentTimeMillis() / 1000;
		// Two readings in the current period add up to 125. The reading of 1000 from 400 days ago
		// lies outside the year view, and both views expect the same total.
		power(100, now);
		power(25, now - 1);
		power(1000, now - 400L * 24 * 3600);
		devices.socket.watts = 3600000; // a Wh a millisecond
		devices.socket.press();
		Thread.sleep(20);
		devices.socket.press();
		// The expected total is the stored 125 plus the socket's own energy reading cast to int.
		// It is fixed before the screen opens.
		String expected = String.valueOf(125 + (int) devices.socket.energy);
		Activity ctrl = ctrl();
		ctrl.findViewById(R.id.electricity).performClick();
		Activity stats = Robolectric.buildActivity(ElectricityquantityActivity.class, next(ctrl, ElectricityquantityActivity.class)).setup().get();
		TextView total = (TextView) stats.findViewById(R.id.electricityTv);
		Waits.until(() -> expected.equals(total.getText().toString()));
		((RadioGroup) stats.findViewById(R.id.electricityquantityRG)).check(R.id.electricityByYear);
		assertEquals(expected, total.getText().toString());
	}

	@Test
	public void settingsShowTheSocketRenameTestUpgradeAndDeleteAndTheControlScreenFollows() throws Exception {
		// Started only in this test, for the upgrade path. stop() ends it.
		update = new UpdateServer().start();
		Activity ctrl = ctrl();
		ctrl.findViewById(R.id.title_more).performClick();
		Activity settings = Robolectric.buildActivity(ModifySocketActivity.class, next(ctrl, ModifySocketActivity.class)).setup().get();
		// The software version read from the socket is 1, and the newVersion marker becomes
		// visible.
		Waits.until(() -> "1".equals(text(settings.findViewById(android.R.id.content), R.id.softversionTv))
				&& settings.findViewById(R.id.newVersion).getVisibility() == View.VISIBLE);
		assertEquals("1", text(settings.findViewById(android.R.id.content), R.id.hardversionTv));

		// The settings screen's test switch turns the socket on, just as the control screen's
		// button does.
		settings.findViewById(R.id.test_socket).performClick();
		Waits.until(() -> devices.socket.switchStatus == 1 && icon(settings, R.id.test_socket) == R.drawable.cs2);

		((View) settings.findViewById(R.id.newVersion).getParent()).performClick();
		ok();
		Waits.until(() -> "升级成功...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", devices.socket.record().getString("firmwareVersion"));

		((EditText) settings.findViewById(R.id.deviceName_et)).setText("Kitchen");
		((ViewGroup) settings.findViewById(R.id.deviceName_et).getParent()).getChildAt(1).performClick();
		Waits.until(settings::isFinishing);
		assertEquals("Kitchen", devices.socket.record().getString("name"));
		assertEquals("Kitchen", new WifiDevicesDao(app).queryOutletByUid(UID, U).getName());
		// Resuming the control screen must show the new name in its title.
		control.pause().resume();
		assertEquals("Kitchen", text(ctrl.findViewById(android.R.id.content), R.id.title_content));

		ctrl.findViewById(R.id.title_more).performClick();
		Activity again = Robolectric.buildActivity(ModifySocketActivity.class, next(ctrl, ModifySocketActivity.class)).setup().get();
		// On this screen title_more deletes the socket after the OK. The row is gone, and the
		// control screen finishes when resumed.
		again.findViewById(R.id.title_more).performClick();
		ok();
		assertTrue(again.isFinishing());
		assertNull(new WifiDevicesDao(app).queryOutletByUid(UID, U));
		assertEquals(app.getString(R.string.deleteOutlet_success), ShadowToast.getTextOfLatestToast());
		control.pause().resume();
		assertTrue(ctrl.isFinishing());
	}

	@Test
	public void aNameIsRefusedWhenEmptyTooLongOrWithInvalidCharactersOrWithoutWifi() throws Exception {
		Activity settings = settings();
		EditText name = (EditText) settings.findViewById(R.id.deviceName_et);
		View save = ((ViewGroup) name.getParent()).getChildAt(1);
		// Each pair is an input and the string resource name of the toast it must produce: a
		// blank, nine CJK characters (18 GBK bytes, over the 16 accepted below) and a < character.
		// c[1] also serves as the assertion message.
		String[][] cases = { { " ", "outletName_null" }, { "九个汉字九个汉字九", "outletNameLen_tooLong_error" },
				{ "a<b", "outletNameillegal_error" } };
		for (String[] c : cases) {
			name.setText(c[0]);
			save.performClick();
			assertEquals(c[1], app.getString(app.getResources().getIdentifier(c[1], "string", app.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		name.setText("八个汉字八个汉字"); // 16 GBK bytes: accepted
		save.performClick();
		Waits.until(settings::isFinishing);
		assertEquals("八个汉字八个汉字", devices.socket.record().getString("name"));

		devices.socket.off(); // the screen's read gets no answer: it ends at its timeout, after the click
		settings = Robolectric.buildActivity(ModifySocketActivity.class, new Intent().putExtra("device_ID", UID)).setup().get();
		// Switched to mobile after the screen is built. The save is refused with settingNotWifi
		// while the screen's one tm read is still waiting for an answer.
		network(ConnectivityManager.TYPE_MOBILE);
		((ViewGroup) settings.findViewById(R.id.deviceName_et).getParent()).getChildAt(1).performClick();
		assertEquals(app.getString(R.string.settingNotWifi), ShadowToast.getTextOfLatestToast());
		assertEquals(1, devices.socket.received("tm"));
		View bar = settings.findViewById(R.id.progressbar);
		Waits.whileTimePasses(() -> bar.getVisibility() != View.VISIBLE);
	}

	@Test
	public void theSettingsTestSwitchReconnectsOnTimeoutAndAFailedUpgradeIsShown() throws Exception {
		Activity settings = settings();
		// Waits for the first read to finish before the socket goes off.
		Waits.until(() -> "1".equals(text(settings.findViewById(android.R.id.content), R.id.softversionTv)));
		// Turning the socket off and on drops its login, so the first dc fails and is sent again
		// after reconnecting, as on the control screen.
		devices.socket.off();
		devices.socket.on();
		settings.findViewById(R.id.test_socket).performClick();
		Waits.until(() -> devices.socket.received("dc") >= 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Waits.until(() -> devices.socket.switchStatus == 1 && icon(settings, R.id.test_socket) == R.drawable.cs2);

		// Off for the upgrade: one us is received, and after 10000 ms of looper time the screen
		// shows failSet.
		devices.socket.off();
		((View) settings.findViewById(R.id.newVersion).getParent()).performClick();
		ok();
		Waits.until(() -> devices.socket.received("us") == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		Waits.until(() -> app.getString(R.string.failSet).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thePasswordIsCheckedThenChangedOnTheDeviceAndStored() throws Exception {
		Activity settings = settings();
		// The settings read stores the socket's remote password, 123456, locally.
		Waits.until(() -> "123456".equals(new WifiDevicesDao(app).queryOutletByUid(UID, U).getRemotePassword())
				&& "1".equals(text(settings.findViewById(android.R.id.content), R.id.softversionTv)));
		// The modify-password button is found by its label among all the buttons on the screen.
		for (View v : buttons(settings.findViewById(android.R.id.content))) {
			if (app.getString(R.string.modifyRemotePassword).equals(((Button) v).getText().toString())) {
				v.performClick();
			}
		}
		Activity pwd = Robolectric.buildActivity(ModifySocketPwdActivity.class, next(settings, ModifySocketPwdActivity.class)).setup().get();
		// Each case lists old, new, repeat and the resource name of the expected toast: empty old,
		// wrong old, empty new, a 13-character new, and a repeat that differs. None of them
		// reaches the socket, so tm stays at 0.
		String[][] cases = { { "", "abc", "abc", "oldPwdNull" }, { "654321", "abc", "abc", "oldPwdWrong" },
				{ "123456", "", "", "firstPwdNull" }, { "123456", "abcdefghijklm", "abcdefghijklm", "password_digit" },
				{ "123456", "abc", "abd", "secondPwdWrong" } };
		for (String[] c : cases) {
			fill(pwd, c[0], c[1], c[2]);
			assertEquals(app.getString(app.getResources().getIdentifier(c[3], "string", app.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, devices.socket.received("tm"));
		fill(pwd, "123456", "abc", "abc");
		Waits.until(pwd::isFinishing);
		assertEquals("abc", devices.socket.record().getString("remotePassword"));
		assertEquals("abc", new WifiDevicesDao(app).queryOutletByUid(UID, U).getRemotePassword());
	}

	// ---- the way there

	/** Logged in with the socket stored, the app started and followed to its home screen. */
	private WioiBasedFragmentActivity home(Devices.Device... stored) throws Exception {
		app.getSharedPreferences(Constant.FILE_NAME, 0).edit().putBoolean("isShowGuide", false).putString("u_id", U)
				.putString("isAutoLogin", "true").commit();
		List<WifiDevices> list = new ArrayList<WifiDevices>();
		// Each given device is stored with its uid, type, model and hex password for user U.
		for (Devices.Device d : stored) {
			WifiDevices w = new WifiDevices();
			w.setUid(d.uid);
			w.setUsername(U);
			w.setType(d.type);
			w.setModel(d.model);
			w.setLocalPassword(d.passwordHex());
			list.add(w);
		}
		new WifiDevicesDao(app).insSockets(list);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// The loading screen started the service. Its intent and the devices go to Link.host,
		// which returns the controller that stop() ends.
		service = Link.host(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), devices);
		home = Robolectric.buildActivity(WioiBasedFragmentActivity.class, Link.toHome(load)).setup();
		return home.get();
	}

	/**
	 * The app has logged in to the socket and its refresh has read the socket's table 4. A first read that came
	 * before the login was refused; the service's next refresh (DelayTime.LSTIMEOUT_UDP_TIME) reads it again.
	 */
	private void online() throws InterruptedException {
		// All three must hold: cl received by the socket, status 0 for UID, and a stored version
		// row for table 4.
		Waits.whileTimePasses(() -> devices.socket.received("cl") > 0 && Integer.valueOf(0).equals(DeviceStatusManage.getDeviceStatus().get(UID))
				&& new WifiDevicesVersionDao(app).queryOutletVerionByUidAndTableNo(UID, 4, U) != null);
	}

	/** Home with the socket, once the app has logged in to it; the socket's row tapped. */
	private Activity ctrl() throws Exception {
		WioiBasedFragmentActivity shell = home(devices.socket);
		online();
		ExpandableListView tree = (ExpandableListView) shell.findViewById(R.id.home_page_elv);
		// Group 0 is expanded so the socket's child has a flat position. Clicking that position
		// opens the control screen.
		tree.expandGroup(0);
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		control = Robolectric.buildActivity(SocketCtrlActivity.class, next(shell, SocketCtrlActivity.class)).setup();
		return control.get();
	}

	/** Home with the socket, logged in; the row's settings button tapped. */
	private Activity settings() throws Exception {
		WioiBasedFragmentActivity shell = home(devices.socket);
		online();
		ExpandableListView tree = (ExpandableListView) shell.findViewById(R.id.home_page_elv);
		// Renders the first socket row and clicks its ctrl_fl frame, the same way as the home
		// list's settings button.
		tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree).findViewById(R.id.ctrl_fl).performClick();
		return Robolectric.buildActivity(ModifySocketActivity.class, next(shell, ModifySocketActivity.class)).setup().get();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected NetworkInfo of the given type becomes the active network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** The OK button of the prompt popup. */
	private static void ok() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The first button in the popup's view tree is taken to be OK.
		buttons(pop.getContentView()).get(0).performClick();
	}

	/**
	 * Depth first, in child order. A Button's own children are not searched.
	 */
	private static List<View> buttons(View v) {
		List<View> out = new ArrayList<View>();
		if (v instanceof Button) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(buttons(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static void fill(Activity pwd, String old, String pw, String again) {
		((EditText) pwd.findViewById(R.id.oldPassword_et)).setText(old);
		((EditText) pwd.findViewById(R.id.newPassword_et)).setText(pw);
		((EditText) pwd.findViewById(R.id.newPasswordAgain_et)).setText(again);
		pwd.findViewById(R.id.editPwaSave).performClick();
	}

	private void power(int w, long time) {
		ContentValues v = new ContentValues();
		v.put("w", w);
		v.put("time", time);
		v.put("uid", UID);
		// Inserts straight into the power table with w, time in seconds and uid. A new helper is
		// opened and closed for each row.
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		db.insert("power", null, v);
		db.close();
	}

	private List<Timing> timings() {
		// User first, then uid, the reverse of the argument order of queryOutletByUid.
		return new TimingDao(app).queryAllTimmingByUid(U, UID);
	}

	private static View row(ListView list) {
		// Renders row 0 fresh on each call, so it reflects the adapter's current data.
		return list.getAdapter().getView(0, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String status(ExpandableListView tree) {
		return text(tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree), R.id.status_txt);
	}


	private static int icon(Activity a, int id) {
		// Reads which drawable resource the ImageView's drawable was created from, to compare it
		// with R.drawable ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
