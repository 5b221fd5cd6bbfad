/*
 * Walks the infrared remote features through the app's own screens under Robolectric. @Before
 * starts the Devices host and an IrCodeServer, and stores user u-ir with the transponder on a
 * Wi-Fi network. home() launches LoadActivity, hosts the MinaService it starts, and opens the home
 * screen once the transponder group shows online. Each screen a click starts is run through
 * follow(), which records its controller so resume() can later pause and resume it. Tests assert
 * on views, toasts, the transponder's recorded codes and frames, and the UserDatabase and
 * WifiDevicesDao tables. Timeouts are forced by advancing the main looper, and reconnected() waits
 * for reconnect threads.
 */
package cc.miterio.wioi.ir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.Link;
import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.activity.ControlAddActivity;
import cc.miterio.wioi.activity.ControlEditProviderActivity;
import cc.miterio.wioi.activity.CustomControlActivity;
import cc.miterio.wioi.activity.LoadActivity;
import cc.miterio.wioi.activity.WioiBasedFragmentActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.constants.DelayTime;
import cc.miterio.wioi.host.Devices;
import cc.miterio.wioi.host.IrCodeServer;
import cc.miterio.wioi.host.UpdateServer;
import cc.miterio.wioi.ir.activity.ControlConfigActivity;
import cc.miterio.wioi.ir.activity.ControlModifyActivity;
import cc.miterio.wioi.ir.activity.ControlShareActivity;
import cc.miterio.wioi.ir.activity.CustomControlAddItemActivity;
import cc.miterio.wioi.ir.activity.InfraredActivity;
import cc.miterio.wioi.ir.activity.EditControlNameActivity;
import cc.miterio.wioi.ir.activity.InfraRedEditActivity;
import cc.miterio.wioi.ir.activity.SelectBrandActivity;
import cc.miterio.wioi.ir.bo.DBCustomContrl;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.bo.SelectInfo;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.wifioutlet.bo.User;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.UserDao;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cc.miterio.wioi.Views.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IR remotes from the home screen, logged in, with the stand-in IR transponder (Devices) and the IR code
 * server (IrCodeServer) on loopback: add a remote, send and learn keys, a custom remote, edit a remote.
 */
@RunWith(RobolectricTestRunner.class)
public class IrRemoteTest {
	/**
	 * The user id written into every stored row and used by every query.
	 */
	private static final String U = "u-ir";
	private final Context app = RuntimeEnvironment.getApplication();
	private final Devices devices = new Devices();
	private IrCodeServer codes;
	/**
	 * Only the settings test starts this server, so it stays null elsewhere and stop() checks for
	 * that.
	 */
	private UpdateServer update;
	private ServiceController<MinaService> service;
	/**
	 * Set by home(). A test pauses and resumes it so the home list reloads.
	 */
	private ActivityController<WioiBasedFragmentActivity> home;
	/**
	 * Maps each activity built by follow() to its controller. resume() looks activities up here,
	 * so it works only for screens opened through follow().
	 */
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void loggedInWithTheTransponder() throws Exception {
		devices.start(0);
		codes = new IrCodeServer().start();
		store(app, U, "alice", devices.transponder);
	}

	/** User u (login name) signed in with auto-login and the transponder "IR box" stored, on a Wi-Fi network. */
	static void store(Context app, String u, String loginName, Devices.Device transponder) {
		app.getSharedPreferences(Constant.FILE_NAME, 0).edit().putString("u_id", u).putString("isAutoLogin", "true")
				.putBoolean("isShowGuide", false).commit();
		User user = new User();
		user.setU_id(u);
		user.setLoginname(loginName);
		new UserDao(app).insert(user);
		WifiDevices ir = new WifiDevices();
		ir.setUid(transponder.uid);
		ir.setUsername(u);
		ir.setName("IR box");
		ir.setType("2");
		ir.setModel("IRT");
		ir.setLocalPassword(transponder.passwordHex());
		new WifiDevicesDao(app).insSockets(Arrays.asList(ir));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is set because saving the transponder's name checks for one,
		// as the last test shows.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stop() throws Exception {
		Link.end(service);
		devices.stop();
		// The null checks cover a @Before that failed before codes was set, and tests that never
		// start the update server.
		if (codes != null) {
			codes.stop();
		}
		if (update != null) {
			update.stop();
		}
	}

	@Test
	public void aRemoteIsAddedFromTheHomePopupThroughBrandNameAndCodeSetAndShowsInTheHomeList() {
		WioiBasedFragmentActivity start = home();
		// The title's right button opens a popup grid, and its item 2 leads to ControlAddActivity,
		// as follow() checks.
		start.findViewById(R.id.ivTitleBtnRight).performClick();
		((GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.performItemClick(null, 2, 2);
		Activity add = follow(start, ControlAddActivity.class);
		((ListView) add.findViewById(R.id.add_control_lv)).performItemClick(null, 0, 0);
		Activity brands = follow(add, SelectBrandActivity.class);
		assertEquals("Choose the TV brand", text(brands, R.id.title_content));
		ListView brandList = (ListView) brands.findViewById(R.id.select_brand_listview);
		// The brand list comes from the code server off the main thread, so the test waits for all
		// six rows.
		Waits.until(() -> brandList.getAdapter().getCount() == 6);
		assertEquals(Arrays.asList("Sony", "Samsung", "LG", "Hisense", "TCL", "Other"), rows(brandList));
		brandList.performItemClick(null, 0, 0);
		Activity name = follow(brands, EditControlNameActivity.class);
		EditText nameEt = (EditText) name.findViewById(R.id.editControlName);
		// Picking the first brand prefills the remote's name with that brand's name.
		assertEquals("Sony", nameEt.getText().toString());
		nameEt.setText("Living room TV");
		name.findViewById(R.id.editControlName_next).performClick();

		Activity config = follow(name, ControlConfigActivity.class);
		// The code set label reads index/total, two spaces, then the model. Here 1/2 is the first
		// of two code sets.
		Waits.until(() -> "1/2  RM-ED009".equals(text(config, R.id.code_set_tv)));
		((ListView) config.findViewById(R.id.ir_Listview)).performItemClick(null, 0, 0);
		config.findViewById(R.id.next_code).performClick();
		config.findViewById(R.id.next_code).performClick();
		// Two presses of next starting from 1/2 end on 2/2, not back on 1/2, so next stops at the
		// last code set instead of wrapping.
		assertEquals("2/2  RM-GD005", text(config, R.id.code_set_tv));
		config.findViewById(R.id.power_code_test).performClick();
		// The power test sends the chosen code set's power code through the transponder, which
		// records it as lastCode.
		Waits.until(() -> "17e808f7".equals(devices.transponder.lastCode));
		config.findViewById(R.id.ir_auto_btn).performClick();
		follow(config, ControlEditProviderActivity.class);
		// Saving closes all four wizard screens and opens the provider screen.
		for (Activity wizard : new Activity[] { add, brands, name, config }) {
			assertTrue(wizard.isFinishing());
		}

		DBUserRemoteControl rc = new UserDatabase(app).queryAllRemoteControl(U).get(0);
		// The row holds the name, type "01", brand id and name, code set id and name, and the
		// transponder's uid as e_id.
		assertEquals(Arrays.asList("Living room TV", "01", "1", "Sony", "102", "RM-GD005", Devices.TRANSPONDER_UID),
				Arrays.asList(rc.name, rc.type, rc.b_id, rc.b_name, rc.t_id, rc.t_name, rc.e_id));
		// All 16 codes of the chosen set are copied for the remote, and key "2" maps to its value.
		assertEquals(16, new UserDatabase(app).queryIrCodes(rc.id + "", U).size());
		assertEquals("17e809f6", new UserDatabase(app).queryIrCodeValue(rc.id + "", "2", U));
		// Pausing and resuming the home screen reloads the list, so the new remote appears as the
		// first child of group 2.
		home.pause().resume();
		ExpandableListView tree = (ExpandableListView) start.findViewById(R.id.home_page_elv);
		View row = tree.getExpandableListAdapter().getChildView(2, 0, false, null, tree);
		assertEquals("Living room TV", ((TextView) row.findViewById(R.id.name_txt)).getText().toString());
	}

	@Test
	public void theBrandSearchListsTheBrandsWhoseNameHoldsTheTextAndAnEmptySearchAllOfTheType() {
		DBUserRemoteControl air = new DBUserRemoteControl();
		air.type = "02";
		// The brand screen reads the remote type from the application's current remote, so it is
		// set before the build.
		MicroSmartApplication.getInstance().remoteControl = air;
		SelectBrandActivity brands = Robolectric.buildActivity(SelectBrandActivity.class).setup().get();
		ListView list = (ListView) brands.findViewById(R.id.select_brand_listview);
		Waits.until(() -> list.getAdapter().getCount() == 4);
		brands.findViewById(R.id.title_more).performClick();
		assertTrue(brands.findViewById(R.id.brand_searchBar).isShown());
		EditText search = (EditText) brands.findViewById(R.id.searchbar_autotxt);
		// Upper-case EA matches a brand that holds it in lower case, so matching ignores case. The
		// Other row is kept though its name lacks the text.
		search.setText("EA");
		brands.findViewById(R.id.searchbar_btn).performClick();
		Waits.until(() -> rows(list).equals(Arrays.asList("Midea", "Other")));
		search.setText("Sony");
		brands.findViewById(R.id.searchbar_btn).performClick();
		Waits.until(() -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
		// A single space lists every brand of the type, so blank text counts as an empty search.
		search.setText(" ");
		brands.findViewById(R.id.searchbar_btn).performClick();
		Waits.until(() -> rows(list).equals(Arrays.asList("Gree", "Midea", "Haier", "Other")));
		// Position 3 is the Other row. Choosing it gives the current remote an empty brand id and
		// closes the search bar.
		list.performItemClick(null, 3, 3);
		assertEquals(Arrays.asList("", "Other"), Arrays.asList(air.b_id, air.b_name));
		assertFalse(brands.findViewById(R.id.brand_searchBar).isShown());

		// With the code server stopped, the next search fails and shows the retry toast.
		codes.stop();
		brands.findViewById(R.id.title_more).performClick();
		brands.findViewById(R.id.searchbar_btn).performClick();
		Waits.until(() -> "Could not get the data, please try again".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aKeySentThroughTheTransponderIsEmittedAndTheTimeoutAndTheReconnectReachTheScreen() throws Exception {
		// A type "04" remote bound to the transponder opens the custom key screen.
		DBUserRemoteControl hall = remote("Hall", "04", Devices.TRANSPONDER_UID);
		key(hall, "Fan", "a1b2c3d4");
		Activity keys = openRemote("Hall", CustomControlActivity.class);
		ListView list = (ListView) keys.findViewById(R.id.listview);
		list.performItemClick(null, 0, 0);
		Waits.until(() -> "a1b2c3d4".equals(devices.transponder.lastCode));
		// A key that is sent and emitted shows no toast.
		assertNull(ShadowToast.getLatestToast());

		devices.transponder.off();
		list.performItemClick(null, 0, 0);
		// With the transponder off, the key is sent twice, as the "ic" count of 2 shows, before
		// TIMEOUT_UDP_TIME is advanced.
		Waits.until(() -> devices.transponder.received("ic") == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DelayTime.TIMEOUT_UDP_TIME));
		Waits.until(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("The IR transponder did not answer in time", ShadowToast.getTextOfLatestToast());
		// The timeout toast starts a reconnect that finds nothing. Once it has ended, a second
		// toast follows.
		reconnected();
		Waits.until(() -> ShadowToast.shownToastCount() == 2);

		devices.transponder.on();
		list.performItemClick(null, 0, 0);
		Waits.until(() -> ShadowToast.shownToastCount() == 3);
		// With the transponder back, the first press only reconnects and asks for another press.
		// lastCode is then cleared to prove the next press sends.
		assertEquals("Connected to the IR transponder again, press the key once more", ShadowToast.getTextOfLatestToast());
		devices.transponder.lastCode = null;
		list.performItemClick(null, 0, 0);
		Waits.until(() -> "a1b2c3d4".equals(devices.transponder.lastCode));
	}

	@Test
	public void aLearntKeyIsTheCodeTheTransponderReceivedAndALearningTimeoutEndsWithNoneOnceTheReconnectIsOver()
			throws Exception {
		DBUserRemoteControl hall = remote("Hall", "04", Devices.TRANSPONDER_UID);
		Activity keys = openRemote("Hall", CustomControlActivity.class);
		keys.findViewById(R.id.title_more).performClick();
		Activity edit = follow(keys, CustomControlAddItemActivity.class);
		((EditText) edit.findViewById(R.id.customControlInputName_et)).setText("Light");
		// Sets the code the transponder reports when asked to learn.
		devices.transponder.point("0badc0de");
		edit.findViewById(R.id.customControlInputName_study).performClick();
		// peek leaves the intent queued for follow() and keeps it to start a second learning
		// later.
		Intent learn = shadowOf(edit).peekNextStartedActivityForResult().intent;
		InfraredActivity study = follow(edit, InfraredActivity.class);
		assertEquals("Light", text(study, R.id.title_content));
		Waits.until(study::isFinishing);
		assertEquals(Arrays.asList("0badc0de"), devices.transponder.learnt);
		// The learnt code is handed back to the add-item screen explicitly, so its save stores
		// that code.
		shadowOf(edit).receiveResult(learn, shadowOf(study).getResultCode(), shadowOf(study).getResultIntent());
		edit.findViewById(R.id.customControlInputName_save).performClick();
		assertEquals("0badc0de", new UserDatabase(app).queryIrDefinedByControl(hall.id + "", U).get(0).getRemote());

		devices.transponder.off();
		// The same intent starts a second learning with the transponder off. Two "ls" frames are
		// sent before the timeout and a third after it.
		study = Robolectric.buildActivity(InfraredActivity.class, learn).setup().get();
		Waits.until(() -> devices.transponder.received("ls") == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DelayTime.TIMEOUT_UDP_TIME));
		Waits.until(() -> devices.transponder.received("ls") == 3);
		assertFalse(study.isFinishing()); // a learning timeout first finds the transponder again
		reconnected();
		Waits.until(study::isFinishing);
		assertEquals("The IR transponder did not answer in time", ShadowToast.getTextOfLatestToast());
		// The learning ends with an empty irCode result, and the transponder still holds just the
		// one code it learnt before.
		assertEquals("", shadowOf(study).getResultIntent().getStringExtra("irCode"));
		assertEquals(1, devices.transponder.learnt.size());
	}

	@Test
	public void aCustomRemotesKeysAreAddedRenamedSentAndDeleted() {
		remote("Hall", "04", Devices.TRANSPONDER_UID);
		Activity keys = openRemote("Hall", CustomControlActivity.class);
		ListView list = (ListView) keys.findViewById(R.id.listview);
		assertEquals(0, list.getAdapter().getCount());
		keys.findViewById(R.id.title_more).performClick();
		Activity edit = follow(keys, CustomControlAddItemActivity.class);
		// While a new key is being added, the title button is hidden. When an existing key is
		// edited, it deletes the key instead.
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.title_more).getVisibility());
		edit.findViewById(R.id.customControlInputName_save).performClick();
		assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.customControlInputName_et)).setText("Fan");
		edit.findViewById(R.id.customControlInputName_save).performClick();
		assertTrue(edit.isFinishing());
		// The key list reloads only when the screen resumes.
		resume(keys);
		assertEquals("Fan", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// A key saved without a code cannot be sent.
		assertEquals("The key could not be sent", ShadowToast.getTextOfLatestToast());

		// getNowUsercontrol is the remote opened above, so its first key is the one just added.
		DBCustomContrl fan = new UserDatabase(app).queryIrDefinedByControl(
				MicroSmartApplication.getInstance().getNowUsercontrol().id + "", U).get(0);
		fan.setRemote("5eed0001");
		new UserDatabase(app).saveOrUpdateIrDefined(fan);
		resume(keys);
		list.performItemClick(null, 0, 0);
		Waits.until(() -> "5eed0001".equals(devices.transponder.lastCode));

		// A long press opens the same edit screen for the existing key.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		edit = follow(keys, CustomControlAddItemActivity.class);
		((EditText) edit.findViewById(R.id.customControlInputName_et)).setText("Fan speed");
		edit.findViewById(R.id.customControlInputName_save).performClick();
		resume(keys);
		assertEquals(Arrays.asList("Fan speed"), Arrays.asList(list.getAdapter().getItem(0)));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		edit = follow(keys, CustomControlAddItemActivity.class);
		edit.findViewById(R.id.title_more).performClick();
		assertTrue(edit.isFinishing());
		resume(keys);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void anUnboundRemoteIsBoundRenamedSharedGuidedToItsProviderAndDeleted() {
		// An empty e_id leaves the remote unbound, so opening it shows ControlModifyActivity with
		// the bind toast.
		DBUserRemoteControl tv = remote("Bedroom", "01", "");
		ControlModifyActivity edit = openRemote("Bedroom", ControlModifyActivity.class);
		assertEquals("This remote is not bound yet: choose its IR transponder", ShadowToast.getTextOfLatestToast());
		((ListView) edit.findViewById(R.id.ir_Listview)).performItemClick(null, 0, 0);
		// Choosing the transponder binds the remote in the database at once.
		assertEquals(Devices.TRANSPONDER_UID, byId(tv).e_id);

		EditText name = (EditText) edit.findViewById(R.id.controlModify_name);
		name.setText("");
		edit.findViewById(R.id.controlModify_save).performClick();
		assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
		name.setText("Bedroom TV");
		edit.findViewById(R.id.controlModify_save).performClick();
		assertEquals("Bedroom TV", byId(tv).name);
		assertEquals("Bedroom TV", text(edit, R.id.title_content));

		edit.findViewById(R.id.title_more).performClick();
		// Sharing passes the remote, with its new name, as the serializable extra "control".
		assertEquals("Bedroom TV", ((DBUserRemoteControl) next(edit, ControlShareActivity.class)
				.getSerializableExtra("control")).name);
		edit.findViewById(R.id.controlModify_provider).performClick();
		next(edit, ControlEditProviderActivity.class);
		// The provider screen works on the application's current remote, which is now this one.
		assertEquals(tv.id, MicroSmartApplication.getInstance().remoteControl.id);

		edit.findViewById(R.id.controlModify_delete).performClick();
		// Delete asks for confirmation in a popup, and click() presses its button by label.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Delete");
		assertTrue(edit.isFinishing());
		assertEquals(0, new UserDatabase(app).queryAllRemoteControl(U).size());
	}

	@Test
	public void theTransponderSettingsShowItsVersionsUpgradeItRenameItAndDeleteItLeavingItsRemotesUnbound()
			throws Exception {
		update = new UpdateServer().start();
		DBUserRemoteControl tv = remote("Living TV", "01", Devices.TRANSPONDER_UID);
		InfraRedEditActivity edit = openTransponder();
		// Both versions arrive from the transponder asynchronously and read "1".
		Waits.until(() -> "1".equals(text(edit, R.id.softversionTv)) && "1".equals(text(edit, R.id.hardversionTv)));
		assertEquals("IR box", text(edit, R.id.infarRedEditName));
		ListView remotes = (ListView) edit.findViewById(R.id.ir_control_list);
		assertEquals("Living TV", ((DBUserRemoteControl) remotes.getAdapter().getItem(0)).name);
		View newVersion = edit.findViewById(R.id.newIrVersion);
		// The upgrade button turns visible once the update server offers a newer version.
		Waits.until(() -> newVersion.getVisibility() == View.VISIBLE);
		newVersion.performClick();
		// Pressing the popup button with this label runs the upgrade. The success toast shows, the
		// upgrade button hides again, and the transponder records firmware version 2.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定");
		Waits.until(() -> "升级成功...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, newVersion.getVisibility());
		assertEquals("2", devices.transponder.record().getString("firmwareVersion"));

		((EditText) edit.findViewById(R.id.infarRedEditName)).setText("Hall IR");
		// Save renames the transponder on the device and in the local table, then finishes.
		edit.findViewById(R.id.infraRedEditSave).performClick();
		Waits.until(edit::isFinishing);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Hall IR", devices.transponder.record().getString("name"));
		assertEquals("Hall IR", new WifiDevicesDao(app).queryOutletByUid(Devices.TRANSPONDER_UID, U).getName());

		// A new screen from the same intent performs the removal.
		InfraRedEditActivity again = Robolectric.buildActivity(InfraRedEditActivity.class,
				edit.getIntent()).setup().get();
		again.findViewById(R.id.device_remove).performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
				app.getString(R.string.confirm));
		assertTrue(again.isFinishing());
		assertEquals("IR transponder deleted", ShadowToast.getTextOfLatestToast());
		assertNull(new WifiDevicesDao(app).queryOutletByUid(Devices.TRANSPONDER_UID, U));
		// Deleting the transponder keeps its remote but leaves it unbound with an empty e_id.
		assertEquals("", byId(tv).e_id);
	}

	@Test
	public void aTransponderNameIsGivenFitsSixteenGbkBytesHasNoForbiddenCharacterAndIsSavedOnlyOverWifi() {
		InfraRedEditActivity edit = openTransponder();
		EditText name = (EditText) edit.findViewById(R.id.infarRedEditName);
		// Each pair is the typed name and the string resource name of the expected toast: blank,
		// too long (each Han character is two GBK bytes, so nine make 18 of the 16 allowed) and a
		// name with angle brackets.
		String[][] refused = { { " ", "deviceNameNull" }, { "九个汉字的名字太长了", "nameTooLong" },
				{ "IR<box>", "outletNameillegal_error" } };
		for (String[] r : refused) {
			name.setText(r[0]);
			edit.findViewById(R.id.infraRedEditSave).performClick();
			// The resource is found by its name. r[1] also serves as the assertion's message.
			assertEquals(r[1], app.getString(app.getResources().getIdentifier(r[1], "string", app.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		// Eight Han characters make exactly 16 GBK bytes, the limit, so this name is accepted.
		name.setText("八个汉字的名字好");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// A mobile network gets the not-Wi-Fi toast and no network gets the not-connected toast.
		// No "tm" frame reaches the transponder in either case.
		edit.findViewById(R.id.infraRedEditSave).performClick();
		assertEquals(app.getString(R.string.settingNotWifi), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(null);
		edit.findViewById(R.id.infraRedEditSave).performClick();
		assertEquals(app.getString(R.string.net_not_connect), ShadowToast.getTextOfLatestToast());
		assertEquals(0, devices.transponder.received("tm"));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Back on Wi-Fi, the save is sent and the screen finishes.
		edit.findViewById(R.id.infraRedEditSave).performClick();
		Waits.until(edit::isFinishing);
		assertEquals("八个汉字的名字好", devices.transponder.record().getString("name"));
	}

	/** Starts the app logged in, hosts the device link it starts and follows it to the home screen. */
	private WioiBasedFragmentActivity home() {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		try {
			// Link.host throws checked exceptions, so they are wrapped in an AssertionError and
			// home() needs no throws clause.
			service = Link.host(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), devices);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		home = Robolectric.buildActivity(WioiBasedFragmentActivity.class, Link.toHome(load))
				.setup();
		ExpandableListView tree = (ExpandableListView) home.get().findViewById(R.id.home_page_elv);
		// Group 3 showing one online out of one means the transponder has answered the link.
		Waits.until(() -> "1/1".equals(((TextView) tree.getExpandableListAdapter().getGroupView(3, false, null, tree)
				.findViewById(R.id.show_number)).getText().toString())); // the link has logged in to the transponder
		return home.get();
	}

	/** The screen the activity started, run as Android would. */
	private <T extends Activity> T follow(Activity from, Class<T> expected) {
		// next() supplies the intent `from` started for `expected`, and a full setup then runs
		// that screen.
		ActivityController<T> c = Robolectric.buildActivity(expected, next(from, expected)).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((SelectInfo) list.getAdapter().getItem(i)).name);
		}
		return out;
	}

	/** Taps the remote in the home list's remote group and runs the screen it opens. */
	private <T extends Activity> T openRemote(String name, Class<T> expected) {
		WioiBasedFragmentActivity start = home();
		ExpandableListView tree = (ExpandableListView) start.findViewById(R.id.home_page_elv);
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		// Group 2 children are scanned by name. No match means no click, and follow() then finds
		// no started screen.
		for (int c = 0; c < adapter.getChildrenCount(2); c++) {
			if (name.equals(((TextView) adapter.getChildView(2, c, false, null, tree).findViewById(R.id.name_txt))
					.getText().toString())) {
				tree.expandGroup(2);
				// The packed group and child position converts to the flat row that
				// performItemClick expects, which exists only once the group is expanded.
				tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, c)), c);
			}
		}
		return follow(start, expected);
	}

	/** Taps the IR transponder in the home list and runs its settings screen. */
	private InfraRedEditActivity openTransponder() {
		WioiBasedFragmentActivity start = home();
		ExpandableListView tree = (ExpandableListView) start.findViewById(R.id.home_page_elv);
		tree.expandGroup(3);
		// The transponder is the first child of group 3.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
		return follow(start, InfraRedEditActivity.class);
	}

	/** Lets a reconnect an IrAction started end (finding no transponder takes a few seconds). */
	private static void reconnected() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Reconnect-")) {
				// Each reconnect thread is waited on for at most ten seconds. Idling then runs
				// what the reconnect posted, such as its toast.
				t.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen is shown again (the one it opened has closed). */
	private void resume(Activity a) {
		// Pause then resume runs the screen's resume again, so it reloads its data.
		controllers.get(a).pause().resume();
	}

	private DBUserRemoteControl remote(String name, String type, String eId) {
		DBUserRemoteControl rc = new DBUserRemoteControl();
		rc.name = name;
		rc.type = type;
		rc.e_id = eId;
		rc.username = U;
		// A return of 0 is taken as success, and the save fills rc.id, which key() and
		// openRemote's screens rely on.
		assertEquals(0, new UserDatabase(app).saveOrUpdateRemoteControl(rc));
		return rc;
	}

	private void key(DBUserRemoteControl rc, String name, String code) {
		DBCustomContrl key = new DBCustomContrl(rc.id + "", name, U);
		key.setRemote(code);
		assertEquals(0, new UserDatabase(app).saveOrUpdateIrDefined(key));
	}

	private DBUserRemoteControl byId(DBUserRemoteControl rc) {
		return new UserDatabase(app).queryDBUserRemoteControlByUUID(rc.uuid, U);
	}

	private static void click(View v, String text) {
		// Searches depth first and clicks every button whose text equals the label, not only the
		// first.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				click(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

}
