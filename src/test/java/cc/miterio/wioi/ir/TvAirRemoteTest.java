/*
 * Drives the TV and air-conditioner remote screens end to end under Robolectric, checking each key
 * by the code the loopback transponder last received. Each test first stores a remote and its key
 * codes in the user database. It then opens that remote from the home list through the logged-in
 * device link and taps keys. The setup method starts the device hosts and the IR code server and
 * stores the login before a test body runs. Teardown ends the MinaService link, then stops both
 * servers. The TV test also serves a programme listing and renumbers a channel, and the air test
 * checks that mode and temperature carry over to a freshly built screen.
 */
package cc.miterio.wioi.ir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.wioi.Link;
import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.activity.AirShortcutActivity;
import cc.miterio.wioi.activity.LoadActivity;
import cc.miterio.wioi.activity.TVShortcutActivity;
import cc.miterio.wioi.activity.WioiBasedFragmentActivity;
import cc.miterio.wioi.host.Devices;
import cc.miterio.wioi.host.IrCodeServer;
import cc.miterio.wioi.ir.bo.DBIrChannelNo;
import cc.miterio.wioi.ir.bo.DBIrCode;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.ir.util.FileHelper;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.wifioutlet.view.wheelview.WheelView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV and air-conditioner remotes from the home list, logged in, with the stand-in IR transponder (Devices)
 * and the IR code server (IrCodeServer) on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class TvAirRemoteTest {
	/**
	 * One username for the stored login, the remotes, their codes and the channel queries, so
	 * every row read back belongs to the same user.
	 */
	private static final String U = "u-ir2";
	private final Context app = RuntimeEnvironment.getApplication();
	private final Devices devices = new Devices();
	private IrCodeServer codes;
	/**
	 * Set by open and ended in stop; the link to the app's MinaService that the device hosts
	 * answer.
	 */
	private ServiceController<MinaService> service;

	@Before
	public void loggedInWithTheTransponder() throws Exception {
		// The hosts are started before the login is stored and before any screen opens, so the
		// app's first connection finds them listening.
		devices.start(0);
		codes = new IrCodeServer().start();
		// Stores a logged-in user "bob" under U, bound to this transponder, with the helper shared
		// with IrRemoteTest.
		IrRemoteTest.store(app, U, "bob", devices.transponder);
	}

	@After
	public void stop() throws Exception {
		// The app's link is ended before the hosts it is connected to are stopped.
		Link.end(service);
		devices.stop();
		codes.stop();
	}

	@Test
	public void tvKeysSendTheirCodesAndTheChannelRowsShowWhatIsOnSwitchAndKeepANewNumber() {
		// TV type "01". Power sends key 1, volume up key 3, the third digit key 12 and the channel
		// switch key 15. Key 2 is stored but never tapped, and channel up has no code at all.
		DBUserRemoteControl tv = remote("Living TV", "01", "1", "10ef08f7", "2", "10ef09f6", "3", "10ef02fd",
				"12", "10ef12ed", "15", "10ef15ea");
		// Seeds this remote's default channel table, which the list below shows as 10 rows.
		new UserDatabase(app).saveChannelNumbers(FileHelper.getInitChannel(app, tv.id + "", U));
		// The start time is formatted exactly as the row prints it, so the expected text "Cup
		// Final HH:mm 正在播放" can be built from it.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		JSONObject match = new JSONObject();
		match.put("id", "9001");
		match.put("channel", "3");
		match.put("title", "Cup Final");
		match.put("start", now);
		match.put("ftType", "4");
		// The code server answers the app's programme query with this one entry for channel "3";
		// the test expects it on the row at position 2.
		codes.data("programmes").add(match);

		TVShortcutActivity screen = open("Living TV", TVShortcutActivity.class);
		assertEquals("Living TV", ((TextView) screen.findViewById(R.id.title_content)).getText().toString());
		screen.findViewById(R.id.tv_power).performClick();
		// Sending goes over the network to the transponder, so the test polls its last code
		// instead of asserting at once.
		Waits.until(() -> "10ef08f7".equals(devices.transponder.lastCode));
		screen.findViewById(R.id.tv_vol_up).performClick();
		Waits.until(() -> "10ef02fd".equals(devices.transponder.lastCode));
		((ViewGroup) screen.findViewById(R.id.tv_digits)).getChildAt(2).performClick();
		// The third child of the digit pad maps to key number 12 in the stored pairs.
		Waits.until(() -> "10ef12ed".equals(devices.transponder.lastCode));
		screen.findViewById(R.id.tv_ch_up).performClick();
		// Channel up has no stored code, so nothing reaches the transponder and the screen reports
		// the failure in a toast.
		assertEquals("The key could not be sent", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) screen.findViewById(R.id.listview);
		assertEquals(10, list.getAdapter().getCount());
		// The programme text arrives after the server reply, hence the wait, while name and number
		// are in the row from the start.
		Waits.until(() -> ("Cup Final " + now + " 正在播放").equals(text(row(list, 2), R.id.item_channel_program)));
		assertEquals("CCTV-5", text(row(list, 2), R.id.item_channel_name));
		assertEquals("005", text(row(list, 2), R.id.item_channel_number));
		row(list, 2).findViewById(R.id.item_channel_switch).performClick();
		// The row's switch sends the code stored for key 15.
		Waits.until(() -> "10ef15ea".equals(devices.transponder.lastCode));

		row(list, 2).findViewById(R.id.item_channel_number).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("调整频道号", text(picker.getContentView(), R.id.birthday_pop_title));
		((WheelView) picker.getContentView().findViewById(R.id.year_wv)).setCurrentItem(1);
		picker.getContentView().findViewById(R.id.setBirthdayConfirm).performClick();
		assertFalse(picker.isShowing());
		assertEquals("105", text(row(list, 2), R.id.item_channel_number));
		// Reads the table back with the same remote id and user, and takes position 2 to match the
		// row that was edited.
		DBIrChannelNo kept = new UserDatabase(app).queryChannelNumbers(tv.id + "", U, true).get(2);
		assertEquals(Arrays.asList("CCTV-5", "105"), Arrays.asList(kept.channel_name, kept.channel_no));
	}

	@Test
	public void airKeysSendTheirCodesAndTheModeAndTemperatureAreKeptForTheNextTime() {
		// Air type "02": key 1 power, 3 temperature up, 4 temperature down, 7 mode and 8 fan.
		remote("Bedroom air", "02", "1", "41be40bf", "3", "41be41be", "4", "41be42bd", "7", "41be43bc", "8",
				"41be44bb");
		AirShortcutActivity screen = open("Bedroom air", AirShortcutActivity.class);
		// A fresh air remote starts in cooling at 26°C.
		assertEquals("Cooling 26°C", text(screen, R.id.air_state));
		screen.findViewById(R.id.air_temp_up).performClick();
		Waits.until(() -> "41be41be".equals(devices.transponder.lastCode));
		screen.findViewById(R.id.air_mode).performClick();
		Waits.until(() -> "41be43bc".equals(devices.transponder.lastCode));
		// One step up from 26 gives 27, and the mode key moves cooling to heating without changing
		// it.
		assertEquals("Heating 27°C", text(screen, R.id.air_state));
		screen.findViewById(R.id.air_fan).performClick();
		Waits.until(() -> "41be44bb".equals(devices.transponder.lastCode));
		screen.findViewById(R.id.air_power).performClick();
		Waits.until(() -> "41be40bf".equals(devices.transponder.lastCode));

		// Built with no intent, so the heating 27°C it shows can only come from what the first
		// screen kept.
		Activity again = Robolectric.buildActivity(AirShortcutActivity.class).setup().get();
		assertEquals("Heating 27°C", text(again, R.id.air_state));
		// From 27°C, 11 presses reach the 16°C floor, and the remaining 9 presses of the 20 change
		// nothing.
		for (int i = 0; i < 20; i++) {
			again.findViewById(R.id.air_temp_down).performClick();
		}
		Waits.until(() -> "Heating 16°C".equals(text(again, R.id.air_state)));
		// Expects 15 "ic" sends: temperature up, mode, fan and power make 4, plus the 11 steps
		// down, so presses at the floor are not sent.
		Waits.until(() -> devices.transponder.received("ic") == 15 && "41be42bd".equals(devices.transponder.lastCode));
	}

	/** Starts the app logged in with the device link, waits for the transponder, taps the remote in the home list. */
	private <T extends Activity> T open(String remote, Class<T> screen) {
		// The load screen starts the MinaService, which the next line picks up from the started
		// services.
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		try {
			// Connects the started service to the device hosts; a failure there fails the test as
			// an assertion.
			service = Link.host(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), devices);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Opens the home screen with the intent the load screen would pass on.
		Activity home = Robolectric.buildActivity(WioiBasedFragmentActivity.class, Link.toHome(load)).setup().get();
		ExpandableListView tree = (ExpandableListView) home.findViewById(R.id.home_page_elv);
		// Polls until group 3's header count shows "1/1", the point at which this test takes the
		// transponder as known to the app.
		Waits.until(() -> "1/1".equals(text(tree.getExpandableListAdapter().getGroupView(3, false, null, tree),
				R.id.show_number)));
		tree.expandGroup(2);
		// Clicks child 0 of group 2, the single remote stored by the test, which should start the
		// remote's own screen.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Builds the requested screen from the very intent the home list fired, so its extras pick
		// the remote.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A remote bound to the transponder with codes given as pairs (key number, code). */
	private DBUserRemoteControl remote(String name, String type, String... keys) {
		DBUserRemoteControl rc = new DBUserRemoteControl();
		rc.name = name;
		rc.type = type;
		rc.e_id = Devices.TRANSPONDER_UID;
		rc.username = U;
		UserDatabase database = new UserDatabase(app);
		// The save is expected to return 0; rc.id is read after it as the remote id for the codes.
		assertEquals(0, database.saveOrUpdateRemoteControl(rc));
		// Codes come in (key number, code) pairs; an odd count would make keys[i + 1] throw.
		for (int i = 0; i < keys.length; i += 2) {
			database.saveOrUpdateIrCode(new DBIrCode(rc.id + "", keys[i], keys[i + 1], 0, U));
		}
		return rc;
	}

	private static View row(ListView list, int position) {
		// A fresh row view with no recycled view, so it always shows the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
