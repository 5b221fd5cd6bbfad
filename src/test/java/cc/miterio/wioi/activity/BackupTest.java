/*
 * Robolectric tests drive the backup, restore and crash-report screens against a local
 * VendorServer that is started before each test and stopped after it. Each test signs in through
 * the QQ button or writes a u_id into the shared preferences, seeds sockets and remotes through
 * the app's own DAOs, and clicks the screen buttons. It then waits for the expected toast text,
 * and checks the server's stored backups, the crash logs it received, or the rebuilt home device
 * tree. The failure cases stop the server, or bind a plain HttpServer on the same loopback port
 * that returns a 502 page. Every toast check waits for the exact text and then resets the shadow
 * toasts, so each check can only pass on a message raised after the previous one.
 */
package cc.miterio.wioi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.wioi.Link;
import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.db.DBHelper;
import cc.miterio.wioi.host.VendorServer;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.util.HttpUtil;
import cc.miterio.wioi.wifioutlet.bo.WifiDevices;
import cc.miterio.wioi.wifioutlet.dao.WifiDevicesDao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud backup and restore from the home menu against the vendor server stand-in; the crash screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/**
	 * One Robolectric application is shared by the preferences, DBHelper and the DAOs, so rows
	 * seeded here are the rows the screens read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private VendorServer server;

	@Before
	public void startServer() throws Exception {
		// A fresh server per test keeps backups and error logs from leaking between tests; the
		// @After method stops it and frees the port.
		server = new VendorServer().start();
		// This is written before any activity is built, so every screen created in the test reads
		// isShowGuide as false.
		app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean("isShowGuide", false).commit();
		Link.bridge();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void backupFromTheMenuKeepsTheUsersDevicesOnTheServer() {
		WioiBasedFragmentActivity home = logInToHome();
		DataBeginBackupActivity backup = (DataBeginBackupActivity) fromDataSync(home, 0, DataBeginBackupActivity.class);
		assertEquals("Backup device: Android device " + Build.DEVICE, text(backup, R.id.backupReqxt));
		// No sockets or remotes are stored yet, so this click must end in the toast below. The
		// single stored backup asserted later shows that this click stored nothing.
		backup.findViewById(R.id.dataBeginBackup).performClick();
		toast("没有需要备份的数据");

		socket("s-1", "Kettle");
		remote("Living TV", "s-1");
		// After seeding one socket and one remote for the signed-in user, the same button produces
		// one backup entry on the server.
		backup.findViewById(R.id.dataBeginBackup).performClick();
		toast("备份成功");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The server keys backups by the decoded account number, which is what number() returns.
		List<String> kept = server.backups(number());
		assertEquals(1, kept.size());
		// The stored entry carries two characters after the JSON, so they are cut before parsing.
		// A 40-character entry, for example, parses only its first 38.
		JSONObject data = JSON.parseObject(kept.get(0).substring(0, kept.get(0).length() - 2));
		assertEquals("Kettle", data.getJSONArray("WifiDevices").getJSONObject(0).getString("name"));
		assertEquals("Living TV", data.getJSONArray("ir_device").getJSONObject(0).getString("name"));
	}

	@Test
	public void restoreFromTheListPutsTheBackedUpDevicesBackInTheHomeList() {
		WioiBasedFragmentActivity home = logInToHome();
		socket("s-1", "Kettle");
		remote("Living TV", "s-1");
		// This backup goes through a freshly built backup screen, not the menu; only the server
		// copy matters for the restore that follows.
		Robolectric.buildActivity(DataBeginBackupActivity.class).setup().get().findViewById(R.id.dataBeginBackup)
				.performClick();
		toast("备份成功");
		// The local socket and remote tables are emptied, so only the restore can bring Kettle and
		// Living TV back into the home list.
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		db.delete("wifiDevices", null, null);
		db.delete("ir_device", null, null);
		db.close();
		socket("s-2", "Lamp");

		DataReductionActivity list = (DataReductionActivity) fromDataSync(home, 1, DataReductionActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.data_backup_list);
		// The backup list fills asynchronously, so the test waits for an adapter holding exactly
		// the one backup made above.
		Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("安卓设备  " + Build.DEVICE, text(row, R.id.deviceRemark));
		// The counts match what was seeded: one socket, no cameras and one user remote.
		assertTrue(text(row, R.id.reductionRemark).startsWith("插座、云遥控（硬件）设备(1)  摄像头(0)  用户遥控器(1)"));
		rows.performItemClick(row, 0, 0);
		DataReductionByDateActivity restore = (DataReductionByDateActivity) next(list, DataReductionByDateActivity.class);
		// The restore screen shows the same date as the tapped row, after its own prefix.
		assertEquals("恢复到:" + text(row, R.id.reductionToDateText), text(restore, R.id.reductionToDateText));
		restore.findViewById(R.id.dataBeginReduction).performClick();
		toast("数据恢复成功...");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A new home activity reads the database afresh, so its tree reflects the restored rows.
		WioiBasedFragmentActivity again = Robolectric.buildActivity(WioiBasedFragmentActivity.class).setup().get();
		List<String> names = names((ExpandableListView) again.findViewById(R.id.home_page_elv));
		assertTrue(names.toString(), names.contains("Kettle") && names.contains("Living TV") && !names.contains("Lamp"));
	}

	@Test
	public void serverRefusalsAndNetworkErrorsShowTheirMessageAndCloseTheDialog() throws Exception {
		// logged in as an account the server does not know
		String uId = AESutil.Encode2str("999", "");
		// The encoded id goes where the app keeps it, and number() would decode it back to 999.
		app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit().putString("u_id", uId).commit();
		socket("s-1", "Kettle");
		Activity backup = Robolectric.buildActivity(DataBeginBackupActivity.class).setup().get();
		backup.findViewById(R.id.dataBeginBackup).performClick();
		toast("用户认证失败，请重新登录");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// a reply without backupList
		Activity list = Robolectric.buildActivity(DataReductionActivity.class).setup().get();
		// The toast appears on creation alone, and the list stays empty.
		toast("没有获取到更多数据...");
		assertEquals(0, ((ListView) list.findViewById(R.id.data_backup_list)).getAdapter().getCount());

		// A backup id of "1" and then no id at all each draw their own server refusal. The second
		// restore screen is kept for the network-error step below.
		Activity restore = restoreScreen("1");
		restore.findViewById(R.id.dataBeginReduction).performClick();
		toast("备份数据跟用户不匹配");
		restore = restoreScreen(null);
		restore.findViewById(R.id.dataBeginReduction).performClick();
		toast("缺少必要参数");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With the server stopped, the backup and restore buttons report a connection failure with
		// different texts, and both close their progress dialogs.
		server.stop();
		backup.findViewById(R.id.dataBeginBackup).performClick();
		toast("连接服务器异常，请稍后再试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		restore.findViewById(R.id.dataBeginReduction).performClick();
		toast("获取数据异常，请稍后再试...");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// an error page instead of the server's JSON
		HttpServer gateway = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), VendorServer.PORT), 0);
		gateway.createContext("/", exchange -> {
			byte[] page = "<html>502</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(502, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		gateway.start();
		try {
			backup.findViewById(R.id.dataBeginBackup).performClick();
			// A reply that is not the server's JSON gets a toast different from the connection
			// failure above.
			toast("服务器异常，请稍后再试");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Stopping in finally frees the port even when the toast wait fails.
			gateway.stop(0);
		}
	}

	@Test
	public void malformedBackupIsRefusedAndLeavesTheDevices() {
		logInToHome();
		socket("s-1", "Kettle");
		String url = Constant.WEB + Constant.BACKUPS;
		// A post with bare JSON returns 3. The same shape with two trailing characters returns 0,
		// even though its WifiDevices field is a string, not an array.
		assertEquals(3, HttpUtil.HttpClientDoPost(form("data", "{\"WifiDevices\":[]}"), url));
		assertEquals(0, HttpUtil.HttpClientDoPost(form("data", "{\"WifiDevices\":\"Kettle\"}$$"), url));

		Activity restore = restoreScreen("1");
		restore.findViewById(R.id.dataBeginReduction).performClick();
		// Restoring that payload reports a format error, and the Kettle row stored before it is
		// still there.
		toast("数据格式错误...");
		assertEquals("Kettle", new WifiDevicesDao(app).queryOutletByUid("s-1", uId()).getName());
	}

	@Test
	public void uncaughtErrorLeavesALogThatTheCrashScreenSendsAndDeletesOnceTaken() throws Exception {
		// The exception escapes the thread, so the app's uncaught-exception handling runs. It
		// writes one .cr log, kills the process in the shadow and starts CrashActivity.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("broken on purpose");
		});
		crashing.start();
		crashing.join();
		File[] logs = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".cr"));
		assertEquals(1, logs.length);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Intent crash = shadowOf(app).getNextStartedActivity();
		assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());

		// An empty .cr file is created before the crash screen opens. Afterwards it still exists,
		// and the server has received only one log.
		File empty = new File(app.getFilesDir(), "empty.cr");
		assertTrue(empty.createNewFile());
		CrashActivity screen = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
		// The report button is found by its label text, searched through the whole decor view.
		withText(screen.getWindow().getDecorView(), screen.getString(R.string.crash_report)).performClick();
		// The log is sent off the main thread, so the test waits for its deletion before reading
		// the server.
		Waits.until(() -> !logs[0].exists());
		assertEquals(1, server.errorLogs().size());
		assertTrue(server.errorLogs().get(0).contains("broken on purpose"));
		assertTrue(empty.exists());
	}

	/** Signs in with QQ (a new account on the server) and opens the home screen it leads to. */
	private WioiBasedFragmentActivity logInToHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.login_with_qq).performClick();
		// Sign-in finishes asynchronously, so the test polls until MainActivity has started the
		// next screen.
		Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		return (WioiBasedFragmentActivity) next(main, WioiBasedFragmentActivity.class);
	}

	/** Menu row "Data sync", then the dialog's entry: 0 backup, 1 restore. */
	private static Activity fromDataSync(WioiBasedFragmentActivity home, int which, Class<? extends Activity> screen) {
		((ListView) home.findViewById(R.id.menu_list)).performItemClick(null, 2, 2);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
		return next(home, screen);
	}

	/**
	 * The started intent's target is asserted first. The next screen is then built from that
	 * intent, so its extras arrive as the app sent them.
	 */
	private static Activity next(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private Activity restoreScreen(String cloudBackupId) {
		// A null id is put as a null String extra, which the third test uses to get the
		// missing-parameter reply.
		Intent intent = new Intent(app, DataReductionByDateActivity.class).putExtra("cloudBackupId", cloudBackupId);
		return Robolectric.buildActivity(DataReductionByDateActivity.class, intent).setup().get();
	}

	private String uId() {
		// This is the encoded id as stored in the preferences, or an empty string before any
		// sign-in.
		return app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).getString("u_id", "");
	}

	/** The account number, as the app sends it to the server. */
	private String number() {
		return AESutil.Decode2str(uId(), "");
	}

	/**
	 * The HashMap carries u_id, a remark of "x" and one extra named field, which lets the
	 * malformed-backup test post bodies the app would not build.
	 */
	private Map<String, String> form(String name, String value) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("u_id", number());
		form.put("remark", "x");
		form.put(name, value);
		return form;
	}

	private void socket(String uid, String name) {
		WifiDevices d = new WifiDevices();
		d.setUid(uid);
		d.setType("1");
		d.setName(name);
		// Socket rows take the encoded u_id as their owner, so they count as the signed-in user's
		// devices.
		d.setUsername(uId());
		new WifiDevicesDao(app).insSockets(Arrays.asList(d));
	}

	private void remote(String name, String irUid) {
		DBUserRemoteControl rc = new DBUserRemoteControl();
		rc.name = name;
		rc.type = "01";
		rc.e_id = irUid;
		rc.username = uId();
		// The save call must return 0 for the remote to count as stored.
		assertEquals(0, new UserDatabase(app).saveOrUpdateRemoteControl(rc));
	}

	private static void toast(String text) {
		// The reset after a match means a later check for the same text cannot pass on this toast.
		Waits.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The search is depth-first and returns the first TextView whose whole text equals the given
	 * text, or null. The loop test rechecks instanceof, so a non-group view just ends the loop.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The names in the home device tree, group by group. */
	private static List<String> names(ExpandableListView tree) {
		// Child views are built with no view to reuse and read from name_txt, in group and child
		// order.
		ExpandableListAdapter adapter = tree.getExpandableListAdapter();
		List<String> names = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				names.add(text(adapter.getChildView(g, c, false, null, tree), R.id.name_txt));
			}
		}
		return names;
	}
}
