/*
 * Drives the music player and the radio screen from the Yunduo's home screen. Each tap must be
 * confirmed twice: once in the device's state (currentOrder, currentType, ringName, volume,
 * cycleMode) and once in what the screen shows. Card songs are played by their full path under
 * /mnt/sda1/music. Phone music hands off to another installed app. Radio stations come from a
 * favourites list and a pinyin-sorted, searchable list whose picks are counted in the phone
 * database. The radio test also feeds the screen network status changes to show and hide the
 * offline banner.
 */
package cc.miterio.wioi.yun;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import cc.miterio.wioi.R;
import cc.miterio.wioi.Waits;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.core.DeviceStatusManage;
import cc.miterio.wioi.host.Devices;
import cc.miterio.wioi.sortlist.SortListActivity;
import cc.miterio.wioi.yun.activity.MusicPlayerActivity;
import cc.miterio.wioi.yun.activity.PhoneMusicActivity;
import cc.miterio.wioi.yun.activity.RadioOnlineActivity;
import cc.miterio.wioi.yun.activity.YunduoMainActivity;
import cc.miterio.wioi.yun.dao.BroadcastChildDao;
import cc.miterio.wioi.yun.dao.BroadcastDao;
import cc.miterio.wioi.zlistview.MActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static cc.miterio.wioi.yun.Screens.image;
import static cc.miterio.wioi.yun.Screens.open;
import static cc.miterio.wioi.yun.Screens.rows;
import static cc.miterio.wioi.yun.Screens.tap;
import static cc.miterio.wioi.yun.Screens.tapRow;
import static cc.miterio.wioi.yun.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Music and radio on the Yunduo, from its home screen, with the stand-in Yunduo and its card on loopback. */
@RunWith(RobolectricTestRunner.class)
public class YunduoMusicTest {
	private final YunduoRun run = new YunduoRun();

	@After
	public void end() throws Exception {
		run.end();
	}

	@Test
	public void thePlayerSkipsPausesSetsVolumeAndModePlaysAChosenSongAndOpensAPhoneMusicApp() throws Exception {
		run.start();
		Devices.Device yunduo = run.devices.yunduo;
		YunduoMainActivity main = run.yunduoMain();
		tap(main, R.id.playmusic);
		MusicPlayerActivity player = open(main, MusicPlayerActivity.class).get();

		tap(player, R.id.next_music);
		// Each skip is confirmed only once the name on screen matches the track the device reports
		// playing.
		Waits.until(() -> showsWhatPlays(player, yunduo));
		String first = text(player, R.id.now_music_name_tv);
		// While the device plays (currentOrder 1), the button shows the media_play icon.
		assertEquals(R.drawable.media_play, image(player, R.id.musicplay));
		tap(player, R.id.next_music);
		// The second skip must show a different name, and skipping back must move off the second
		// name.
		Waits.until(() -> showsWhatPlays(player, yunduo) && !first.equals(text(player, R.id.now_music_name_tv)));
		String second = text(player, R.id.now_music_name_tv);
		tap(player, R.id.last_music);
		Waits.until(() -> showsWhatPlays(player, yunduo) && !second.equals(text(player, R.id.now_music_name_tv)));
		tap(player, R.id.musicplay);
		// Tapping the button pauses: currentOrder 0 and the media_pause icon.
		Waits.until(() -> yunduo.currentOrder == 0 && image(player, R.id.musicplay) == R.drawable.media_pause);
		tap(player, R.id.music_volumn_max);
		// Full volume is 255 on the device and 100 on the seek bar.
		Waits.until(() -> yunduo.volume == 255);
		assertEquals(100, ((SeekBar) player.findViewById(R.id.music_seekbar)).getProgress());
		((Spinner) player.findViewById(R.id.spinnermodel)).setSelection(0);
		// Mode spinner position 0 is stored on the device as cycleMode 3.
		Waits.until(() -> yunduo.cycleMode == 3);

		// the songs on the card (the edit button), one of them played by name
		tap(player, R.id.ivTitleBtnRight);
		// The edit button lists the card's three songs; row 2 makes the device play
		// "/mnt/sda1/music/Sunny Day.mp3".
		MActivity songs = open(player, MActivity.class).get();
		ListView list = (ListView) songs.findViewById(R.id.music_lv);
		Waits.until(() -> list.getAdapter().getCount() == 3);
		tapRow(list, 2);
		Waits.until(() -> "Sunny Day".equals(text(player, R.id.now_music_name_tv)));
		assertEquals("/mnt/sda1/music/Sunny Day.mp3", yunduo.ringName);
		assertEquals(1, yunduo.currentOrder);

		// phone songs: no Kugou here, QQ Music is installed
		Spinner type = (Spinner) player.findViewById(R.id.spinnertype);
		// Type spinner position 1 opens the phone music screen.
		type.setSelection(1);
		ActivityController<PhoneMusicActivity> phone = open(player, PhoneMusicActivity.class);
		// No launcher entry exists for the first app, so its button only shows a toast.
		tap(phone.get(), R.id.kugou);
		assertEquals("请先安装酷狗音乐！", ShadowToast.getTextOfLatestToast());
		// A launcher entry for the second app's package is registered, so its button starts that
		// package.
		ResolveInfo qq = new ResolveInfo();
		qq.activityInfo = new ActivityInfo();
		qq.activityInfo.packageName = "com.tencent.qqmusic";
		qq.activityInfo.name = "com.tencent.qqmusic.Main";
		shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.qqmusic"), qq);
		tap(phone.get(), R.id.qqmusic);
		assertEquals("com.tencent.qqmusic", shadowOf(phone.get()).getNextStartedActivity().getComponent().getPackageName());
		Screens.back(phone, R.id.ivTitleBtnLeft);
		// Coming back from the phone music screen resets the type spinner to position 0.
		Waits.until(() -> type.getSelectedItemPosition() == 0);
	}

	/** The player shows the name of the card's track the Yunduo plays. */
	private static boolean showsWhatPlays(MusicPlayerActivity player, Devices.Device yunduo) {
		String shown = text(player, R.id.now_music_name_tv);
		// For example, the shown name "Sunny Day" matches only while the device plays with
		// ringName "/mnt/sda1/music/Sunny Day.mp3".
		return shown.length() > 0 && yunduo.currentOrder == 1 && yunduo.ringName.equals("/mnt/sda1/music/" + shown + ".mp3");
	}

	@Test
	public void theRadioPlaysSkipsStopsAndMutesItsFavouritesAndPlaysAStationPickedFromTheList() throws Exception {
		run.start();
		Devices.Device yunduo = run.devices.yunduo;
		YunduoMainActivity main = run.yunduoMain();
		tap(main, R.id.radio);
		RadioOnlineActivity radio = open(main, RadioOnlineActivity.class).get();
		ListView favourites = (ListView) radio.findViewById(R.id.lis);
		// The six favourites, in the order the screen lists them.
		assertEquals(Arrays.asList("中国之声", "经济之声", "音乐之声", "中国交通广播", "轻松调频", "北京文艺广播"), rows(favourites));

		tapRow(favourites, 2);
		// Row 2 makes the device play "音乐之声" as currentType 2 with currentOrder 1, and the screen
		// shows media_play.
		Waits.until(() -> "音乐之声".equals(yunduo.ringName) && yunduo.currentType == 2 && yunduo.currentOrder == 1
				&& image(radio, R.id.radio_play) == R.drawable.media_play);
		assertEquals("音乐之声", text(radio, R.id.current_radio_name_tv));
		// Next moves to the following favourite, row 3.
		tap(radio, R.id.next_radio);
		Waits.until(() -> "中国交通广播".equals(yunduo.ringName) && "中国交通广播".equals(text(radio, R.id.current_radio_name_tv)));
		tap(radio, R.id.radio_play);
		// The play button pauses the radio: currentOrder 0 and the media_pause icon.
		Waits.until(() -> yunduo.currentOrder == 0 && image(radio, R.id.radio_play) == R.drawable.media_pause);
		tap(radio, R.id.radio_volumn_mute);
		Waits.until(() -> yunduo.volume == 0);

		// the device's answers come back on the action the screen listens on
		List<Intent> answers = Screens.heard(Constant.radioControl_action);
		// The listener is set up before the tap, so the device's answer (flag 1009) is recorded;
		// byte 22 of its receData must be 0, and the station goes back to row 2.
		tap(radio, R.id.last_radio);
		Waits.until(() -> answers.stream().anyMatch(a -> a.getIntExtra("flag", -1) == 1009));
		assertEquals("音乐之声", yunduo.ringName);
		assertEquals(0, answers.stream().filter(a -> a.getIntExtra("flag", -1) == 1009).findFirst().get()
				.getByteArrayExtra("receData")[22]);

		// "more": search by pinyin, jump by letter, pick a station
		tap(radio, R.id.right);
		ActivityController<SortListActivity> stations = open(radio, SortListActivity.class);
		ListView all = (ListView) stations.get().findViewById(R.id.country_lvcountry);
		// The full list is in alphabetical order of the names' pinyin (beijing, jingji, qingsong,
		// yinyue, zhongguo jiaotong, zhongguo zhisheng), so the filter "qing" leaves one station.
		assertEquals(Arrays.asList("北京文艺广播", "经济之声", "轻松调频", "音乐之声", "中国交通广播", "中国之声"), rows(all));
		((EditText) stations.get().findViewById(R.id.filter_edit)).setText("qing");
		assertEquals(Arrays.asList("轻松调频"), rows(all));
		((EditText) stations.get().findViewById(R.id.filter_edit)).setText("");
		View letters = stations.get().findViewById(R.id.sidrbar);
		// z is the middle of band 25 (counting from 0) of 27 equal bands down the letter bar; for
		// a 540 px bar that is 540 × 25.5 / 27 = 510 px. The touch must select row 4.
		float z = letters.getHeight() * (25 + 0.5f) / 27;
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, z, 0));
		assertEquals(4, all.getSelectedItemPosition());
		// Row 2 is "轻松调频"; closing the list sends it to the device.
		tapRow(all, 2);
		Screens.close(stations);
		Waits.until(() -> "轻松调频".equals(yunduo.ringName) && yunduo.currentOrder == 1
				&& "轻松调频".equals(text(radio, R.id.current_radio_name_tv)));
		int id = new BroadcastDao(run.app).searchBroadcastModel("轻松调频").getId();
		// The phone database must count 2 hits for this station under this user.
		assertEquals(2, new BroadcastChildDao(run.app).searchNumber(id, YunduoRun.U).getHits());

		// the Yunduo drops off, a refresh comes while its status is unknown, then it is back
		DeviceStatusManage.getDeviceStatus().put(yunduo.uid, 2);
		radio.onDeviceNetStatus(yunduo.uid, 2);
		Waits.until(() -> Screens.shown(radio, R.id.outline));
		// A refresh arrives while the map has no entry for the Yunduo; idling runs whatever it
		// posts before status 1 is reported.
		DeviceStatusManage.getDeviceStatus().remove(yunduo.uid);
		radio.onDataUpdate(yunduo.uid, 0);
		shadowOf(Looper.getMainLooper()).idle();
		DeviceStatusManage.getDeviceStatus().put(yunduo.uid, 1);
		radio.onDeviceNetStatus(yunduo.uid, 1);
		// Once status 1 is reported, the banner must hide.
		Waits.until(() -> !Screens.shown(radio, R.id.outline));
	}
}
