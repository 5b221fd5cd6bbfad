/*
 * Exercises the app's device link end to end. A Devices host runs simulated devices (socket, IR
 * transponder and devices.yunduo) on loopback UDP. start() signs in user u1 with chosen devices
 * stored, launches LoadActivity, and hosts the MinaService it starts through Link.host together
 * with the devices. Tests then send commands through MinaService, DmAction, MDAction and
 * YunSearch, and observe the results through broadcasts collected in heard, listener callbacks,
 * each device's recorded frames and state, and the home list's views. Resends and timeouts are
 * reached by advancing the main looper's clock by DelayTime values, while Waits polls for work
 * finished on other threads.
 */
package cc.miterio.wioi.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cc.miterio.wioi.Link;
import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.activity.LoadActivity;
import cc.miterio.wioi.activity.WioiBasedFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.bo.DeviceItem;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.constants.DelayTime;
import cc.miterio.wioi.dao.OperationDao;
import cc.miterio.wioi.host.Devices;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.util.BroadcastUtil;
import cc.miterio.wioi.util.CmdUtil;
import cc.miterio.wioi.util.DeviceIconAndStatusUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device link from the app's start, with the stand-in socket, IR transponder and Yunduo on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
	private final Devices devices = new Devices();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Broadcast receivers add to this list while the test thread reads it, hence a copy-on-write
	 * list.
	 */
	private final List<Intent> heard = new CopyOnWriteArrayList<Intent>();
	/**
	 * Set by start() and ended in stop().
	 */
	private ServiceController<MinaService> service;

	@Before
	public void startDevices() throws Exception {
		devices.start(0);
	}

	@After
	public void stop() throws Exception {
		// @After runs even when an assertion failed, so the service and the devices started in
		// @Before are always shut down.
		Link.end(service);
		devices.stop();
	}

	@Test
	public void homeListShowsTheDevicesOnlineAfterTheRefreshAndNotOnceOneStops() throws Exception {
		// Group 0 holds the socket, group 3 the transponder and group 4 devices.yunduo, as the
		// counts and statuses checked below show.
		ExpandableListView tree = (ExpandableListView) home(start(devices.yunduo, devices.socket, devices.transponder))
				.findViewById(R.id.home_page_elv);
		// The wait ends once each of the three groups reads one online out of one and
		// devices.yunduo's home row has loaded its cluster.
		Waits.whileTimePasses(() -> "1/1".equals(count(tree, 0)) && "1/1".equals(count(tree, 3))
				&& "1/1".equals(count(tree, 4)) && item(devices.yunduo).getCluSters() != null);
		// The socket is online but switched off, so its row shows the off status rather than the
		// online one.
		assertEquals(app.getString(R.string.status_off), status(tree, 0));
		assertEquals(app.getString(R.string.status_online), status(tree, 3));
		assertEquals(app.getString(R.string.status_online), status(tree, 4));
		assertEquals(devices.yunduo.cluster, item(devices.yunduo).getCluSters());

		// press() switches the socket from its own side. Advancing the clock by LSTIMEOUT_UDP_TIME
		// lets the app's next status round pick it up, and the row turns to on.
		devices.socket.press();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DelayTime.LSTIMEOUT_UDP_TIME));
		Waits.whileTimePasses(() -> app.getString(R.string.status_on).equals(status(tree, 0)));

		// Once off, the socket stops answering. After another LSTIMEOUT_UDP_TIME its row shows the
		// connect timeout and its group drops to 0/1, while groups 3 and 4 stay online.
		devices.socket.off();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DelayTime.LSTIMEOUT_UDP_TIME));
		Waits.whileTimePasses(() -> app.getString(R.string.status_connect_timeout).equals(status(tree, 0)));
		assertEquals("0/1", count(tree, 0));
		assertEquals(app.getString(R.string.status_online), status(tree, 3));
		assertEquals(app.getString(R.string.status_online), status(tree, 4));
	}

	@Test
	public void aDeviceReplyReachesTheScreenWaitingForIt() throws Exception {
		start(devices.socket, devices.yunduo);
		List<String> updated = new CopyOnWriteArrayList<String>();
		// The listener records uid followed by result, so Devices.SOCKET_UID + 0 means that device
		// answered with result 0.
		CmdListenerManage.getInstance().addDataUpdateListener((uid, result) -> updated.add(uid + result));
		StartWifidevice.getInstance().addFirstDevice(new WifiDevicesDao(app).queryAllOutlets("u1"));
		Waits.until(() -> updated.contains(Devices.SOCKET_UID + 0) && updated.contains(Devices.YUNDUO_UID + 0));

		listen(Constant.testdevice_action);
		// The on/off command goes straight to the address the service keeps for the socket's uid
		// in outletUidToIpMap.
		MinaService.send(CmdUtil.getCtrlOutletOnOffCmd(Devices.SOCKET_UID, 1, 0),
				MinaService.outletUidToIpMap.get(Devices.SOCKET_UID));
		Waits.until(() -> !heard.isEmpty());
		// The reply's broadcast carries flag 2, the uid and status 1. The device's switchStatus
		// and the home row text confirm the outlet went on.
		assertEquals(2, heard.get(0).getIntExtra("flag", -1));
		assertEquals(Devices.SOCKET_UID, heard.get(0).getStringExtra("uid"));
		assertEquals(1, heard.get(0).getIntExtra("status", -1));
		assertEquals(1, devices.socket.switchStatus);
		assertEquals(R.string.status_on, shown(devices.socket));

		heard.clear();
		listen(Constant.rgbControl_action);
		// Red 120, green 200 and blue 100 arrive at the device as cluster 0003 and payload 120,
		// 200, 100, 0, 0, 0. The value 200 needs a byte cast because it is above Java's byte
		// maximum of 127.
		new DmAction(app).dmControl(new DMBase().getRGBControlZCL(Devices.YUNDUO_UID, 0, "010011", 120, 200, 100, -1),
				stored(devices.yunduo), Constant.rgbControl_action, true, 4);
		Waits.until(() -> !heard.isEmpty());
		assertEquals(1009, heard.get(0).getIntExtra("flag", -1));
		// Byte 22 of the received reply holds the result: 0 here, and 8 in the reconnect test.
		assertEquals(0, heard.get(0).getByteArrayExtra("receData")[22]);
		assertEquals("0003", devices.yunduo.cluster);
		assertArrayEquals(new byte[] { 120, (byte) 200, 100, 0, 0, 0 }, devices.yunduo.payload);
	}

	@Test
	public void aSilentDeviceIsSentTheCommandAgainThenTimesOutIntoTheScreensTimeoutPath() throws Exception {
		start(devices.yunduo);
		// The device is switched off, so the "dm" count shows the first send and then one resend
		// after RESEND_UDP_TIME.
		devices.yunduo.off();
		listen(Constant.rgbControl_action);
		new DmAction(app).dmControl(new DMBase().getWhiteLampControlZCL(Devices.YUNDUO_UID, 0, "010001", 255),
				stored(devices.yunduo), Constant.rgbControl_action, true, 4);
		Waits.until(() -> devices.yunduo.received("dm") == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DelayTime.RESEND_UDP_TIME));
		Waits.until(() -> devices.yunduo.received("dm") == 2);
		// No broadcast arrives between the resend and the timeout.
		assertTrue(heard.isEmpty());
		// Advancing by TIMEOUT_UDP_TIME minus RESEND_UDP_TIME brings the total since the first
		// send to TIMEOUT_UDP_TIME. Two broadcasts then arrive: event 1010, then event 1001 with
		// flag 1009.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DelayTime.TIMEOUT_UDP_TIME - DelayTime.RESEND_UDP_TIME));
		Waits.until(() -> heard.size() == 2);
		assertEquals(1010, heard.get(0).getIntExtra("event", -1));
		assertEquals(1001, heard.get(1).getIntExtra("event", -1));
		assertEquals(1009, heard.get(1).getIntExtra("flag", -1));
	}

	@Test
	public void aFrameShorterThanItsLengthFieldIsDropped() throws Exception {
		start(devices.socket);
		List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		CmdListenerManage.getInstance().addSocketChangeListener((uid, status, light) -> statuses.add(status));
		byte[] cut = CmdUtil.buildFrame("dc", Devices.SOCKET_UID, 0, new byte[] { 0, 1, 0 });
		// Raising byte 3 by one makes the frame claim one byte more than its three-byte payload
		// carries.
		cut[3]++;
		// The cut frame goes first. Because the first status heard is the good frame's 0, not the
		// cut frame's 1, the cut frame produced none.
		toApp(cut);
		toApp(CmdUtil.buildFrame("dc", Devices.SOCKET_UID, 0, new byte[] { 0, 0, 0 }));
		Waits.until(() -> !statuses.isEmpty());
		assertEquals(0, (int) statuses.get(0));
	}

	@Test
	public void aReplyWithResult8ReconnectsSendsAgainAndTellsTheScreenOnce() throws Exception {
		start(devices.yunduo);
		listen(Constant.yunduoSet_action);
		new MDAction(app, 2).mdControl(MDBase.getsetyunduoControl(Devices.YUNDUO_UID, 0, 1, 2), stored(devices.yunduo),
				Constant.yunduoSet_action, true);
		// The first reply has result 8. The screen then gets event 1000 and the resent command's
		// reply with result 0, after the device saw exactly one "cl" frame. The setting is stored
		// as startaudio 2.
		Waits.until(() -> heard.size() == 3);
		assertEquals(8, heard.get(0).getByteArrayExtra("receData")[22]);
		assertEquals(1000, heard.get(1).getIntExtra("event", -1));
		assertEquals(0, heard.get(2).getByteArrayExtra("receData")[22]);
		assertEquals(1, devices.yunduo.received("cl"));
		assertEquals(2, devices.yunduo.settings.getIntValue("startaudio"));

		heard.clear();
		listen(Constant.rgbControl_action);
		byte[] dm = new DMBase().getYUNModelControlZCL(Devices.YUNDUO_UID, 0, 3, 1);
		new DmAction(app).dmControl(dm, stored(devices.yunduo), Constant.rgbControl_action, true, 4);
		// The first control call gets a single broadcast. Switching the device off and on makes
		// the next call get result 8 again.
		Waits.until(() -> heard.size() == 1);
		devices.yunduo.off();
		devices.yunduo.on();
		new DmAction(app).dmControl(dm, stored(devices.yunduo), Constant.rgbControl_action, true, 4);
		Waits.until(() -> heard.size() >= 3);
		// Thread.getAllStackTraces takes a snapshot of live threads. Joining each Reconnect-
		// thread, then idling the main looper, lets every late broadcast arrive before the count
		// of 3 is checked.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Reconnect-")) {
				t.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, heard.get(1).getByteArrayExtra("receData")[22]);
		assertEquals(1000, heard.get(2).getIntExtra("event", -1));
		assertEquals(3, heard.size());
	}

	@Test
	public void aNewYunduoIsReportedAfterSmartConfigAndTakenBySearch() throws Exception {
		// No devices are stored, so u1 starts with none.
		start();
		listen(Constant.config_action);
		// The 18-byte payload is the 12-byte uid from uidToBytes, then the 3 ASCII bytes of "RGB"
		// at offset 12, then 3 zero bytes.
		byte[] ns = new byte[18];
		System.arraycopy(CmdUtil.uidToBytes(Devices.YUNDUO_UID), 0, ns, 0, 12);
		System.arraycopy("RGB".getBytes("ISO-8859-1"), 0, ns, 12, 3);
		toApp(CmdUtil.buildRawFrame("ns", ns));
		Waits.until(() -> !heard.isEmpty());
		assertEquals("yunduo", heard.get(0).getStringExtra("value"));

		heard.clear();
		// The transponder is switched off as well, so devices.yunduo is the only new device left
		// to answer.
		devices.socket.off(); // the search takes the first new device that answers
		devices.transponder.off();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The search runs only on an active Wi-Fi network, so the shadow ConnectivityManager
		// reports one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new YunSearch(app, null, 2).start();
		Waits.until(() -> !heard.isEmpty());
		assertEquals(2, heard.get(0).getIntExtra("event", -1));
		assertEquals(Devices.YUNDUO_UID, heard.get(0).getStringExtra("did"));
		List<WifiDevices> stored = new WifiDevicesDao(app).queryAllOutlets("u1");
		assertEquals(1, stored.size());
		// The found device is stored for u1 with type "3".
		assertEquals("3", stored.get(0).getType());
	}

	/** Signs in as u1 (remembered, auto-login) with the devices stored, starts the app, hosts the service it starts. */
	private LoadActivity start(Devices.Device... stored) throws Exception {
		// These preferences mark the guide as seen and u1 as signed in with auto-login, so
		// LoadActivity skips the guide and starts the service.
		app.getSharedPreferences(Constant.FILE_NAME, 0).edit().putBoolean("isShowGuide", false).putString("u_id", "u1")
				.putString("isAutoLogin", "true").commit();
		List<WifiDevices> list = new ArrayList<WifiDevices>();
		for (Devices.Device d : stored) {
			WifiDevices w = new WifiDevices();
			w.setUid(d.uid);
			w.setUsername("u1");
			w.setName(d.model);
			w.setType(d.type);
			w.setModel(d.model);
			// Each stored row carries the device's own password in hex, matching what the device
			// expects.
			w.setLocalPassword(d.passwordHex());
			list.add(w);
		}
		// Rows are written before LoadActivity is built, so its first load sees them.
		new WifiDevicesDao(app).insSockets(list);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertEquals("u1", MicroSmartApplication.getInstance().getU_id());
		// getNextStartedService takes the service intent LoadActivity sent, so it must come after
		// the build.
		service = Link.host(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), devices);
		return load;
	}

	/** Follows the start to the home screen. */
	private Activity home(LoadActivity load) {
		return Robolectric.buildActivity(WioiBasedFragmentActivity.class, Link.toHome(load)).setup().get();
	}

	/** Online/all of a group of the home list's device tree. */
	private static String count(ExpandableListView tree, int group) {
		// With a null convertView the adapter builds a fresh view from its current data on every
		// call.
		View v = tree.getExpandableListAdapter().getGroupView(group, false, null, tree);
		return ((TextView) v.findViewById(R.id.show_number)).getText().toString();
	}

	/** The status under the first device of a group of the home list's device tree. */
	private static String status(ExpandableListView tree, int group) {
		View v = tree.getExpandableListAdapter().getChildView(group, 0, false, null, tree);
		return ((TextView) v.findViewById(R.id.status_txt)).getText().toString();
	}

	private WifiDevices stored(Devices.Device d) {
		return new WifiDevicesDao(app).queryOutletByUid(d.uid, "u1");
	}

	/** The home list's row of a device (OperationDao, as HomePageFragment loads it). */
	private DeviceItem item(Devices.Device d) {
		// Scans u1's items linearly and returns null when no device_id matches.
		for (DeviceItem item : new OperationDao(app).getDeviceItems("u1")) {
			if (item.getDevice_id().equals(d.uid)) {
				return item;
			}
		}
		return null;
	}

	/** The status text the home list shows under the device (as HomePageAdapter sets it). */
	private int shown(Devices.Device d) {
		return DeviceIconAndStatusUtil.getDeviceStatusString(item(d));
	}

	private void listen(String action) {
		// Every call registers one more receiver and none are unregistered, so heard may collect
		// intents from each action listened to so far.
		BroadcastUtil.recBroadcast(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, app, action);
	}

	/** A frame to the app's UDP port, as a device sends it. */
	private static void toApp(byte[] frame) throws Exception {
		try (DatagramSocket s = new DatagramSocket()) {
			// Sent from a fresh socket to loopback at MinaService.udpPort; try-with-resources
			// closes the socket.
			s.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), MinaService.udpPort));
		}
	}
}
