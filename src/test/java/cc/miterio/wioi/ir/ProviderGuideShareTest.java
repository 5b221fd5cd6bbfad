/*
 * Drives the app's real screens under Robolectric against two loopback servers that are started
 * before each test and stopped after it. Each test checks what the screens show, what ends up in
 * the local UserDatabase and what the vendor server stores. Tests build their state in order: a
 * logged-in user through loggedIn, a remote through remote, and guide programmes added to the IR
 * code server through programme. They then click through screens, opening each started intent with
 * follow. The shared MicroSmartApplication singleton carries the current remote, provider and user
 * id between screens, so some tests set its fields directly before building a screen.
 */
package cc.miterio.wioi.ir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.miterio.wioi.Link;
import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.activity.ControlBasedActivity;
import cc.miterio.wioi.activity.ControlEditProviderActivity;
import cc.miterio.wioi.activity.LoadActivity;
import cc.miterio.wioi.activity.MainActivity;
import cc.miterio.wioi.activity.TVShortcutActivity;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.host.IrCodeServer;
import cc.miterio.wioi.host.VendorServer;
import cc.miterio.wioi.ir.activity.ChannelListActivity;
import cc.miterio.wioi.ir.activity.ControlModifyActivity;
import cc.miterio.wioi.ir.activity.ControlShareActivity;
import cc.miterio.wioi.ir.activity.SelectCityActivity;
import cc.miterio.wioi.ir.activity.SelectModelActivity;
import cc.miterio.wioi.ir.activity.SelectProviderActivity;
import cc.miterio.wioi.ir.activity.ShareChooseBrandActivity;
import cc.miterio.wioi.ir.bo.DBIrChannelNo;
import cc.miterio.wioi.ir.bo.DBIrCode;
import cc.miterio.wioi.ir.bo.DBTvProvider;
import cc.miterio.wioi.ir.bo.DBUserRemoteControl;
import cc.miterio.wioi.ir.dao.UserDatabase;
import cc.miterio.wioi.ir.service.ClockHintService;
import cc.miterio.wioi.ir.util.FileHelper;
import cc.miterio.wioi.util.AESutil;
import cc.miterio.wioi.wifioutlet.bo.User;
import cc.miterio.wioi.wifioutlet.dao.UserDao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A TV remote's provider and channels, the programme guide and its reminders, and sharing a remote's codes,
 * with the IR code server (IrCodeServer) and the vendor server (VendorServer) on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderGuideShareTest {
	/**
	 * The user id the logged-in tests store and query by; UserDatabase queries take it alongside
	 * the remote id to pick this user's rows.
	 */
	private static final String U = "u-tv";
	private final Context app = RuntimeEnvironment.getApplication();
	private final MicroSmartApplication application = MicroSmartApplication.getInstance();
	/**
	 * Both servers are replaced by fresh instances in startServers, so no programme or share
	 * carries over from one test to the next.
	 */
	private IrCodeServer codes;
	private VendorServer vendor;

	@Before
	public void startServers() throws Exception {
		codes = new IrCodeServer().start();
		vendor = new VendorServer().start();
		// Committed synchronously before any activity is built, so every screen created later in
		// the test reads this value.
		app.getSharedPreferences(Constant.FILE_NAME, 0).edit().putBoolean("isShowGuide", false).commit();
		Link.bridge();
	}

	@After
	public void stopServers() {
		codes.stop();
		vendor.stop();
	}

	@Test
	public void theProviderGuideFromTheEditScreenKeepsCityAndProviderAndListsItsChannelsWithTheirNumbers() {
		loggedIn();
		DBUserRemoteControl tv = remote("Living TV");
		// The remote reaches the edit screen as its "control" extra, the same way the share screen
		// receives it below.
		Activity modify = Robolectric.buildActivity(ControlModifyActivity.class,
				new Intent(app, ControlModifyActivity.class).putExtra("control", tv)).setup().get();
		modify.findViewById(R.id.controlModify_provider).performClick();
		// follow fails here if the click opened some other screen, instead of failing later on a
		// missing view.
		Activity guide = follow(modify, ControlEditProviderActivity.class);
		assertEquals("设置供应商", text(guide, R.id.title_content));
		guide.findViewById(R.id.guide_next_btn).performClick();

		Activity city = follow(guide, SelectCityActivity.class);
		ListView cities = (ListView) city.findViewById(R.id.addprovider_listview);
		// The city rows come from a server reply, so the test polls; matching the exact list also
		// checks that the server's order is kept.
		Waits.until(() -> rows(cities, R.id.radio_title).equals(Arrays.asList("Shanghai", "Beijing")));
		cities.performItemClick(null, 0, 0);
		city.findViewById(R.id.addprovider_next).performClick();
		Activity provider = follow(city, SelectProviderActivity.class);
		ListView providers = (ListView) provider.findViewById(R.id.addprovider_listview);
		Waits.until(() -> rows(providers, R.id.radio_title).equals(Arrays.asList("Oriental Cable", "BesTV")));
		// Position 1 picks the second provider, so the saved record pairs the first city (area
		// 310000) with provider id 6.
		providers.performItemClick(null, 1, 1);
		provider.findViewById(R.id.addprovider_next).performClick();
		// The provider record is already saved when Next is pressed on the provider screen, before
		// the channel list opens; it is keyed by the remote id as a string plus U.
		DBTvProvider kept = new UserDatabase(app).queryTvProvider(tv.id + "", U);
		assertEquals(Arrays.asList("310000", "Shanghai", "6", "BesTV"),
				Arrays.asList(kept.area_id, kept.area_name, kept.sup_id, kept.sup_name));

		Activity channels = follow(provider, ChannelListActivity.class);
		ListView list = (ListView) channels.findViewById(R.id.listview);
		Waits.until(() -> rows(list, R.id.item_channel_name_tv).equals(
				Arrays.asList("CCTV-1", "CCTV-5", "Dragon TV", "CCTV-1 HD")));
		// The number column is read from the same rows in the same order, so each number lines up
		// with the channel name above.
		assertEquals(Arrays.asList("101", "105", "120", "201"), rows(list, R.id.item_channel_number_tv));
		// After this click on the first row, the query with true lists the other three shown
		// channels but not CCTV-1, while the query with false still counts ten stored channel
		// numbers, more than the four rows shown.
		list.performItemClick(null, 0, 0);
		List<String> shown = new ArrayList<String>();
		for (DBIrChannelNo c : new UserDatabase(app).queryChannelNumbers(tv.id + "", U, true)) {
			shown.add(c.channel_name + " " + c.channel_no);
		}
		assertEquals(Arrays.asList("CCTV-5 105", "Dragon TV 120", "CCTV-1 HD 201"), shown);
		assertEquals(10, new UserDatabase(app).queryChannelNumbers(tv.id + "", U, false).size());
	}

	@Test
	public void goingOnWithoutAChoiceOfCityOrProviderSaysSoAndKeepsNothing() {
		loggedIn();
		DBUserRemoteControl tv = remote("Living TV");
		// SelectCityActivity is built without an intent, so it takes the remote from
		// application.remoteControl.
		application.remoteControl = tv;
		Activity city = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		// Waiting for both rows means Next is pressed on a loaded list with nothing selected, not
		// on an empty one.
		Waits.until(() -> ((ListView) city.findViewById(R.id.addprovider_listview)).getAdapter().getCount() == 2);
		city.findViewById(R.id.addprovider_next).performClick();
		assertEquals("未选择位置！", ShadowToast.getTextOfLatestToast());
		// A null next-started intent shows the screen stayed put rather than moving on.
		assertNull(shadowOf(city).getNextStartedActivity());

		// SelectProviderActivity reads the chosen area from application.tvProvider; area 110000
		// makes the server list exactly one provider.
		application.tvProvider = new DBTvProvider();
		application.tvProvider.ir_device_id = tv.id + "";
		application.tvProvider.area_id = "110000";
		Activity provider = Robolectric.buildActivity(SelectProviderActivity.class).setup().get();
		ListView providers = (ListView) provider.findViewById(R.id.addprovider_listview);
		Waits.until(() -> rows(providers, R.id.radio_title).equals(Arrays.asList("Gehua Cable")));
		provider.findViewById(R.id.addprovider_next).performClick();
		assertEquals("未选择电视提供商！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(provider).getNextStartedActivity());
		// Neither refusal writes anything: there is no provider record and no channel numbers for
		// this remote.
		assertNull(new UserDatabase(app).queryTvProvider(tv.id + "", U));
		assertTrue(new UserDatabase(app).queryChannelNumbers(tv.id + "", U, false).isEmpty());
	}

	@Test
	public void theGuideFromTheTvRemoteListsComingProgrammesByCategorySetsRemindersAndKeepsFavourites() {
		loggedIn();
		DBUserRemoteControl tv = remote("Living TV");
		// Seeds this remote's channel numbers from FileHelper.getInitChannel, so programme
		// channels can be shown by name, for example channel "3" as CCTV-5.
		new UserDatabase(app).saveChannelNumbers(FileHelper.getInitChannel(app, tv.id + "", U));
		// Both start at 23:59 so they still count as coming whenever the test runs; the last
		// argument is the category, matched below by list position.
		programme("9101", "5", "Late Show", "23:59", "1");
		programme("9102", "3", "Night Football", "23:59", "4");
		// Both the current user control and application.remoteControl are set, so the remote
		// screen and the guide it opens see the same remote.
		application.setNowUsercontrol(tv);
		application.remoteControl = tv;
		Activity remote = Robolectric.buildActivity(TVShortcutActivity.class).setup().get();
		remote.findViewById(R.id.title_more).performClick();
		ControlBasedActivity guide = follow(remote, ControlBasedActivity.class);
		assertEquals("Programme guide", text(guide, R.id.title_content));

		ListView types = (ListView) guide.findViewById(R.id.listview);
		// The category list has nine rows, and its first row is a fixed label rather than a server
		// category.
		assertEquals(9, types.getAdapter().getCount());
		assertEquals("排行", types.getAdapter().getItem(0));
		ListView coming = (ListView) guide.findViewById(R.id.forecast_listview);
		Waits.until(() -> names(coming).containsAll(Arrays.asList("Late Show", "Night Football")));
		types.performItemClick(null, 4, 4);
		// Picking category position 4 keeps the programme with category "4" and drops the one with
		// "1".
		Waits.until(() -> names(coming).contains("Night Football") && !names(coming).contains("Late Show"));
		// getView inflates the row at that index so its time text can be read: the start time, two
		// spaces, then the channel name.
		View football = coming.getAdapter().getView(names(coming).indexOf("Night Football"), null, coming);
		assertEquals("23:59  CCTV-5", text(football, R.id.forecast_txtTime));
		// The first click stores the programme id "9102" as a reminder tag for this remote, and
		// the second click removes it again.
		coming.performItemClick(null, names(coming).indexOf("Night Football"), 0);
		assertEquals("Reminder set", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("9102"), new UserDatabase(app).queryClockProgramTags(tv.id + ""));
		coming.performItemClick(null, names(coming).indexOf("Night Football"), 0);
		assertEquals("Reminder cancelled", ShadowToast.getTextOfLatestToast());
		assertTrue(new UserDatabase(app).queryClockProgramTags(tv.id + "").isEmpty());
		// The content tab hides the category list.
		guide.findViewById(R.id.channel_content).performClick();
		assertFalse(types.isShown());

		guide.findViewById(R.id.channel_channel).performClick();
		// Idling the main looper runs the work the tab switch posted, so the lists found
		// afterwards are the ones it swapped in.
		shadowOf(Looper.getMainLooper()).idle();
		ListView channelTypes = (ListView) guide.findViewById(R.id.listview);
		assertEquals("卫视", channelTypes.getAdapter().getItem(2));
		ListView onChannels = (ListView) guide.findViewById(R.id.forecast_listview);
		// Channel category position 2 lists Late Show, on channel "5", and leaves out Night
		// Football, on channel "3".
		channelTypes.performItemClick(null, 2, 2);
		Waits.until(() -> names(onChannels).contains("Late Show") && !names(onChannels).contains("Night Football"));

		((RadioButton) guide.findViewById(R.id.channel_manager)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		ListView manager = (ListView) guide.findViewById(R.id.listview);
		manager.performItemClick(null, 4, 4);
		// Clicking a channel in the manager list marks it as a favourite by putting a star and a
		// space in front of its name.
		assertEquals("\u2605 Hunan TV", manager.getAdapter().getItem(4));
		((RadioButton) guide.findViewById(R.id.channel_like)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		ListView likes = (ListView) guide.findViewById(R.id.like_lv);
		assertEquals(1, likes.getAdapter().getCount());
		// The favourites list then holds just that channel, shown without the star.
		assertEquals("Hunan TV", likes.getAdapter().getItem(0));
	}

	@Test
	public void aReminderSetInTheGuideFiresAtItsTimeInTheServiceStartedAtLogin() {
		loggedIn();
		DBUserRemoteControl tv = remote("Living TV");
		application.setNowUsercontrol(tv);
		// one starts this minute; the next minute's stands in should the minute turn before the guide asks
		long now = System.currentTimeMillis();
		// Both programmes share the same title and channel, so whichever of them the guide lists
		// first is the one the click below sets a reminder for.
		programme("9201", "1", "News Flash", new SimpleDateFormat("HH:mm").format(new Date(now)), "7");
		programme("9202", "1", "News Flash", new SimpleDateFormat("HH:mm").format(new Date(now + 60000)), "7");
		// Built with no intent, the guide takes its remote from the user control set above.
		Activity guide = Robolectric.buildActivity(ControlBasedActivity.class).setup().get();
		ListView coming = (ListView) guide.findViewById(R.id.forecast_listview);
		Waits.until(() -> names(coming).contains("News Flash"));
		coming.performItemClick(null, names(coming).indexOf("News Flash"), 0);

		Intent started = null;
		// Robolectric records started services but does not run them; the loop keeps the last
		// recorded ClockHintService intent, so the latest start is the one replayed.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (ClockHintService.class.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		// Building the service from the captured intent and calling startCommand with flags 0 and
		// start id 1 runs its onStartCommand as the system would.
		ServiceController<ClockHintService> clock = Robolectric.buildService(ClockHintService.class, started).create()
				.startCommand(0, 1);
		// Idling lets the work the service posted run, which shows the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("News Flash (CCTV-1) 即将开始", ShadowToast.getTextOfLatestToast());
		// Once the reminder fires, its tag is gone from the database.
		assertTrue(new UserDatabase(app).queryClockProgramTags(tv.id + "").isEmpty());
		clock.destroy();
	}

	@Test
	public void aRemotesCodesGoToTheServerWithTheBrandAndModelChosenInThePickers() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.login_with_qq).performClick();
		// Polls until MainActivity starts its next screen after the login click, before any remote
		// is created for the user.
		Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		// Key 1 gets code 10ef08f7 and key 3 gets 10ef02fd; the share sent below carries key 1
		// first.
		DBUserRemoteControl tv = remote("Living TV", "1", "10ef08f7", "3", "10ef02fd");
		Activity modify = Robolectric.buildActivity(ControlModifyActivity.class,
				new Intent(app, ControlModifyActivity.class).putExtra("control", tv)).setup().get();
		modify.findViewById(R.id.title_more).performClick();
		Activity share = follow(modify, ControlShareActivity.class);
		// Type and brand come from the remote's fields; the model starts empty because the remote
		// has none.
		assertEquals(Arrays.asList("TV", "Sony", ""), Arrays.asList(text(share, R.id.share_control_type),
				text(share, R.id.share_control_brand), text(share, R.id.share_control_model)));

		share.findViewById(R.id.shareBrand_ll).performClick();
		// peek leaves the intent queued, so follow can still open it, and the same intent is
		// handed back with the picker's result.
		Intent toBrands = shadowOf(share).peekNextStartedActivity();
		Activity brands = follow(share, ShareChooseBrandActivity.class);
		ListView brandList = (ListView) brands.findViewById(R.id.select_brand_listview);
		Waits.until(() -> rows(brandList, R.id.radio_title).equals(Arrays.asList("Sony", "Samsung", "LG", "Hisense", "TCL")));
		brandList.performItemClick(null, 1, 1);
		// Separately built activities do not pass results to each other, so the picker's result
		// code and intent are given to the share screen here.
		shadowOf(share).receiveResult(toBrands, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
		assertEquals("Samsung", text(share, R.id.share_control_brand));

		share.findViewById(R.id.shareModel_ll).performClick();
		Intent toModels = shadowOf(share).peekNextStartedActivity();
		// Choosing the second brand row sends brand id "2" to the model picker.
		assertEquals("2", toModels.getStringExtra("brandId"));
		Activity models = follow(share, SelectModelActivity.class);
		ListView modelList = (ListView) models.findViewById(R.id.shareSelectLv);
		Waits.until(() -> rows(modelList, R.id.radio_title).equals(Arrays.asList("AA59-00602A", "BN59-01199F")));
		modelList.performItemClick(null, 1, 1);
		// Pressing back after picking a row still hands the chosen model back as the picker's
		// result.
		models.findViewById(R.id.title_back).performClick();
		shadowOf(share).receiveResult(toModels, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());
		assertEquals("BN59-01199F", text(share, R.id.share_control_model));

		share.findViewById(R.id.shareToService).performClick();
		// Waits for the success toast, and then checks that the progress dialog was closed.
		Waits.until(() -> "备份成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The vendor server stores shares under the plain user id, so the app's stored id is
		// decoded before the lookup.
		List<Map<String, String>> kept = vendor.shares(AESutil.Decode2str(application.getU_id(), ""));
		assertEquals(1, kept.size());
		// The share carries the remote's type "01" with the brand and model picked on screen, not
		// the remote's stored brand.
		assertEquals(Arrays.asList("01", "Samsung", "BN59-01199F"),
				Arrays.asList(kept.get(0).get("type"), kept.get(0).get("equName"), kept.get(0).get("equVerName")));
		// remoteData is a JSON array string; its first element holds key number 1 and its code as
		// ir_no and ir_value.
		JSONObject power = JSON.parseArray(kept.get(0).get("remoteData")).getJSONObject(0);
		assertEquals(Arrays.asList("1", "10ef08f7"), Arrays.asList(power.getString("ir_no"), power.getString("ir_value")));
	}

	@Test
	public void theShareFormWantsBrandAndModelCodesToShareAndAnAccountTheServerKnows() {
		// Stores an encoded id the vendor server does not know, both in preferences and on the
		// application.
		String stranger = AESutil.Encode2str("999", "");
		app.getSharedPreferences(Constant.FILE_NAME, 0).edit().putString("u_id", stranger).commit();
		application.setU_id(stranger);
		DBUserRemoteControl tv = remote("Living TV");
		// An empty brand name makes the first send fail on the brand check.
		tv.b_name = "";
		Activity share = Robolectric.buildActivity(ControlShareActivity.class,
				new Intent(app, ControlShareActivity.class).putExtra("control", tv)).setup().get();
		share.findViewById(R.id.shareToService).performClick();
		assertEquals("请输入品牌", ShadowToast.getTextOfLatestToast());
		((EditText) share.findViewById(R.id.share_control_brand)).setText("Sony");
		((EditText) share.findViewById(R.id.share_control_model)).setText("  ");
		share.findViewById(R.id.shareToService).performClick();
		assertEquals("请输入型号", ShadowToast.getTextOfLatestToast());
		((EditText) share.findViewById(R.id.share_control_model)).setText("RM-ED009");
		share.findViewById(R.id.shareToService).performClick();
		// With no IR codes stored for the remote, the send stops with a nothing-to-back-up toast
		// and closes its dialog.
		Waits.until(() -> "没有需要备份的数据".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// One stored code gets past that check, so the server's rejection of the unknown account
		// is reached.
		new UserDatabase(app).saveOrUpdateIrCode(new DBIrCode(tv.id + "", "1", "10ef08f7", 0, stranger));
		share.findViewById(R.id.shareToService).performClick();
		Waits.until(() -> "用户认证失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the vendor server stopped, the next send cannot connect; each of the three failures
		// also closes the dialog.
		vendor.stop();
		share.findViewById(R.id.shareToService).performClick();
		Waits.until(() -> "连接服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Logged in as U (auto-login), through the app's start. */
	private void loggedIn() {
		// The id and an auto-login flag stored as the string "true", plus a matching user row, let
		// LoadActivity log U in when it is built.
		app.getSharedPreferences(Constant.FILE_NAME, 0).edit().putString("u_id", U).putString("isAutoLogin", "true")
				.commit();
		User user = new User();
		user.setU_id(U);
		user.setLoginname("carol");
		new UserDao(app).insert(user);
		Robolectric.buildActivity(LoadActivity.class).setup();
		assertEquals(U, application.getU_id());
	}

	/** A Sony TV remote of the logged-in user with codes given as pairs (key number, code). */
	private DBUserRemoteControl remote(String name, String... keys) {
		DBUserRemoteControl rc = new DBUserRemoteControl();
		rc.name = name;
		rc.type = "01";
		rc.b_id = "1";
		rc.b_name = "Sony";
		rc.username = application.getU_id();
		UserDatabase database = new UserDatabase(app);
		// The save is expected to return 0; rc.id is read after it as the owner of each code.
		assertEquals(0, database.saveOrUpdateRemoteControl(rc));
		// keys is read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
		// unpaired last key.
		for (int i = 0; i < keys.length; i += 2) {
			database.saveOrUpdateIrCode(new DBIrCode(rc.id + "", keys[i], keys[i + 1], 0, rc.username));
		}
		return rc;
	}

	/** A programme on the IR code server today. */
	private void programme(String id, String channel, String title, String start, String ftType) {
		JSONObject p = new JSONObject();
		p.put("id", id);
		p.put("channel", channel);
		p.put("title", title);
		p.put("start", start);
		p.put("ftType", ftType);
		// Appends to the server's programme list, so every programme added before a guide screen
		// loads is served to it.
		codes.data("programmes").add(p);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity takes the intent off the queue, so a second follow from the same
		// activity opens the next screen started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// The new screen is built from the started intent itself, so its extras reach it just as
		// they would on a device.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// A null adapter gives an empty list, so Waits.until can poll before the data arrives;
		// each row is inflated fresh, with no view to reuse.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return texts;
	}

	private static List<String> names(ListView list) {
		return rows(list, R.id.forecast_txtName);
	}

	/**
	 * Also reads EditText fields, because EditText is a TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
