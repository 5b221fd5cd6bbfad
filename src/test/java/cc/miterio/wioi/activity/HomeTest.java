/*
 * Drives the app's home screen under Robolectric as a logged-in user. Each test seeds the database
 * and shared preferences, launches the loading activity and follows the intents it starts to the
 * home activity. It then clicks views and checks the resulting views, dialogs, popups, database
 * rows and next started activities. The setup writes the user id and the auto-login flag before
 * any activity is built, so every launch through start() begins logged in. The helpers seed
 * devices, cameras and remotes for user U. They read the device tree through its adapter,
 * rendering fresh, unattached group and child rows, so counts and names come straight from newly
 * built views.
 */
package cc.miterio.wioi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.wioi.Link;
import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.adapter.DeviceListAdapter;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.bo.Operation;
import cc.miterio.wioi.camera.activity.CameraPwdSetActivity;
import cc.miterio.wioi.camera.bo.Camera;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.dao.OperationDao;
import cc.miterio.wioi.ir.activity.ControlModifyActivity;
import cc.miterio.wioi.ir.activity.InfraRedEditActivity;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.wifioutlet.bo.User;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.UserDao;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.yun.activity.YunduoMainActivity;
import cc.miterio.wioi.yun.dao.BroadcastDao;

import com.slidingmenu.lib.SlidingMenu;

import vstc2.nativecaller.NativeCaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static cc.miterio.wioi.Views.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen from the app's start, logged in: menu, tabs, device tree, recent list, add popup, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The user id written to the preferences and the user row, and the username of every seeded
	 * device, camera, remote and operation. The DAO queries in the assertions filter on it.
	 */
	private static final String U = "u-home";
	private Context app;

	@Before
	public void loggedIn() {
		app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the flags are in place before the first activity is
		// built.
		prefs().edit().putString("u_id", U).putString("isAutoLogin", "true").putBoolean("isShowGuide", false).commit();
		User user = new User();
		user.setU_id(U);
		user.setLoginname("alice");
		new UserDao(app).insert(user);
		// Cleared so that statuses put by an earlier test do not change this test's online counts.
		DeviceStatusManage.getDeviceStatus().clear();
		Link.bridge();
	}

	@Test
	public void startOpensHomeWhoseTabsSwitchListsAndRadioListIsLoadedOnce() {
		// The recent list is the tab shown first. The device tree stays hidden until the device
		// tab is clicked.
		WioiBasedFragmentActivity home = start();
		ListView recent = (ListView) home.findViewById(R.id.messge_lv);
		ExpandableListView tree = (ExpandableListView) home.findViewById(R.id.home_page_elv);
		assertTrue(recent.isShown());
		assertFalse(tree.isShown());
		home.findViewById(R.id.yun_device).performClick();
		assertTrue(tree.isShown());
		assertFalse(recent.isShown());
		home.findViewById(R.id.yun_message).performClick();
		assertTrue(recent.isShown());

		// empty database: five groups at 0/0 and no recent device
		assertEquals(0, recent.getAdapter().getCount());
		// Five groups, in the order the other tests index them: 0 sockets, 1 cameras, 2 remotes, 3
		// IR boxes, 4 Yunduo devices.
		assertEquals(5, tree.getExpandableListAdapter().getGroupCount());
		for (int g = 0; g < 5; g++) {
			assertEquals("0/0", counts(tree, g));
		}

		// One start leaves six broadcast rows. Building the home activity a second time must not
		// insert them again, so the count stays at six.
		assertEquals(6, new BroadcastDao(app).selectAllBroadcastModelList().size());
		assertEquals("中国之声", new BroadcastDao(app).selectAllBroadcastModelList().get(0).getBroadcast());
		Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup();
		assertEquals(6, new BroadcastDao(app).selectAllBroadcastModelList().size());
	}

	@Test
	public void menuShowsFirstRunHintOnceAndItsEntriesOpenWhatTheyName() {
		WioiBasedFragmentActivity home = start();
		SlidingMenu menu = slidingMenu(home);
		// The left title button opens the sliding menu. The first opening also shows a hint popup
		// whose text includes the add-socket string.
		home.findViewById(R.id.ivTitleBtnLeft).performClick();
		idle();
		assertTrue(menu.isMenuShowing());
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(hint.isShowing());
		assertTrue(texts(hint.getContentView()).contains(app.getString(R.string.add_socket)));
		home.findViewById(R.id.helply).performClick(); // leaving the home page closes it
		assertFalse(hint.isShowing());
		next(home, HelpActivity.class);
		// Opening the menu again shows no new hint. The latest popup is still the earlier one, now
		// closed, so the hint appears only once.
		home.findViewById(R.id.ivTitleBtnLeft).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		ListView rows = (ListView) home.findViewById(R.id.menu_list);
		// Menu rows by position: 0 closes the menu back to the home page, 1 shows the add-device
		// popup, 2 asks which way to sync.
		assertEquals(Arrays.asList("Home page", "Add a device", "Data sync"),
				Arrays.asList(rows.getAdapter().getItem(0), rows.getAdapter().getItem(1), rows.getAdapter().getItem(2)));
		// performItemClick with a null view still fires the list's item listener with the given
		// position and id.
		rows.performItemClick(null, 0, 0);
		idle();
		assertFalse(menu.isMenuShowing());

		home.findViewById(R.id.headpassly).performClick();
		Intent gesture = next(home, CreateGesturePasswordActivity.class);
		// The gesture screen is told which screen opened it through the activity extra.
		assertEquals("LeftSlidingMenuFragment", gesture.getStringExtra("activity"));
		home.findViewById(R.id.yunbackuply).performClick();
		next(home, DataBeginBackupActivity.class);
		home.findViewById(R.id.helply).performClick();
		next(home, HelpActivity.class);

		rows.performItemClick(null, 2, 2);
		// In the sync dialog, item 0 leads to the backup screen and item 1 to the restore screen.
		// The dialog is opened again from row 2 before each choice.
		AlertDialog sync = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(sync).clickOnItem(0);
		next(home, DataBeginBackupActivity.class);
		rows.performItemClick(null, 2, 2);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		next(home, DataReductionActivity.class);

		rows.performItemClick(null, 1, 1);
		// Row 1 shows the same four-entry grid that the right title button opens.
		assertEquals(4, addDeviceGrid().getAdapter().getCount());
	}

	@Test
	public void addDeviceButtonOpensThePopupWhoseEntriesOpenTheirScreens() {
		WioiBasedFragmentActivity home = start();
		// The right title button shows the add-device popup, whose content view is the grid
		// itself.
		home.findViewById(R.id.ivTitleBtnRight).performClick();
		GridView grid = addDeviceGrid();
		assertEquals(Arrays.asList("Wi-Fi socket", "Camera", "Remote control", "Yunduo"), Arrays.asList(
				grid.getAdapter().getItem(0), grid.getAdapter().getItem(1), grid.getAdapter().getItem(2),
				grid.getAdapter().getItem(3)));
		grid.performItemClick(null, 1, 1);
		next(home, CameraAddActivity.class);

		home.findViewById(R.id.ivTitleBtnRight).performClick();
		addDeviceGrid().performItemClick(null, 2, 2);
		next(home, ControlAddActivity.class);
		// Choosing the remote entry also sets U as the username on the application's remoteControl
		// object.
		assertEquals(U, MicroSmartApplication.getInstance().remoteControl.username);

		// The Wi-Fi socket entry (0) and the Yunduo entry (3) both open the search screen. The
		// popup is shown again before each tap.
		for (int entry : new int[] { 0, 3 }) {
			home.findViewById(R.id.ivTitleBtnRight).performClick();
			addDeviceGrid().performItemClick(null, entry, entry);
			next(home, SmartConfigActivity.class);
		}
	}

	@Test
	public void deviceTreeCountsOnlineDevicesPerGroupAndOpensTheirScreens() {
		// Type 1 is a socket, 2 an IR box, 3 a Yunduo. The socket saved with an empty name is
		// listed under the default new-socket name.
		device("s-on", "1", "Lamp socket");
		device("s-off", "1", "");
		device("ir-1", "2", "Living room IR");
		device("y-1", "3", "Yunduo");
		camera("cam-on", "Door");
		// This camera uses the did NativeCaller works with. Its state later reaches 8, and tapping
		// it then opens the password screen.
		camera(NativeCaller.CAMERA_DID, "Garden"); // the stand-in camera, with a wrong password
		// One remote is bound to the IR box ir-1 and one to no box. The bound one counts as online
		// through its box.
		remote("Living TV", "01", "ir-1");
		remote("Bedroom air", "02", "");
		// Statuses 1 (s-on) and 0 (ir-1) count as online, status 2 (s-off) does not. A camera
		// counts as online only at state 2.
		DeviceStatusManage.getDeviceStatus().put("s-on", 1);
		DeviceStatusManage.getDeviceStatus().put("s-off", 2);
		DeviceStatusManage.getDeviceStatus().put("ir-1", 0);
		MicroSmartApplication.getInstance().getStatemap().put("cam-on", 2);

		WioiBasedFragmentActivity home = start();
		ExpandableListView tree = (ExpandableListView) home.findViewById(R.id.home_page_elv);
		// sockets and the IR box by their status, cameras online at state 2, the bound remote through its box
		assertEquals(Arrays.asList("1/2", "1/2", "1/2", "1/1", "0/1"), Arrays.asList(counts(tree, 0),
				counts(tree, 1), counts(tree, 2), counts(tree, 3), counts(tree, 4)));
		View row = child(tree, 0, "Lamp socket");
		assertEquals("On", ((TextView) row.findViewById(R.id.status_txt)).getText().toString());
		// The socket with the empty name is shown as New socket and, at status 2, as Offline.
		assertEquals("Offline", ((TextView) child(tree, 0, "New socket").findViewById(R.id.status_txt)).getText().toString());

		tap(tree, 0, "Lamp socket");
		next(home, SocketCtrlActivity.class);
		assertEquals("s-on", MicroSmartApplication.getInstance().getWifiDevices().getUid());
		// The first open creates the socket's use count at 1. This count is what orders the recent
		// list.
		assertEquals(1, new OperationDao(app).queryOperation("s-on", U).getNumber());
		tap(tree, 1, "Door");
		next(home, CameraPlayActivity.class);
		assertEquals("cam-on", MicroSmartApplication.getInstance().getCameraDid());
		// The camera has to reach state 8 in the application's state map before tapping it leads
		// to the password screen.
		Waits.until(() -> Integer.valueOf(8).equals(MicroSmartApplication.getInstance().getStatemap().get(NativeCaller.CAMERA_DID)));
		tap(tree, 1, "Garden");
		assertEquals(NativeCaller.CAMERA_DID, ((Camera) next(home, CameraPwdSetActivity.class).getSerializableExtra("camera")).getDid());
		tap(tree, 2, "Living TV");
		next(home, TVShortcutActivity.class);
		assertEquals("Living TV", MicroSmartApplication.getInstance().getNowUsercontrol().name);
		// A remote with no IR box opens the bind screen instead of a shortcut screen, and sets
		// isBindingIr.
		tap(tree, 2, "Bedroom air");
		Intent bind = next(home, ControlModifyActivity.class);
		assertEquals("Bedroom air", ((DBUserRemoteControl) bind.getSerializableExtra("control")).name);
		assertTrue(MicroSmartApplication.getInstance().isBindingIr);
		// deleted there, the remote still shown until the list reloads opens nothing
		new UserDatabase(app).deleteRemoteControl((DBUserRemoteControl) bind.getSerializableExtra("control"));
		tap(tree, 2, "Bedroom air");
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		tap(tree, 3, "Living room IR");
		assertEquals("ir-1", next(home, InfraRedEditActivity.class).getStringExtra("device_ID"));
		tap(tree, 4, "Yunduo");
		assertEquals("y-1", ((WifiDevices) next(home, YunduoMainActivity.class).getSerializableExtra("wifiDevice")).getUid());

		// A row's ctrl_fl frame opens the settings screen for that row. For the online socket, the
		// state extra is the socketmain2 drawable id as a string.
		child(tree, 0, "Lamp socket").findViewById(R.id.ctrl_fl).performClick();
		Intent settings = next(home, ModifySocketActivity.class);
		assertEquals("s-on", settings.getStringExtra("device_ID"));
		assertEquals(String.valueOf(R.drawable.socketmain2), settings.getStringExtra("state"));
		child(tree, 1, "Door").findViewById(R.id.ctrl_fl).performClick();
		assertEquals("cam-on", next(home, cc.miterio.wioi.camera.activity.CameraModifyActivity.class).getStringExtra("device_ID"));
	}

	@Test
	public void theDeviceListDrawsItsFirstRowsWithNoViewToReuse() {
		// A bare activity hosts the adapter, so the rows are built from null convertViews with no
		// home screen involved.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceListAdapter devices = new DeviceListAdapter(screen, Arrays.asList(Arrays.<Object>asList("socket")));
		ExpandableListView tree = new ExpandableListView(screen);
		View group = devices.getGroupView(0, true, null, tree);
		View child = devices.getChildView(0, 0, true, null, tree);
		// The group row must be taller than a child row, read from the layout params each new view
		// is given.
		assertTrue(group.getLayoutParams().height > child.getLayoutParams().height);
	}

	@Test
	public void recentListIsOrderedByUseLeavesOutTheIrBoxAndOpensTheDevice() {
		// Only three devices get operation rows. The list is expected in descending use count:
		// Yunduo 5, Door 3, Kettle 1.
		device("s-1", "1", "Kettle");
		device("ir-1", "2", "IR box");
		device("y-1", "3", "Yunduo");
		camera("cam-1", "Door");
		OperationDao operations = new OperationDao(app);
		operations.insOperation(new Operation("s-1", 1, U));
		operations.insOperation(new Operation("y-1", 5, U));
		operations.insOperation(new Operation("cam-1", 3, U));

		WioiBasedFragmentActivity home = start();
		ListView recent = (ListView) home.findViewById(R.id.messge_lv);
		assertEquals(3, recent.getAdapter().getCount());
		assertEquals(Arrays.asList("Yunduo", "Door", "Kettle"), Arrays.asList(name(recent, 0), name(recent, 1), name(recent, 2)));

		// Opening a listed device adds one to its count: Yunduo goes from 5 to 6, Kettle from 1 to
		// 2.
		recent.performItemClick(null, 0, 0);
		assertEquals("y-1", ((WifiDevices) next(home, YunduoMainActivity.class).getSerializableExtra("wifiDevice")).getUid());
		assertEquals(6, operations.queryOperation("y-1", U).getNumber());
		recent.performItemClick(null, 2, 2);
		next(home, SocketCtrlActivity.class);
		assertEquals(2, operations.queryOperation("s-1", U).getNumber());
	}

	@Test
	public void exitFinishesEveryScreenAndLogOutReturnsToLogin() {
		// Built before home, to check that exiting also finishes screens other than home.
		Activity behind = Robolectric.buildActivity(MainActivity.class).setup().get();
		WioiBasedFragmentActivity home = start();
		home.findViewById(R.id.exit_app).performClick();
		// Item 1 of the exit dialog exits: home and the earlier screen are finishing and the
		// application's exit flag is set.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertTrue(home.isFinishing());
		assertTrue(behind.isFinishing());
		assertTrue(MicroSmartApplication.getInstance().isExitApp());

		home = start();
		home.findViewById(R.id.exit_app).performClick();
		// Item 0 logs out: home finishes, auto-login is stored as "false" and the login screen
		// opens. A fresh loading screen then goes straight to the login screen.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertTrue(home.isFinishing());
		assertEquals("false", prefs().getString("isAutoLogin", null));
		next(home, MainActivity.class);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
	}

	/** Launches the app's start in the logged-in state and follows it to the home screen. */
	private WioiBasedFragmentActivity start() {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// Advances the main looper 1600 ms so that work the loading screen posted with a delay
		// runs before its started intents are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		shadowOf(load).getNextStartedActivity(); // the gesture lock over home (none set: it closes)
		Intent intent = next(load, WioiBasedFragmentActivity.class);
		// Home is built from the very intent the loading screen started, so it receives the same
		// extras.
		WioiBasedFragmentActivity home = Robolectric.buildActivity(WioiBasedFragmentActivity.class, intent).setup().get();
		// Runs the tasks posted during setup before the test reads any view.
		idle();
		return home;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE);
	}

	private void device(String uid, String type, String name) {
		WifiDevices d = new WifiDevices();
		d.setUid(uid);
		d.setType(type);
		d.setName(name);
		d.setUsername(U);
		// insSockets takes a list. Each call here stores a single device for U.
		new WifiDevicesDao(app).insSockets(Arrays.asList(d));
	}

	private void camera(String did, String name) {
		Camera c = new Camera();
		c.setDid(did);
		c.setName(name);
		c.setUser("admin");
		c.setPwd("pwd");
		c.setUsername(U);
		// The test fails at this point unless insCamera returns 0.
		assertEquals(0, new CameraDao(app).insCamera(c));
	}

	private void remote(String name, String type, String irUid) {
		DBUserRemoteControl rc = new DBUserRemoteControl();
		rc.name = name;
		rc.type = type;
		rc.e_id = irUid;
		rc.username = U;
		// The test fails at this point unless saveOrUpdateRemoteControl returns 0.
		assertEquals(0, new UserDatabase(app).saveOrUpdateRemoteControl(rc));
	}

	private static SlidingMenu slidingMenu(Activity home) {
		// The sliding menu is taken as the first child of the content frame.
		return (SlidingMenu) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static GridView addDeviceGrid() {
		// Fails unless the latest popup is showing, then returns its content view cast to the
		// grid.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (GridView) pop.getContentView();
	}

	private static String counts(ExpandableListView tree, int group) {
		// Renders a fresh group view (null convertView, not attached) and reads its show_number
		// text, the online/total pair.
		View v = tree.getExpandableListAdapter().getGroupView(group, false, null, tree);
		return ((TextView) v.findViewById(R.id.show_number)).getText().toString();
	}

	/** The child row of a group that shows the given name. */
	private static View child(ExpandableListView tree, int group, String name) {
		return tree.getExpandableListAdapter().getChildView(group, index(tree, group, name), false, null, tree);
	}

	private static int index(ExpandableListView tree, int group, String name) {
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		// Renders each child in turn and compares its name_txt. Throws an AssertionError naming
		// the group when no child matches, so a missing row fails with a readable message.
		for (int c = 0; c < adapter.getChildrenCount(group); c++) {
			View v = adapter.getChildView(group, c, false, null, tree);
			if (name.equals(((TextView) v.findViewById(R.id.name_txt)).getText().toString())) {
				return c;
			}
		}
		throw new AssertionError("no " + name + " in group " + group);
	}

	private static void tap(ExpandableListView tree, int group, String name) {
		int c = index(tree, group, name);
		// The group is expanded first, because getFlatListPosition maps only the children of
		// expanded groups. performItemClick on that flat position then reaches the child click
		// handling.
		tree.expandGroup(group);
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, c)), c);
	}

	private static String name(ListView list, int position) {
		// Renders a fresh row view and reads the name from its buttom_text.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.buttom_text)).getText().toString();
	}

	private static String texts(View v) {
		// Concatenates every TextView's text under v, depth first, with no separator. A view that
		// is neither a TextView nor a ViewGroup yields an empty string.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
