package cc.miterio.wioi.yun;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.wioi.Link;
import cc.miterio.wioi.R;
import cc.miterio.wioi.Views;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.activity.LoadActivity;
import cc.miterio.wioi.activity.WioiBasedFragmentActivity;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.host.Devices;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.yun.activity.YunduoMainActivity;
import cc.miterio.wioi.yun.dao.DeviceStatusDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import static cc.miterio.wioi.Views.next;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started logged in on a Wi-Fi network, with the stand-in Yunduo stored and answering on loopback,
 * followed from the home list to the Yunduo's screens.
 */
final class YunduoRun {
	static final String U = "u-yun";
	final Devices devices = new Devices();
	final Context app = RuntimeEnvironment.getApplication();
	private ServiceController<MinaService> service;
	ActivityController<WioiBasedFragmentActivity> homeScreen;
	WioiBasedFragmentActivity home;

	/** Starts the app with the Yunduo (named "Yunduo") stored, up to the home list. */
	void start() throws Exception {
		start(true);
	}

	/** Starts the app up to the home list, with the Yunduo stored or not. */
	void start(boolean stored) throws Exception {
		devices.start(0);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.getSharedPreferences(Constant.FILE_NAME, 0).edit().putBoolean("isShowGuide", false).putString("u_id", U)
				.putString("isAutoLogin", "true").commit();
		if (stored) {
			new WifiDevicesDao(app).insSockets(Arrays.asList(device(devices.yunduo.uid, "Yunduo", devices.yunduo
					.passwordHex())));
		}
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		service = Link.host(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), devices);
		homeScreen = Robolectric.buildActivity(WioiBasedFragmentActivity.class, Link.toHome(load))
				.setup();
		home = homeScreen.get();
		// logged in, and its light state read (table 10): a first read that came before the login was refused, and
		// the service's next refresh reads it again
		if (stored) {
			Waits.whileTimePasses(() -> {
				Integer s = DeviceStatusManage.getDeviceStatus().get(devices.yunduo.uid);
				return s != null && s <= 1 && new DeviceStatusDao(app).queryDeviceStatus(U, devices.yunduo.uid) != null;
			});
		}
	}

	void end() throws Exception {
		Link.end(service);
		devices.stop();
	}

	/** A stored Yunduo of the signed-in user. */
	static WifiDevices device(String uid, String name, String passwordHex) {
		WifiDevices w = new WifiDevices();
		w.setUid(uid);
		w.setUsername(U);
		w.setName(name);
		w.setType("3");
		w.setModel("RGB");
		w.setLocalPassword(passwordHex);
		return w;
	}

	/** Taps the Yunduo in the home list's device tree (group 4). */
	YunduoMainActivity yunduoMain() {
		ExpandableListView tree = (ExpandableListView) home.findViewById(R.id.home_page_elv);
		int c = child(tree, "Yunduo");
		tree.expandGroup(4);
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, c)), c);
		return open(home, YunduoMainActivity.class);
	}

	/** The settings button (ctrl_fl) of the Yunduo's row in the home list's device tree. */
	View yunduoRowSettings() {
		ExpandableListView tree = (ExpandableListView) home.findViewById(R.id.home_page_elv);
		return tree.getExpandableListAdapter().getChildView(4, child(tree, "Yunduo"), false, null, tree)
				.findViewById(R.id.ctrl_fl);
	}

	private static int child(ExpandableListView tree, String name) {
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		for (int c = 0; c < adapter.getChildrenCount(4); c++) {
			View v = adapter.getChildView(4, c, false, null, tree);
			if (name.equals(((TextView) v.findViewById(R.id.name_txt)).getText().toString())) {
				return c;
			}
		}
		throw new AssertionError("no " + name);
	}

	/** The screen the given one started, created and shown. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	/** Clicks the button of the open prompt that reads text. */
	static void confirm(String text) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		Views.button(pop.getContentView(), text).performClick();
	}
}
