/*
 * Robolectric tests for a camera's settings, reached from the home list's settings button: rename
 * and delete, remote and local password, Wi-Fi, alarm, clock and SD card. The setup stores user u1
 * in both the preferences and the application, stores the camera, builds the home list and waits
 * until the state map holds 2 for DID. The helpers chain the screens: `settings` opens
 * CameraModifyActivity from the home row, and `passwordScreen` and `moreSettings` build the
 * screens that it starts. `tab` switches the fragment inside CameraMoreSetActivity and waits until
 * its view exists. The tests read results from the camera DAO, from toasts, and through `state`,
 * which reads the shared state map.
 */
package cc.miterio.wioi.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.wioi.Link;
import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.bo.Operation;
import cc.miterio.wioi.camera.activity.AlarmSetActivity;
import cc.miterio.wioi.camera.activity.CameraModifyActivity;
import cc.miterio.wioi.camera.activity.CameraPwdSetActivity;
import cc.miterio.wioi.camera.activity.DeviceClockSetActivity;
import cc.miterio.wioi.camera.activity.SDCardSetActivity;
import cc.miterio.wioi.camera.dao.CameraDao;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.dao.OperationDao;
import cc.miterio.wioi.wifioutlet.view.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A camera's settings from the home list's settings button: name, delete, password, Wi-Fi, alarm, clock, SD card. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

	private static final String DID = NativeCaller.CAMERA_DID;
	private Application app;
	/**
	 * Kept as a controller so tests can pause and resume the home list, which makes it connect to
	 * the camera again.
	 */
	private ActivityController<WioiBasedFragmentActivity> home;

	@Before
	public void homeListWithTheCameraOnline() {
		Link.bridge();
		app = RuntimeEnvironment.getApplication();
		// The user id is set both in the preferences file and on the application singleton; every
		// DAO query below uses u1.
		app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putString("u_id", "u1").commit();
		MicroSmartApplication.getInstance().setU_id("u1");
		CameraPlayTest.storeDoorCamera(app);
		home = Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup();
		Waits.until(() -> state() == 2);
	}

	@After
	public void tearDown() {
		NativeCaller.StopPPPP(DID);
	}

	@Test
	public void renameKeepsItsChecksAndDeleteRemovesTheCamera() {
		// An operation row for the camera, so that deleting the camera can be shown to remove it
		// too.
		new OperationDao(app).insOperation(new Operation(DID, 3, "u1"));
		CameraModifyActivity modify = settings();
		EditText name = (EditText) modify.findViewById(R.id.modify_camera_name);
		assertEquals("Door", name.getText().toString());
		assertEquals(DID, text(modify, R.id.modify_camera_uid));
		// Each name is paired with its toast: blank, unchanged, too long, then accepted. The name
		// is the assertion message so a failure shows which case broke, and the last accepted name
		// is what title and database must show.
		String[] names = { " ", "Door", "Front door 1", "Porch" };
		int[] toasts = { R.string.inputDeviceName, R.string.infoNoEdit, R.string.nameTooLong, R.string.modificationSucceed };
		for (int i = 0; i < names.length; i++) {
			name.setText(names[i]);
			modify.findViewById(R.id.saveCameraInfo).performClick();
			assertEquals(names[i], string(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		assertEquals("Porch", text(modify, R.id.title_content));
		assertEquals("Porch", new CameraDao(app).queryAllCameraByDid("u1", DID).getName());

		modify.findViewById(R.id.title_more).performClick();
		// Confirming in the popup deletes the camera.
		CameraAddTest.click(shadowOf(app).getLatestPopupWindow().getContentView(), string(R.string.confirm));
		assertTrue(modify.isFinishing());
		// Deletion clears the camera row, the operation row and the state entry, and after it the
		// native parameter query for DID returns -1.
		assertNull(new CameraDao(app).queryAllCameraByDid("u1", DID));
		assertNull(new OperationDao(app).queryOperation(DID, "u1"));
		assertNull(MicroSmartApplication.getInstance().getStatemap().get(DID));
		assertEquals(-1, NativeCaller.PPPPGetSystemParams(DID, NativeCaller.PARAMS_CAMERA));
	}

	@Test
	public void passwordChangedOnTheCameraIsTheOneItTakesAfterItsRestart() {
		ActivityController<CameraPwdSetActivity> screen = passwordScreen();
		CameraPwdSetActivity pwd = screen.get();
		RadioGroup modes = (RadioGroup) pwd.findViewById(R.id.camera_pwd_rb).getParent();
		// The second radio button picks the remote mode, which swaps the help text.
		modes.getChildAt(1).performClick();
		assertEquals(string(R.string.cameralongRangePwdHelp), text(pwd, R.id.cameraPwd_info));
		try {
			save(pwd, "246810", "246810");
			// The screen finishes only once the camera accepts the new password.
			Waits.until(pwd::isFinishing);
			assertEquals(string(R.string.modificationLongRangePwdSucceed), ShadowToast.getTextOfLatestToast());
			assertEquals("246810", new CameraDao(app).queryAllCameraByDid("u1", DID).getPwd());
			// Pausing the password screen lets the home list be resumed in turn.
			screen.pause();
			// the camera restarts; back on the home list the app connects with the stored password
			Waits.until(() -> state() == 4);
			// Pause and resume make the home list reconnect; reaching 2 again shows the stored new
			// password was accepted.
			home.pause().resume();
			Waits.until(() -> state() == 2);
		} finally {
			// Restores the camera's user setting to admin with the original password, so later
			// tests can connect.
			NativeCaller.PPPPUserSetting(DID, "", "", "", "", "admin", NativeCaller.CAMERA_PWD);
		}
	}

	@Test
	public void newPasswordsMustMatchAndTheLocalOneOnlyChangesTheApp() {
		CameraModifyActivity modify = settings();
		CameraPwdSetActivity pwd = passwordScreen(modify).get();
		// Each bad pair gets its own toast and leaves the stored password untouched.
		String[][] tries = { { "", "" }, { "135790", "" }, { "135790", "135791" } };
		int[] toasts = { R.string.input_new_pwd, R.string.again_new_password, R.string.secondPwdWrong };
		for (int i = 0; i < tries.length; i++) {
			save(pwd, tries[i][0], tries[i][1]);
			assertEquals(string(toasts[i]), ShadowToast.getTextOfLatestToast());
			assertEquals(NativeCaller.CAMERA_PWD, new CameraDao(app).queryAllCameraByDid("u1", DID).getPwd());
		}
		// The default mode is local, so a matching pair only changes the password stored for the
		// app.
		save(pwd, "135790", "135790");
		assertEquals(string(R.string.success_pwd_revise), ShadowToast.getTextOfLatestToast());
		assertEquals("135790", new CameraDao(app).queryAllCameraByDid("u1", DID).getPwd());
		// back on the settings screen a rename keeps the new password
		((EditText) modify.findViewById(R.id.modify_camera_name)).setText("Porch");
		modify.findViewById(R.id.saveCameraInfo).performClick();
		assertEquals(string(R.string.modificationSucceed), ShadowToast.getTextOfLatestToast());
		assertEquals("135790", new CameraDao(app).queryAllCameraByDid("u1", DID).getPwd());
		// the camera still has its own password, so the app's next connection is refused
		home.pause().resume();
		Waits.until(() -> state() == 8);
	}

	@Test
	public void anOfflineCamerasSettingsAreRefused() {
		// Rebooting takes the camera offline, which the state map reports as 4.
		NativeCaller.PPPPRebootDevice(DID);
		Waits.until(() -> state() == 4);
		CameraModifyActivity modify = settings();
		modify.findViewById(R.id.cameraMoreSet).performClick();
		assertEquals("Door" + string(R.string.offline), ShadowToast.getTextOfLatestToast());
		// The offline camera gets a toast and no screen is started.
		assertNull(shadowOf(modify).getNextStartedActivity());

		CameraPwdSetActivity pwd = passwordScreen(modify).get();
		((RadioGroup) pwd.findViewById(R.id.camera_pwd_rb).getParent()).getChildAt(1).performClick();
		// Without a state entry for DID, the remote save is refused with the not-on-line toast and
		// the database keeps the old password.
		MicroSmartApplication.getInstance().getStatemap().remove(DID);
		save(pwd, "246810", "246810");
		assertEquals(string(R.string.device_not_on_line), ShadowToast.getTextOfLatestToast());
		assertEquals(NativeCaller.CAMERA_PWD, new CameraDao(app).queryAllCameraByDid("u1", DID).getPwd());
	}

	@Test
	public void wifiTabShowsTheCamerasNetworksAndMovesItToAnother() {
		CameraMoreSetActivity more = moreSettings();
		ListView networks = (ListView) more.findViewById(R.id.wifi_listview);
		// The camera's scan arrives in the background; the prompt text changes once three networks
		// are listed.
		Waits.until(() -> networks.getCount() == 3 && text(more, R.id.wifi_tv_prompt).equals(string(R.string.wifi_choose)));
		assertTrue(text(more, R.id.wifi_tv_name).length() > 0);
		// A row shows the network name, two spaces, then its security and signal strength in
		// parentheses.
		assertEquals("Office  (WPA2-PSK TKIP, 31%)", ((TextView) networks.getAdapter().getView(2, null, networks)).getText().toString());

		networks.performItemClick(null, 2, 2);
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("Office", ((TextView) pop.findViewById(R.id.wifiName_tv)).getText().toString());
		// Connecting with an empty password is refused first.
		pop.findViewById(R.id.wifiSetConnect).performClick();
		assertEquals(string(R.string.inputWifiPwd), ShadowToast.getTextOfLatestToast());
		((EditText) pop.findViewById(R.id.wifiPwd_et)).setText("office-key");
		pop.findViewById(R.id.wifiSetConnect).performClick();
		Waits.until(() -> string(R.string.wifi_set_success).equals(ShadowToast.getTextOfLatestToast()));
		// The current network name shown follows once the camera has moved.
		Waits.until(() -> text(more, R.id.wifi_tv_name).equals("Office"));
	}

	@Test
	public void alarmTabSavesTheInputAlarmAndPresetAndReadsThemBack() {
		CameraMoreSetActivity more = moreSettings();
		TextView preset = alarmTab(more);
		CheckBox input = (CheckBox) more.findViewById(R.id.AIPCheckBox);
		// Forces the box checked whatever the camera reported, so the read-back checks below hold.
		if (!input.isChecked()) {
			input.performClick();
		}
		((RadioButton) more.findViewById(R.id.TMClose)).performClick();
		// Choosing TMClose shows the ATELL row.
		assertEquals(View.VISIBLE, more.findViewById(R.id.ATELL).getVisibility());
		// Steps the preset and wraps within 0 to 16: 3 becomes 4, 16 becomes 0.
		int next = (Integer.parseInt(preset.getText().toString()) + 1) % 17;
		wheel(preset).setCurrentItem(next);
		confirm();
		assertEquals(String.valueOf(next), preset.getText().toString());
		// The title's right button saves the tab's values to the camera.
		more.findViewById(R.id.title_more).performClick();
		Waits.until(() -> string(R.string.alarmSetSucceed).equals(ShadowToast.getTextOfLatestToast()));

		// Leaving for the clock tab and coming back reloads the values from the camera.
		preset = alarmTab(tab(more, R.id.clockSetting));
		assertEquals(String.valueOf(next), preset.getText().toString());
		assertTrue(((CheckBox) more.findViewById(R.id.AIPCheckBox)).isChecked());
		assertTrue(((RadioButton) more.findViewById(R.id.TMClose)).isChecked());
		// confirming the wheel without a turn keeps the preset shown
		wheel(preset);
		confirm();
		assertEquals(String.valueOf(next), preset.getText().toString());
	}

	@Test
	public void clockTabSetsTheCameraClock() {
		CameraMoreSetActivity more = tab(moreSettings(), R.id.clockSetting);
		// Waits until the device time line, with a date and time, is shown.
		Waits.until(() -> shown(more, string(R.string.date_device_time) + "  \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		more.findViewById(R.id.title_more).performClick();
		Waits.until(() -> string(R.string.deviceClockSetSucceed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sdCardTabShowsTheCardSavesRecordingAndFormats() throws Exception {
		CameraMoreSetActivity more = tab(moreSettings(), R.id.SDcardSetting);
		Waits.until(() -> text(more, R.id.SDCardTotalCapacity).equals("7580MB"));
		assertEquals(string(R.string.SDCard), text(more, R.id.SDCardStatus));
		// Remembers the current setting, so that after the toggle and the reload the box must read
		// the opposite.
		boolean recording = ((CheckBox) more.findViewById(R.id.RegularVideo)).isChecked();
		more.findViewById(R.id.RegularVideo).performClick();
		more.findViewById(R.id.title_more).performClick();
		Waits.until(() -> string(R.string.SDCardSetSucceed).equals(ShadowToast.getTextOfLatestToast()));

		// Switching tabs forces the SD card values to be read again.
		tab(tab(more, R.id.clockSetting), R.id.SDcardSetting);
		Waits.until(() -> text(more, R.id.SDCardTotalCapacity).equals("7580MB"));
		assertEquals(!recording, ((CheckBox) more.findViewById(R.id.RegularVideo)).isChecked());
		// This is the live list inside NativeCaller, so it is copied before formatting empties it.
		List<String> recordings = recordings();
		List<String> before = new ArrayList<String>(recordings);
		try {
			more.findViewById(R.id.FormattingBtn).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			tab(tab(more, R.id.clockSetting), R.id.SDcardSetting);
			// After formatting, the remaining capacity equals the total.
			Waits.until(() -> text(more, R.id.SDCardRemainCapacity).equals("7580MB"));
		} finally {
			// the stand-in camera's card as the other tests find it
			recordings.clear();
			recordings.addAll(before);
		}
	}

	/** The home list's settings button of the camera row. */
	private CameraModifyActivity settings() {
		ExpandableListView tree = (ExpandableListView) home.get().findViewById(R.id.home_page_elv);
		// Child 0 of group 1 is the camera row; the view is built straight from the adapter and
		// its settings area is clicked.
		tree.getExpandableListAdapter().getChildView(1, 0, false, null, tree).findViewById(R.id.ctrl_fl).performClick();
		return Robolectric.buildActivity(CameraModifyActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
	}

	private ActivityController<CameraPwdSetActivity> passwordScreen() {
		return passwordScreen(settings());
	}

	private ActivityController<CameraPwdSetActivity> passwordScreen(CameraModifyActivity modify) {
		modify.findViewById(R.id.cameraPwdSet).performClick();
		return Robolectric.buildActivity(CameraPwdSetActivity.class, shadowOf(modify).getNextStartedActivity()).setup();
	}

	private CameraMoreSetActivity moreSettings() {
		CameraModifyActivity modify = settings();
		modify.findViewById(R.id.cameraMoreSet).performClick();
		return Robolectric.buildActivity(CameraMoreSetActivity.class, shadowOf(modify).getNextStartedActivity()).setup().get();
	}

	private static CameraMoreSetActivity tab(CameraMoreSetActivity more, int id) {
		more.findViewById(id).performClick();
		// Any id other than the alarm and clock tabs is expected to show the SD card fragment.
		Class<?> shown = id == R.id.alarmSetting ? AlarmSetActivity.class
				: id == R.id.clockSetting ? DeviceClockSetActivity.class : SDCardSetActivity.class;
		Waits.until(() -> {
			Fragment f = more.getSupportFragmentManager().findFragmentById(R.id.cameraMoreSet_fl);
			// The fragment's view is checked too, because its widgets are looked up through the
			// activity right after.
			return shown.isInstance(f) && f.getView() != null;
		});
		return more;
	}

	/** The alarm tab once the camera's values are shown; returns the preset button. */
	private static TextView alarmTab(CameraMoreSetActivity more) {
		tab(more, R.id.alarmSetting);
		// The preset button shows digits only once the camera's values have arrived.
		Waits.until(() -> ((TextView) more.findViewById(R.id.APLbtn)).getText().toString().matches("\\d+"));
		return (TextView) more.findViewById(R.id.APLbtn);
	}

	private WheelView wheel(TextView button) {
		button.performClick();
		// Clicking the preset button opens a popup whose wheel is returned for turning.
		return (WheelView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.custom_wheelview);
	}

	private void confirm() {
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.custom_confirm_iv).performClick();
	}

	/**
	 * Fills both password fields and clicks save, whatever the current mode.
	 */
	private static void save(CameraPwdSetActivity pwd, String first, String second) {
		((EditText) pwd.findViewById(R.id.cameraPwd_et)).setText(first);
		((EditText) pwd.findViewById(R.id.camera_confirmpwd_et)).setText(second);
		pwd.findViewById(R.id.cameraPwdSave).performClick();
	}

	/** Whether a text of the screen matches the pattern. */
	private static boolean shown(android.app.Activity screen, String pattern) {
		return matches(screen.findViewById(android.R.id.content), pattern);
	}

	/**
	 * A depth-first walk of the view tree that stops at the first TextView whose whole text
	 * matches.
	 */
	private static boolean matches(View v, String pattern) {
		if (v instanceof TextView && ((TextView) v).getText().toString().matches(pattern)) {
			return true;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (matches(((android.view.ViewGroup) v).getChildAt(i), pattern)) {
					return true;
				}
			}
		}
		return false;
	}

	private static int state() {
		Integer s = MicroSmartApplication.getInstance().getStatemap().get(DID);
		// -1 when the map has no entry for DID, for example after deletion.
		return s == null ? -1 : s;
	}

	private String string(int id) {
		return app.getString(id);
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The recordings on the stand-in camera's SD card. */
	@SuppressWarnings("unchecked")
	private static List<String> recordings() throws Exception {
		// Reads the private static field by reflection; the list returned is the same object, so
		// changes to it change NativeCaller's state.
		Field field = NativeCaller.class.getDeclaredField("recordings");
		field.setAccessible(true);
		return (List<String>) field.get(null);
	}
}
