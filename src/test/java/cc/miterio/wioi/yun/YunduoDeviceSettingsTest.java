/*
 * Opens a Yunduo's settings from its home-list row and works through them against the device host,
 * checking the device record after each step. The first test reads the versions, upgrades through
 * the update server, changes the password, renames the device and deletes it. The second test goes
 * through the name rules one by one, each failing case shown by its toast. A name that passes is
 * then refused with no network, and the device never receives a rename.
 */
package cc.miterio.wioi.yun;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.host.UpdateServer;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.wioi.yun.activity.ModifyYunDuoActivity;
import cc.miterio.wioi.yun.activity.ModifyYunduoPwdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A Yunduo's device settings (ModifyYunDuoActivity) from its row in the home list. */
@RunWith(RobolectricTestRunner.class)
public class YunduoDeviceSettingsTest {
	private final YunduoRun run = new YunduoRun();
	/**
	 * Only the first test starts an update server, so it is null in the second and end() skips it.
	 */
	private UpdateServer update;

	@After
	public void end() throws Exception {
		run.end();
		if (update != null) {
			update.stop();
		}
	}

	@Test
	public void versionsNewFirmwareUpgradePasswordRenameAndDelete() throws Exception {
		// Started before the run, so the settings screen finds a version file when it opens.
		update = new UpdateServer().start();
		run.start();
		run.yunduoRowSettings().performClick();
		ModifyYunDuoActivity settings = YunduoRun.open(run.home, ModifyYunDuoActivity.class);
		// table 4 read, then the version file of the update server offers firmware 2
		Waits.until(() -> settings.findViewById(R.id.newVersion).getVisibility() == View.VISIBLE);
		assertEquals("1", text(settings, R.id.softversionTv));
		assertEquals("Yunduo", ((EditText) settings.findViewById(R.id.deviceName_et)).getText().toString());

		button(settings, R.string.yunduo_upgrade).performClick();
		// Confirms the upgrade in the dialog the button opens.
		YunduoRun.confirm("确定");
		Waits.until(() -> settings.getString(R.string.yunduoUpdateSuccess).equals(ShadowToast.getTextOfLatestToast()));
		// The device record reports firmware 2 once the upgrade is done.
		Waits.until(() -> "2".equals(run.devices.yunduo.record().getString("firmwareVersion")));

		button(settings, R.string.yunduo_change_password).performClick();
		ModifyYunduoPwdActivity pwd = YunduoRun.open(settings, ModifyYunduoPwdActivity.class);
		((EditText) pwd.findViewById(R.id.oldPassword_et)).setText("123456");
		((EditText) pwd.findViewById(R.id.newPassword_et)).setText("cloud-789");
		((EditText) pwd.findViewById(R.id.newPasswordAgain_et)).setText("cloud-789");
		pwd.findViewById(R.id.editPwaSave).performClick();
		Waits.until(pwd::isFinishing);
		assertEquals("cloud-789", run.devices.yunduo.record().getString("remotePassword"));

		((EditText) settings.findViewById(R.id.deviceName_et)).setText("客厅云朵");
		button(settings, R.string.yunduo_save_name).performClick();
		Waits.until(settings::isFinishing);
		assertEquals("客厅云朵", run.devices.yunduo.record().getString("name"));
		assertEquals(settings.getString(R.string.successfullySet), ShadowToast.getTextOfLatestToast());

		run.yunduoRowSettings().performClick();
		ModifyYunDuoActivity again = YunduoRun.open(run.home, ModifyYunDuoActivity.class);
		again.findViewById(R.id.title_more).performClick();
		YunduoRun.confirm("确定");
		assertTrue(again.isFinishing());
		assertNull(stored());
	}

	@Test
	public void aNameMustBeNewNotEmptyAtMost16GbkBytesWithoutSpecialCharactersAndSentOnWifi() throws Exception {
		run.start();
		run.yunduoRowSettings().performClick();
		ModifyYunDuoActivity settings = YunduoRun.open(run.home, ModifyYunDuoActivity.class);
		EditText name = (EditText) settings.findViewById(R.id.deviceName_et);
		// Each case pairs a name with the string resource its toast should show. 9 Chinese
		// characters are 18 GBK bytes and 17 ASCII characters are 17 bytes, both over 16.
		String[][] cases = { { "  ", "outletName_notnull" }, { "Yunduo", "outletInfoNotChange" },
				{ "客厅里的大云朵灯们", "outletNameLen_tooLong" }, { "Living<room>", "outletNameillegal_error" },
				{ "0123456789abcdefg", "outletNameLen_tooLong" } };
		for (String[] c : cases) {
			name.setText(c[0]);
			button(settings, R.string.yunduo_save_name).performClick();
			int id = settings.getResources().getIdentifier(c[1], "string", settings.getPackageName());
			// The name is the assertion's message, so a failure shows which case broke.
			assertEquals(c[0], settings.getString(id), ShadowToast.getTextOfLatestToast());
		}
		org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) settings
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// 7 Chinese characters are 14 GBK bytes, so this name passes the checks and fails only on
		// the missing network.
		name.setText("客厅云朵灯们好");
		button(settings, R.string.yunduo_save_name).performClick();
		assertEquals(settings.getString(R.string.net_not_connect), ShadowToast.getTextOfLatestToast());
		// Nothing reached the device, since the refusal comes before any rename is sent.
		assertEquals(0, run.devices.yunduo.received("md"));
	}

	private WifiDevices stored() {
		return new WifiDevicesDao(run.app).queryOutletByUid(run.devices.yunduo.uid, YunduoRun.U);
	}

	private static String text(ModifyYunDuoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Button button(ModifyYunDuoActivity a, int label) {
		// Buttons are found by their label inside the settings layout, not by id.
		return find((ViewGroup) a.findViewById(R.id.socket_modify_ll), a.getString(label));
	}

	private static Button find(ViewGroup g, String label) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
				return (Button) v;
			}
		}
		// Fails the test when no button carries the label.
		throw new AssertionError("no button " + label);
	}
}
